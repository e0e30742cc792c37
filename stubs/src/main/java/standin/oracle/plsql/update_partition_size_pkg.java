/*
 * Stands in for the Oracle server: PL/SQL package update_partition_size_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class update_partition_size_pkg {

	/**
	 * update_partition(name IN, size IN): sets the summary's partition size.
	 */
	public static Object update_partition(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "UPDATE summary_definition SET partition_size = ? WHERE summary_name = ?",
				new Object[] { args[1], args[0] });
		return null;
	}
}
