package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.config.url.URLConfigurationAdapter;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingCalculator;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.core.pool.ThreadPoolManager;
import com.valvalia.pm.summaryservice.dao.SummaryDefinitionDAO;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryEngineInstancesDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.DbConnectionUtil;
import com.watchmark.common.util.WmNullCancelable;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.prospect.common.dao.GetSystemValueStringDAO;
import com.watchmark.prospect.datasources.WmDataSourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * Singleton that picks the summaries due to run and runs them, simple ones through a thread pool
 * and complex ones one at a time in the calling thread. The data source is built once and reused
 * across runs.
 */
public class SummaryEngineManager {
	private static SummaryEngineManager _engineManager;
	private ThreadPoolManager _poolManager = null;
	private OracleDataSource dataSource = null;

	/**
	 * Static logger.
	 */
	protected static CTLogger _logger = LoggingManager.getLogger(SummaryEngineManager.class);
	private final Logger _4jlogger = LogHelper.getLogger(getClass());

	/**
	 * Synchronized so concurrent first callers cannot create two managers, since each would build
	 * its own data source.
	 */
	public static synchronized SummaryEngineManager getInstance() {
		if (_engineManager == null) {
			_engineManager = new SummaryEngineManager();
		}

		return _engineManager;
	}

	private SummaryEngineManager() {
		// do nothing
	}

	/**
	 * Always returns false, so nothing in this class treats the engine as already running.
	 */
	private boolean isSummaryEngineScheduledToRun(){
		// Never reports the engine as scheduled to run.
		boolean isRunning=false;
		
		isRunning = false;
	
		return isRunning;
	}
	
	/**
	 * Method for processing on-demand summaries.
	 *  
	 * @param startDate start date to run the summary on demand. In DATE_FIRST mode this is the system date
	 * @param endDate end date to run the summary on demand. In DATE_FIRST mode this is the system date
	 * @param interval interval to run summary on demand. Valid values are {hourly, daily, monthly, weekly, all}
	  * @throws SummaryServiceException
	 */
	public void processCLI(SummaryDefinitionDTO dto ,
			                     Date startDate,
			                     Date endDate,
			                     String interval,
			                     Connection ddlConnection) throws SummaryServiceException{
		// Stays null unless both dates are given, and the processor then gets no explicit date
		// range.
		DateInterval dateInterval = null;
		// 1. Check if the ProcssSummary flag is set in WM_SYSTEM_VALUES table
		if(!isRunningSummariesEnabled(ddlConnection)){
			// Try to run the summary in command line. "ProcessSummaries flag is set to false"
			_logger.debug1("Summary execution is switched off."
					   +"The value for ProcessSummary in wm_system_values_v is set to FALSE.");
			return;
		}else{
			_logger.debug1("Summary execution is switched on.");
		}
		
		_logger.debug1("Summary engine execution has started at "+DTScopingHelper.getSystemDate());
		// Check the summary is enabled in the engine.
		if (!isSummaryEnabled(dto)){
			// The summary is disabled. Exiting since, can't run disabled summary in command line
			return;
		}
		// The scoping helper reads through the caller's DDL connection, not through the data
		// source given to the processor.
		DTScopingHelper dtSH = new DTScopingHelper(ddlConnection);
		DTScopingCalculator dateTimeCalc = new DTScopingCalculator(dtSH);
		if(startDate !=null && endDate!=null){
			dateInterval = new DateInterval();
			dateInterval.setStart(startDate);
			dateInterval.setEnd(endDate);
		}
		OracleDataSource connectionDS= getDataSource();
		SummaryProcessor summProcessor = new SummaryProcessor(dto,
				                                               connectionDS,
				                                               dateTimeCalc,
				                                               dateInterval,
				                                               interval,true);
		// A complex summary contains user code, so running it gets a special warning.
		if(dto.isComplex()){
			_logger.warn("processCLI(): Warning, running complex summary: "+ dto.getSummary_name());
		}
		// Runs in the calling thread, so exceptions from the summary reach the caller instead of
		// being lost in a pool.
		summProcessor.run();
	}
	
	
	/**
	 * Schedule to run summaries. Search for the summaries in data base which are scheduled
	 *  to run at this time. 
	 * @throws SummaryServiceException
	 */
	//	-----------------------------------------------------------------------------
	//	processAll
	//	-----------------------------------------------------------------------------
		public void processAll() throws SummaryServiceException
		{
			if (_4jlogger.isInfoEnabled()){
				_4jlogger.info("Starting summary computations at: " + new java.util.Date());
			}
			if (_logger.isDebug1On()){
		    	_logger.debug1("Starting summary computations at: " + new java.util.Date());
			}
		
			// One connection serves the whole scheduled run for reading definitions and scoping
			// dates, and the finally block closes it even when processing throws.
			Connection globalConnection = null;
			try {
				globalConnection = getConnection();
				Collection records = null;
				// Now we get all summaries for running
				records = getSummaryRecForRunning(globalConnection);
				// Null means the current hour is before the lag hour, and empty means nothing is
				// due; both are only logged.
				if ((records != null) && (records.size() != 0)) {
					processAll(records, globalConnection);
				} else {
					if (_4jlogger.isInfoEnabled())
						_4jlogger.info("No summaries to run: ");
					if (_logger.isDebug1On())
						_logger.debug1("No summaries to run: ");
				}
			} catch (SummaryServiceException sx) {
				_4jlogger.debug("processAll(): " + sx.getMessage(), sx);
				throw new SummaryServiceException("processAll(): "
						+ sx.getMessage(), sx); 
			} finally {
				// close connection;
				WmSqlUtil.closeConnection(globalConnection);
			}

			if (_4jlogger.isInfoEnabled())
				_4jlogger.info("Summary computations finished at: "
						+ new java.util.Date());
			if (_logger.isDebug1On())
				_logger.debug1("Summary computations finished at: "
						+ new java.util.Date());

		}
		
