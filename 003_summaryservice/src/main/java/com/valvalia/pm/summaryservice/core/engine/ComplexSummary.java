package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.utils.SummaryHelper;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.prospect.enterpriseRP.api.ReportContext;
import com.watchmark.prospect.enterpriseRP.api.ReportService;
import com.watchmark.prospect.enterpriseRP.api.ReportServiceFactory;
import com.watchmark.prospect.enterpriseRP.impl.ReportContextImpl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/****** Implements the {@link ISummaryInstance} interface
 * 
 * 
 */

public class ComplexSummary implements ISummaryInstance
{

	// configuration of the summary

	private SummaryConfiguration _summaryConfig;
	// the connection for DDL queries

	private Connection _ddlconnection;
	// the connection for DML queries

	private Connection _dmlconnection;
	// details of the last run activities

	private Date _lastRunStart;
	private Date _lastRunEnd;
	private Date _lastRunSuccessful;
	private int _numberOfRowUpdated = 0;
	private boolean _isComplete = false;
	private int _weekOffSet = 1;

	/** CTLogger instance */

	protected static CTLogger _logger = LoggingManager
			.getLogger(ComplexSummary.class);

	private static final Logger _4jlogger = LogHelper
			.getLogger(com.valvalia.pm.summaryservice.core.engine.ComplexSummary.class);
	// summary time scope common tasks

	private SummaryHelper summaryHelper = null;

	// constructor

	public ComplexSummary(Connection dmlConnection, Connection ddlConnection, SummaryConfiguration config)
			throws SummaryServiceException
	{

		_ddlconnection = ddlConnection;
		_dmlconnection = dmlConnection;
		_summaryConfig = config;

		// The helper keeps the DML connection passed in at construction. Calling setDMLConnection
		// later does not rebuild the helper, so it keeps using the original connection; after
		// setSummaryConfig the helper is rebuilt from the new config when next needed.
		summaryHelper = new SummaryHelper(config.getSummaryDef(), config.getDTScopeConf().get_intervalRequired(),
				dmlConnection);

	}

	// set the summary config

	public void setSummaryConfig(SummaryConfiguration config)
	{
		// Later runs read their intervals, table details and summary columns from this config;
		// the helper is rebuilt on the next run.
		_summaryConfig = config;
		summaryHelper = null;

	}// setSummaryConfig

	// adds a field to the report context for each summary column and returns the target column names
	private ArrayList buildContextFields(ReportContext context) throws SummaryServiceException
	{
		ArrayList targetColumns = new ArrayList();
		if (summaryHelper == null)
		{
			summaryHelper = new SummaryHelper(_summaryConfig.getSummaryDef(),
					_summaryConfig.getDTScopeConf().get_intervalRequired(), _dmlconnection);
		}
		Iterator it = summaryHelper.getSummaryColumns().iterator();
		while (it.hasNext())
		{
			Map columnProps = (Map) it.next();
			String entityName = (String) columnProps.get("source_entity");
			Object vendor = (Object)columnProps.get("vendor");
			String fieldName = (String) columnProps.get("source_field");
			String aggregator = (String) columnProps.get("aggregator");
			String targetColumn = (String) columnProps.get("target_column");
			// Target columns are added in the same order as the fields are added to the context,
			// so the two lists line up position by position.
			targetColumns.add(targetColumn);

			// 'N' is the default set type, and 'S' is used whenever the column has a non-null
			// "vendor" entry. Only the presence of that entry is checked, never its value.
			char setType = 'N';
			if (vendor != null) {
				setType = 'S';
			}
			context.addField(entityName, fieldName, setType, aggregator);
			if (_logger.isDebug1On())
			{
				_logger.debug1("added reporting field: entity=" + entityName + ", name=" + fieldName  
											+ ", aggregator=" + aggregator +" (target column=" + targetColumn  + ") to report context");
			}
			if( _4jlogger.isDebugEnabled())
			{
				_4jlogger.debug("added reporting field: entity=" + entityName + ", name=" + fieldName  
										+ ", aggregator=" + aggregator +" (target column=" + targetColumn  + ") to report context");		
			}
		}
		return targetColumns;
	}

	// execute the final queries

