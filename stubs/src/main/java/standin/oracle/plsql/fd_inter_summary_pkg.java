/*
 * Stands in for the Oracle server: PL/SQL package fd_inter_summary_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class fd_inter_summary_pkg {

	/**
	 * find_Summ_inter(interval IN, cursor OUT): every summary (the summary element of its
	 * definition), with its history row of the interval if it has one (interval: daily,
	 * weekly, monthly, hourly or raw, whose first letter is the code in the history).
	 */
	public static Object find_summ_inter(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT d.summary_id,"
				+ " REGEXP_SUBSTR(d.definition, '<summary[ >].*</summary>', 1, 1, 'n'),"
				+ " h.summary_history_id, h.summary_interval,"
				+ " h.first_avail, h.last_avail, h.last_run_start, h.last_run_end,"
				+ " h.last_run_result, h.last_run_text, h.last_successful_run FROM"
				+ " summary_definition d LEFT JOIN summary_history h ON h.summary_id ="
				+ " d.summary_id AND h.summary_interval = UPPER(SUBSTR(?, 1, 1)) ORDER BY"
				+ " d.summary_id",
				new Object[] { args[0] });
	}
}
