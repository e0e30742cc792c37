/*
 * Stands in for the Oracle server: PL/SQL package find_all_summaries_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_all_summaries_pkg {

	/**
	 * find_all_summaries(cursor OUT): every summary (id, name, user, XML definition).
	 */
	public static Object find_all_summaries(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT summary_id, summary_name, user_id, definition FROM summary_definition"
				+ " ORDER BY summary_id",
				new Object[0]);
	}
}