	private void executeQueries(String focalEntity, DateInterval data, ReportService reportService,
								boolean daily, int index) throws SummaryServiceException
	{

		try
		{

			// create the report context

			ReportContextImpl reportContext = (ReportContextImpl) reportService.getNewReportContext(
					_ddlconnection, focalEntity, _summaryConfig.getDTScopeConf().get_intervalRequired().substring(
							0, 1), _summaryConfig.getDBFirstDayOfTheWeek());

			// Maps the database first-day-of-week setting onto an offset in the range 0..6; for
			// example 1 gives (8-1)%7 = 0 and 2 gives 6. The value is stored in a field, but
			// nothing in this class reads it after that.
			_weekOffSet = ((8 - _summaryConfig.getDBFirstDayOfTheWeek()) % 7);
			ArrayList targetColumns = buildContextFields(reportContext);
			reportContext.setTargetColumns(targetColumns);
			reportContext.addInterval(data.getStart(), data.getEnd());
			// create query helper

			ComplexQueryBuilder querybuilder = new ComplexQueryBuilder(_summaryConfig);
			String deleteQuery = querybuilder.buildDeleteQuery(data);

			reportContext.setDeleteQuery(deleteQuery);
			reportContext.setTargetTable(_summaryConfig.get_fullSummaryName());
			reportContext.setSummaryId(_summaryConfig.get_SummaryID());

			// now run report engine

			reportService.run(reportContext);

		}
		catch (Exception ex)
		{
			// throw summary exception

			_logger.debug4("executeQueries(): error report engine " + ex.getMessage(), ex);
			_4jlogger.error("executeQueries(): error report engine " + ex.getMessage(), ex);
			// Any failure, including a failed cast to ReportContextImpl, ends the interval and the
			// whole run. The message and cause are kept.
			throw new SummaryServiceException(ex.getMessage(), ex);
		}

	}

	public boolean isSummaryComplete()
	{

		return _isComplete;
	}

	// run the summary

	public void run() throws SummaryServiceException
	{

		ReportServiceFactory factory = new ReportServiceFactory();
		ReportService reportService = factory.createServiceInstance();
		String focalEntity = _summaryConfig.getSummaryDef().getSource().getEntity();

		// If the array is empty, the loop does nothing, yet the run is still marked successful and
		// complete.
		DateInterval data[] = _summaryConfig.getDTScopeConf().get_intervalDataToSummarise();

		// indicate the start

		_lastRunStart = DTScopingHelper.getSystemDate();

		// iterate through the intervals to summarise

		for (int i = 0; i < data.length; i++)
		{

			// now execute the query for source entity

			executeQueries(focalEntity, data[i], reportService, false, i);
		}


		// record end date

		_lastRunEnd = DTScopingHelper.getSystemDate();
		_lastRunSuccessful = _lastRunEnd;
		// This flag is only ever set to true, so once one run finishes, later failed runs still
		// report the summary as complete.
		_isComplete = true;

	}

	// get summary id

	public long getSummaryId()
	{
		return _summaryConfig.get_SummaryID();
	}

	// get last run details

	public Date getLastRunStart()
	{
		return _lastRunStart;
	}

	public Date getLastRunEnd()
	{
		return _lastRunEnd;
	}

	public Date getLastRunSuccess()
	{
		return _lastRunSuccessful;
	}

	public char getSummaryInterval()
	{
		// Upper-cases the interval string and returns its first character. An empty string throws
		// ArrayIndexOutOfBoundsException.
		return (_summaryConfig.getDTScopeConf().get_intervalRequired().toUpperCase().toCharArray())[0];
	}

	/**
	 * get the date of the first available interval in the source table
	 */
	public Date getFirstAvailable()
	{
		return _summaryConfig.getDTScopeConf().get_firstAvailable();
	}

	/**
	 * get the date of the last available interval in the source table
	 */
	public Date getLastAvailable()
	{
		return _summaryConfig.getDTScopeConf().get_lastAvailable();
	}

	/**
	 * get the number of rows updated
	 */
	public int getRowUpdated()
	{
		// This is always 0, because no code in this class changes the count.
		return _numberOfRowUpdated;
	}

	// set the DDL connection

	public void setDDLConnection(Connection ddlconnection)
	{
		_ddlconnection = ddlconnection;

	}// setDDLConnection

	// set the DML connection

	public void setDMLConnection(Connection dmlconnection)
	{
		_dmlconnection = dmlconnection;

	}// setDMLConnection

}
