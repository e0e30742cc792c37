/*
 * Runs one summary as a delete-and-insert. run builds the query model by reading dictionary
 * metadata over the DDL connection, then executes it over the DML connection. The run status
 * getters delegate to the executer created by run, so they work only after run. The summary ID,
 * interval and availability dates come from the SummaryConfiguration.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.query.DelInsQueryHandler;
import com.valvalia.pm.summaryservice.core.query.ISummaryQueryExecuter;
import com.valvalia.pm.summaryservice.core.query.SimpleQueryFactory;
import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.watchmark.common.logging.LogHelper;

import java.sql.Connection;
import java.util.Date;

import org.apache.log4j.Logger;

public class SimpleSummary implements ISummaryInstance {

	protected static CTLogger _logger = LoggingManager.getLogger(com.valvalia.pm.summaryservice.core.engine.SimpleSummary.class);

	/**
	 * A log4j logger, separate from the CTLogger above.
	 */
	private final Logger _4jlogger = LogHelper.getLogger(getClass());

	protected SummaryConfiguration _summaryConfig;

	protected Connection _ddlconnection;

	protected Connection _dmlconnection;
	
	private ISummaryQueryExecuter _executer;

	public SimpleSummary() {
	}

	public SimpleSummary(Connection dmlConnection, Connection ddlConnection, SummaryConfiguration config) {
		_ddlconnection = ddlConnection;
		_dmlconnection = dmlConnection;
		_summaryConfig = config;
	}

	/**
	 * Builds a new loader on each call, so the dictionary metadata is queried again on every run.
	 */
	protected SimpleQueryModel getSimpleQueryModel() throws SummaryServiceException {
		SimpleQueryLoader queryLoader = new SimpleQueryLoader(_summaryConfig, _ddlconnection);
		return queryLoader.getQueryModel();
	}

	public void run() throws SummaryServiceException {
		SimpleQueryFactory queryFactory = SimpleQueryFactory.getInstance();
		// Type code 1 must yield a DelInsQueryHandler, or this cast throws ClassCastException.
		DelInsQueryHandler deleteInsert = (DelInsQueryHandler) queryFactory.createQuery(1);
		deleteInsert.setQueryModel(getSimpleQueryModel());
		_executer = queryFactory.createExecuter(1);
		_executer.execute(deleteInsert, _dmlconnection);
	}

	/**
	 * _executer is null until run has been called, so this getter and the other run getters throw
	 * NullPointerException before the first run.
	 */
	public boolean isSummaryComplete() {
		return _executer.isExecuationComplete();
	}

	public long getSummaryId() {
		return _summaryConfig.get_SummaryID();
	}

	public Date getLastRunStart() {
		return _executer.getLastRunStart();
	}

	public Date getLastRunEnd() {
		return _executer.getLastRunEnd();
	}

	public Date getLastRunSuccess() {
		return _executer.getLastRunSuccessful();
	}

	/**
	 * Returns the first character of the configured interval in upper case, for example "hour"
	 * gives 'H'; an empty interval string throws.
	 */
	public char getSummaryInterval() {
		return _summaryConfig.getDTScopeConf().get_intervalRequired().toUpperCase().toCharArray()[0];
	}

	public Date getFirstAvailable() {
		return _summaryConfig.getDTScopeConf().get_firstAvailable();
	}

	public Date getLastAvailable() {
		return _summaryConfig.getDTScopeConf().get_lastAvailable();
	}

	public int getRowUpdated() {
		return _executer.getNumberOfRowUpdated();
	}

	public void setDDLConnection(Connection ddlConnection) {
		_ddlconnection = ddlConnection;
	}

	public void setDMLConnection(Connection dmlconnection) {
		_dmlconnection = dmlconnection;
	}

}
