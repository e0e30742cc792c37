package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.config.url.DefaultPropertyDecoder;
import com.comnitel.config.url.URLConfigurationAdapter;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.ibm.tivoli.tnpmw.common.util.timer.ElapsedTimer;
import com.ibm.tivoli.tnpmw.itm.intervallogger.ItmLogger;
import com.ibm.tivoli.tnpmw.itm.util.ItmHelper;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingCalculator;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.core.engine.stats.SummaryStatisticsHandler;
import com.valvalia.pm.summaryservice.core.itm.SummaryCompletionStatProvider;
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
import org.apache.tools.ant.Project;

/**
 * This is the main class for summary engine - singleton
 *
 */
public class SummaryEngineManager {

    /**
     * a singleton instance of SummaryEngineManager
     */
    private static SummaryEngineManager _engineManager = null;

    private ThreadPoolManager _poolManager = null;

    private OracleDataSource dataSource = null;

    /**
     * VALLOG logger
     */
    protected static CTLogger _logger = LoggingManager.getLogger(SummaryEngineManager.class);

    /**
     * log4j logger
     */
    private static final Logger _4jlogger = LogHelper.getLogger(SummaryEngineManager.class);

    ItmHelper itmHelper = null;

    /**
     * @return SummaryEngineManager
     */

    public static synchronized SummaryEngineManager getInstance() {
        if (_engineManager == null) {
            _engineManager = new SummaryEngineManager();
        }
        return _engineManager;
    }

    /**
     * Only the first caller's data source is kept: once the instance exists, a data source passed
     * here later is ignored.
     */
    public static synchronized SummaryEngineManager getInstance(OracleDataSource dataSource) {
        if (_engineManager == null) {
            _engineManager = new SummaryEngineManager();
            _engineManager.dataSource = dataSource;
        }
        return _engineManager;
    }


    /**
     * A failure to build the ITM helper is logged rather than thrown, leaving itmHelper null;
     * every ITM step later checks for null and is skipped.
     */
    private SummaryEngineManager() {
        try {
            itmHelper = new ItmHelper(URLConfigurationAdapter.getRoot().getFile());
        } catch (Throwable t) {
            _logger.error(t);
            _4jlogger.error("Configuration root not found. ITM logging not available");
        }
    }

    /**
     * This method checks if we are currently in the time frame for running
     * summary. Currently it always reports that the engine is not scheduled.
     *
     * @return true if summary engine is scheduled to run now; false otherwise.
     */
    private boolean isSummaryEngineScheduledToRun() {
        // Always returns false; nothing in this class reads the result.
        boolean isRunning = false;
        isRunning = false;
        return isRunning;
    }


    /**
     * Handles CLI command. Checks that summaries may run and that the given
     * summary is enabled, populates the DTO, sets up the date / time scoping
     * helper and the date interval, and processes the summary on the current
     * thread.
     * <p/>
     * This method could be used for triggering summary engine using CLI
     *
     * @param dto         summary DTO
     * @param startDate   start date
     * @param endDate     end date
     * @param interval    summary interval
     * @param ddlConnection connection to execute dto
     * @throws SummaryServiceException if the summary is disabled or cannot be processed
     */
    public void processCLI(SummaryDefinitionDTO dto, Date startDate, Date endDate, String interval, Connection ddlConnection) throws SummaryServiceException {
        DateInterval dateInterval = null;
        // The ProcessSummary system value is checked before anything else, so a switched-off
        // system returns quietly instead of throwing.
        if (!isRunningSummariesEnabled(ddlConnection)) {
            _logger.debug1("Summary execution is switched off.The value for ProcessSummary in wm_system_values_v is set to FALSE.");
            return;
        } else {
            _logger.debug1("Summary execution is switched on.");
        }
        _logger.debug1("Summary engine execution has started at " + DTScopingHelper.getSystemDate());

        // A disabled summary is reported as an error, unlike processAll, which drops disabled
        // summaries silently with an info log.
        if (!isSummaryEnabled(dto)) {
            SummaryServiceException ssexp = new SummaryServiceException();
            ssexp.setLocalisedMessageKey("summary.error.task.run.summary.not.run");
            ssexp.setLocalisedMessageParams(new Object[]{dto.getSummary_name(), "Summary is disabled"});
            ssexp.setIsAntError(true);
            throw ssexp;
        }
        DTScopingHelper dtSH = new DTScopingHelper(ddlConnection);
        DTScopingCalculator dateTimeCalc = new DTScopingCalculator(dtSH);

        //populate intervals
        if ((startDate != null) && (endDate != null)) {
            dateInterval = new DateInterval();
            dateInterval.setStart(startDate);
            dateInterval.setEnd(endDate);
        }
        OracleDataSource connectionDS = getDataSource();

        SummaryServiceUtils.populateDTO(dto);

        //run the summary on the current thread
        SummaryProcessor summProcessor = new SummaryProcessor(dto, connectionDS,
                dateTimeCalc, dateInterval, interval, true);
        // run() is called directly, so the CLI summary runs on the calling thread and no pool is
        // created.
        summProcessor.run();
    }


