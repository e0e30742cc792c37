/*
 * Stand-in for the Data Availability service (a host; outside code, not shipped with this
 * project). It answers from the table da_loaded_tables (table_id, start_time, loaded_time)
 * joined to wmd_dict_table (table_id, table_name), over a new connection to the configured
 * database (WmDataSourceUtil): one period per row loaded after the given time, in start-time
 * order. The table does not record how much of a period is loaded, so no percentage is given.
 */
package com.valvalia.networkassure.dataavailability.ejb.summary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.valvalia.networkassure.dataavailability.engine.summary.impl.to.LoadedTablesTO;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.prospect.datasources.WmDataSourceUtil;

public class DaSummaryHost implements DaSummaryLocalHome, DaSummaryLocalSession {

    public DaSummaryLocalSession create() {
        return this;
    }

    public List getLoadedTablePeriods(List tableNames, Date since) throws Exception {
        List periods = new ArrayList();
        if (tableNames == null || tableNames.isEmpty()) {
            return periods;
        }
        StringBuffer sql = new StringBuffer("SELECT t.table_name, d.start_time FROM da_loaded_tables d "
                + "JOIN wmd_dict_table t ON t.table_id = d.table_id WHERE d.loaded_time > ? "
                + "AND UPPER(t.table_name) IN (");
        for (int i = 0; i < tableNames.size(); i++) {
            sql.append(i == 0 ? "UPPER(?)" : ", UPPER(?)");
        }
        sql.append(") ORDER BY d.start_time, t.table_name");
        Connection conn = WmDataSourceUtil.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql.toString());
            ps.setTimestamp(1, new Timestamp(since.getTime()));
            for (int i = 0; i < tableNames.size(); i++) {
                ps.setString(2 + i, String.valueOf(tableNames.get(i)));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                periods.add(new LoadedTablesTO(rs.getString(1), new Date(rs.getTimestamp(2).getTime()), null));
            }
            return periods;
        } finally {
            WmSqlUtil.close(rs, ps);
            WmSqlUtil.closeConnection(conn);
        }
    }
}
