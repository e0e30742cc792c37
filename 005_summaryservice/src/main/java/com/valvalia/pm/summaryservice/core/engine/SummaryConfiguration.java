/*
 * Holds the settings for one summary and works out which time intervals it should aggregate. The
 * constructor stores the definition, calculator, connection and run mode, then reads which
 * intervals are enabled, where weekly and monthly data comes from, and the late-data flag. A
 * caller must supply a DTimeScopingConfig through setDTScopeConf before configure, because
 * configure, the name and trunc-code updates and toString all read its required interval.
 * configure picks the matching interval and derives table names and trunc code. It then builds the
 * date intervals from the command-line range or from data-availability dates, sorts them, and
 * writes them, plus first and last available dates, back into that shared scoping config.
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

/**
 * SummaryConfiguration that represents the specific summary for the summary service to run.
 * 
 */
public class SummaryConfiguration {

    protected static CTLogger _logger = LoggingManager.getLogger(SummaryConfiguration.class);

    /**
     * Formats dates for SQL text as day-month-year with 24-hour time; only getSQLDateFormat uses
     * it.
     */
    private final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    private long _summaryID;

    private String _fullSummaryName;

    private String _fullSourceTableName;

    private String _summaryName;

    private String _truncCode;

    /**
     * Supplies the per-interval date lists and, through get_DThelper, the helper used for hour,
     * day, week and month boundaries.
     */
    private DTScopingCalculator _dtScopCalc;

    /**
     * Database connection used for the last-successful-run lookup and for fetching consecutive
     * dates in complex mode.
     */
    private Connection _connection;

    /**
     * When true, dates come from _cmdStEdDtInter instead of data-availability dates; a null
     * _cmdStEdDtInter then means the previous hour, day, week or month relative to the system
     * date.
     */
    private boolean _isCommandLine = false;

    private DateInterval _cmdStEdDtInter;

    /**
     * Shared scoping state: configure reads the required interval from it and writes the dates to
     * summarise, the summarised dates and first/last available back into it. Null until
     * setDTScopeConf is called.
     */
    private DTimeScopingConfig _dtsConfig;

    /**
     * Data-availability dates handed to the calculator on the scheduled path; setDatesDAService
     * can replace them before the next configure.
     */
    private Date[] _datesDAService = null;

    private Summary _summaryDef;

    /**
     * In complex mode daily ranges are split into one interval per day.
     */
    private boolean _isComplex;

    /**
     * Set by configureSummaryInter from the summary definition; configure handles an interval only
     * if its flag is set and it is also the required interval.
     */
    private boolean _isDailyEnabled = false;
    private boolean _isHourlyEnabled = false;
    private boolean _isRawEnabled = false;
    private boolean _isWeeklyEnabled = false;
    private boolean _isMonthlyEnabled = false;

    // used for weekly and monthly summaries to base aggregation off DSM or Raw
    // (tab) table.
    private boolean _isWklyBasedOnRaw = true;
    private boolean _isMthlyBasedOnRaw = true;

	/**
	 * Defaults to true and only becomes false when the definition's attributes explicitly carry
	 * false.
	 */
	private boolean _calculatLateData = true;

    private String[] _sourceTableColumnsNames = null;

    /**
     * Last list stored by configureForInterval; isSummaryRunnable tests it for at least one entry.
     */
    private DateInterval[] _summaryIntervalDataSet;

    /**
     * Log4j logger
     */
    private final Logger _4jlogger = LogHelper.getLogger(this.getClass());

    public SummaryConfiguration(long summaryID, Summary summaryDef, DTScopingCalculator calc, Connection connection,
            boolean isCmdLine, DateInterval dateInterval, boolean isComplex, Date[] dataAvailabiltyDates)
            throws SummaryServiceException {
        this._summaryID = summaryID;
        this._connection = connection;
        this._dtScopCalc = calc;
        this._summaryDef = summaryDef;

        this._isCommandLine = isCmdLine;
        this._cmdStEdDtInter = dateInterval;
        this._isComplex = isComplex;
        this._datesDAService = dataAvailabiltyDates;

        // init runs after every field is assigned; it needs summaryDef and its attributes to be
        // non-null because configureSummaryInter reads the intervals from them.
        this.init();
    }