    /**
     * Builds a set of summary definition DTO. Submits the set of summary DTO
     * for processing
     *
     * @throws SummaryServiceException
     */
    public void processAll() throws SummaryServiceException {

        // Statistics are reset first so the overall totals logged at the end cover only this run.
        SummaryStatisticsHandler.reset();
        ElapsedTimer timer = new ElapsedTimer("processAll()");
        if (_4jlogger.isInfoEnabled()) {
            _4jlogger.info("processAll() " + new Date());
        }
        if (_logger.isDebug1On()) {
            _logger.debug1("Starting summary computations at: " + new Date());
        }
        Connection globalConnection = null;
        ItmLogger itmLogger = null;

        // The ITM logger exists only when the helper was built in the constructor; otherwise it
        // stays null.
        if (itmHelper != null) {
            itmLogger = new ItmLogger(itmHelper.getSummaryCompletionLogFile(),
                    itmHelper.getSummaryCompletionInterval());
        }

        try {
            globalConnection = this.getConnection();
            Collection records = this.getSummaryRecForRunning(globalConnection);
            if ((records == null) || (records.size() == 0)) {
                if (_4jlogger.isInfoEnabled()) {
                    _4jlogger.info("No summaries to run: ");
                }
                if (_logger.isDebug1On()) {
                    _logger.debug1("No summaries to run: ");
                }
            } else {
                // Summaries are submitted only when the lookup returns a non-empty collection;
                // null means it is still before the lag hour.
                this.processAll(records, globalConnection, itmLogger);

            }
        } catch (SummaryServiceException sx) {
            _4jlogger.debug("processAll(): " + sx.getMessage(), sx);
            // The exception is wrapped with this method's name, and the finally block below still
            // closes the connection and stops the ITM logger.
            throw new SummaryServiceException("processAll(): " + sx.getMessage(), sx);
        } finally {
            // The finally block frees the connection and the ITM logger thread even when
            // processing throws.
            WmSqlUtil.closeConnection(globalConnection);
            if (itmLogger != null) {

                itmLogger.shutDown();
            }
        }

        // Timing and final stats are skipped if an exception escaped above.
        timer.stop();

        SummaryStatisticsHandler.logOverallSummaryStats(timer);
        if (_4jlogger.isInfoEnabled()) {
            _4jlogger.info("Summary computations finished at: " + new Date());
        }
        if (_logger.isDebug1On()) {
            _logger.debug1("Summary computations finished at: " + new Date());
        }


    }

