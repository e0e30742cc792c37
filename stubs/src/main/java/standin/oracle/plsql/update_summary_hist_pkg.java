/*
 * Stands in for the Oracle server: PL/SQL package update_summary_hist_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class update_summary_hist_pkg {

	/**
	 * update_summary_hist(first_avail, last_avail, last_run_start, last_run_end, last_run_result,
	 * last_run_text, last_successful_run, summary_history_id IN): updates the history row.
	 */
	public static Object update_summary_hist(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "UPDATE summary_history SET first_avail = ?, last_avail = ?, last_run_start ="
				+ " ?, last_run_end = ?, last_run_result = ?, last_run_text = ?,"
				+ " last_successful_run = ? WHERE summary_history_id = ?",
				new Object[] { args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7] });
		return null;
	}
}
