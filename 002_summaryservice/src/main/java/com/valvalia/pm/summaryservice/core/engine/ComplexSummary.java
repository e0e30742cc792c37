/*
 * Runs a summary once for each configured date interval: it builds a report context from the
 * summary's column mappings, runs it through the report service, deletes that interval's existing
 * rows from the summary table, then batch-inserts the report rows. run calls executeQueries for
 * each interval; executeQueries calls buildContextFields, then ComplexQueryBuilder for the
 * statements, then executeSQL for the delete and executeBatchedSQL for the inserts. The DDL
 * connection is used only to create the report context, while the DML connection carries the
 * delete and the inserts. Run times, row count and the completion flag are kept in fields for the
 * ISummaryInstance getters.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.utils.SummaryHelper;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.prospect.enterpriseRP.api.ReportContext;
import com.watchmark.prospect.enterpriseRP.api.ReportRenderer;
import com.watchmark.prospect.enterpriseRP.api.ReportResult;
import com.watchmark.prospect.enterpriseRP.api.ReportService;
import com.watchmark.prospect.enterpriseRP.api.ReportServiceFactory;
import com.watchmark.prospect.enterpriseRP.impl.PrettyPrintReportRendererImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OraclePreparedStatement;

import org.apache.log4j.Logger;

public class ComplexSummary implements ISummaryInstance {  

	private SummaryConfiguration _summaryConfig 		= null;	
	private Connection _ddlconnection					= null;
	private Connection _dmlconnection					= null;
	private Date _lastRunStart							= null;
	private Date _lastRunEnd							= null;
	private Date _lastRunSuccessful						= null;
	/**
	 * Reset to 0 at the start of each run, then summed over all intervals; it counts inserted rows
	 * only, not deleted ones.
	 */
	private int _numberOfRowUpdated                    	= 0;
	/**
	 * Set true only after run finishes every interval; nothing shown sets it back to false.
	 */
	private boolean _isComplete							= false;
	//Week offset for summaries with a weekly interval. Default value is 1.
	private int _weekOffSet = 1;	
	//logger
	protected static CTLogger _logger      			=  LoggingManager.getLogger(ComplexSummary.class);
	private static final Logger _4jlogger               = LogHelper.getLogger(ComplexSummary.class);

	/**
	 * Built once in the constructor, so its column mappings and connection stay those of the
	 * constructor's config and DML connection, even after the setters are called.
	 */
	private SummaryHelper summaryHelper=null;

	//The report renderer which renders the report result as text.
	private ReportRenderer prettyPrintReportRenderer=new PrettyPrintReportRendererImpl();

	/**
	 * Constructor
	 */
	public ComplexSummary(Connection dmlConnection,Connection ddlConnection,SummaryConfiguration config) throws SummaryServiceException {
		super();		
		_ddlconnection = ddlConnection;
		_dmlconnection = dmlConnection;
		_summaryConfig = config;

		// Its column list is what buildContextFields turns into report fields and target columns.
		summaryHelper =new SummaryHelper(config.getSummaryDef(),config.getDTScopeConf().get_intervalRequired(),dmlConnection);

	}


	/**
	 * Changes the summary config
	 */
	public void setSummaryConfig(SummaryConfiguration config){
		// Only the config is replaced; summaryHelper still holds the column mappings taken from
		// the constructor's config.
		this._summaryConfig=config;
	}


	/**
	 * Adds one report field per mapped summary column and returns the target column names in the
	 * same order; getInsertsQuerys pairs them with the report's fields by position and throws if
	 * the two counts differ.
	 */
	private Collection buildContextFields(ReportContext context) throws SummaryServiceException{

		List targetColumns=new ArrayList();

		Iterator summaryColumns=summaryHelper.getSummaryColumns().iterator();

		while(summaryColumns.hasNext()){
			Map   column = (Map  ) summaryColumns.next();
			String entity = (String) column.get("source_entity");
			Object vendor = column.get("vendor");
			String name = (String) column.get("source_field");
			String aggregator =(String)column.get("aggregator"); //avg,sum,first,last
			String targetColumn=(String)column.get("target_column");

			targetColumns.add(targetColumn);

			// A column is typed 'S' when its map has any non-null "vendor" entry, and 'N'
			// otherwise; a mapping with no vendor becomes a numeric-style 'N' field.
			char type='N';
			if(vendor!=null){
				type='S';
			}           
			context.addField(entity, name,type, aggregator); 

			if (_logger.isDebug1On()) 
				_logger.debug1("added reporting field: entity="+ entity+
						", name="+ name + ", aggregator="+ aggregator +
						" (target column="+targetColumn+") to report context");


			if (_4jlogger.isDebugEnabled())
				_4jlogger.debug("added reporting field: entity="+
						entity+", name="+name + ", aggregator="+aggregator +
						" (target column="+targetColumn+") to report context");
		}

		// The list order is the order of the addField calls, which is what makes the positional
		// pairing in ComplexQueryBuilder line up.
		return targetColumns;
	}

	/**
	 * Returns the number of rows inserted for one interval. Any failure, including a
	 * SummaryServiceException from the steps below, is logged and rethrown wrapped in a new
	 * SummaryServiceException.
	 */
	private int executeQueries(String focalEntity,DateInterval data,ReportService reportService
			,boolean daily,int index) throws SummaryServiceException {		

		int numberOfRows = 0;
		try {
			// Only the first character of the required interval string is passed, together with
			// the DB first day of the week; an empty interval string would throw here.
			ReportContext reportContext = reportService.getNewReportContext(_ddlconnection,focalEntity,
					_summaryConfig.getDTScopeConf().get_intervalRequired().substring(0, 1),_summaryConfig.getDBFirstDayOfTheWeek()); 			
			//week offset derived from the DB first day of the week
			this._weekOffSet = (8-_summaryConfig.getDBFirstDayOfTheWeek()) % 7;

			//Add fields to the reportContext
			Collection uids=buildContextFields(reportContext);

			//add time interval 
			reportContext.addInterval(data.getStart(),data.getEnd()); 

			//RUN the query			
			ReportResult result = reportService.run(reportContext);

			// The builder reads only the full summary name from the config, for the DELETE
			// statement.
			ComplexQueryBuilder querybuilder = new ComplexQueryBuilder(_summaryConfig);

			// get query statements.
			String deleteQuery 						= querybuilder.buildDeleteQuery(data);
			// Every record shares one INSERT text, because the column list depends on the result's
			// focal entity and the uids, not on the row.
			SummaryTableRowRec[] insertsQueries 	= querybuilder.getInsertsQuerys(result,_summaryConfig.get_fullSummaryName(),_summaryConfig.getDTScopeConf().get_intervalRequired(),_summaryConfig.get_SummaryID(),uids);			

			// The delete runs before the inserts, so the interval's rows are replaced rather than
			// added to.
			if(_logger.isDebug1On())
				_logger.debug1("DELETE query: " + deleteQuery);

			//execute delete
			executeSQL(deleteQuery);			

			//execute insertions.		
			numberOfRows = executeBatchedSQL(insertsQueries,data);


		} catch (Exception rx) {
			// Both loggers get the failure, so it is visible whichever logging backend is in use.
			_logger.debug4("executeQueries(): error report engine "+rx.getMessage(),rx);
			_4jlogger.error("executeQueries(): error report engine "+rx.getMessage(),rx);
			throw new SummaryServiceException(rx.getMessage(),rx);
		}

		return numberOfRows;
	}

	public boolean isSummaryComplete()
	{
		return _isComplete;
	}

	/**
	 * Execute SQL statement
	 */
	private void executeSQL(String sqlQuery) throws SummaryServiceException {

		PreparedStatement statement = null;

		try {
			statement = _dmlconnection.prepareStatement(sqlQuery);
			if(_logger.isDebug1On()) {
				_logger.debug1("deleting records with query:");
				_logger.debug1(sqlQuery);
			}

			if(_4jlogger.isDebugEnabled()) {
				_4jlogger.debug("deleting records with query:");
				_4jlogger.debug(sqlQuery);
			}

			// This count is only logged; it is not added to _numberOfRowUpdated.
			int row=statement.executeUpdate();			
			if(_logger.isDebug1On()) {
				_logger.debug1(row+" rows affected by DELETE statement");
			}
			if(_4jlogger.isDebugEnabled()) {
				_4jlogger.debug(row+" rows affected by DELETE statement");
			}

		} catch (Exception e) {

			// The query text and the exception message are joined with no separator.
			String msg="executeSQL(): Error executing query : "+ sqlQuery  + e.getMessage();
			_logger.debug4(msg,e);
			_4jlogger.error(msg,e);
			throw new SummaryServiceException(msg,e);
		} finally {
			// Closed in finally, on success or failure.
			WmSqlUtil.close(statement);			
		}


	}


	/**
	 * Executes the inserts in batches to avoid the per-statement overhead.
	 * @param sqlQueries sqlQueries
	 * @throws SummaryServiceException
	 */
	public int executeBatchedSQL(SummaryTableRowRec[] sqlQueries,DateInterval data) throws SummaryServiceException
	{		
		int numberOfRows=0;

		// Null input is rejected before the try block, so it reaches the caller as an
		// IllegalArgumentException rather than a SummaryServiceException.
		if (sqlQueries == null) {
			throw new IllegalArgumentException("sqlQueries param is null");
		}       
		// An empty array returns 0 without preparing a statement.
		if (sqlQueries.length == 0){
			if (_logger.isDebug1On()) _logger.debug1("INSERT queries array is empty, maybe the reporting results contains no data...");
			return 0;
		}

		int index=0;
		OraclePreparedStatement statement = null;
		String sqlQuery=null;
		try {


			// Only the first record's SQL is prepared; the others have the same text, as noted in
			// executeQueries.
			sqlQuery = sqlQueries[0].get_query();

			if(_logger.isDebug1On()) _logger.debug1("About to do batch insert for prepared statement: " + sqlQuery);
			if(_4jlogger.isDebugEnabled()) _4jlogger.debug("About to do batch insert for prepared statement: " + sqlQuery);

			// Oracle statement needed for batching
			statement = (OraclePreparedStatement) _dmlconnection.prepareStatement(sqlQuery);

			// With Oracle update batching, executeUpdate queues rows and returns a nonzero count
			// only when 1000 have built up; sendBatch then flushes the rest. For 2500 rows, two
			// sends of 1000 happen inside the loop and sendBatch sends the last 500.
			statement.setExecuteBatch(1000);
			for(int i=0;i<sqlQueries.length;i++){

				// Tracks the current record so that the error message can name its query.
				index=i;
				String entityId			= sqlQueries[i].getEntityId();
				Date tstamp  			= null;
				//tstamp is the start of the rolled up interval
				tstamp=data.getStart();
				long summaryId 			= sqlQueries[i].getSummaryID();
				int instanceId          = sqlQueries[i].getInstanceID();                

				BigDecimal columnValues[] = sqlQueries[i].get_columnValues();				

				// Parameter order follows the placeholders in the INSERT: entity, tstamp, summary
				// id, instance id, then the data columns.
				statement.setString(1, entityId);
				//Date is not that easy to deal with in prepared statement.
				//Constructor only accept long. aka. Epoch Time
				statement.setTimestamp(2, new java.sql.Timestamp(tstamp.getTime()));				
				statement.setLong(3, summaryId);
				statement.setInt(4, instanceId);

				// Data columns start at parameter 5, after the four fixed ones; a null value is
				// bound as SQL NULL of type BIGINT.
				for(int j=0;j<columnValues.length;j++){
					if (columnValues[j] != null)
						statement.setBigDecimal(j+5, columnValues[j]);
					else
						statement.setNull(j+5,Types.BIGINT);
				}

				numberOfRows += statement.executeUpdate();
			}			
			numberOfRows += statement.sendBatch();
		} catch (Exception e) {						
			//log in the logger. and throw to the called.
			String msg="executeBatchedSQL(): Error executing query : "+ sqlQueries[index].get_query()  +e.getMessage();
			_logger.debug4(msg,e);
			_4jlogger.error(msg,e);
			throw new SummaryServiceException(msg,e);
		}			
		finally
		{
			WmSqlUtil.close(statement);
		}

		return numberOfRows;

	}


	/**
	 * Run the summary process
	 */
	public void run() throws SummaryServiceException {

		//report Engine instance
		ReportService reportService = (new ReportServiceFactory()).createServiceInstance();

		// The report's focal entity is the source entity of the summary definition.
		String focalEntity=_summaryConfig.getSummaryDef().getSource().getEntity();		
		DateInterval[] data=_summaryConfig.getDTScopeConf().get_intervalDataToSummarise();								
		_lastRunStart=DTScopingHelper.getSystemDate();


		_numberOfRowUpdated = 0;
		// Intervals run in array order. An exception stops the loop, leaving the partial row count
		// and the end, success and completion values of any earlier run.
		for(int i=0;i<data.length;i++){			
			_numberOfRowUpdated += executeQueries(focalEntity,data[i],reportService, false, i);
		}
		// Success time is set to the end time only after every interval has completed.
		_lastRunEnd=DTScopingHelper.getSystemDate();
		_lastRunSuccessful = _lastRunEnd;
		_isComplete=true;

	}

	public long getSummaryId() {		
		return _summaryConfig.get_SummaryID();
	}

	public Date getLastRunStart() {		
		return _lastRunStart;
	}

	public Date getLastRunEnd() {		
		return _lastRunEnd;
	}

	public Date getLastRunSuccess() {		
		return _lastRunSuccessful;
	}

	public char getSummaryInterval() {
		// Upper-cases the first character of the interval string, so "daily" gives 'D'; an empty
		// string throws.
		return _summaryConfig.getDTScopeConf().get_intervalRequired().toUpperCase().toCharArray()[0];
	}

	/**
	 * Return first available date
	 */
	public Date getFirstAvailable() {
		return _summaryConfig.getDTScopeConf().get_firstAvailable();
	}

	/**
	 * Return last available date
	 */
	public Date getLastAvailable() {
		return _summaryConfig.getDTScopeConf().get_lastAvailable();
	}

	/**
	 * get count rows updated
	 */
	public int getRowUpdated() {
		return _numberOfRowUpdated;
	}

	/**
	 * set ddl connection 
	 */
	public void setDDLConnection(Connection ddlconnection)
	{
		// Used only for the report context in later runs; the delete and the inserts use the DML
		// connection.
		this._ddlconnection = ddlconnection;
	}

	public void setDMLConnection(Connection dmlconnection)
	{
		// The new connection applies to the delete and the inserts, but summaryHelper keeps the
		// one given to the constructor.
		this._dmlconnection = dmlconnection;
	}




}//end class