    /**
     * This method reads summary execuation lag time from
     * summaryservice/default.properties. Falls back to 2 if the value is
     * missing or not between 0 and 23.
     *
     * @return the lag time in hours
     */
    private int getSystemLagTime() {
        // The default of 2 hours is used when the file, the key or the number is missing or bad,
        // or the value is outside 0 to 23.
        int lagTime = 2;

        FileInputStream fis = null;
        Properties props = null;

        try {
            String rootConfPath = URLConfigurationAdapter.getRoot().getFile();

            //Reading the lag time value of the summaryservice/default.properties file
            String summaryConfPath =
                    rootConfPath +
                            "summaryservice" +
                            File.separator +
                            "default" +
                            ".properties";

            //load the property file default.properties
            fis = new FileInputStream(summaryConfPath);
            props = new Properties();
            props.load(fis);
            fis.close();
            //get summary execuation lag time value
            String lagTimeProp = props.getProperty("com.valvalia.pm.summaryservice.core.engine");

            //check is the value of lag time is between 0-23
            int lagTimeTemp = Integer.parseInt(lagTimeProp);
            // Only values 0 to 23 are accepted, matching the hour of day compared against in
            // getSummaryRecForRunning.
            if (0 <= lagTimeTemp && lagTimeTemp <= 23) {
                _logger.debug4("getSystemLagTime(): the value of summary execuation lag time is set to: " + lagTimeTemp);
                lagTime = lagTimeTemp;
            } else {
                _logger.debug4("getSystemLagTime(): the value of summary execuation lag time is not valid. Revert back to default value: " + lagTime);
            }

        } catch (Exception e) {
            _logger.debug4("getSystemLagTime(): error in getting the lagtime property: " + e.getMessage(), e);
        }

        return lagTime;
    }

    /**
     * Get datasource from the properties file
     *
     */

    private OracleDataSource getDataSource() throws SummaryServiceException {
        // The data source is cached after the first successful build; later calls never read the
        // files again.
        if (dataSource != null) {
            return dataSource;
        }
        FileInputStream fis = null;
        Properties props = null;

        try {
            String rootConfPath = URLConfigurationAdapter.getRoot().getFile();
            // The test.virtuo.home system property overrides the configuration root path.
            if (System.getProperty("test.virtuo.home") != null) {
                rootConfPath = System.getProperty("test.virtuo.home");
            }

            //Reading summary datasource property location from summaryservice/default.properties file
            String summaryConfPath =
                    rootConfPath +
                            "summaryservice" +
                            File.separator +
                            "default" +
                            ".properties";

            //load the property file default.properties
            fis = new FileInputStream(summaryConfPath);
            props = new Properties();
            props.load(fis);
            fis.close();
            String dbConfPropPath = props.getProperty("valvalia.ds.path");
            String dbConfPropFile = props.getProperty("valvalia.ds.file");

            // For example, path "db" and file "conn" give root + "db" + separator +
            // "conn.properties".
            String dbConfFilePath = rootConfPath + dbConfPropPath + File.separator + dbConfPropFile + ".properties";
            fis = new FileInputStream(dbConfFilePath);
            props = new Properties();
            props.load(fis);
            fis.close();

            StringBuffer dataSourceURL = new StringBuffer();
            // The thin URL is built as host:port:sid; a missing key appears as the text "null" in
            // the URL.
            dataSourceURL.append("jdbc:oracle:thin:@");

            dataSourceURL.append(props.getProperty("com.comnitel.dbconnection.host") + ":");
            dataSourceURL.append(props.getProperty("com.comnitel.dbconnection.port") + ":");
            dataSourceURL.append(props.getProperty("com.comnitel.dbconnection.sid"));
            String user = props.getProperty("com.comnitel.dbconnection.user");
            String password = props.getProperty("com.comnitel.dbconnection.password");

            DefaultPropertyDecoder decoder = new DefaultPropertyDecoder();
            String decodedUser = decoder.decode("com.comnitel.dbconnection.user", user);
            String decodedPassword = decoder.decode("com.comnitel.dbconnection.password", password);

            dataSource = new OracleDataSource();
            dataSource.setURL(dataSourceURL.toString());
            // The user and password are set only when decoding gives a value, so null values leave
            // the driver defaults in place.
            if (null != decodedUser) {
                dataSource.setUser(decodedUser);
            }
            if (null != decodedPassword) {
                dataSource.setPassword(decodedPassword);
            }

        } catch (Exception e) {
            _logger.debug4("getDataSourceURL(): error in getting the datasource URL: " + e.getMessage(), e);
            // Any failure, including missing files, becomes a SummaryServiceException and leaves
            // dataSource unset, so the next call tries again.
            throw new SummaryServiceException("getDataSourceURL(): error in getting the datasource URL: " + e.getMessage(), e);
        }
        return dataSource;
    }