    private void init() throws SummaryServiceException {
        this._summaryName = this._summaryDef.getName();

        // The interval flags and sources must be set here, before anything calls configure.
        this.configureSummaryInter(this._summaryDef);
		this.handleCalculateLateData(_summaryDef);
    }

	private void handleCalculateLateData(Summary summaryDef) {

		if (summaryDef == null) {
			throw new IllegalArgumentException("summaryDef param is null");
		}

		// With attributes present but no late-data value, true is used; with null attributes the
		// field keeps its default of true.
		if (summaryDef.getSummaryAttributes() != null) {

			if (summaryDef.getSummaryAttributes().hasCalculateLateData()) {
				this._calculatLateData = summaryDef.getSummaryAttributes().getCalculateLateData();
			} else {
				this._calculatLateData = true;
			}

		}
	}

	/**
	 * Returns true if latedata has to be calculated
	 * 
	 * @return
	 */
	public boolean getCalculateLateData() {
		return this._calculatLateData;
	}

    /**
     * Must be called before configure, toString and the interval-dependent getters; configure
     * writes its results into this same object.
     */
    public void setDTScopeConf(DTimeScopingConfig dtconfig) {
        this._dtsConfig = dtconfig;
    }

    public DTimeScopingConfig getDTScopeConf() {
        return this._dtsConfig;
    }

    /**
     * Null or empty input leaves the previously stored first-available value unchanged.
     */
    private void updateFirstAvailable(DateInterval[] recs) {
        if ((recs != null) && (recs.length > 0)) {
            // The last element is used, so after the sort (latest first) this is the earliest
            // interval's start.
            this._dtsConfig.set_firstAvailable(recs[recs.length - 1].getStart());
        }
    }

