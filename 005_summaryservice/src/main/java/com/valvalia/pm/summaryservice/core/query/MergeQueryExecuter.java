/*
 * Runs the merge statements produced by an IMergeQuery against a JDBC connection and records
 * timing, row counts and completion for later inspection through its getters. Each statement is
 * prepared, executed and closed in turn. Any failure is wrapped in a SummaryServiceException after
 * the end time has been recorded.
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

public class MergeQueryExecuter implements
		ISummaryQueryExecuter {

	
	/**
	 * Debug messages go to both this logger and _4jlogger, each gated by its own level check.
	 */
	protected static CTLogger _logger = LoggingManager.getLogger(MergeQueryExecuter.class);

	private final Logger _4jlogger = LogHelper.getLogger(getClass());
	
	private Date _lastRunStart= null;
	private Date _lastRunSuccessful = null;
	private Date _lastRunEnd =null;
	private int _rowUpdated = 0;
	/**
	 * Becomes true only after every statement has run; a later failing call leaves it as it was.
	 */
	boolean _isComplete = false;

	

	public void execute(ISimpleSummaryQuery query, Connection connection) throws SummaryServiceException{

		// Callers must pass an IMergeQuery; any other implementation fails here with
		// ClassCastException. Errors from getSimpleSummariesQueries propagate before any run dates
		// are set.
		IMergeQuery mergeQuery = (IMergeQuery) query;
		String[] queries = mergeQuery.getSimpleSummariesQueries();
		if (_logger.isDebug1On()) {
			for (int i = 0; i < queries.length; i++) {
				_logger.debug1("running simple query for summary: " + query.getQueryModel().get_summaryTableName() + ": " + queries[i].toString() + " \n");
			}
		}
		if (_4jlogger.isDebugEnabled()) {
			for (int i = 0; i < queries.length; i++) {
				_4jlogger.debug("running simple query for summary: " + query.getQueryModel().get_summaryTableName() + ": " + queries[i].toString() + " \n");
			}
		}
		PreparedStatement statement = null;
		try {
			_lastRunStart = DTScopingHelper.getSystemDate();
			for (int i = 0; i < queries.length; i++) {
				// Each statement gets its own PreparedStatement, closed in finally so a failing
				// update still releases it before the outer catch rethrows.
				try {
					statement = connection.prepareStatement(queries[i]);
					// The counter is never reset, so it sums updates across every statement and
					// every call on this instance.
					_rowUpdated += statement.executeUpdate();
				} finally {
					WmSqlUtil.close(statement);
				}
			}
			_lastRunSuccessful = DTScopingHelper.getSystemDate();
			_lastRunEnd = DTScopingHelper.getSystemDate();
			_isComplete = true;
			if (_logger.isDebug1On()) 
				_logger.debug1("execute(): number of row inserted " + _rowUpdated + " for summary " + query.getQueryModel().get_summaryTableName());
			if (_4jlogger.isDebugEnabled()) 
				_4jlogger.debug("execute(): number of row inserted " + _rowUpdated + " for summary " + query.getQueryModel().get_summaryTableName());
		} catch (Exception ex) {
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

	
	public int getNumberOfRowUpdated() {
		return _rowUpdated;
	}

	public boolean isExecuationComplete() {
		return _isComplete;
	}
}
