/*
 * Fetches, with direct SQL on the inherited connection rather than a session bean, the start times
 * of loads into named tables after a given moment. retrieveLoadedPeriods builds an IN list of one
 * placeholder per table, embeds the cutoff through formatAsOracleTimestamp, binds names in list
 * order and collects one timestamp per row. Failures are logged and rethrown as
 * SummaryServiceException, and the statement and result set are closed either way.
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SimpleDataAvailabilityDateTimeScopeDAOImpl extends DataAvailabilityDateTimeScopeDAOImpl {

    private static CTLogger logger = LoggingManager
        .getLogger(MockedDateTimeScopeDAOImpl.class);

    /**
     * Not yet support, use local query.
     */
    protected DaSummaryLocalSession getDataAvaibilityLocalSession() throws SummaryServiceException {
        return null;
    }

    protected List retrieveLoadedPeriods(List tables, Date from) throws SummaryServiceException {
        if (logger.isDebug1On()) {
            logger.debug1("about to retrieve dates for old date for: " + tables.size()
                + " table, since " + from);
        }

        // one bind placeholder per table name
        StringBuffer tableNames = new StringBuffer();
        // For three tables this builds "?, ?, ?"; the comma goes in only while more names follow,
        // and an empty list leaves the IN parentheses empty.
        for (Iterator it = tables.iterator(); it.hasNext();) {
            it.next();
            tableNames.append("?");
            if (it.hasNext()) {
                tableNames.append(", ");
            }
        }

        // Only table names are bound; the cutoff is written into the SQL text as a literal, and
        // rows must have loaded_time strictly later than it.
        String sql = new StringBuffer(100)
            .append(
                "SELECT  start_time FROM da_loaded_tables, wmd_dict_table WHERE da_loaded_tables.table_id = wmd_dict_table.table_id ")
            .append(" AND wmd_dict_table.table_name IN (").append(tableNames).append(")").append(
                " AND loaded_time > ").append(formatAsOracleTimestamp(from)).toString();

        List dates = new ArrayList();
        PreparedStatement statement = null;
        ResultSet rs = null;
        String errorMessage;

        try {
            statement = connection.prepareStatement(sql);
            // JDBC parameters start at 1 and are bound in the same order that made the
            // placeholders, so each name fills its own ?; a non-String element fails the cast and
            // surfaces through the catch below.
            int index = 1;
            for (Iterator it = tables.iterator(); it.hasNext();) {
                statement.setString(index++, (String) it.next());
            }
            rs = statement.executeQuery();
            while (rs.next()) {
                dates.add(rs.getTimestamp(1));
            }
        } catch (Exception e) {
            errorMessage = new StringBuffer("Error while trying to get old loaded data: sql=")
                .append(sql).append(". Reason: ").append(e.getMessage()).toString();
            logger.debug4(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);
        } finally {
            WmSqlUtil.close(statement, rs);
        }

        if (logger.isDebug1On()) {
            logger.debug1(new StringBuffer().append("obtained ").append(dates.size()).append(
                " dates for sql=").append(sql).toString());
        }

        return dates;
    }

    public static String formatAsOracleTimestamp(Date date) {
        // A new formatter per call keeps one SimpleDateFormat from being shared across threads; it
        // uses the JVM default time zone and yields to_date( 'yyyy-MM-dd HH:mm:ss', 'YYYY-MM-DD
        // HH24:MI:SS' ).
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        final StringBuffer sqlExpr = new StringBuffer(40)
            .append("to_date( '")
            .append(dateFormat.format(date))
            .append("', 'YYYY-MM-DD HH24:MI:SS' )");

        return sqlExpr.toString();
    }
}
