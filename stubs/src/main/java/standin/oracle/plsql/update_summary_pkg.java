/*
 * Stands in for the Oracle server: PL/SQL package update_summary_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class update_summary_pkg {

	/**
	 * update_summary(name IN, definition IN XMLType): replaces the XML definition of the summary.
	 */
	public static Object update_summary(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "UPDATE summary_definition SET definition = ? WHERE summary_name = ?",
				new Object[] { args[1], args[0] });
		return null;
	}
}
