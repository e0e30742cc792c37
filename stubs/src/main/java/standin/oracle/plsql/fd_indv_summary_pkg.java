/*
 * Stands in for the Oracle server: PL/SQL package fd_indv_summary_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class fd_indv_summary_pkg {

	/** Each summary (the summary element of its definition) joined with its history rows. */
	static final String SUMMARY_WITH_HISTORY = "SELECT d.summary_id,"
			+ " REGEXP_SUBSTR(d.definition, '<summary[ >].*</summary>', 1, 1, 'n'),"
			+ " h.summary_history_id, h.summary_interval,"
			+ " h.first_avail, h.last_avail, h.last_run_start, h.last_run_end,"
			+ " h.last_run_result, h.last_run_text, h.last_successful_run FROM"
			+ " summary_definition d LEFT JOIN summary_history h ON h.summary_id = d.summary_id";

	/**
	 * find_Summ_indv(summary_id IN, cursor OUT): the summary (the summary element of its
	 * definition) with each of its history rows, or once without history.
	 */
	public static Object find_summ_indv(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, SUMMARY_WITH_HISTORY
				+ " WHERE d.summary_id = ? ORDER BY h.summary_history_id",
				new Object[] { args[0] });
	}
}
