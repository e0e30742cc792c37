/*
 * Runs a summary's delete and insert statements in index-matched pairs on a caller-supplied
 * connection. It keeps run timestamps and row totals in fields. The totals are added to on every
 * call and never reset, so one instance reports cumulative figures across runs. No commit or
 * rollback is issued here, so transaction boundaries are left to the connection and its caller.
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
    private final Logger _4jlogger = LogHelper.getLogger(getClass());

    private Date _lastRunStart = null;
    private Date _lastRunSuccessful = null;
    private Date _lastRunEnd = null;
    private int _rowUpdated = 0;    
    boolean _isComplete = false;    
    private int _numberOfRowDeleted = 0;
    
    public void execute(ISimpleSummaryQuery query, Connection connection)
	throws SummaryServiceException {
        // This cast and the query arrays are evaluated before the try block, so a wrong query type
        // escapes as ClassCastException rather than SummaryServiceException.
        IDelInsQuery queries = (IDelInsQuery) query;        
        String[] insertQueries = queries.getSimpleSummariesQueries();
        String[] deleteQueries = queries.getDeleteQuery();                        
        
        if (_logger.isDebug1On()) {
            for (int i = 0; i < deleteQueries.length; i++)
                _logger.debug1("Delete query for summary: " + query.getQueryModel().get_summaryTableName()+ ": "+ deleteQueries[i] + " \n");
        }      
        if (_4jlogger.isDebugEnabled()) {
            for (int i = 0; i < deleteQueries.length; i++)
                _4jlogger.debug("Delete query for summary: " + query.getQueryModel().get_summaryTableName()  + ": " + deleteQueries[i] + " \n");
         }
        
        if (_logger.isDebug1On()) {
            for (int i = 0; i < insertQueries.length; i++)
                _logger.debug1("Insert query for summary : " + query.getQueryModel().get_summaryTableName()  + ": "+ insertQueries[i] + " \n");
         }
        if (_4jlogger.isDebugEnabled()) {
            for (int i = 0; i < insertQueries.length; i++)
                _4jlogger.debug("Insert query for summary: " + query.getQueryModel().get_summaryTableName()  + ": " +insertQueries[i] + " \n");
         }
                
        // The check runs after logging but before _lastRunStart is set, so a rejected call leaves
        // every timestamp and total as it was.
        if(insertQueries.length != deleteQueries.length)
        {
            String msg = "number of delete queries doesn't match the number of insert queiries.";
            _4jlogger.error(msg);
            _logger.debug4(msg);
            throw new SummaryServiceException("execute(): " + msg);
        }
        try {      
            _lastRunStart = DTScopingHelper.getSystemDate();
            // For each index, delete i runs before insert i. For example, pairs that delete 3 and
            // 0 rows and insert 5 and 4 rows add 3 to _numberOfRowDeleted and 9 to _rowUpdated.
            for (int i = 0; i < deleteQueries.length; i++) {
                PreparedStatement deleteStatement = null;                    
                PreparedStatement insertStatement = null;                    
                try {                        
                    deleteStatement = connection.prepareStatement((String) deleteQueries[i]);
                    _numberOfRowDeleted += deleteStatement.executeUpdate();                                       
                    
                    // If this prepare or the insert fails, the delete for the same pair has
                    // already executed on the connection.
                    insertStatement = connection.prepareStatement((String) insertQueries[i]);                    
                    int rows = insertStatement.executeUpdate();
                    if (_logger.isDebug1On()) {
                        _logger.debug1("execute(): number of row inserted for this insert" + rows + " for summary " + query.getQueryModel().get_summaryTableName());
                    }
                    if (_4jlogger.isDebugEnabled()) {                    
                        _4jlogger.debug("execute(): number of row inserted for this insert " + rows + " for summary " + query.getQueryModel().get_summaryTableName());
                    }                    
                    _rowUpdated += rows;
                } 
                finally {                    
                    // Both close calls run even when a step throws; insertStatement is still null
                    // if the delete failed.
                    WmSqlUtil.close(deleteStatement);                    	
                    WmSqlUtil.close(insertStatement);
                }                    
             }                  
            // The two timestamps come from separate calls, so they can differ slightly.
            _lastRunSuccessful = DTScopingHelper.getSystemDate();   			 
            _lastRunEnd = DTScopingHelper.getSystemDate();
            // This flag is never cleared, so after one success it stays true even if a later run
            // fails.
            _isComplete = true;
            if (_logger.isDebug1On()) {                
                _logger.debug1("execute(): total number of rows deleted " + _numberOfRowDeleted  + " for summary " + query.getQueryModel().get_summaryTableName());
                _logger.debug1("execute(): total number of rows inserted " + _rowUpdated  + " for summary " + query.getQueryModel().get_summaryTableName());
            }                

            if (_4jlogger.isDebugEnabled()) {                    
                _4jlogger.debug("execute(): number of row deleted " + _numberOfRowDeleted  + " for summary " + query.getQueryModel().get_summaryTableName());                    
                _4jlogger.debug("execute(): number of row inserted " + _rowUpdated  + " for summary " + query.getQueryModel().get_summaryTableName());
            }                

        } catch (Exception ex) {
            // On failure only _lastRunEnd moves, and _lastRunSuccessful keeps the previous
            // success. Rows counted from pairs that already ran stay in the totals.
            _lastRunEnd = DTScopingHelper.getSystemDate();
            throw new SummaryServiceException(ex.getMessage(), ex);
        }
    }

    public Date getLastRunEnd() {        
        return _lastRunEnd;
    }

    public Date getLastRunStart() {
        return _lastRunStart;
    }

    public Date getLastRunSuccessful() {        
        return _lastRunSuccessful;
    }

    /**
     * This is the inserted total only; the deleted count is logged but has no getter.
     */
    public int getNumberOfRowUpdated() {
        return _rowUpdated;
    }

    public boolean isExecuationComplete() {        
        return _isComplete;
    }
}
