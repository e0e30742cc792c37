package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.ibm.tivoli.tnpmw.common.util.timer.ElapsedTimer;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingCalculator;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.core.engine.stats.SummaryStatisticsHandler;
import com.valvalia.pm.summaryservice.dao.SummaryHistoryDAO;
import com.valvalia.pm.summaryservice.dao.SummarySummarizedDatesDAO;
import com.valvalia.pm.summaryservice.dao.impl.SimpleDataAvailabilityDateTimeScopeDAOImpl;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;
import com.valvalia.pm.summaryservice.dto.SummarySummarizedDatesDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryHelper;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * Runs one summary definition: each of its intervals (or the one asked for) in the order raw,
 * hourly, daily, weekly, monthly, each as a simple, peg based or complex summary, then records
 * the run in the summary history with the dates it summarised. A scheduled run summarises the
 * dates of data loaded since the interval's last successful run; a command line run the given
 * dates, or the previous hour, day, week or month.
 */
public class SummaryProcessor implements Runnable {

	protected static CTLogger _logger = LoggingManager.getLogger(SummaryProcessor.class);

	private static final Logger _4jlogger = LogHelper.getLogger(SummaryProcessor.class);

	private static final String[] INTERVAL_ORDER = { "raw", "hourly", "daily", "weekly", "monthly" };

	private SummaryDefinitionDTO _dto;

	private OracleDataSource _dataSource;

	private DTScopingCalculator _calculator;

	private DateInterval _dateInterval;

	private String _interval;

	private boolean _isCommandLine;

	private Summary _summary;

	/**
	 * @param dto the summary definition to run
	 * @param dataSource gives the connections the summary runs on
	 * @param calculator the date / time scoping calculator
	 * @param dateInterval the dates given on the command line, or null
	 * @param interval the one interval to run, or null / empty for all of the summary's intervals
	 * @param isCommandLine true for a run from the command line
	 * @throws SummaryServiceException if the definition's XML cannot be read
	 */
	public SummaryProcessor(SummaryDefinitionDTO dto, OracleDataSource dataSource, DTScopingCalculator calculator,
			DateInterval dateInterval, String interval, boolean isCommandLine) throws SummaryServiceException {
		this._dto = dto;
		this._dataSource = dataSource;
		this._calculator = calculator;
		this._dateInterval = dateInterval;
		this._interval = interval;
		this._isCommandLine = isCommandLine;
		try {
			Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(dto.getSummary(), true);
			this._summary = summaries.getSummary(0);
		} catch (Exception e) {
			throw new SummaryServiceException("Unable to read the definition of summary " + dto.getSummary_name()
					+ ". Reason: " + e.getMessage(), e);
		}
	}

	/**
	 * A failing interval is recorded as failed and stops the run; the failure is thrown on as an
	 * unchecked exception, so a command line run reports it and a pool worker logs it.
	 */
	public void run() {
		ElapsedTimer timer = new ElapsedTimer("summary " + this._dto.getSummary_name());
		Connection dml = null;
		Connection ddl = null;
		int rows = -1;
		try {
			dml = this._dataSource.getConnection();
			ddl = this._dataSource.getConnection();
			dml.setAutoCommit(false);
			String[] intervals = intervalsToRun();
			rows = 0;
			for (int i = 0; i < intervals.length; i++) {
				rows += runInterval(intervals[i], dml, ddl);
			}
		} catch (Exception e) {
			rows = -1;
			String msg = "Unable to run summary " + this._dto.getSummary_name() + ". Reason: " + e.getMessage();
			_logger.debug4(msg, e);
			_4jlogger.error(msg, e);
			throw new RuntimeException(msg, e);
		} finally {
			WmSqlUtil.closeConnection(dml);
			WmSqlUtil.closeConnection(ddl);
			timer.stop();
			timer.setCount(rows);
			SummaryStatisticsHandler.logSingleSummaryStats(timer);
		}
	}

	/**
	 * @return the interval asked for, or the summary's intervals in running order
	 */
	private String[] intervalsToRun() {
		if (this._interval != null && this._interval.trim().length() > 0) {
			return new String[] { this._interval.trim().toLowerCase() };
		}
		Interval[] required = this._summary.getSummaryAttributes().getIntervalsRequired().getInterval();
		ArrayList intervals = new ArrayList();
		for (int i = 0; i < INTERVAL_ORDER.length; i++) {
			for (int j = 0; j < required.length; j++) {
				if (INTERVAL_ORDER[i].equalsIgnoreCase(required[j].getType().toString())) {
					intervals.add(INTERVAL_ORDER[i]);
					break;
				}
			}
		}
		return (String[]) intervals.toArray(new String[intervals.size()]);
	}

