/*
 * Stands in for the Oracle server: PL/SQL package find_summary_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_summary_pkg {

	/**
	 * find_summary(name IN, cursor OUT): the summary of that name (id, name, user, XML
	 * definition).
	 */
	public static Object find_summary(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT summary_id, summary_name, user_id, definition FROM summary_definition"
				+ " WHERE summary_name = ?",
				new Object[] { args[0] });
	}
}
