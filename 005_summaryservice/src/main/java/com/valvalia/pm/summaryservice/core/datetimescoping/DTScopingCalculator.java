package com.valvalia.pm.summaryservice.core.datetimescoping;

import com.valvalia.pm.summaryservice.core.DateInterval;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Turns dates of available data into the intervals a summary has to (re)compute: days, weeks or
 * months, and lists the days those intervals summarised. Results hold no duplicates; weeks and
 * months sort as DateInterval does (latest first).
 */
public class DTScopingCalculator {

	private DTScopingHelper _DThelper;

	public DTScopingCalculator(DTScopingHelper helper) {
		this._DThelper = helper;
	}

	public DTScopingHelper get_DThelper() {
		return this._DThelper;
	}

	/**
	 * The days holding the given dates, up to the day of today; days in a row are joined into one
	 * interval. E.g. data on the 1st, 2nd and 4th gives [1st 00:00:00 - 2nd 23:59:59] and [4th
	 * 00:00:00 - 4th 23:59:59]. No dates give no intervals.
	 */
	public DateInterval[] getDailyData(Date[] dates, Date today) {
		TreeSet days = new TreeSet();
		// The cut-off is the start of today, so any time today counts and every later day is
		// dropped.
		long lastDay = this._DThelper.getStartOfDay(today.getTime());
		for (int i = 0; dates != null && i < dates.length; i++) {
			// Normalised to the start of the day, so several dates on one day give one entry in
			// the set.
			long day = this._DThelper.getStartOfDay(dates[i].getTime());
			if (day <= lastDay) {
				days.add(new Date(day));
			}
		}
		// the days come sorted, so the runs do too
		ArrayList runs = new ArrayList();
		DateInterval run = null;
		for (Iterator it = days.iterator(); it.hasNext();) {
			long day = ((Date) it.next()).getTime();
			// the next day follows the run's last day when the end of the run is just before it
			if (run == null || this._DThelper.getEndOfDay(run.getEnd().getTime() + 1000L) < day) {
				run = new DateInterval();
				run.setStart(day);
				runs.add(run);
			}
			// The end moves forward with each day added, so a run always ends on its latest day.
			run.setEnd(this._DThelper.getEndOfDay(day));
		}
		return (DateInterval[]) runs.toArray(new DateInterval[runs.size()]);
	}

	/**
	 * @return the weeks holding the given dates, up to the day of today
	 */
	public DateInterval[] getWeeklyData(Date[] dates, Date today) {
		return periodsOf(dates, today, false);
	}

	/**
	 * @return the months holding the given dates, up to the day of today
	 */
	public DateInterval[] getMonthlyData(Date[] dates, Date today) {
		return periodsOf(dates, today, true);
	}

	private DateInterval[] periodsOf(Date[] dates, Date today, boolean monthly) {
		TreeSet periods = new TreeSet();
		long lastDay = this._DThelper.getStartOfDay(today.getTime());
		for (int i = 0; dates != null && i < dates.length; i++) {
			if (this._DThelper.getStartOfDay(dates[i].getTime()) <= lastDay) {
				// TreeSet drops repeats by compareTo, so several dates in one week or month give a
				// single interval.
				periods.add(monthly ? this._DThelper.getMonth(dates[i].getTime())
						: this._DThelper.getWeek(dates[i].getTime()));
			}
		}
		return (DateInterval[]) periods.toArray(new DateInterval[periods.size()]);
	}

	/**
	 * @return every week from the week of start to the week of end, both included; none when end
	 *         is before start
	 */
	public DateInterval[] getConsecutiveWeeks(Date start, Date end) {
		return consecutive(start, end, false);
	}

	/**
	 * @return every month from the month of start to the month of end, both included; none when
	 *         end is before start
	 */
	public DateInterval[] getConsecutiveMonths(Date start, Date end) {
		return consecutive(start, end, true);
	}

	private DateInterval[] consecutive(Date start, Date end, boolean monthly) {
		TreeSet periods = new TreeSet();
		long time = start.getTime();
		// Only each step's start is tested, so the period holding end is included even when it
		// runs past end.
		while (time <= end.getTime()) {
			DateInterval period = monthly ? this._DThelper.getMonth(time) : this._DThelper.getWeek(time);
			periods.add(period);
			// the second after the period's end starts the next one
			time = period.getEnd().getTime() + 1000L;
		}
		return (DateInterval[]) periods.toArray(new DateInterval[periods.size()]);
	}

	/**
	 * The dates recorded as summarised: for daily, hourly and raw every day the intervals touch,
	 * for weekly and monthly the start of each interval. No intervals give no dates.
	 * 
	 * @param intervals the intervals summarised
	 * @param interval daily, hourly, raw, weekly or monthly
	 */
	public Date[] get_summarisedDates(DateInterval[] intervals, String interval) {
		TreeSet dates = new TreeSet();
		// Any other name, null included, is expanded day by day like daily.
		boolean byPeriod = "weekly".equalsIgnoreCase(interval) || "monthly".equalsIgnoreCase(interval);
		for (int i = 0; intervals != null && i < intervals.length; i++) {
			if (byPeriod) {
				dates.add(intervals[i].getStart());
				continue;
			}
			Calendar day = Calendar.getInstance();
			// Starts at the beginning of the first day, so a day is listed even when the interval
			// begins mid-day.
			day.setTimeInMillis(this._DThelper.getStartOfDay(intervals[i].getStart().getTime()));
			while (day.getTime().getTime() <= intervals[i].getEnd().getTime()) {
				dates.add(day.getTime());
				// Adding a calendar day rather than 24 hours keeps the dates at day starts across
				// daylight saving changes.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Dates come back ascending and distinct, even when the intervals overlap.
		return (Date[]) dates.toArray(new Date[dates.size()]);
	}
}
