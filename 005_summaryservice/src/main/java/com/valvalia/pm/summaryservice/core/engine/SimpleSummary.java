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

/**
 * Driver for executing the simple summary query engine. Uses the executers and their supplied query to execute the
 * update.
 * 
 */
public class SimpleSummary implements ISummaryInstance {

	protected static CTLogger _logger = LoggingManager.getLogger(SimpleSummary.class);

	/**
	 * Log4j logger
	 */
	private final Logger _4jlogger = LogHelper.getLogger(this.getClass());

	protected SummaryConfiguration _summaryConfig;

	protected Connection _ddlconnection;

	protected Connection _dmlconnection;

	private ISummaryQueryExecuter _executer;

	/**
	 * Public constructor
	 */
	public SimpleSummary() {

	}

	/**
	 * public constructor.
	 * 
	 * @param dmlConnection
	 *            dml connection to the summary schema
	 * @param ddlConnection
	 *            ddl connection to the summary schema
	 * @param config
	 *            summary configuration
	 */
	public SimpleSummary(Connection dmlConnection, Connection ddlConnection, SummaryConfiguration config) {
		// Connections may also be replaced later through the setters; run() uses whichever ones
		// are current.
		this._ddlconnection = ddlConnection;
		this._dmlconnection = dmlConnection;
		this._summaryConfig = config;
	}

	/**
	 * get a simple query model
	 * 
	 * @return SimpleQueryModel
	 * @throws SummaryServiceException
	 */
	protected SimpleQueryModel getSimpleQueryModel() throws SummaryServiceException {
		// A new loader is built on every call, so the model reflects the configuration as it is at
		// call time.
		SimpleQueryLoader queryLoader = new SimpleQueryLoader(this._summaryConfig, this._ddlconnection);
		return queryLoader.getQueryModel();
	}

	/**
	 * run the summary
	 * 
	 * @throws SummaryServiceException
	 */
	@Override
	public void run() throws SummaryServiceException {
		// Query and executer are both created with type 1 and must stay matched. The delete/insert
		// handler is cast directly, so any other query type fails here with ClassCastException.
		SimpleQueryFactory queryFactory = SimpleQueryFactory.getInstance();

		// factory generates the query required to run the summary and specific
		// executer
		DelInsQueryHandler deleteInsert = (DelInsQueryHandler) queryFactory
				.createQuery(1);
		// The query model is loaded over the DDL connection, but the statements run over the DML
		// connection. Both connections must be set before run().
		deleteInsert.setQueryModel(this.getSimpleQueryModel());
		this._executer = queryFactory.createExecuter(1);
		this._executer.execute(deleteInsert, this._dmlconnection);
	}

	/**
	 * isSummaryComplete
	 */
	@Override
	public boolean isSummaryComplete() {
		// Valid only after run() has been called, because the executer is created there. Calling
		// it earlier throws NullPointerException, and so do the other executer-backed getters.
		return this._executer.isExecuationComplete();
	}

	/**
	 * get the summary Id.
	 */
	@Override
	public long getSummaryId() {
		return this._summaryConfig.get_SummaryID();
	}

	/**
	 * get the start time of the summary
	 */
	@Override
	public Date getLastRunStart() {
		return this._executer.getLastRunStart();
	}

	/**
	 * get the end time of the summary
	 */
	@Override
	public Date getLastRunEnd() {
		return this._executer.getLastRunEnd();
	}

	/**
	 * get the time of the last successful run of the summary
	 */
	@Override
	public Date getLastRunSuccess() {
		return this._executer.getLastRunSuccessful();
	}

	@Override
	public char getSummaryInterval() {
		// Only the first letter of the upper-cased interval name is returned, so "daily" gives 'D'
		// and "hourly" gives 'H'. An empty interval string throws ArrayIndexOutOfBoundsException.
		return this._summaryConfig.getDTScopeConf().get_intervalRequired().toUpperCase().toCharArray()[0];
	}

	/**
	 * get the first available date in the summary
	 */
	@Override
	public Date getFirstAvailable() {
		return this._summaryConfig.getDTScopeConf().get_firstAvailable();
	}

	/**
	 * get the last available date in the summary
	 */
	@Override
	public Date getLastAvailable() {
		return this._summaryConfig.getDTScopeConf().get_lastAvailable();
	}

	/**
	 * get the number of rows updated/inserted by the summary.
	 */
	@Override
	public int getRowUpdated() {
		return this._executer.getNumberOfRowUpdated();
	}

	public void setDDLConnection(Connection ddlConnection) {
		this._ddlconnection = ddlConnection;
	}

	public void setDMLConnection(Connection dmlconnection) {
		this._dmlconnection = dmlconnection;
	}
}
