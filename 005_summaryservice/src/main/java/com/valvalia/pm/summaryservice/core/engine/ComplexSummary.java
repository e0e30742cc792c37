package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.utils.SummaryHelper;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportField;
import com.watchmark.prospect.enterpriseRP.api.ReportContext;
import com.watchmark.prospect.enterpriseRP.api.ReportResult;
import com.watchmark.prospect.enterpriseRP.api.ReportService;
import com.watchmark.prospect.enterpriseRP.api.ReportServiceFactory;
import com.watchmark.prospect.enterpriseRP.impl.ReportContextImpl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

 /**
  * This class is responsible for running the summary and storing the data.
  */
public class ComplexSummary implements ISummaryInstance {
	//****** Private Variables ******
			
	private SummaryConfiguration _summaryConfig;
	private Connection _ddlconnection;
	private Connection _dmlconnection;
	private Date _lastRunStart, _lastRunEnd, _lastRunSuccessful;
	private int _numberOfRowUpdated = 0;
	private boolean _isComplete = false;		
	/**
	 * Replaced on each executeQueries call by (8 - DB first day of week) % 7, so a first day of 1
	 * gives 0, 2 gives 6 and 7 gives 1.
	 */
	private int _weekOffSet = 1;

	protected static CTLogger _logger = LoggingManager.getLogger(ComplexSummary.class);
	private static final Logger _4jlogger = LogHelper.getLogger(ComplexSummary.class);
	
	private SummaryHelper summaryHelper=null;
	
	/**
	 * public constructor
	 * Used to set connections and summary configuration
	 * @param dmlConnection db connection for DML
	 * @param ddlConnection db connection for DDL
	 * @param config summary configuration object
	 */
	public ComplexSummary(Connection dmlConnection,Connection ddlConnection,SummaryConfiguration config) throws SummaryServiceException
	{
		_ddlconnection = ddlConnection;
		_dmlconnection = dmlConnection;	
		this._summaryConfig=config; //Set summary configuration.
		// The helper is built once, from the constructor's configuration and DML connection.
		// setSummaryConfig does not rebuild it, so the report columns keep coming from this first
		// configuration.
		summaryHelper = new SummaryHelper(config.getSummaryDef(),config.getDTScopeConf().get_intervalRequired(),dmlConnection);
		
	}
	
	/**
	 * Used to update summary configuration before every successful completion of summary run.
	 * @param config
	 */
	public void setSummaryConfig(SummaryConfiguration config) {
		// Only the configuration reference changes. The helper and both connections stay as they
		// were.
		this._summaryConfig = config;
	}

	/**
	 * Sets the field list to the report context
	 * @param context
	 * @return the target column names
	 */
	private ArrayList buildContextFields(ReportContext context) throws SummaryServiceException {
		ArrayList targetColumns = new ArrayList();
		Iterator summaryColumns = this.summaryHelper.getSummaryColumns().iterator();
		while(summaryColumns.hasNext()) {
			Map column = (Map) summaryColumns.next();
			String entity = (String) column.get("source_entity");
			Object vendor=column.get("vendor");
			String name = (String) column.get("source_field");		
			String aggregator = (String) column.get("aggregator");

			String targetColumn = (String) column.get("target_column");
			// Target names are collected in the same order as fields are added to the context, so
			// position i of the returned list belongs to the i-th context field.
			targetColumns.add(targetColumn);
			
			// Columns that carry a vendor are added as type 'S'. All others are added as 'N'.
			char type='N';
			if(vendor!=null)type='S';
			
			WmReportField reportField = new WmReportField();
			reportField.setEntityName(entity);
			reportField.setFieldName(name);
			reportField.setFieldType(type);
			reportField.setAggregationType(aggregator);
			if(vendor!=null)reportField.setVendor((String)vendor);
			
			context.addField(reportField);
			
			if (_logger.isDebug1On()) {
				_logger.debug1(
						"added reporting field: entity=" + entity + ", name=" + name + 
						", aggregator=" + aggregator + " (target column=" + targetColumn + ") to report context");
			}
			
			if (_4jlogger.isDebugEnabled()) {
				_4jlogger.debug(
						"added reporting field: entity=" + entity + ", name=" + name + 
						", aggregator=" + aggregator + ", vendor: " + vendor + " (target column=" + targetColumn + ") to report context");
			}
		}
			
		return targetColumns;
	}	
	
