/*
 * Stands in for the Oracle server: PL/SQL package insert_summarized_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class insert_summarized_pkg {

	/**
	 * insert_summarized(summary_history_id IN, summarized_date IN): records a summarised date.
	 */
	public static Object insert_summarized(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "INSERT INTO summary_summarized_dates (summary_date_id, summary_history_id,"
				+ " summarized_date) VALUES (summary_date_id_seq.NEXTVAL, ?, ?)",
				new Object[] { args[0], args[1] });
		return null;
	}
}