    /**
     * Takes element 0: its end for daily and hourly, its start for every other interval. For
     * example, a daily element spanning one day gives the end of that day, while a weekly element
     * gives the week's start. Null or empty input leaves the old value.
     */
    private void updateLastAvailable(DateInterval[] recs) {
        if (recs != null && recs.length > 0) {
            if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("daily")
                    || this._dtsConfig.get_intervalRequired().equalsIgnoreCase("hourly")) {
                this._dtsConfig.set_lastAvailable(recs[0].getEnd());
            } else {
                this._dtsConfig.set_lastAvailable(recs[0].getStart());
            }
        }
    }

    private void updateSummaryIntervalDataSet(DateInterval[] dailyList) {
        this._summaryIntervalDataSet = dailyList;
    }

    /**
     * True only after configureForInterval stored a non-empty list; before configure, or when no
     * dates were found, it is false.
     */
    public boolean isSummaryRunnable() {
        boolean runnable = false;
        if (this._summaryIntervalDataSet != null && this._summaryIntervalDataSet.length > 0)
            runnable = true;
        return runnable;
    }

    /**
     * Table names and the trunc code are refreshed first, so they match the interval before any
     * dates are computed. Results end up sorted latest first, and first/last available are read
     * from the array ends. For example, with days 1..3 sorted, first-available becomes the start of
     * day 1 and last-available becomes the end of day 3.
     */
    private void configureForInterval(String interval) throws SummaryServiceException {
        this.updateSummarySrcNames();
        this.updateTruncCode();

        DateInterval[] datesList = null;

        // Command-line runs use the user range or the previous period; scheduled runs derive dates
        // from data-availability dates. The scheduled builder has no raw branch, so a scheduled
        // raw run gets a null list and is not runnable.
        if (this._isCommandLine) {
            datesList = this.configCmdLineIntervForRunning(interval, this._cmdStEdDtInter);
        } else {
            datesList = this.configSchdIntervalForRunning(interval);
        }

        // The debug listing shows the dates before sorting, in the order the builders returned
        // them.
        if (this._4jlogger.isDebugEnabled()) {
            this._4jlogger.debug("configureForInterval(): Dates to summarise for summary: "
                    + this._fullSummaryName);
            this._4jlogger.debug("configureForInterval(): Interval: " + interval);
            if (datesList != null) {
                this._4jlogger.debug("configureForInterval(): Number of dates to summarise: "
                        + datesList.length);
                for (int i = 0; i < datesList.length; i++) {
                    this._4jlogger.debug("configureForInterval(): date to summarise: "
                            + datesList[i].toString());
                }
            }
        }

        // Sorting uses DateInterval's natural ordering. A null list skips the sort and is stored
        // as null, which leaves first/last available untouched and the summary not runnable.
        if (datesList != null && datesList.length > 0)
            Arrays.sort(datesList);
        this._dtsConfig.set_intervalDataToSummarise(datesList);
        // The calculator derives the summarised dates from the same sorted list that the
        // first/last updates read.
        this._dtsConfig.set_summarySummarisedDates(this._dtScopCalc
                .get_summarisedDates(datesList, interval));

        // update _firstAvailable and _lastAvailable
        this.updateFirstAvailable(datesList);
        this.updateLastAvailable(datesList);

        // update the intervals to summarise list
        this.updateSummaryIntervalDataSet(datesList);

    }

    /**
     * Each check compares the required interval with an exact lower-case string, unlike the
     * case-insensitive checks elsewhere, so a value such as "Daily" configures nothing and the
     * summary stays not runnable.
     */
    public void configure() throws SummaryServiceException {
        if (this.isDailyEnabled()
                && "daily".equals(this._dtsConfig.get_intervalRequired())) {
            this.configureForInterval("daily");
        }
        if (this.isHourlyEnabled()
                && "hourly".equals(this._dtsConfig.get_intervalRequired())) {
            this.configureForInterval("hourly");
        }
        if (this.isRawEnabled()
                && "raw".equals(this._dtsConfig.get_intervalRequired())) {
            this.configureForInterval("raw");
        }
        if (this.isWeeklyEnabled()
                && "weekly".equals(this._dtsConfig.get_intervalRequired())) {
            this.configureForInterval("weekly");
        }
        if (this.isMonthlyEnabled()
                && "monthly".equals(this._dtsConfig.get_intervalRequired())) {
            this.configureForInterval("monthly");
        }
    }

    /**
     * Scheduled-path date builder; the system date is passed as the reference time for each
     * calculator call.
     */
    private DateInterval[] configSchdIntervalForRunning(String interval)
            throws SummaryServiceException {

        DateInterval[] results = null;
        // get the TIME
        Date today = DTScopingHelper.getSystemDate();

        // date available from DA.
        if (interval.equalsIgnoreCase("daily")
                || interval.equalsIgnoreCase("hourly")) {
            // Hourly takes the same getDailyData list as daily.
            results = this._dtScopCalc.getDailyData(this._datesDAService, today);
            // Complex mode expands each returned range into single days through
            // handleComplexSummaryDates, then flattens them in range order. For example, two
            // ranges yielding 3 and 2 days give numberOfDays 5 and a 5-element array: the first
            // range's days at 0..2 and the second's at 3..4.
            if (this._isComplex) {
                // if complex need to handle date ranges
                ArrayList consectiveDates = new ArrayList();
                int numberOfDays = 0;
                for (int i = 0; i < results.length; i++) {
                    DateInterval[] days = this.handleComplexSummaryDates(results[i].getStart()
                            .getTime(), results[i].getEnd().getTime());
                    consectiveDates.add(days);
                    numberOfDays = numberOfDays + days.length;
                }

                // reformat to a DateInterval array.
                results = new DateInterval[numberOfDays];

                int index = 0;
                for (int j = 0; j < consectiveDates.size(); j++) {
                    DateInterval[] period = (DateInterval[]) (DateInterval[]) consectiveDates.get(j);
                    for (int i = 0; i < period.length; i++) {
                        results[index] = period[i];
                        index++;
                    }
                }
            }

        }

        if (interval.equalsIgnoreCase("weekly")) {
            Date lastSuccessfulRun = null;
            lastSuccessfulRun = SummaryServiceUtils.getLastSuccessfulRun(this._summaryName, "weekly",
                    this._connection);
            // The HashSet keeps intervals that are distinct by DateInterval's equals/hashCode. Its
            // iteration order is unspecified, so the array is unordered until configureForInterval
            // sorts it.
            HashSet set = new HashSet();
            DateInterval[] dateAvailRes = this._dtScopCalc.getWeeklyData(this._datesDAService,
                    today);
            this.addDistinctiveRecords(set, dateAvailRes);

            Iterator iter = set.iterator();

            _logger.debug1("configSchdIntervalForRunning(): Weekly dates to summaries: " + set.size()
                    + " week(s)");
            results = new DateInterval[set.size()];

            int index = 0;
            while (iter.hasNext()) {

                DateInterval record = (DateInterval) iter.next();
                results[index] = record;
                _logger.debug1("configSchdIntervalForRunning(): Start date: " + record.getStart()
                        + " End Date: " + record.getEnd());
                index++;
            }

            // With no distinct weeks the result is a zero-length array rather than null, so the
            // summary is simply not runnable.
            if (set.size() == 0) {
                _logger.debug1("configSchdIntervalForRunning(): No data to summarise for weekly for summary: "
                        + this._summaryName);
                results = new DateInterval[0];
            }
        }

        if (interval.equalsIgnoreCase("monthly")) {

            Date lastSuccessfulRun = null;
            lastSuccessfulRun = SummaryServiceUtils.getLastSuccessfulRun(this._summaryName, "weekly",
                    this._connection);
            // Same dedupe and unordered copy as the weekly branch, using the calculator's monthly
            // list.
            HashSet set = new HashSet();
            DateInterval[] dateAvailRes = this._dtScopCalc.getMonthlyData(this._datesDAService,
                    today);
            this.addDistinctiveRecords(set, dateAvailRes);
            Iterator iter = set.iterator();

            _logger.debug1("configSchdIntervalForRunning(): Monthly dates to summaries: " + set.size()
                    + " month(s)");
            results = new DateInterval[set.size()];

            int index = 0;
            while (iter.hasNext()) {

                DateInterval record = (DateInterval) iter.next();
                results[index] = record;
                _logger.debug1("configSchdIntervalForRunning(): Start date: " + record.getStart()
                        + " End Date: " + record.getEnd());

                index++;
            }

            if (set.size() == 0) {
                _logger.debug1("configSchdIntervalForRunning(): No data to summarise for monthly for summary: "
                        + this._summaryName);
                results = new DateInterval[0];
            }
        }

        return results;
    }

    /**
     * Adds each element once; duplicates by equals/hashCode are skipped. A null set or array
     * throws IllegalArgumentException instead of being treated as empty.
     */
    private void addDistinctiveRecords(HashSet set, DateInterval[] interval) {

        if (set == null) {
            throw new IllegalArgumentException("set param is null");
        }
        if (interval == null) {
            throw new IllegalArgumentException("interval param is null");
        }

        for (int i = 0; i < interval.length; i++) {
            if (!set.contains(interval[i])) {
                set.add(interval[i]);
            }
        }
    }

    /**
     * Asks the helper for the consecutive dates between the two times over the database
     * connection, then turns each into a start-of-day to end-of-day interval, in the order
     * returned. For example, a range covering three days yields three one-day intervals.
     */
    private DateInterval[] handleComplexSummaryDates(long startDate, long endDate)
            throws SummaryServiceException {
        DateInterval[] results = null;
        DateInterval intervalRange = null;

        try {
            Date[] oraDates = this._dtScopCalc.get_DThelper().getOracleConsecutiveDates(new Date(startDate),
                    new Date(endDate), this._connection);

            results = new DateInterval[oraDates.length];

            for (int i = 0; i < oraDates.length; i++) {
                intervalRange = new DateInterval();
                intervalRange.setStart(this._dtScopCalc.get_DThelper().getStartOfDay(oraDates[i].getTime()));
                intervalRange.setEnd(this._dtScopCalc.get_DThelper().getEndOfDay(oraDates[i].getTime()));

                results[i] = intervalRange;
            }

            return results;

        } catch (Exception ex) {
            // Any failure, including one from the helper or the database, is logged and rethrown
            // as SummaryServiceException with the cause attached.
            String msg = "handleComplexSummaryDates(): Failed to parse date range.";
            this._logger.debug4(msg, ex);
            throw new SummaryServiceException(msg, ex);
        }

    }

    private DateInterval[] configCmdLineIntervForRunning(String interval, DateInterval intervalRange)
            throws SummaryServiceException {
        DateInterval[] results = null;
        DTScopingHelper helper = this._dtScopCalc.get_DThelper();
        // get the TIME
        Date today = DTScopingHelper.getSystemDate();

        // No user range: build one interval for the period just before the current system time.
        if (intervalRange == null) {
            // the time of the last hour,day,month,week.
            if (interval.equalsIgnoreCase("hourly") || interval.equalsIgnoreCase("raw")) {
                // Hourly and raw both use the whole previous hour, from its start to its end.
                long prevHr = helper.getPreviousHour(today.getTime());
                long prevStOfMin = helper.getStartOfHr(prevHr);
                long prevEdOfMin = helper.getEndOfHr(prevHr);

                DateInterval record = new DateInterval();
                record.setStart(prevStOfMin);
                record.setEnd(prevEdOfMin);

                results = new DateInterval[] { record };

            }

            if (interval.equalsIgnoreCase("daily")) {
                // Daily uses the whole previous day, from start of day to end of day.
                long prevDay = helper.getPreviousDay(today.getTime());
                long prevDayStOfDy = helper.getStartOfDay(prevDay);
                long prevDayEdOfDy = helper.getEndOfDay(prevDay);

                DateInterval record = new DateInterval();
                record.setStart(prevDayStOfDy);
                record.setEnd(prevDayEdOfDy);

                results = new DateInterval[] { record };

            }

            if (interval.equalsIgnoreCase("weekly")) {
                // Weekly and monthly take the complete previous period interval straight from the
                // helper.
                DateInterval prevWk = helper.getPreviousWeek(today.getTime());

                results = new DateInterval[] { prevWk };
            }

            if (interval.equalsIgnoreCase("monthly")) {
                DateInterval prevMt = helper.getPreviousMonth(today.getTime());

                results = new DateInterval[] { prevMt };
            }

        } else {
            // the interval specified by the user.

            if (interval.equalsIgnoreCase("raw")) {

                // Raw and hourly take the user range exactly as given, with no rounding to
                // boundaries.
                results = new DateInterval[] { intervalRange };
            }

            if (interval.equalsIgnoreCase("hourly")) {

                results = new DateInterval[] { intervalRange };
            }
            if (interval.equalsIgnoreCase("daily")) {
                // Daily widens the range to whole days, from the start of the first day to the end
                // of the last. For example, a range from mid-morning of one day to noon two days
                // later becomes three full days.
                long startOfDay = helper.getStartOfDay(intervalRange.getStart().getTime());
                long endOfDay = helper.getEndOfDay(intervalRange.getEnd().getTime());

                if (this._isComplex) {
                    // one interval per day in the range.
                    results = this.handleComplexSummaryDates(startOfDay, endOfDay);
                } else {
                    // one interval covering the whole range.
                    intervalRange = new DateInterval();
                    intervalRange.setStart(startOfDay);
                    intervalRange.setEnd(endOfDay);

                    results = new DateInterval[] { intervalRange };
                }
            }

            if (interval.equalsIgnoreCase("weekly")) {
                DateInterval[] cwrp = this._dtScopCalc.getConsecutiveWeeks(intervalRange.getStart(),
                        intervalRange.getEnd());
                // A null result from the calculator becomes an empty array, which leaves the
                // summary not runnable.
                if (cwrp != null) {
                    results = cwrp;
                } else {
                    results = new DateInterval[0];
                }
            }

            if (interval.equalsIgnoreCase("monthly")) {
                DateInterval[] cwrp = this._dtScopCalc.getConsecutiveMonths(intervalRange.getStart(),
                        intervalRange.getEnd());
                // Same null-to-empty handling as weekly, for consecutive months.
                if (cwrp != null) {
                    results = cwrp;
                } else {
                    results = new DateInterval[0];
                }
            }

        }

        // An interval matching none of the branches returns null.
        return results;
    }

    /**
     * Maps the required interval to a date truncation code in Oracle TRUNC format style: daily DD,
     * hourly HH, raw MI, weekly IW, monthly MM. An unrecognised interval leaves the previous code
     * in place.
     */
    private void updateTruncCode() {
        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("daily")) {
            this._truncCode = "DD";
        }
        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("hourly")) {
            this._truncCode = "HH";
        }
        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("raw")) {
            this._truncCode = "MI";
        }
        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("weekly")) {
            this._truncCode = "IW";
        }
        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("monthly")) {
            this._truncCode = "MM";
        }
    }

    /**
     * Builds upper-cased table names from the summary name. For example, summary "cpu" with daily
     * gives the target CPU_DSM and the source CPU_TAB; raw, hourly and daily always read from the
     * _TAB table.
     */
    private void updateSummarySrcNames() {
        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("daily")) {
            this._fullSummaryName = (this._summaryName + "_" + "DSM").toUpperCase();
            this._fullSourceTableName = (this._summaryName + "_" + "tab").toUpperCase();
        }

        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("hourly")) {
            this._fullSummaryName = (this._summaryName + "_" + "HSM").toUpperCase();
            this._fullSourceTableName = (this._summaryName + "_" + "tab").toUpperCase();
        }

        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("raw")) {
            this._fullSummaryName = (this._summaryName + "_" + "RSM").toUpperCase();
            this._fullSourceTableName = (this._summaryName + "_" + "tab").toUpperCase();
        }

        // Weekly and monthly read from the _TAB table when based on raw, otherwise from the daily
        // _DSM table, so a weekly "cpu" not based on raw builds CPU_WSM from CPU_DSM.
        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("weekly")) {
            this._fullSummaryName = (this._summaryName + "_" + "WSM").toUpperCase();
            if (this.isWklyBasedOnRaw()) {
                this._fullSourceTableName = (this._summaryName + "_" + "tab")
                        .toUpperCase();
            } else {
                this._fullSourceTableName = (this._summaryName + "_" + "DSM")
                        .toUpperCase();
            }
        }

        if (this._dtsConfig.get_intervalRequired().equalsIgnoreCase("monthly")) {
            this._fullSummaryName = (this._summaryName + "_" + "MSM").toUpperCase();

            if (this.isMthlyBasedOnRaw()) {
                this._fullSourceTableName = (this._summaryName + "_" + "tab")
                        .toUpperCase();
            } else {
                this._fullSourceTableName = (this._summaryName + "_" + "DSM")
                        .toUpperCase();
            }
        }

    }

    public String get_fullSourceTableName() {
        return this._fullSourceTableName;
    }

    public String get_fullSummaryName() {
        return this._fullSummaryName;
    }

    /**
     * Delegates to the helper with the week start in milliseconds; startOfWeek must not be null.
     */
    public long get_offset(Date startOfWeek) {
        return this._dtScopCalc.get_DThelper().getWeekOffSet(startOfWeek.getTime());
    }

    public long get_SummaryID() {
        return this._summaryID;
    }

    public String get_truncCode() {
        return this._truncCode;
    }

    /**
     * Formats with the shared pattern instance: day, month, four-digit year, then HH:mm:ss.
     */
    public String getSQLDateFormat(Date date) {
        return this._simpleDateFormat.format(date);
    }

    public Summary getSummaryDef() {
        return this._summaryDef;
    }

    /**
     * Walks every required interval in the definition and sets the matching enabled flag. Weekly
     * and monthly also record their source: only a source of "raw", in any case, keeps them
     * raw-based, and any other source switches them to the daily table. If a type appears twice,
     * the last entry decides its source; unlisted types keep their defaults.
     */
    private void configureSummaryInter(Summary summaryDef) {

        Iterator iter = summaryDef.getSummaryAttributes().getIntervalsRequired().iterateInterval();

        while (iter.hasNext()) {
            Interval interval = (Interval) iter.next();
            String type = interval.getType().toString();
            String source = interval.getSource().toString();

            if (type != null && type.equalsIgnoreCase("daily")) {
                this._isDailyEnabled = true;
            }
            if (type != null && type.equalsIgnoreCase("raw")) {
                this._isRawEnabled = true;
            }
            if (type != null && type.equalsIgnoreCase("hourly")) {
                this._isHourlyEnabled = true;
            }
            if (type != null && type.equalsIgnoreCase("weekly")) {
                this._isWeeklyEnabled = true;
                if (source != null && source.equalsIgnoreCase("raw")) {
                    this._isWklyBasedOnRaw = true;
                } else {
                    this._isWklyBasedOnRaw = false;
                }
            }
            if (type != null && type.equalsIgnoreCase("monthly")) {
                this._isMonthlyEnabled = true;
                if (source != null && source.equalsIgnoreCase("raw")) {
                    this._isMthlyBasedOnRaw = true;
                } else {
                    this._isMthlyBasedOnRaw = false;
                }
            }
        }
    }

    public boolean isDailyEnabled() {
        return this._isDailyEnabled;
    }

    public boolean isHourlyEnabled() {
        return this._isHourlyEnabled;
    }

    public boolean isRawEnabled() {
        return this._isRawEnabled;
    }

    public boolean isMonthlyEnabled() {
        return this._isMonthlyEnabled;
    }

    public boolean isMthlyBasedOnRaw() {
        return this._isMthlyBasedOnRaw;
    }

    public boolean isWeeklyEnabled() {
        return this._isWeeklyEnabled;
    }

    public boolean isWklyBasedOnRaw() {
        return this._isWklyBasedOnRaw;
    }

    /**
     * Both week-start getters delegate to the calculator's helper on each call; neither value is
     * cached here.
     */
    public int getFirstDayOfTheWeek() {
        return this._dtScopCalc.get_DThelper().getFirstDayOfWeek();
    }

    public int getDBFirstDayOfTheWeek() {
        return this._dtScopCalc.get_DThelper().getDBStartDayOfWeek();
    }

    public String[] get_sourceTableColumnsNames() {
        return this._sourceTableColumnsNames;
    }

    /**
     * Only affects configure calls made afterwards; dates already computed are not recalculated.
     */
    public void setDatesDAService(Date[] dates) {
        this._datesDAService = dates;
    }

    @Override
    public String toString() {
        // Needs configure to have stored a non-null interval list in the scoping config; entries
        // are joined with commas, as in "name=X, for dates=a,b".
        StringBuffer sb = new StringBuffer(50);
        sb.append("name=").append(this._summaryName);
        sb.append(", for dates=");
        for (int i = 0; i < this._dtsConfig.get_intervalDataToSummarise().length; i++) {
            sb.append(this._dtsConfig.get_intervalDataToSummarise()[i].toString());
            if (i < this._dtsConfig.get_intervalDataToSummarise().length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public DTScopingHelper getDTScopingHelper() {
        return this._dtScopCalc.get_DThelper();
    }

}
