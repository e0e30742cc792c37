/*
 * Stands in for the Oracle server: PL/SQL package update_num_instance_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class update_num_instance_pkg {

	/**
	 * update_instances(var_id IN, value IN): sets the summary engine parameter.
	 */
	public static Object update_instances(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "UPDATE summary_engine_param SET var_value = ? WHERE var_id = ?",
				new Object[] { args[1], args[0] });
		return null;
	}
}
