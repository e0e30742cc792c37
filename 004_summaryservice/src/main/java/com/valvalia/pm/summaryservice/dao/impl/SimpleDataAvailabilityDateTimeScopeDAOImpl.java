/*
 * Reads the start times of loads recorded after a cutoff for a set of table names, by joining
 * da_loaded_tables to wmd_dict_table on table_id. retrieveLoadedPeriods puts one bind placeholder
 * in the SQL for each table and writes the cutoff into the SQL as an Oracle to_date literal built
 * by formatAsOracleTimestamp. It then runs the query on the connection inherited from the base
 * DAO.
 */
package com.valvalia.pm.summaryservice.dao.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.networkassure.dataavailability.ejb.summary.DaSummaryLocalSession;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleDataAvailabilityDateTimeScopeDAOImpl extends
        DataAvailabilityDateTimeScopeDAOImpl {

    private static CTLogger logger = LoggingManager
            .getLogger(MockedDateTimeScopeDAOImpl.class);

    @Override
    protected DaSummaryLocalSession getDataAvaibilityLocalSession()
            throws SummaryServiceException {
        return null;
    }

    /**
     * Returns one java.sql.Timestamp per matching row, keeping duplicates because the query has no
     * DISTINCT. Each table entry must be a String, because it is cast when bound.
     */
    protected List retrieveLoadedPeriods(List tables, java.util.Date oldestDate)
            throws SummaryServiceException {

        if (logger.isDebug1On()) {
            logger.debug1("about to retrieve dates for old date for: "
                    + tables.size() + " table, since " + oldestDate);
        }

        StringBuffer tableNames = new StringBuffer();

        // one bind placeholder per table name
        for (Iterator it = tables.iterator(); it.hasNext(); ) {
            // The name is only skipped here, so table names never enter the SQL text; three tables
            // give "?, ?, ?".
            it.next();

            tableNames.append("?");
            if (it.hasNext()) {
                tableNames.append(", ");
            }
        }

        // The cutoff filters on loaded_time and is written into the statement as text rather than
        // bound, while start_time is the column returned.
        String sql = new StringBuffer(100)
                .append("SELECT  start_time FROM da_loaded_tables, wmd_dict_table WHERE da_loaded_tables.table_id = wmd_dict_table.table_id ")
                .append(" AND wmd_dict_table.table_name IN (").append(
                        tableNames).append(")").append(" AND loaded_time > ")
                .append(formatAsOracleTimestamp(oldestDate)).toString();

        List dates = new ArrayList();

        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = connection.prepareStatement(sql);
            // JDBC indexes start at 1, and the names are bound in the same iteration order that
            // produced the placeholders.
            int parameterIndex = 1;
            for (Iterator it = tables.iterator(); it.hasNext(); ) {
                statement.setString(parameterIndex++, (String) it.next());
            }
            rs = statement.executeQuery();
            while (rs.next()) {
                dates.add(rs.getTimestamp(1));
            }
        } catch (Exception e) {
            // Any failure while preparing, binding or reading is rethrown with the full SQL in its
            // message.
            String errorMessage = "Error while trying to get old loaded data: sql="
                    + sql + ". Reason: " + e.getMessage();
            logger.debug4(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);
        } finally {
            WmSqlUtil.close(statement, rs);
        }

        if (logger.isDebug1On()) {
            logger.debug1("obtained " + dates.size() + " dates for sql=" + sql);
        }
        return dates;
    }

    /**
     * Formats the date in the JVM default time zone, and the Oracle mask matches the Java pattern
     * field by field, with HH24 pairing with 24-hour HH. A new formatter is built per call, so
     * calls share no formatter state.
     */
    public static String formatAsOracleTimestamp(java.util.Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sqlExpr = new StringBuffer(40).append("to_date( '")
                .append(dateFormat.format(date)).append("'").append(
                        ", 'YYYY-MM-DD HH24:MI:SS' )");
        return sqlExpr.toString();
    }
}