		/**
		 * This method will get the system lag time
		 * @return
		 */
		private int getSystemLagTime(){
			// The default of hour 2 is used when the file is missing, the key is absent or not a
			// number, or the value is outside 0 to 23. For example, a value of 25 falls back to 2.
			int lagTime = 2; // defaulting to 2 AM;
			// read the lag time property value from the properties files
			FileInputStream fis = null;
			Properties props = null;
			try {
				String rootConfPath = URLConfigurationAdapter.getRoot().getFile();
				String summaryConfPath = rootConfPath + "summaryservice"+File.separator+"default"+".properties";
				fis = new FileInputStream(summaryConfPath);
				props = new Properties();
				props.load(fis);
				// The stream is closed only on success; if load throws, it is left to the garbage
				// collector.
				fis.close();
				String lagTimeProp =props.getProperty("com.valvalia.pm.summaryservice.core.engine");
				int lagTimeTemp = Integer.parseInt(lagTimeProp);
				if(lagTimeTemp >=0 && lagTimeTemp <=23){ // max hour is 23
					_logger
					.debug4("getSystemLagTime(): the value of summary "
							+ "execuation lag time is set to: " + lagTimeTemp);
					lagTime=lagTimeTemp;
				}else{
					_logger
				       .debug4("getSystemLagTime(): the value of summary "
						   + "execuation lag time is not valid. Revert back to default value: "
						           + lagTime);
				}
			} catch (Exception e) {
				_logger
						.debug4("getSystemLagTime(): error in getting the lagtime property: "
								+ e.getMessage(),e);
			}
			
			return lagTime;		
		}
		
		
		/**
		 * get the OracleDataSource
		 * @return
		 */
		private OracleDataSource getDataSource() throws SummaryServiceException{
			// Built on first call and then cached, so later changes to the property files need a
			// new manager instance to take effect.
			if (dataSource != null) return dataSource;
			FileInputStream fis = null;
			Properties props = null;
			try {
				String rootConfPath = URLConfigurationAdapter.getRoot().getFile();
				if (System.getProperty("com.valvalia.test.sbh.db.url", "").length() > 0)
					rootConfPath = "c:/deploy_new_new/conf/";
				
				String summaryConfPath = rootConfPath + "summaryservice"+File.separator+"default"+".properties";
				fis = new FileInputStream(summaryConfPath);
				props = new Properties();
				props.load(fis);
				fis.close();
				
				// valvalia.ds.path= datasource dir
				// valvalia.ds.file = file name within the datasources
				String dbConfPropPath =props.getProperty("valvalia.ds.path");
				String dbConfPropFile =props.getProperty("valvalia.ds.file");
				
				// For example, a path of "datasources" and a file of "oracle" give root +
				// "datasources/oracle.properties".
				String dbConfFilePath = rootConfPath + dbConfPropPath + File.separator + dbConfPropFile + ".properties";
				
				fis = new FileInputStream(dbConfFilePath);
				props = new Properties();
				props.load(fis);
				fis.close();
				
				StringBuffer dataSourceURL = new StringBuffer();
				dataSourceURL.append("jdbc:oracle:thin:@");
				// A missing host, port or sid is appended as the text "null", and the URL fails
				// only when a connection is opened.
				dataSourceURL.append(props
				       .getProperty("com.comnitel.dbconnection.host")+":");
				dataSourceURL.append(props
				   .getProperty("com.comnitel.dbconnection.port")+":");
				dataSourceURL.append(props
						   .getProperty("com.comnitel.dbconnection.sid"));

				// com.comnitel.dbconnection.user 
				String user = props.getProperty("com.comnitel.dbconnection.user");
				// com.comnitel.dbconnection.password
				String password = props.getProperty("com.comnitel.dbconnection.password");
				dataSource = new OracleDataSource();
				dataSource.setURL(dataSourceURL.toString());
				if (user != null) {
					dataSource.setUser(user);
				}

				if (password != null) {
					dataSource.setPassword(password);
				}
			} catch (Exception e) {
				_logger
				      .debug4("getDataSourceURL(): error in getting the datasource URL: "
						                          + e.getMessage(),e);
		 
				// Unlike the lag time lookup, any failure here is fatal because no summary can run
				// without a data source.
				throw new SummaryServiceException(
						"getDataSourceURL(): error in getting the datasource URL: "
						+ e.getMessage(),e);
			}
			return dataSource;
		}


		
		/*
		 * This method utilizes the DAO object to atually retrive the summaries
		 * from the data base.
		 */
		private Collection getSummaryRecForRunning(
				Connection globalConnection) throws SummaryServiceException {
			Collection records = null;
			Date today_date = DTScopingHelper.getSystemDate();
			SummaryDefinitionDAO summDefDAO = SummaryDefinitionDAO
					.getInstance();
			try {
				int summaryExecLagTime = getSystemLagTime();
				// Uses the deprecated Date.getHours, so the hour is in the JVM's default time
				// zone. With a lag of 2, runs at 00:xx and 01:xx find nothing to do.
				int currentHour = today_date.getHours();
				if (currentHour >= summaryExecLagTime) {
					// The cast assumes the DAO returns an ArrayList, and the debug loop that
					// follows assumes the result is not null.
					records = (ArrayList)summDefDAO
							.getAllSummariesForRunning(globalConnection, today_date);
					if (_4jlogger.isDebugEnabled()) {
						_4jlogger
								.debug("getSummaryRecForRunning(): Summaries to summaries: "); 
						Iterator iter = records.iterator();
						while (iter.hasNext()) {
							_4jlogger.debug("getSummaryRecForRunning(): "
									+ ((SummaryDefinitionDTO)iter.next())
											.getSummary_name());
						}
					}
				} else {
					if (_4jlogger.isDebugEnabled()) {
						_4jlogger.debug("Current time " + today_date+ 
								" is earlier than lag "
								+ "time for summary execuation.\n"
								+ "Lag time is configured to: "
								+ summaryExecLagTime + "\n"
								+ "Exiting the system. ");
					}
				}
			} catch (SummaryServiceDAOException e) {
				_logger.debug4("SQL debug4: " + e.getMessage(), e); 
				throw new SummaryServiceException("SQL debug4: "
						+ e.getMessage(), e); 
			}
			return records;
		}
		
