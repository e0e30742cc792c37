/*
 * Stands in for the Oracle server: PL/SQL package delete_summary_hist_pkg of the summary service,
 * written in Java (run by standin.oracle.Call; tables: sql/summaryservice.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class delete_summary_hist_pkg {

	/**
	 * delete_summary_hist(summary_history_id IN): deletes the history row; its summarised dates go
	 * with it.
	 */
	public static Object delete_summary_hist(Connection conn, Object[] args) throws SQLException {
		Plsql.update(conn, "DELETE FROM summary_history WHERE summary_history_id = ?",
				new Object[] { args[0] });
		return null;
	}
}
