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
		return Plsql.query(conn, fd_indv_summary_pkg.SUMMARY_WITH_HISTORY
				+ " AND h.summary_interval = UPPER(SUBSTR(?, 1, 1)) ORDER BY d.summary_id",
				new Object[] { args[0] });
	}
}
