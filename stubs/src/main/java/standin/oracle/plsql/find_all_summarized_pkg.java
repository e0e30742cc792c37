/*
 * Stands in for the Oracle server: PL/SQL package find_all_summarized_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class find_all_summarized_pkg {

	/**
	 * find_all_summ_dates(cursor OUT): every summarised date.
	 */
	public static Object find_all_summ_dates(Connection conn, Object[] args) throws SQLException {
		return Plsql.query(conn, "SELECT summary_date_id, summary_history_id, summarized_date FROM"
				+ " summary_summarized_dates ORDER BY summary_date_id",
				new Object[0]);
	}
}