    private Collection getSummaryRecForRunning(Connection globalConnection) throws SummaryServiceException {
        Collection records = null;
        Date today_date = DTScopingHelper.getSystemDate();

        SummaryDefinitionDAO summDefDAO = SummaryDefinitionDAO.getInstance();


        try {
            //Getting summary execuation lag time from the default.properties file
            int summaryExecLagTime = getSystemLagTime();

            //now get the current hour from the system
            int currentHour = today_date.getHours();


            // Before the lag hour, records stays null and nothing runs. For example, with a lag of
            // 2, runs at 00:xx and 01:xx do nothing.
            if (currentHour >= summaryExecLagTime) {
                records = (ArrayList) summDefDAO.getAllSummariesForRunning(globalConnection, today_date);

                if (_4jlogger.isDebugEnabled()) {
                    _4jlogger.debug("getSummaryRecForRunning(): Summaries to summaries: ");

                    // This assumes the DAO returns a non-null list; a null list would throw here
                    // when debug logging is on.
                    Iterator iter = records.iterator();
                    while (iter.hasNext()) {
                        _4jlogger.debug("getSummaryRecForRunning(): " + ((SummaryDefinitionDTO) iter.next()).getSummary_name());
                    }
                }
            } else {

                if (_4jlogger.isDebugEnabled()) {
                    _4jlogger.debug("Current time " + today_date + " is earlier than lag " +
                            "time for summary execuation.\nLag time is configured to: " + summaryExecLagTime + "\n" +
                            "Exiting the system. ");
                }
            }
            return records;

        } catch (SummaryServiceDAOException e) {
            _logger.debug4("SQL debug4: " + e.getMessage(), e);
            throw new SummaryServiceException("SQL debug4: " + e.getMessage(), e);

        }
    }


    /**
     * Sorts the given summaries, drops the disabled ones and submits the rest
     * to the thread pool for processing.
     * <p/>
     * This method could be used for triggering summary in Production using
     * collection as a parameter
     *
     * @param summaryDefDto
     * @param globalConnection
     * @param itmLogger
     * @throws SummaryServiceException
     */
    public void processAll(Collection summaryDefDto, Connection globalConnection, ItmLogger itmLogger) throws SummaryServiceException {

        // The ProcessSummary switch is checked again here because this public entry point can be
        // called directly, without going through processAll().
        if (!isRunningSummariesEnabled(globalConnection)) {
            if (_logger.isDebug1On()) {
                _logger.debug1("Summary computation is disabled (check the property 'ProcessSummary' in wm_system_values_v)");
            }
            if (_4jlogger.isInfoEnabled()) {
                _4jlogger.info("Summary computation is disabled (check the property 'ProcessSummary' in wm_system_values_v)");
            }
            return;
        }

        // Sorting happens before filtering, so the submission order follows the comparator's
        // priority, type and name order.
        ArrayList<SummaryDefinitionDTO> sortedSummaries = SummaryDefinitionSorter.sortSummaries(summaryDefDto);

        // Loop through each summary and remove any that are disabled
        Iterator<SummaryDefinitionDTO> i = sortedSummaries.iterator();
        while (i.hasNext()) {
            SummaryDefinitionDTO dto = i.next();
            if (!dto.isEnabled()) {
                // summary is disabled - ignore it
                _4jlogger.info("processAll() summary: " + dto.getSummary_name() + " is disabled, and will not be run");
                // Removal goes through the iterator so the list is not changed while it is being
                // walked.
                i.remove();
            }
        }

        SummaryCompletionStatProvider statProvider = null;

        if (itmHelper != null) {

            // The total is counted after disabled summaries are dropped, so the completion stats
            // count only summaries that will actually run.
            if (itmHelper.isEnabled()) {
                int totalSummaries = sortedSummaries.size();
                statProvider = new SummaryCompletionStatProvider(totalSummaries);
                // This assumes itmLogger is not null whenever the helper is enabled, since both
                // come from the same helper in processAll().
                itmLogger.setStatProvider(statProvider);
                Thread itmLoggerThread = new Thread(itmLogger);
                itmLoggerThread.start();
            }
        }
        if (_4jlogger.isInfoEnabled()) {
            _4jlogger.info("processing " + sortedSummaries.size() + " summaries ");
        }
        if (_logger.isDebug1On()) {
            _logger.debug1("processing " + sortedSummaries.size() + " summaries ");
        }
        processSummaries(sortedSummaries, true, globalConnection, statProvider);

    }

