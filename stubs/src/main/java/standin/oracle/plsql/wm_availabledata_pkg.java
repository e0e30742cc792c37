/*
 * Stands in for the Oracle server's PL/SQL package wm_availabledata_pkg, the partition
 * maintenance procedure that part_tables names for traffic tables.
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import standin.oracle.Plsql;

public class wm_availabledata_pkg {

    /**
     * (table): forgets the data availability of the periods the table no longer keeps, that is
     * older than its data partitions in part_tables.
     */
    public static Object purge_available_data(Connection conn, Object[] args) throws SQLException {
        ResultSet part = VmmSql.query(conn, "SELECT part_period, data_parts FROM part_tables WHERE table_name = UPPER(?)",
            args);
        if (part.next()) {
            String period = part.getString(1);
            Calendar oldest = Calendar.getInstance();
            oldest.add("H".equals(period) ? Calendar.HOUR_OF_DAY : "W".equals(period) ? Calendar.WEEK_OF_YEAR
                : "M".equals(period) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, -part.getInt(2));
            Plsql.update(conn, "DELETE FROM da_loaded_tables WHERE table_id ="
                + " (SELECT table_id FROM wmd_dict_table WHERE table_name = UPPER(?)) AND start_time < ?",
                VmmSql.args(args[0], new Timestamp(oldest.getTimeInMillis())));
        }
        return null;
    }
}
