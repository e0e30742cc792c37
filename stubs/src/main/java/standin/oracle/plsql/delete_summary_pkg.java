/*
 * Stands in for the Oracle server: PL/SQL package delete_summary_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class delete_summary_pkg {

	/**
	 * delete_summary(name IN): deletes the summary; its history rows and summarised dates go with
	 * it (foreign keys ON DELETE CASCADE).
	 */
	public static Object delete_summary(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "DELETE FROM summary_definition WHERE summary_name = ?",
				new Object[] { args[0] });
		return null;
	}
}
