/*
 * Stands in for the Oracle server: PL/SQL package find_num_instance_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_num_instance_pkg {

	/**
	 * find_instances(var_id IN, cursor OUT): the value of the summary engine parameter.
	 */
	public static Object find_instances(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT var_value FROM summary_engine_param WHERE var_id = ?",
				new Object[] { args[0] });
	}
}
