/*
 * Runs a summary as paired delete and insert statements on the given connection. For each index,
 * the delete query clears the rows the new summary covers and the matching insert query writes
 * them. Deleted and inserted row counts, plus start, success and end times, accumulate in fields
 * across execute calls and are read back through the getters. The connection is used as passed:
 * nothing here commits, rolls back or closes it.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

import org.apache.log4j.Logger;

public class DelInsQueryExecuter implements ISummaryQueryExecuter {

    protected static CTLogger _logger = LoggingManager.getLogger(DelInsQueryExecuter.class);

    /**
     * Initialises log4j logger for logging. name of the logger will be the name of the class.
     */
    private final Logger _4jlogger = LogHelper.getLogger(this.getClass());

    /**
     * Start is set before the first statement runs. Success and end are set after the last pair,
     * and only end is set on failure.
     */
    private Date _lastRunStart = null;

    private Date _lastRunSuccessful = null;

    private Date _lastRunEnd = null;

    /**
     * Running totals across every execute call on this instance; nothing here resets them.
     */
    private int _rowUpdated = 0;

    boolean _isComplete = false;

    private int _numberOfRowDeleted = 0;

    public void execute(ISimpleSummaryQuery query, Connection connection)
            throws SummaryServiceException {

        // The cast requires an IDelInsQuery; any other type throws ClassCastException before any
        // statement runs.
        IDelInsQuery queries = (IDelInsQuery) query;
        String[] insertQueries = queries.getSimpleSummariesQueries();
        String[] deleteQueries = queries.getDeleteQuery();
        // Each query list goes to both loggers when their debug level is on; the four loops differ
        // only in logger and label.
        if (_logger.isDebug1On()) {
            for (int i = 0; i < deleteQueries.length; i++) {
                _logger.debug1("Delete query for summary: "
                        + query.getQueryModel().get_summaryTableName() + ": " + deleteQueries[i]
                        + " \n");
            }
        }
        if (_4jlogger.isDebugEnabled()) {
            for (int i = 0; i < deleteQueries.length; i++) {
                _4jlogger.debug("Delete query for summary: "
                        + query.getQueryModel().get_summaryTableName() + ": " + deleteQueries[i]
                        + " \n");
            }
        }
        if (_logger.isDebug1On()) {
            for (int i = 0; i < insertQueries.length; i++) {
                _logger.debug1("Insert query for summary : "
                        + query.getQueryModel().get_summaryTableName() + ": " + insertQueries[i]
                        + " \n");
            }
        }
        if (_4jlogger.isDebugEnabled()) {
            for (int i = 0; i < insertQueries.length; i++) {
                _4jlogger.debug("Insert query for summary: "
                        + query.getQueryModel().get_summaryTableName() + ": " + insertQueries[i]
                        + " \n");
            }
        }

        // Pairs are matched by index, so unequal array lengths are rejected before any statement
        // runs.
        if (!(insertQueries.length == deleteQueries.length)) {

            String msg = "number of delete queries doesn't match the number of insert queiries.";

            _4jlogger.error(msg);
            _logger.debug4(msg);
            throw new SummaryServiceException("execute(): " + msg);
        }

        try {

            _lastRunStart = DTScopingHelper.getSystemDate();

            for (int i = 0; i < deleteQueries.length; i++) {

                PreparedStatement deleteStatement = null;
                PreparedStatement insertStatement = null;

                try {
                    // create and execute the delete statement that deletes all raworsummary rows
                    // that are included in the new summary!!
                    deleteStatement = connection.prepareStatement(deleteQueries[i]);
                    // The delete precedes its insert so rows covered by the new summary are
                    // removed before they are written again.
                    _numberOfRowDeleted += deleteStatement.executeUpdate();

                    insertStatement = connection.prepareStatement(insertQueries[i]);

                    int rows = insertStatement.executeUpdate();
                    
                    if (_logger.isDebug1On()) {
                        _logger.debug1("execute(): number of row inserted for this insert"
                                + rows + " for summary " + query.getQueryModel().get_summaryTableName());
                    }
                    if (_4jlogger.isDebugEnabled()) {
                        _4jlogger.debug("execute(): number of row inserted for this insert " + rows
                                + " for summary " + query.getQueryModel().get_summaryTableName());
                    }

                    // For example, two pairs inserting 10 and 5 rows add 15 to the total.
                    _rowUpdated += rows;

                }finally{
                	// Both statements are closed for each pair even when one fails; an insert
                	// statement that was never prepared is still null here.
                	WmSqlUtil.close(deleteStatement);
                	WmSqlUtil.close(insertStatement);
                }
            }
            
            // Reached only when every pair succeeded. A failure at a later pair leaves earlier
            // pairs applied, since nothing is rolled back here.
            _lastRunSuccessful = DTScopingHelper.getSystemDate();
            _lastRunEnd = DTScopingHelper.getSystemDate();

            // Once true, this flag stays true on the instance even if a later execute fails.
            _isComplete = true;

            if (_logger.isDebug1On()) {
                _logger.debug1("execute(): total number of rows deleted " + _numberOfRowDeleted
                        + " for summary " + query.getQueryModel().get_summaryTableName());
                _logger.debug1("execute(): total number of rows inserted " + _rowUpdated
                        + " for summary " + query.getQueryModel().get_summaryTableName());
            }
            if (_4jlogger.isDebugEnabled()) {
                _4jlogger.debug("execute(): number of row deleted " + _numberOfRowDeleted
                        + " for summary " + query.getQueryModel().get_summaryTableName());
                _4jlogger.debug("execute(): number of row inserted " + _rowUpdated
                        + " for summary " + query.getQueryModel().get_summaryTableName());

            }

        }
        catch (Exception ex) {
            // Any exception inside the try is rewrapped as a SummaryServiceException with the
            // original as its cause; lastRunSuccessful keeps its earlier value.
            _lastRunEnd = DTScopingHelper.getSystemDate();
            throw new SummaryServiceException(ex.getMessage(), ex);
        }

    }

    /**
     * Returns date of most recent summary generation end time.
     * 
     * @return summary last run end
     */
    public Date getLastRunEnd() {
        return _lastRunEnd;
    }

    /**
     * Returns date of most recent summary generation start time.
     * 
     * @return summary last run start
     */
    public Date getLastRunStart() {
        return _lastRunStart;
    }

    /**
     * Returns date of most recent successful summary generation
     * 
     * @return summary last run successful
     */
    public Date getLastRunSuccessful() {
        return _lastRunSuccessful;
    }

    /**
     * Returns the number of rows updated by summary
     * 
     * @return number of row updated
     */
    public int getNumberOfRowUpdated() {
        // Counts inserted rows only; deleted rows are tallied separately and have no getter.
        return _rowUpdated;
    }

    /**
     * @return isComplete;
     */
    public boolean isExecuationComplete() {
        return _isComplete;
    }

}
