/*
 * Stands in for the Oracle server: PL/SQL package find_summarized_dates_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_summarized_dates_pkg {

	/**
	 * find_summarized_dates(summary_history_id IN, cursor OUT): the dates summarised for the
	 * history row.
	 */
	public static Object find_summarized_dates(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT summary_date_id, summary_history_id, summarized_date FROM"
				+ " summary_summarized_dates WHERE summary_history_id = ? ORDER BY summarized_date",
				new Object[] { args[0] });
	}
}
