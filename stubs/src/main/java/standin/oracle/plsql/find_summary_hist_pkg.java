/*
 * Stands in for the Oracle server: PL/SQL package find_summary_hist_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_summary_hist_pkg {

	/**
	 * find_summary_hist(summary_id IN, cursor OUT): the history rows of the summary.
	 */
	public static Object find_summary_hist(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT summary_history_id, summary_id, summary_interval, first_avail,"
				+ " last_avail, last_run_start, last_run_end, last_run_result, last_run_text,"
				+ " last_successful_run FROM summary_history WHERE summary_id = ? ORDER BY"
				+ " summary_history_id",
				new Object[] { args[0] });
	}
}
