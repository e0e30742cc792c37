/*
 * Runs a summary refresh as paired delete and insert statements on a caller-supplied connection,
 * with the i-th delete always followed by the i-th insert. After execute, the getters report the
 * run's start, end and success times, the accumulated deleted and inserted row counts, and whether
 * a run completed. Any failure inside the statement loop records the end time and is rethrown as
 * SummaryServiceException.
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

	/**
	 * All three dates stay null until execute runs; _lastRunSuccessful keeps its old value after a
	 * failed run, so it is null unless an earlier run on this instance succeeded.
	 */
	private Date _lastRunStart = null;
	private Date _lastRunSuccessful = null;
	private Date _lastRunEnd = null;

	/**
	 * The counters add up across calls to execute on the same instance and are never reset, so two
	 * runs inserting 10 rows each report 20.
	 */
	private int _rowUpdated = 0;
	boolean _isComplete = false;
	private int _numberOfRowDeleted = 0;

	/**
	 * @throws SummaryServiceException in case of error
	 */
	public void execute(ISimpleSummaryQuery query, Connection connection) throws SummaryServiceException {
		// A query that is not an IDelInsQuery throws ClassCastException here, outside the try, so
		// it is not wrapped and no dates are set.
		IDelInsQuery queries = (IDelInsQuery) query;
		String[] insertQueries = queries.getSimpleSummariesQueries();
		String[] deleteQueries = queries.getDeleteQuery();

		if (_logger.isDebug1On()) {
			for (int i = 0; i < deleteQueries.length; i++) {
				_logger.debug1(
						"Delete query for summary: " + query.getQueryModel().get_summaryTableName() + ": " + deleteQueries[i] + " \n");
			}
		}

		if (_4jlogger.isDebugEnabled()) {
			for (int i = 0; i < deleteQueries.length; i++) {
				_4jlogger.debug(
						"Delete query for summary: " + query.getQueryModel().get_summaryTableName() + ": " + deleteQueries[i] + " \n");
			}
		}

		if (_logger.isDebug1On()) {
			for (int i = 0; i < insertQueries.length; i++) {
				_logger.debug1(
						"Insert query for summary : " + query.getQueryModel().get_summaryTableName() + ": " + insertQueries[i] + " \n");
			}
		}

		if (_4jlogger.isDebugEnabled()) {
			for (int i = 0; i < insertQueries.length; i++) {
				_4jlogger.debug(
						"Insert query for summary: " + query.getQueryModel().get_summaryTableName() + ": " + insertQueries[i] + " \n");
			}
		}

		// Checked before any statement runs, so a mismatch fails with no rows touched; for
		// example, 3 deletes and 2 inserts throw here.
		if (insertQueries.length != deleteQueries.length) {
			String msg = "number of delete queries doesn't match the number of insert queiries.";
			_4jlogger.error(msg);
			_logger.debug4(msg);
			throw new SummaryServiceException("execute(): " + msg);
		}

		try {
			_lastRunStart = DTScopingHelper.getSystemDate();
			// Each pair gets fresh statements that are closed in finally, so a failed delete or
			// insert still releases both before the exception leaves the loop. Statements from
			// earlier pairs have already executed by then.
			for (int i = 0; i < deleteQueries.length; i++) {
				PreparedStatement deleteStatement = null;
				PreparedStatement insertStatement = null;
				try {
					deleteStatement = connection.prepareStatement(deleteQueries[i]);
					// If the delete throws, the insert is never prepared, and insertStatement is
					// still null when the finally block closes it.
					_numberOfRowDeleted += deleteStatement.executeUpdate();

					insertStatement = connection.prepareStatement(insertQueries[i]);
					int rows = insertStatement.executeUpdate();

					if (_logger.isDebug1On()) {
						_logger.debug1("execute(): number of row inserted for this insert" + rows + " for summary "
								+ query.getQueryModel().get_summaryTableName());
					}
					if (_4jlogger.isDebugEnabled()) {
						_4jlogger.debug("execute(): number of row inserted for this insert " + rows + " for summary "
								+ query.getQueryModel().get_summaryTableName());
					}
					_rowUpdated += rows;

				} finally {
					WmSqlUtil.close(deleteStatement);
					WmSqlUtil.close(insertStatement);
				}
			}
			_lastRunSuccessful = DTScopingHelper.getSystemDate();
			_lastRunEnd = DTScopingHelper.getSystemDate();
			// Set only when every pair ran without exception.
			_isComplete = true;

			if (_logger.isDebug1On()) {
				_logger.debug1("execute(): total number of rows deleted " + _numberOfRowDeleted + " for summary "
						+ query.getQueryModel().get_summaryTableName());
				_logger.debug1("execute(): total number of rows inserted " + _rowUpdated + " for summary "
						+ query.getQueryModel().get_summaryTableName());
			}

			if (_4jlogger.isDebugEnabled()) {
				_4jlogger.debug("execute(): number of row deleted " + _numberOfRowDeleted + " for summary "
						+ query.getQueryModel().get_summaryTableName());
				_4jlogger.debug("execute(): number of row inserted " + _rowUpdated + " for summary "
						+ query.getQueryModel().get_summaryTableName());
			}
		} catch (Exception ex) {
			// The failure path records only the end time, leaves _lastRunSuccessful and
			// _isComplete unchanged, and wraps the cause with its message.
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

	/**
	 * Stays true once any run on this instance has completed, even if a later run fails.
	 */
	public boolean isExecuationComplete() {
		return _isComplete;
	}
}
