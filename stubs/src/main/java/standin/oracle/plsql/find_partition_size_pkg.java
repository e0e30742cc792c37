/*
 * Stands in for the Oracle server: PL/SQL package find_partition_size_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_partition_size_pkg {

	/**
	 * find_partition(name IN, cursor OUT): the summary's name and partition size.
	 */
	public static Object find_partition(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT summary_name, partition_size FROM summary_definition WHERE summary_name"
				+ " = ?",
				new Object[] { args[0] });
	}
}