    /**
     * Check whether the given summary is enabled
     *
     * @param defDT
     * @return
     * @throws SummaryServiceException
     */
    private boolean isSummaryEnabled(SummaryDefinitionDTO defDT) throws SummaryServiceException {
        boolean enabled = true;
        try {
            Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(defDT.getSummary(), true);
            // Only the first summary in the unmarshalled XML is checked.
            enabled = summaries.getSummary(0).isEnabled();

            String msg = "Can't run summary: " + defDT.getSummary_name() + " reason: summary is disabled.";
            if (!enabled && _logger.isDebug4On()) {
                _logger.debug4(msg);
            }
            if (!enabled && _4jlogger.isInfoEnabled()) {
                _4jlogger.info(msg);
            }
        } catch (Exception e) {
            _logger.debug4("isSummaryEnabled(): " + e.getMessage(), e);
            throw new SummaryServiceException(e.getMessage(), e);
        }
        return enabled;
    }

    /**
     * This method processes a summary in either threaded or sequential mode as
     * determined by the "threaded" parameter. In threaded mode the summaries
     * are queued on a thread pool sized by the configured number of
     * instances; otherwise they are run one after another on the current
     * thread.
     *
     * @param summDto
     * @param threaded
     * @param globaleConnection
     * @param statProvider
     * @throws SummaryServiceException
     */
    private void processSummaries(ArrayList summDto, boolean threaded, Connection globaleConnection, SummaryCompletionStatProvider statProvider) throws SummaryServiceException {
        _4jlogger.info("processSummaries() starting processing of summary list size: " + summDto.size());

        DTScopingCalculator dateTimeCalc = null;
        DTScopingHelper dtSH = null;
        dtSH = new DTScopingHelper(globaleConnection);
        dateTimeCalc = new DTScopingCalculator(dtSH);
        // The data source is resolved once and shared by every processor in this batch.
        OracleDataSource connectionDS = getDataSource();

        if (threaded) {
            int numberOfInstances = 1;
            SummaryServiceManager serviceManger = SummaryServiceManager.getInstance();
            SummaryEngineInstancesDTO instanceDTO = serviceManger.getNumberOfInstances(globaleConnection);
            numberOfInstances = instanceDTO.getNumOfInstance();
            // The pool size comes from the configured number of instances, read from the database.
            _poolManager = new ThreadPoolManager(numberOfInstances, statProvider);

            _4jlogger.info("processSummaries() summary count: " + summDto.size() + " thread count: " + numberOfInstances);

            // this handles  starting all the threads of threaded summaries
            for (int i = 0; i < summDto.size(); i++) {
                SummaryDefinitionDTO dto = (SummaryDefinitionDTO) summDto.get(i);
                try {
                    SummaryProcessor summProcessor = new SummaryProcessor(dto, connectionDS,
                            dateTimeCalc, null, null, false);

                    try {
                        if (_4jlogger.isDebugEnabled()) {
                            _4jlogger.debug("processSummaries(): Adding summary : " + ((SummaryDefinitionDTO) summDto.get(i)).getSummary_name() + " to pool manager queue.");
                        }
                        // A summary that fails to queue is logged and skipped so the remaining
                        // summaries are still submitted.
                        _poolManager.executeTarget(summProcessor);
                    } catch (InterruptedException e) {
                        // log the error and continue
                        _4jlogger.error("processSummaries():" + e.getMessage(), e);
                    }
                } catch (SummaryServiceException ex) {
                    //log the error and continue
                    _4jlogger.error("processSummaries():" + ex.getMessage(), ex);
                }
            }

            // The pool waits for all queued tasks to finish before it is shut down; the field is
            // then cleared so the next run makes a new pool.
            _poolManager.complete();
            if (_4jlogger.isDebugEnabled()) {
                _4jlogger.debug("processSummaries(): Summaries thread pool manager completed tasks in the queue.");
            }
            _poolManager.shutDownPool();
            if (_4jlogger.isDebugEnabled()) {
                _4jlogger.debug("processSummaries(): Shutting down summaries thread pool complete.");
            }

            _poolManager = null;
        } else {

            // this handles  running one summary at a time using the main thread
            for (int i = 0; i < summDto.size(); i++) {

                // In sequential mode each summary gets a fresh calculator, while threaded mode
                // shares one calculator across all processors.
                dateTimeCalc = new DTScopingCalculator(dtSH);
                SummaryDefinitionDTO complexSummaryDTO = (SummaryDefinitionDTO) summDto.get(i);
                try {
                    // run this summary on the current thread
                    SummaryProcessor summProcessor = new SummaryProcessor(complexSummaryDTO, connectionDS,
                            dateTimeCalc, null, null, false);
                    summProcessor.run();
                } catch (SummaryServiceException ex) {
                    //log the error and continue
                    _4jlogger.error("processSummaries():" + ex.getMessage(), ex);
                }
                // Completion is counted even when the summary failed, so the progress figure
                // reaches the total.
                if (statProvider != null) {
                    statProvider.addCompletion();
                }
            }

        }
    }

