/*
 * Stands in for the Oracle server: PL/SQL package insert_summary_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class insert_summary_pkg {

	/**
	 * insert_summary(name IN, user_id IN, definition IN XMLType): adds a summary with a new id.
	 */
	public static Object insert_summary(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "INSERT INTO summary_definition (summary_id, summary_name, user_id, definition)"
				+ " VALUES (summary_id_seq.NEXTVAL, ?, ?, ?)",
				new Object[] { args[0], args[1], args[2] });
		return null;
	}
}