		/*
		 * This method will process the collection of summaries. Depending upon the summary
		 * type, user code (complex) summaries are run in single threaded mode.
		 */
		public void processAll(Collection summaryDefDto,Connection globalConnection) throws SummaryServiceException{
			// The flag is read again here because this public overload can be called directly, not
			// only from processAll().
			boolean isEnabled = isRunningSummariesEnabled(globalConnection);
			if(!isEnabled){
				if(_logger.isDebug1On()){
					_logger.debug1("Summary computation is disabled (check the property 'ProcessSummary' in wm_system_values_v)");
					
				}
				if(_4jlogger.isInfoEnabled()){
					_4jlogger.info("Summary computation is disabled (check the property 'ProcessSummary' in wm_system_values_v)");
				}
				return;
			}
			
			ArrayList tpSummaries = new ArrayList();
			ArrayList userSummareis = new ArrayList();
			
			SummaryDefinitionDTO summDefDto = null;
			Iterator iter = summaryDefDto.iterator();
			while(iter.hasNext()){
				summDefDto = (SummaryDefinitionDTO)iter.next();
				// disabled summaries are skipped
				if(isSummaryEnabled(summDefDto)){
					// Disabled summaries are dropped before the split, and a summary whose XML
					// cannot be parsed aborts the whole batch through the exception from
					// isSummaryEnabled.
					if(summDefDto.isComplex())
						userSummareis.add(summDefDto);
					else
						tpSummaries.add(summDefDto);
				}
			}
			
			if(tpSummaries.size()>0){
				if (_4jlogger.isInfoEnabled())
					_4jlogger.info("processing " + tpSummaries.size()+" simple summaries in multi-threaded mode");
				
				if (_logger.isDebug1On())
			    	_logger.debug1("processing " + tpSummaries.size()+" simple summaries in multi-threaded mode");
		    	
				// Simple summaries finish completely, with the pool drained and shut down, before
				// any complex summary starts.
				processSummaries(tpSummaries, true, globalConnection);
			}
			if (_4jlogger.isInfoEnabled())
				_4jlogger.info("processing " + userSummareis.size()+" complex summaries in single-thread mode");
			if (_logger.isDebug1On())
		    	_logger.debug1("processing " + userSummareis.size()+" complex summaries in single-thread mode");
			// Called even when the list is empty; the loop then does nothing beyond building the
			// scoping helper and data source.
			processSummaries(userSummareis, false, globalConnection);
		}
		