    private boolean isRunningSummariesEnabled(Connection conn) {
        boolean enabled = false;

        String value = GetSystemValueStringDAO.execute(conn, WmNullCancelable.singleton(), "ProcessSummary");
        // A missing value enables summaries; only a case-insensitive "FALSE" disables them.
        if (value == null) {
            //if this property is not found then default is to enable running of summaries.
            enabled = true;
        } else if (value.equalsIgnoreCase("FALSE")) {
            enabled = false;
        } else {
            enabled = true;
        }

        return enabled;
    }

    private Connection getConnection() throws SummaryServiceException {
        Connection oconnection = null;
        String dbURL = System.getProperty("com.valvalia.test.summary.db.url");
        String username = System.getProperty("com.valvalia.test.summary.db.username");
        String password = System.getProperty("com.valvalia.test.summary.db.password");

        try {
            // The pooled connection is used unless a test database URL system property is set and
            // non-empty.
            if (dbURL == null || dbURL.length() == 0) {
                oconnection = WmDataSourceUtil.getConnection();
            } else {
                oconnection = DbConnectionUtil.getConnection(dbURL, username, password);
            }
            return oconnection;
        } catch (Exception ex) {
            _logger.debug4("connection debug4: " + ex.getLocalizedMessage(), ex);
            throw new SummaryServiceException("connection debug4: " + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * The summary agent's part: runs all enabled summaries once, with the data source of the
     * configuration root given as args[0].
     */
    public static void main(String[] args) throws SummaryServiceException {
        Project project = new Project();
        project.setProperty("com.comnitel.config.root", args[0]);
        BootstrapHelper bootstrapHelper = new BootstrapHelper();
        bootstrapHelper.setProject(project);
        bootstrapHelper.execute();
        getInstance().processAll();
    }
}