	/**
	 * Runs one interval and records it in the history, committing both together; on failure the
	 * work is rolled back and the failure recorded.
	 * 
	 * @return the number of rows the run wrote
	 */
	private int runInterval(String interval, Connection dml, Connection ddl) throws Exception {
		long summaryId = this._dto.getSummary_id();
		SummaryHelper helper = new SummaryHelper(this._summary, interval, dml);
		boolean isComplex = !helper.isSimple();
		Date[] available = null;
		if (!this._isCommandLine) {
			available = retrieveAvailableDates(interval, helper, ddl);
		}
		SummaryConfiguration config = new SummaryConfiguration(summaryId, this._summary, this._calculator, ddl,
				this._isCommandLine, this._dateInterval, isComplex, available);
		DTimeScopingConfig scope = new DTimeScopingConfig();
		scope.set_intervalRequired(interval);
		scope.set_isSourceRaw("raw".equalsIgnoreCase(helper.getSourceInterval()));
		config.setDTScopeConf(scope);
		config.configure();
		if (!config.isSummaryRunnable()) {
			_logger.debug1("runInterval(): no data to summarise for summary " + this._dto.getSummary_name()
					+ ", interval " + interval);
			return 0;
		}

		ISummaryInstance instance = null;
		if (!isComplex) {
			instance = new SimpleSummary(dml, ddl, config);
		} else if (helper.isComplexBasedOnPegs()) {
			instance = new PEGBasedComplexSummary(dml, ddl, config);
		} else {
			instance = new ComplexSummary(dml, ddl, config);
		}
		_4jlogger.info("running summary " + this._dto.getSummary_name() + ", interval " + interval + " for " + scope);

		SummaryHistoryDTO history = new SummaryHistoryDTO();
		history.setSummary_id(summaryId);
		history.setSummary_interval(interval.toUpperCase().charAt(0));
		Date start = DTScopingHelper.getSystemDate();
		try {
			instance.run();
		} catch (Exception e) {
			dml.rollback();
			history.setLast_run_start(start);
			history.setLast_run_end(DTScopingHelper.getSystemDate());
			history.setLast_run_result(0);
			history.setLast_run_text(e.getMessage());
			saveHistory(history, null, dml);
			dml.commit();
			throw e;
		}
		history.setFirst_avail(instance.getFirstAvailable());
		history.setLast_avail(instance.getLastAvailable());
		history.setLast_run_start(instance.getLastRunStart());
		history.setLast_run_end(instance.getLastRunEnd());
		history.setLast_run_result(1);
		history.set_last_successful_run(instance.getLastRunSuccess());
		history.setRowCount(instance.getRowUpdated());
		saveHistory(history, scope.get_summarySummarisedDates(), dml);
		dml.commit();
		return instance.getRowUpdated();
	}

	/**
	 * The dates of data loaded since the interval's last successful run (or ever, before a first
	 * run), read for the summary's source table, or for the tables of its fields.
	 */
	private Date[] retrieveAvailableDates(String interval, SummaryHelper helper, Connection connection)
			throws SummaryServiceException {
		Date since = SummaryServiceUtils.getLastSuccessfulRun(this._dto.getSummary_name(), interval, connection);
		if (since == null) {
			since = new Date(0);
		}
		SimpleDataAvailabilityDateTimeScopeDAOImpl dao = new SimpleDataAvailabilityDateTimeScopeDAOImpl();
		dao.setConnection(connection);
		if (helper.getSourceTable() != null) {
			// the dictionary holds table names in upper case
			return dao.retrieveDates(helper.getSourceTable().toUpperCase(), since);
		}
		return dao.retrieveDates(helper.getSummaryColumns(), since);
	}

	/**
	 * Updates the interval's history row, or inserts it for a first run, then adds the summarised
	 * dates to it. A failed run keeps the last successful run and available dates of the row.
	 */
	private void saveHistory(SummaryHistoryDTO history, Date[] summarised, Connection dml) throws Exception {
		SummaryHistoryDAO historyDAO = SummaryHistoryDAO.getInstance();
		SummaryHistoryDTO previous = historyDAO.findHistory(history.getSummary_id(), history.getSummary_interval(), dml);
		if (previous == null) {
			historyDAO.insertHistory(history, dml);
		} else {
			history.setSummary_history_id(previous.getSummary_history_id());
			if (history.getLast_run_result() != 1) {
				history.setFirst_avail(previous.getFirst_avail());
				history.setLast_avail(previous.getLast_avail());
				history.set_last_successful_run(previous.get_last_successful_run());
			}
			historyDAO.updateHistory(history, dml);
		}
		for (int i = 0; summarised != null && i < summarised.length; i++) {
			SummarySummarizedDatesDTO dates = new SummarySummarizedDatesDTO();
			dates.setSummary_history_id(history.getSummary_history_id());
			dates.setSummarized_date(summarised[i]);
			SummarySummarizedDatesDAO.getInstance().insertSummarized(dates, dml);
		}
	}
}