		/**
		 *  This method will parse the xml of the summary and retrieve its 'enabled' flag.
		 * @param defDT
		 * @return
		 * @throws SummaryServiceException
		 */
		private boolean isSummaryEnabled(SummaryDefinitionDTO defDT) throws SummaryServiceException{
			boolean enabled = true;
			try {
				// Only the first summary in the unmarshalled XML decides the flag.
				Summaries summaries = (Summaries)SummaryServiceUtils.unmarshalXML(defDT.getSummary(), true);
				enabled = summaries.getSummary(0).isEnabled();
				String msg = "Can't run summary: "+defDT.getSummary_name()+
				" reason: summary is disabled.";
				if (!enabled)
				{
					if (_logger.isDebug4On()) _logger.debug4(msg);
					if (!enabled && _4jlogger.isInfoEnabled())_4jlogger.info(msg);
				}
				return enabled;
			} catch (Exception e) {
				_logger.debug4("isSummaryEnabled(): "+e.getMessage(),e);
				throw new SummaryServiceException(e.getMessage(),e);
			} 
		}
		
		/*
		 * In this method we create a thread pool manager to run the summaries on multiple
		 * threads, if threaded parameter is set to true, sized by the configured number of
		 * summary engine instances. Also this method can be used to run complex summaries
		 * in single thread mode (i.e. summaries containing user code) by setting threaded
		 * parameter to false.
		 */
		private void  processSummaries(ArrayList summDto, boolean threaded, Connection globaleConnection) throws SummaryServiceException{
			DTScopingHelper dtSH = null;
			DTScopingCalculator dateTimeCalc = null;
			
			// A single scoping calculator is shared by all the threaded SummaryProcessors
			// because they use the same connection i.e. globalConnection
			dtSH = new DTScopingHelper(globaleConnection);
			dateTimeCalc = new DTScopingCalculator(dtSH);
			SummaryProcessor summProcessor = null;
			// Create summary processor for each summary and process it
			OracleDataSource connectionDS= getDataSource();
			if(threaded){
				// Create the thread pool with the configured number of engine instances
				int numberOfInstances=1; // default to 1
				
				SummaryServiceManager serviceManger = SummaryServiceManager.getInstance();
				SummaryEngineInstancesDTO instanceDTO = serviceManger.getNumberOfInstances(globaleConnection);
				numberOfInstances = instanceDTO.getNumOfInstance();
				
				// The pool is kept in a field only for the length of this call and is set to null
				// afterwards, so overlapping calls on the singleton would overwrite each other's
				// pool.
				_poolManager = new ThreadPoolManager(numberOfInstances);
				if(_4jlogger.isDebugEnabled())
					_4jlogger.debug("Initializing the Thread pool with: "+numberOfInstances);
				for(int i=0;i<summDto.size();i++){
					SummaryDefinitionDTO dto = (SummaryDefinitionDTO)summDto.get(i);
					summProcessor = new SummaryProcessor(dto,connectionDS,dateTimeCalc,null,null,false);
					try {
						if(_4jlogger.isDebugEnabled())
							_4jlogger.debug("processSummaries(): Adding summary : "
									+ ((SummaryDefinitionDTO) summDto
											.get(i)).getSummary_name()
									+ " to pool manager queue."); 
						_poolManager.executeTarget(summProcessor);
					} catch (InterruptedException e) {
						// An interrupted submit skips just that summary and the loop goes on to
						// the next one.
						_4jlogger.error("processSummaries():"+e.getMessage(), e); 
					}
				}
				// Blocks until every queued processor has finished, so the global connection stays
				// open for them until processAll's finally closes it.
				_poolManager.complete();
				if (_4jlogger.isDebugEnabled())
					_4jlogger
							.debug("processSummaries(): Summaries thread pool manager completed tasks in the queue."); 

				// Cleanup the thread pool. It will be recreated during next execution of the engine.
				_poolManager.shutDownPool();
				if (_4jlogger.isDebugEnabled())
					_4jlogger
							.debug("processSummaries(): Shutting down summaries thread pool complete."); 

				_poolManager = null;
			}else{
				 
				 // run the summary processor directly in the current thread
				for(int i=0;i< summDto.size();i++){
					// every summary gets its own scoping calculator
					dateTimeCalc = new DTScopingCalculator(dtSH);
					SummaryDefinitionDTO complexSummaryDTO = (SummaryDefinitionDTO)summDto.get(i);
					summProcessor = new SummaryProcessor(complexSummaryDTO,connectionDS,dateTimeCalc,null,null,false);
					summProcessor.run();
				}
				
			}
		}
		
		
	/**
	 * Check the "ProcessSummary" flag in the WM_SYSTEM_VALUES table. Summaries are
	 * enabled unless the flag is set to FALSE.
	 * @return true is summaries enabled else false.
	 */
	private boolean isRunningSummariesEnabled(Connection conn){
		boolean enabled = false;
		String value =GetSystemValueStringDAO.execute(conn,WmNullCancelable.singleton(),
				"ProcessSummary");
		// Only the exact text FALSE, in any letter case, turns summaries off; a missing value or
		// any other text leaves them on.
		if(value!=null && value.equalsIgnoreCase("FALSE")){
			enabled=false;
		}else{
			enabled=true;
		}
		return enabled;
	}
	
	/**
	 * Return the connection object. Please remember to close the connection when done.
	 * @return new Connection through datasource.
	*/
	private Connection getConnection() throws SummaryServiceException{
		Connection oconnection=null;
		String dbURL = System.getProperty("com.valvalia.test.summary.db.url");
		String username = System.getProperty("com.valvalia.test.summary.db.username");
		String password = System.getProperty("com.valvalia.test.summary.db.password");
		try {
			// A non-empty system property switches to a direct JDBC connection using the username
			// and password properties.
			if (dbURL != null && dbURL.length() != 0) {
				// This method uses different driver manager than WmDataSourceUtil
				oconnection = DbConnectionUtil.getConnection(dbURL, username,
						password);
			}else{
				oconnection= WmDataSourceUtil.getConnection();
			}
			return oconnection;
		} catch (Exception ex) {
			_logger.debug4("connection debug4: "+ex.getLocalizedMessage(),ex);
			throw new SummaryServiceException("connection debug4: "
					+ex.getLocalizedMessage(),ex); 
		}
	}
}