	/**
	 * Used to build context and filter of each summary report query
	 * @param focalEntity focal entity of the summary
	 * @param data interval for which summary will run
	 * @param reportService report service instance
	 */	
	private void executeQueries(String focalEntity, DateInterval data, ReportService reportService, boolean daily, int index) throws SummaryServiceException
	{
		try {
			// Only the first character of the required interval is passed, and it is not
			// uppercased. An empty interval string, or a context that is not a ReportContextImpl,
			// fails here and is rethrown below as SummaryServiceException.
			ReportContextImpl reportContext =
					(ReportContextImpl)reportService.getNewReportContext(
							_ddlconnection, focalEntity, 
							this._summaryConfig.getDTScopeConf().get_intervalRequired().substring(0, 1),
							this._summaryConfig.getDBFirstDayOfTheWeek()
					);
			
			reportContext.setType("report_context_storage_summary");
			
			// for daily and weekly sql query purpose
			this._weekOffSet = (8 - this._summaryConfig.getDBFirstDayOfTheWeek()) % 7;						
	
			//Add all reporting configuration to this report object
			ArrayList uids = buildContextFields(reportContext);

			reportContext.setTargetColumns(uids);

			//Add start date and end date to report context
			//Report Engine uses this start and end dates for finding missing dates.

			reportContext.addInterval(data.getStart(), data.getEnd());

			//Build delete Query
			ComplexQueryBuilder querybuilder=new ComplexQueryBuilder(this._summaryConfig);
			String deleteQuery=querybuilder.buildDeleteQuery(data);
			reportContext.setDeleteQuery(deleteQuery);
			reportContext.setTargetTable(this._summaryConfig.get_fullSummaryName());
			
			reportContext.setSummaryId(this._summaryConfig.get_SummaryID());
			//pass context to runner and continue;
			ReportResult result = reportService.run(reportContext);
			
			// Adds to a running total that is never reset, so it sums every interval of every
			// run() call on this instance.
			this._numberOfRowUpdated += result.getRowCount();
		}

		
		catch (Exception rx) 
		{
			// Any failure, including runtime exceptions, becomes a SummaryServiceException and
			// ends run() at this interval. Rows counted from earlier intervals stay in the total.
			_logger.debug4("executeQueries(): error report engine " + rx.getMessage(),rx);
			_4jlogger.error("executeQueries(): error report engine " + rx.getMessage(),rx);
			throw new SummaryServiceException(rx.getMessage(),rx);
		}					
	}
	
	/**
	 * Used to return is summary is completed successfully
	 * @return is summary completed succesfully
	 */
	@Override
	public boolean isSummaryComplete() 
	{
		return this._isComplete;
	}

	/**
	 * Used to run the summary
	 */
	@Override	
	public void run() throws SummaryServiceException 
	{
		ReportService reportService = null;
		ReportServiceFactory factory = null;
		factory = new ReportServiceFactory();
		reportService = factory.createServiceInstance();

		 // Note: Use source fields to find the focal entity, this will be used as overrideEntity in ReportContext.
		String focalEntity= this._summaryConfig.getSummaryDef().getSource().getEntity();
		DateInterval data[]= this._summaryConfig.getDTScopeConf().get_intervalDataToSummarise();
				
		// If any interval fails, only the start time is updated. The end time, success time and
		// completion flag keep their previous values.
		this._lastRunStart = DTScopingHelper.getSystemDate();
		for(int i=0; i<data.length; i++)
			executeQueries(focalEntity,data[i],reportService,false,i);
		this._lastRunEnd = DTScopingHelper.getSystemDate();
		// The success time equals the end time because this line is reached only when every
		// interval ran without an exception.
		this._lastRunSuccessful = this._lastRunEnd;

		this._isComplete = true;
	}
	
	/**
	 * Used to get summary id
	 * @return summary id
	 */
	@Override
	public long getSummaryId()
	{
		return this._summaryConfig.get_SummaryID();
	}
	
	/**
	 * Used to get last run start time
	 * @return date of last run start
	 */
	@Override
	public Date getLastRunStart() 
	{
		return this._lastRunStart;
	}

	/**
	 * Used to get last run end time
	 * @return date of last run end
	 */
	@Override
	public Date getLastRunEnd() 
	{
		return this._lastRunEnd;
	}

	/**
	 * Used to get last run successful time
	 * @return date of last run successful
	 */
	@Override
	public Date getLastRunSuccess() 
	{
		return this._lastRunSuccessful;
	}

	/**
	 * Used to get interval for summary
	 * @return interval for summary
	 */
	@Override
	public char getSummaryInterval() 
	{
		// Returns the first character of the interval in upper case. An empty interval string
		// throws ArrayIndexOutOfBoundsException.
		return _summaryConfig.getDTScopeConf().get_intervalRequired().toUpperCase().toCharArray()[0];	
	}	
	
	/**
	 * Used to get first available day for summary
	 * @return first available day for summary
	 */
	@Override
	public Date getFirstAvailable() 
	{
		return this._summaryConfig.getDTScopeConf().get_firstAvailable();
	}

	/**
	 * Used to get last available day for summary
	 * @return last available day for summary
	 */
	@Override
	public Date getLastAvailable() 
	{
		return this._summaryConfig.getDTScopeConf().get_lastAvailable();
	}

	/**
	 * Used to get number of row updated
	 * @return number of rows updated
	 */
	@Override
	public int getRowUpdated()
	{
		return this._numberOfRowUpdated;
	}

	/**
	 * Used to update connection
	 * Useful to update connection if previous connection get close for summary
	 * @param ddlconnection new DDL connection for summary
	 */
	public void setDDLConnection(Connection ddlconnection) 
	{
		this._ddlconnection= ddlconnection;
	}
	public void setDMLConnection(Connection dmlconnection) 
	{
		this._dmlconnection= dmlconnection;		
	}	
}
