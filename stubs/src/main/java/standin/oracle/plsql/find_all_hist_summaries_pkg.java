/*
 * Stands in for the Oracle server: PL/SQL package find_all_hist_summaries_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_all_hist_summaries_pkg {

	/**
	 * find_all_hist_summaries(cursor OUT): every history row.
	 */
	public static Object find_all_hist_summaries(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT summary_history_id, summary_id, summary_interval, first_avail,"
				+ " last_avail, last_run_start, last_run_end, last_run_result, last_run_text,"
				+ " last_successful_run FROM summary_history ORDER BY summary_history_id",
				new Object[0]);
	}
}
