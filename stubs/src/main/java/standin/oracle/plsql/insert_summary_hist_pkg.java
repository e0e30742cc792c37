/*
 * Stands in for the Oracle server: PL/SQL package insert_summary_hist_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class insert_summary_hist_pkg {

	/**
	 * insert_summary_hist(summary_id, interval, first_avail, last_avail, last_run_start,
	 * last_run_end, last_run_result, last_run_text, last_successful_run IN, summary_history_id
	 * OUT): adds a history row and gives its new id.
	 */
	public static Object insert_summary_hist(Connection conn, Object[] args) throws SQLException {
		Long id = Plsql.nextval(conn, "summary_history_id_seq");
		Plsql.update(conn, "INSERT INTO summary_history (summary_history_id, summary_id, summary_interval,"
				+ " first_avail, last_avail, last_run_start, last_run_end, last_run_result,"
				+ " last_run_text, last_successful_run) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { id, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8] });
		return id;
	}
}
