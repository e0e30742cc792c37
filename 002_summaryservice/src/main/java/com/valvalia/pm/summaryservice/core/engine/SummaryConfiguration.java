/*
 * Holds the run settings for one summary: which intervals (daily, weekly, monthly) its definition
 * enables, whether weekly and monthly read raw data, whether late data is calculated, and the date
 * intervals to summarise. The constructor reads the Summary definition at once, but the caller
 * must hand in a DTimeScopingConfig through setDTScopeConf before calling configure(), because
 * configure, the name and trunc-code helpers and toString all read its required interval.
 * configure() acts only for the interval that is both enabled and required. It builds the table
 * names and trunc code, then computes the dates either from a command-line range or, on a
 * scheduled run, from the data-availability dates. It sorts those dates and writes them, with the
 * first and last available dates, back into the shared DTimeScopingConfig. isSummaryRunnable then
 * reports whether any intervals were found.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingCalculator;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.watchmark.common.logging.LogHelper;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SummaryConfiguration {

    protected static CTLogger _logger = LoggingManager
            .getLogger(SummaryConfiguration.class);

    /**
     * Each instance has its own formatter, but SimpleDateFormat is not thread-safe, so one
     * instance must not format from several threads at once.
     */
    private final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat(
            "dd-MM-yyyy HH:mm:ss");

    private long _summaryID;

    private String _fullSummaryName;

    private String _fullSourceTableName;

    private String _summaryName;

    private String _truncCode;

    private DTScopingCalculator _dtScopCalc;

    private Connection _connection;

    private boolean _isCommandLine = false;

    /**
     * Date range given for a command-line run; null makes configCmdLineIntervForRunning fall back
     * to the previous day, week or month.
     */
    private DateInterval _cmdStEdDtInter;

    private DTimeScopingConfig _dtsConfig;

    /**
     * Data-availability dates that the calculator turns into intervals on scheduled runs;
     * setDatesDAService replaces them, which only affects later configure calls.
     */
    private Date[] _datesDAService = null;

    private Summary _summaryDef;

    private boolean _isComplex;

    private boolean _isDailyEnabled = false;

    private boolean _isWeeklyEnabled = false;

    private boolean _isMonthlyEnabled = false;

    /**
     * Stays true unless configureSummaryInter finds a weekly interval whose source is not "raw".
     */
    private boolean _isWklyBasedOnRaw = true;

    private boolean _isMthlyBasedOnRaw = true;

    /**
     * Defaults to true; it is overwritten only when the definition has summary attributes with an
     * explicit late-data value.
     */
    private boolean _calculatLateData = true;

    private String[] _sourceTableColumnsNames = null;

    /**
     * Last list computed by configureForInterval; it is null until configure finds a matching
     * interval, and it decides isSummaryRunnable.
     */
    private DateInterval[] _summaryIntervalDataSet;

    private final Logger _4jlogger = LogHelper.getLogger(this
            .getClass());

    /**
     * summaryDef, its summary attributes and its intervals-required list must all be non-null,
     * since init dereferences them without checks; the DTimeScopingConfig is not set here.
     */
    public SummaryConfiguration(long summaryID, Summary summaryDef,
	    DTScopingCalculator calc, Connection connection, boolean isCmdLine,
	    DateInterval dateInterval, boolean isComplex,
	    Date[] dataAvailabiltyDates) throws SummaryServiceException {
	this._summaryID = summaryID;
	this._connection = connection;
	this._dtScopCalc = calc;
	this._summaryDef = summaryDef;
	this._isCommandLine = isCmdLine;
	this._cmdStEdDtInter = dateInterval;
	this._isComplex = isComplex;
	this._datesDAService = dataAvailabiltyDates;
	// init runs last because it reads _summaryDef, which is assigned above.
	init();
    }

    private void init() throws SummaryServiceException {
	_summaryName = _summaryDef.getName();
	configureSummaryInter(_summaryDef);
	handleCalculateLateData(_summaryDef);
    }

    /**
     * Summary attributes that are absent leave the flag at its field default of true, and
     * attributes without an explicit value also give true.
     */
    private void handleCalculateLateData(Summary summaryDef) {
	if (summaryDef == null)
	    throw new IllegalArgumentException("summaryDef param is null");

	if (summaryDef.getSummaryAttributes() != null) {
	    if (summaryDef.getSummaryAttributes().hasCalculateLateData())
		_calculatLateData = summaryDef.getSummaryAttributes()
			.getCalculateLateData();
	    else
		_calculatLateData = true; //default
	}
    }

    public boolean getCalculateLateData() {
	return _calculatLateData;
    }

    /**
     * Must be called before configure or toString, since both dereference this config without null
     * checks.
     */
    public void setDTScopeConf(DTimeScopingConfig dtconfig) {
	_dtsConfig = dtconfig;
    }

    public DTimeScopingConfig getDTScopeConf() {
	return _dtsConfig;
    }

    /**
     * After configureForInterval sorts the list by DateInterval's natural order, this takes the
     * start of the final element; a null or empty list leaves firstAvailable unchanged.
     */
    private void updateFirstAvailable(DateInterval[] recs) {
	if (recs != null && recs.length > 0)
	    _dtsConfig.set_firstAvailable(recs[recs.length - 1].getStart());
    }

    /**
     * Uses the first element of the sorted list: its end for a daily run, otherwise its start; a
     * null or empty list leaves lastAvailable unchanged.
     */
    private void updateLastAvailable(DateInterval[] recs) {

	if (null == recs || recs.length <= 0)
	    return;

	if (_dtsConfig.get_intervalRequired().equalsIgnoreCase("daily"))
	    _dtsConfig.set_lastAvailable(recs[0].getEnd());
	else
	    _dtsConfig.set_lastAvailable(recs[0].getStart());

    }

    private void updateSummaryIntervalDataSet(DateInterval[] dailyList) {
	this._summaryIntervalDataSet = dailyList;
    }

    /**
     * Check if this summary has data to run with, else it is not runnable.
     */
    public boolean isSummaryRunnable() {

	boolean runnable = false;

	if (_summaryIntervalDataSet != null
		&& _summaryIntervalDataSet.length > 0)
	    runnable = true;

	return runnable;
    }

    /* Configure the time-scoping for each summary interval here */
    private void configureForInterval(String interval)
	    throws SummaryServiceException {

	// Both names and the trunc code are derived from the config's required interval, which
	// configure guarantees equals the interval argument.
	updateSummarySrcNames();
	updateTruncCode();
	DateInterval[] datesList = null;

	// A command-line run uses the explicit range, or the previous period if there is none; a
	// scheduled run uses the data-availability dates.
	if (_isCommandLine)
	    datesList = configCmdLineIntervForRunning(interval, _cmdStEdDtInter);
	else
	    datesList = configSchdIntervalForRunning(interval);

	if (_4jlogger.isDebugEnabled()) {
	    _4jlogger
		    .debug(new StringBuffer()
			    .append(
				    "configureForInterval(): Dates to summarise for summary: ")
			    .append(_fullSummaryName).toString());
	    _4jlogger
		    .debug(new StringBuffer()
			    .append("configureForInterval(): Interval: ").append(
				    interval).toString());
	    _4jlogger
		    .debug(new StringBuffer()
			    .append(
				    "configureForInterval(): Number of dates to summarise: ")
			    .append(datesList.length).toString());
	    for (int i = 0; i < datesList.length; i++)
		_4jlogger
			.debug(new StringBuffer()
				.append(
					"configureForInterval(): date to summarise: ")
				.append(datesList[i].toString()).toString());
	}

	// Sorting dates in order
	if (null != datesList && datesList.length > 0)
	    Arrays.sort(datesList);

	// final step
	_dtsConfig.set_intervalDataToSummarise(datesList);
	// The calculator derives the already-summarised dates from the sorted list, so this must
	// follow the sort; the first and last updates below also rely on the sorted order.
	_dtsConfig.set_summarySummarisedDates(_dtScopCalc.get_summarisedDates(
		datesList, interval));
	updateFirstAvailable(datesList);
	updateLastAvailable(datesList);
	// Storing the list last means isSummaryRunnable is true only when this run produced at least
	// one interval.
	updateSummaryIntervalDataSet(datesList);

    }

    /**
     * Each branch needs both the definition's enabled flag and a matching required interval. So if
     * the config requires "weekly" but the definition enables only daily, nothing is computed and
     * isSummaryRunnable stays false.
     */
    public void configure() throws SummaryServiceException {

	if (isDailyEnabled())
	    if ("daily".equals(_dtsConfig.get_intervalRequired()))
		configureForInterval("daily");

	if (isWeeklyEnabled())
	    if ("weekly".equals(_dtsConfig.get_intervalRequired()))
		configureForInterval("weekly");

	if (isMonthlyEnabled())
	    if ("monthly".equals(_dtsConfig.get_intervalRequired()))
		configureForInterval("monthly");
    }

    /**
     * Both the weekly and monthly branches start from today's system date.
     */
    private DateInterval[] configSchdIntervalForRunning(String interval)
	    throws SummaryServiceException {

	DateInterval[] results = null;
	Date today = DTScopingHelper.getSystemDate();

	/* Daily */
	if (interval.equalsIgnoreCase("daily")) {
	    // For complex summaries, each interval returned here is expanded into one-day intervals
	    // below. For example, an interval covering three days becomes three one-day intervals if
	    // the database returns three dates for it.
	    results = _dtScopCalc.getDailyData(_datesDAService, today);

	    if (_isComplex) {

		// The first pass collects each expansion and totals their lengths so the flattened array
		// can be sized exactly in the second pass.
		ArrayList consectiveDates = new ArrayList();
		int numberOfDays = 0;

		for (int i = 0; i < results.length; i++) {
		    DateInterval[] days = handleComplexSummaryDates(results[i]
			    .getStart().getTime(), results[i].getEnd()
			    .getTime());
		    consectiveDates.add(days);
		    numberOfDays += days.length;
		}

		results = new DateInterval[numberOfDays];
		int index = 0;
		for (int j = 0; j < consectiveDates.size(); j++) {
		    DateInterval[] period = (DateInterval[]) consectiveDates
			    .get(j);
		    for (int i = 0; i < period.length; i++) {
			results[index] = period[i];
			index++;
		    }
		}
	    }
	}

	/* Weekly */
	if (interval.equalsIgnoreCase("weekly")) {

	    Date lastSuccessfulRun = null;
	    lastSuccessfulRun = SummaryServiceUtils.getLastSuccessfulRun(
		    _summaryName, "weekly", _connection);

	    // The HashSet removes duplicates through DateInterval's equals and hashCode, and its
	    // iteration order is unspecified, which is why configureForInterval sorts the result
	    // afterwards.
	    HashSet set = new HashSet();
	    DateInterval[] dateAvailRes = _dtScopCalc.getWeeklyData(
		    _datesDAService, today);
	    addDistinctiveRecords(set, dateAvailRes);

	    Iterator iter = set.iterator();
	    _logger.debug1(new StringBuffer().append(
		    "configSchdIntervalForRunning(): Weekly dates to summaries: ")
		    .append(set.size()).append(" week(s)").toString());
	    results = new DateInterval[set.size()];

	    int index = 0;
	    while (iter.hasNext()) {
		DateInterval record = (DateInterval) iter.next();
		results[index] = record;
		_logger.debug1(new StringBuffer().append(
			"configSchdIntervalForRunning(): Start date: ").append(
			record.getStart()).append(" End Date: ").append(
			record.getEnd()).toString());
		index++;
	    }

	    if (set.size() == 0) {
		_logger.debug1(new StringBuffer().append(
			"configSchdIntervalForRunning(): No data to summarise "
				+ "for weekly for summary: ").append(
			_summaryName).toString());
		results = new DateInterval[0];
	    }
	}

	/* Monthly */
	if (interval.equalsIgnoreCase("monthly")) {

	    Date lastSuccessfulRun = null;
	    lastSuccessfulRun = SummaryServiceUtils.getLastSuccessfulRun(
		    _summaryName, "weekly", _connection);

	    HashSet set = new HashSet();
	    DateInterval[] dateAvailRes = _dtScopCalc.getMonthlyData(
		    _datesDAService, today);
	    addDistinctiveRecords(set, dateAvailRes);

	    Iterator iter = set.iterator();
	    _logger.debug1(new StringBuffer().append(
		    "configSchdIntervalForRunning(): Monthly dates to summaries: ")
		    .append(set.size()).append(" month(s)").toString());
	    results = new DateInterval[set.size()];

	    int index = 0;
	    while (iter.hasNext()) {
		DateInterval record = (DateInterval) iter.next();
		results[index] = record;
		_logger.debug1(new StringBuffer().append(
			"configSchdIntervalForRunning(): Start date: ").append(
			record.getStart()).append(" End Date: ").append(
			record.getEnd()).toString());
		index++;
	    }

	    if (set.size() == 0) {
		_logger.debug1(new StringBuffer().append(
			"configSchdIntervalForRunning(): No data to summarise "
				+ "for monthly for summary: ").append(
			_summaryName).toString());

		results = new DateInterval[0];

	    }
	}

	return results;
    }

    /**
     * Either argument being null throws IllegalArgumentException; intervals already in the set are
     * skipped.
     */
    private void addDistinctiveRecords(HashSet set, DateInterval[] interval) {

	if (set == null)
	    throw new IllegalArgumentException("set param is null");

	if (interval == null)
	    throw new IllegalArgumentException("interval param is null");

	for (int i = 0; i < interval.length; i++)
	    if (!set.contains(interval[i]))
		set.add(interval[i]);
    }

    /**
     * Asks the helper, through the database connection, for the consecutive dates between the two
     * instants, then widens each date to a full day from its start of day to its end of day.
     */
    private DateInterval[] handleComplexSummaryDates(long startDate,
	    long endDate) throws SummaryServiceException {

	DateInterval[] results = null;
	DateInterval intervalRange = null;

	try {
	    Date[] oraDates = _dtScopCalc.get_DThelper()
		    .getOracleConsecutiveDates(new Date(startDate),
			    new Date(endDate), _connection);

	    results = new DateInterval[oraDates.length];

	    for (int i = 0; i < oraDates.length; i++) {
		intervalRange = new DateInterval();
		intervalRange.setStart(_dtScopCalc.get_DThelper()
			.getStartOfDay(oraDates[i].getTime()));
		intervalRange.setEnd(_dtScopCalc.get_DThelper().getEndOfDay(
			oraDates[i].getTime()));
		results[i] = intervalRange;
	    }

	} catch (Exception ex) {
	    String msg = "handleComplexSummaryDates(): Failed to parse date range.";
	    _logger.debug4(msg, ex);
	    throw new SummaryServiceException(msg, ex);
	}

	return results;
    }

    /* Configure the time-scoping for each summary interval of a command-line run */
    private DateInterval[] configCmdLineIntervForRunning(String interval,
	    DateInterval intervalRange) throws SummaryServiceException {

	DateInterval[] results = null;
	DTScopingHelper helper = _dtScopCalc.get_DThelper();
	Date today = DTScopingHelper.getSystemDate();

	// With no range, a single interval is built relative to the system date, and complex expansion
	// is not applied. For example, a daily run on a Wednesday gives Tuesday from its start of day
	// to its end of day.
	if (intervalRange == null) {

	    if (interval.equalsIgnoreCase("daily")) {
		long prevDay = helper.getPreviousDay(today.getTime());
		long prevDayStOfDy = helper.getStartOfDay(prevDay);
		long prevDayEdOfDy = helper.getEndOfDay(prevDay);

		DateInterval record = new DateInterval();
		record.setStart(prevDayStOfDy);
		record.setEnd(prevDayEdOfDy);
		results = new DateInterval[] { record };

	    }

	    if (interval.equalsIgnoreCase("weekly")) {
		DateInterval prevWk = helper.getPreviousWeek(today.getTime());
		results = new DateInterval[] { prevWk };
	    }

	    if (interval.equalsIgnoreCase("monthly")) {
		DateInterval prevMt = helper.getPreviousMonth(today.getTime());
		results = new DateInterval[] { prevMt };
	    }

	} else {

	    // A range from 10:30 on day 5 to 08:00 on day 7 becomes day 5 start through day 7 end.
	    // That is one interval when not complex, or one per returned date when complex.
	    if (interval.equalsIgnoreCase("daily")) {

		// Use the helper to set times to the start and end of day
		long startOfDay = helper.getStartOfDay(intervalRange.getStart()
			.getTime());
		long endOfDay = helper.getEndOfDay(intervalRange.getEnd()
			.getTime());

		// if complex date
		if (_isComplex) {
		    results = handleComplexSummaryDates(startOfDay, endOfDay);
		} else {
		    // A new object is built here, so the caller's range held in _cmdStEdDtInter is not
		    // modified.
		    intervalRange = new DateInterval();
		    intervalRange.setStart(startOfDay);
		    intervalRange.setEnd(endOfDay);
		    results = new DateInterval[] { intervalRange };
		}
	    }

	    if (interval.equalsIgnoreCase("weekly")) {

		DateInterval[] cwrp = _dtScopCalc.getConsecutiveWeeks(
			intervalRange.getStart(), intervalRange.getEnd());
		// A null result from the calculator becomes an empty array, so isSummaryRunnable reports
		// false instead of failing later.
		if (cwrp != null)
		    results = cwrp;
		else
		    results = new DateInterval[0];
	    }

	    /* Monthly. */
	    if (interval.equalsIgnoreCase("monthly")) {
		DateInterval[] cwrp = _dtScopCalc.getConsecutiveMonths(
			intervalRange.getStart(), intervalRange.getEnd());
		if (cwrp != null)
		    results = cwrp;
		else
		    results = new DateInterval[0];
	    }
	}
	return results;
    }

    /**
     * Sets the codes that match Oracle TRUNC date formats (DD day, IW ISO week, MM month); a
     * required interval matching none of them leaves the previous value.
     */
    private void updateTruncCode() {
	if (_dtsConfig.get_intervalRequired().equalsIgnoreCase("daily"))
	    _truncCode = "DD";

	if (_dtsConfig.get_intervalRequired().equalsIgnoreCase("weekly"))
	    _truncCode = "IW";

	if (_dtsConfig.get_intervalRequired().equalsIgnoreCase("monthly"))
	    _truncCode = "MM";

    }

    /* Set the summary and source table names for the required interval */
    private void updateSummarySrcNames() {

	// daily
	if (_dtsConfig.get_intervalRequired().equalsIgnoreCase("daily")) {
	    _fullSummaryName = new StringBuffer().append(_summaryName).append(
		    "_").append("DSM").toString()
		    .toUpperCase();
	    _fullSourceTableName = new StringBuffer().append(_summaryName)
		    .append("_").append("tab").toString()
		    .toUpperCase();
	}

	// weekly
	if (_dtsConfig.get_intervalRequired().equalsIgnoreCase("weekly")) {
	    _fullSummaryName = new StringBuffer().append(_summaryName).append(
		    "_").append("WSM").toString()
		    .toUpperCase();

	    if (isWklyBasedOnRaw()) {
		_fullSourceTableName = new StringBuffer().append(_summaryName)
			.append("_").append("tab")
			.toString().toUpperCase();
	    } else {
		_fullSourceTableName = new StringBuffer().append(_summaryName)
			.append("_").append("DSM").toString()
			.toUpperCase();
	    }
	}

	// monthly
	if (_dtsConfig.get_intervalRequired().equalsIgnoreCase("monthly")) {
	    _fullSummaryName = new StringBuffer().append(_summaryName).append(
		    "_").append("MSM").toString()
		    .toUpperCase();

	    if (isMthlyBasedOnRaw()) {
		_fullSourceTableName = new StringBuffer().append(_summaryName)
			.append("_").append("tab")
			.toString().toUpperCase();
	    } else {
		_fullSourceTableName = new StringBuffer().append(_summaryName)
			.append("_").append("DSM").toString()
			.toUpperCase();
	    }
	}
    }

    public String get_fullSourceTableName() {
	return _fullSourceTableName;
    }

    public String get_fullSummaryName() {
	return _fullSummaryName;
    }

    /**
     * Delegates to the helper with the week start in milliseconds.
     */
    public long get_offset(Date startOfWeek) {
	return _dtScopCalc.get_DThelper().getWeekOffSet(startOfWeek.getTime());
    }

    public long get_SummaryID() {
	return _summaryID;
    }

    public String get_truncCode() {
	return _truncCode;
    }

    /**
     * Formats the date as day-month-year with a 24-hour time.
     */
    public String getSQLDateFormat(Date date) {
	return _simpleDateFormat.format(date);
    }

    public Summary getSummaryDef() {
	return this._summaryDef;
    }

    /* Read the intervals required by the summary definition */
    private void configureSummaryInter(Summary summaryDef) {
	// get all the intervals the summary requires run for.

	Iterator iter = summaryDef.getSummaryAttributes().getIntervalsRequired()
		.iterateInterval();
	while (iter.hasNext()) {

	    Interval interval = (Interval) iter.next();
	    String type = interval.getType().toString();
	    String source = interval.getSource().toString();

	    // check if it includes 'daily' interval
	    if (type != null && type.equalsIgnoreCase("daily"))
		_isDailyEnabled = true;

	    // check if it includes 'weekly' interval, and its source
	    if (type != null && type.equalsIgnoreCase("weekly")) {
		_isWeeklyEnabled = true;
		if (source != null
			&& source.equalsIgnoreCase("raw")) {
		    _isWklyBasedOnRaw = true;
		} else {
		    _isWklyBasedOnRaw = false;
		}
	    }

	    // check if it includes 'monthly' interval, and its source
	    if (type != null && type.equalsIgnoreCase("monthly")) {
		_isMonthlyEnabled = true;
		if (source != null
			&& source.equalsIgnoreCase("raw")) {
		    _isMthlyBasedOnRaw = true;
		} else {
		    _isMthlyBasedOnRaw = false;
		}
	    }

	}

    }

    public boolean isDailyEnabled() {
	return _isDailyEnabled;
    }

    public boolean isMonthlyEnabled() {
	return _isMonthlyEnabled;
    }

    public boolean isMthlyBasedOnRaw() {
	return _isMthlyBasedOnRaw;
    }

    public boolean isWeeklyEnabled() {
	return _isWeeklyEnabled;
    }

    public boolean isWklyBasedOnRaw() {
	return _isWklyBasedOnRaw;
    }

    public int getFirstDayOfTheWeek() {
	return _dtScopCalc.get_DThelper().getFirstDayOfWeek();
    }

    /**
     * Unlike getFirstDayOfTheWeek, this returns the helper's database start day of week, which may
     * differ.
     */
    public int getDBFirstDayOfTheWeek() {
	return _dtScopCalc.get_DThelper().getDBStartDayOfWeek();
    }

    public String[] get_sourceTableColumnsNames() {
	return _sourceTableColumnsNames;
    }

    public void setDatesDAService(Date[] dates) {
	this._datesDAService = dates;
    }

    /**
     * Requires the DTimeScopingConfig to be set and its interval data to be non-null. The output
     * is the name followed by the intervals joined with commas.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer(50);
	sb.append("name=").append(this._summaryName);
	sb.append(", for dates=");
	for (int i = 0; i < _dtsConfig.get_intervalDataToSummarise().length; i++) {
	    sb.append(_dtsConfig.get_intervalDataToSummarise()[i].toString());
	    if (i < _dtsConfig.get_intervalDataToSummarise().length - 1)
		sb.append(",");
	}
	return sb.toString();
    }

    public DTScopingHelper getDTScopingHelper() {
	return _dtScopCalc.get_DThelper();
    }

}
