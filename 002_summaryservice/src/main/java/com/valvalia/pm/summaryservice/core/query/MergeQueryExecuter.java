/*
 * Runs the MERGE statements of a merge summary query on a connection supplied by the caller, and
 * keeps timing and row counts for the getters. execute asks the query for its statements, logs
 * them, then prepares and runs each in turn, adding each update count to a running total. Start,
 * success and end times are set as the run progresses. Any failure during execution is rethrown as
 * SummaryServiceException after the end time is recorded.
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

public class MergeQueryExecuter implements ISummaryQueryExecuter {
	/** A named logger for this class. */
	protected static CTLogger _logger = LoggingManager
			.getLogger(MergeQueryExecuter.class);

	private final Logger _4jlogger = LogHelper.getLogger(this.getClass());

	private Date _lastRunStart = null;

	private Date _lastRunSuccessful = null;

	private Date _lastRunEnd = null;

	/**
	 * Accumulates across every execute call on this instance, because nothing resets it.
	 */
	private int _rowUpdated = 0;
	
	/**
	 * Set true only after all statements have run; a later failed run does not reset it.
	 */
	boolean _isComplete = false;

	public void execute(ISimpleSummaryQuery query, Connection cnxn)
			throws SummaryServiceException {
		// The cast and query generation sit outside the try, so a non-merge query throws
		// ClassCastException, and a generation error propagates without setting any run time.
		IMergeQuery mergeQuery = (IMergeQuery) query;
		String[] queries = mergeQuery.getSimpleSummariesQueries();
		if (_logger.isDebug1On()) {
			for (int i = 0; i < queries.length; i++) {
				_logger.debug1("running simple query for summary: "+query.getQueryModel().get_summaryTableName()+": " + queries[i].toString() + " \n");
			}
		}
		
		if (this._4jlogger.isDebugEnabled()) {
			for (int i = 0; i < queries.length; i++) {
				this._4jlogger.debug("running simple query for summary: "+query.getQueryModel().get_summaryTableName()+": " + queries[i].toString() + " \n");
			}
		}
		
		PreparedStatement statement = null;
		try {
			_lastRunStart = DTScopingHelper.getSystemDate();
			// Statements run one after another with no commit or rollback here. If one fails, the
			// effects of earlier ones are left to the connection's transaction handling.
			for (int i = 0; i < queries.length; i++) {
				try {
					statement = cnxn.prepareStatement(queries[i]);
					_rowUpdated = _rowUpdated + statement.executeUpdate();
				} finally {
					// Runs after each statement, failed or not, before the next one is prepared.
					WmSqlUtil.close(statement);
				}
			}

			_lastRunSuccessful = DTScopingHelper.getSystemDate();
			// Taken by a separate clock read, so it can be slightly later than the success time.
			_lastRunEnd = DTScopingHelper.getSystemDate();
			_isComplete = true;
			if(_logger.isDebug1On()){
				_logger.debug1("execute(): number of row inserted " + _rowUpdated
						+ " for summary " + query.getQueryModel().get_summaryTableName());
			}
			if(this._4jlogger.isDebugEnabled()) {
				this._4jlogger.debug("execute(): number of row inserted " + _rowUpdated
						+ " for summary " + query.getQueryModel().get_summaryTableName());
			}
			
		} catch (Exception ex) {
			// Only the end time changes on failure, so the last successful time keeps the previous
			// success, if there was one.
			_lastRunEnd = DTScopingHelper.getSystemDate();
			throw new SummaryServiceException(ex.getMessage(), ex);
		}
	}

	/**
	 * @return the last run end time.
	 */
	public Date getLastRunEnd() {
		return this._lastRunEnd;
	}

	/**
	 * @return the last run start time.
	 */
	public Date getLastRunStart() {
		return this._lastRunStart;
	}

	/**
	 * @return the last run successful time.
	 */
	public Date getLastRunSuccessful() {
		return this._lastRunSuccessful;
	}

	/**
	 * @return the number of row updated.
	 */
	public int getNumberOfRowUpdated() {
		return this._rowUpdated;
	}

	public boolean isExecuationComplete() {
		return this._isComplete;
	}
}
