/*
 * Stands in for the Oracle server: PL/SQL package fd_summ_exec_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class fd_summ_exec_pkg {

	/**
	 * find_summ_exec(start IN, end IN, cursor OUT): the summaries due to run between start and end
	 * (both dd-mm-yyyy hh24:mi:ss): those without history, and those with an interval that has not
	 * run successfully between start and end.
	 */
	public static Object find_summ_exec(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT d.summary_id, d.summary_name, d.user_id, d.definition FROM"
				+ " summary_definition d WHERE NOT EXISTS (SELECT 1 FROM summary_history h WHERE"
				+ " h.summary_id = d.summary_id) OR EXISTS (SELECT 1 FROM summary_history h WHERE"
				+ " h.summary_id = d.summary_id AND (h.last_successful_run IS NULL OR"
				+ " h.last_successful_run NOT BETWEEN TO_DATE(?, 'DD-MM-YYYY HH24:MI:SS') AND"
				+ " TO_DATE(?, 'DD-MM-YYYY HH24:MI:SS'))) ORDER BY d.summary_id",
				new Object[] { args[0], args[1] });
	}
}
