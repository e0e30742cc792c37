package com.valvalia.pm.summaryservice.core.datetimescoping;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time boundaries for summary scoping: start and end of an hour, day, week or month, the
 * previous ones, and the days between two dates as the database counts them. Summary weeks are ISO
 * weeks, Monday to Sunday, like Oracle's TRUNC(date, 'IW') used by the weekly queries. An end is
 * the last second of its period, e.g. 23:59:59 for a day. Times are in the JVM's time zone.
 */
public class DTScopingHelper {

	protected static CTLogger _logger = LoggingManager.getLogger(DTScopingHelper.class);

	/**
	 * A Monday, used to ask the database which day its week starts on.
	 */
	private static final java.sql.Date A_MONDAY = java.sql.Date.valueOf("2007-01-01");

	private Connection _connection;

	/**
	 * The database's first day of the week as a Calendar day (SUNDAY = 1), read once; 0 until then.
	 */
	private int _dbStartDayOfWeek = 0;

	public DTScopingHelper(Connection connection) {
		this._connection = connection;
	}

	/**
	 * @return the current date and time
	 */
	public static Date getSystemDate() {
		return new Date();
	}

	private static Calendar calendar(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal;
	}

	/**
	 * Clears the fields below the given one, e.g. Calendar.HOUR_OF_DAY clears minutes, seconds and
	 * milliseconds.
	 */
	private static Calendar truncate(Calendar cal, int field) {
		if (field == Calendar.DAY_OF_MONTH) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
		}
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public long getStartOfHr(long time) {
		return truncate(calendar(time), Calendar.HOUR_OF_DAY).getTimeInMillis();
	}

	public long getEndOfHr(long time) {
		return getStartOfHr(time) + 3599000L;
	}

	public long getStartOfDay(long time) {
		return truncate(calendar(time), Calendar.DAY_OF_MONTH).getTimeInMillis();
	}

	public long getEndOfDay(long time) {
		Calendar cal = truncate(calendar(time), Calendar.DAY_OF_MONTH);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.SECOND, -1);
		return cal.getTimeInMillis();
	}

	public long getPreviousHour(long time) {
		Calendar cal = calendar(time);
		cal.add(Calendar.HOUR_OF_DAY, -1);
		return cal.getTimeInMillis();
	}

	public long getPreviousDay(long time) {
		Calendar cal = calendar(time);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.getTimeInMillis();
	}

	/**
	 * @return the week (Monday 00:00:00 to Sunday 23:59:59) that holds the given time
	 */
	public DateInterval getWeek(long time) {
		Calendar cal = truncate(calendar(time), Calendar.DAY_OF_MONTH);
		int back = (cal.get(Calendar.DAY_OF_WEEK) - getFirstDayOfWeek() + 7) % 7;
		cal.add(Calendar.DAY_OF_MONTH, -back);
		DateInterval week = new DateInterval();
		week.setStart(cal.getTimeInMillis());
		cal.add(Calendar.DAY_OF_MONTH, 6);
		week.setEnd(getEndOfDay(cal.getTimeInMillis()));
		return week;
	}

	/**
	 * @return the month (first day 00:00:00 to last day 23:59:59) that holds the given time
	 */
	public DateInterval getMonth(long time) {
		Calendar cal = truncate(calendar(time), Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		DateInterval month = new DateInterval();
		month.setStart(cal.getTimeInMillis());
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.SECOND, -1);
		month.setEnd(cal.getTimeInMillis());
		return month;
	}

	/**
	 * @return the whole week before the week that holds the given time
	 */
	public DateInterval getPreviousWeek(long time) {
		return getWeek(getWeek(time).getStart().getTime() - 1);
	}

	/**
	 * @return the whole month before the month that holds the given time
	 */
	public DateInterval getPreviousMonth(long time) {
		return getMonth(getMonth(time).getStart().getTime() - 1);
	}

	/**
	 * @param year the ISO week-based year, e.g. 2009
	 * @param weekNumber the ISO week of that year, e.g. 7
	 * @return the start (Monday) of that week
	 */
	public Date getWeekNumberDate(int year, int weekNumber) {
		Calendar cal = truncate(Calendar.getInstance(), Calendar.DAY_OF_MONTH);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(4);
		cal.setWeekDate(year, weekNumber, Calendar.MONDAY);
		return cal.getTime();
	}

	/**
	 * Every day from the day of start to the day of end, both included, as the database truncates
	 * them; e.g. 27-02-2024 10:30 to 01-03-2024 01:00 gives 27-02, 28-02, 29-02 and 01-03 at
	 * midnight. An end before the start gives no days.
	 */
	public Date[] getOracleConsecutiveDates(Date start, Date end, Connection connection) throws SQLException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = connection.prepareStatement(
					"SELECT TRUNC(CAST(? AS DATE)), TRUNC(CAST(? AS DATE)) - TRUNC(CAST(? AS DATE)) FROM dual");
			statement.setTimestamp(1, new Timestamp(start.getTime()));
			statement.setTimestamp(2, new Timestamp(end.getTime()));
			statement.setTimestamp(3, new Timestamp(start.getTime()));
			rs = statement.executeQuery();
			rs.next();
			Calendar day = Calendar.getInstance();
			day.setTime(rs.getTimestamp(1));
			int days = rs.getInt(2) + 1;
			Date[] dates = new Date[Math.max(days, 0)];
			for (int i = 0; i < dates.length; i++) {
				dates[i] = day.getTime();
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return dates;
		} finally {
			WmSqlUtil.close(statement, rs);
		}
	}

	/**
	 * @return the number of days from the database's first day of the week to the given start of
	 *         a week, e.g. 1 for a Monday when the database's weeks start on Sunday
	 */
	public long getWeekOffSet(long startOfWeek) {
		return (calendar(startOfWeek).get(Calendar.DAY_OF_WEEK) - getDBStartDayOfWeek() + 7) % 7;
	}

	/**
	 * @return the first day of a summary week, Calendar.MONDAY
	 */
	public int getFirstDayOfWeek() {
		return Calendar.MONDAY;
	}

	/**
	 * The database numbers the days of the week from its own first day (TO_CHAR(date, 'D')), so the
	 * number it gives a Monday tells which day comes first: 2 means Sunday, 1 means Monday.
	 * 
	 * @return the database's first day of the week as a Calendar day, e.g. Calendar.SUNDAY
	 */
	public synchronized int getDBStartDayOfWeek() {
		if (_dbStartDayOfWeek == 0) {
			PreparedStatement statement = null;
			ResultSet rs = null;
			try {
				statement = _connection.prepareStatement("SELECT TO_CHAR(CAST(? AS DATE), 'D') FROM dual");
				statement.setDate(1, A_MONDAY);
				rs = statement.executeQuery();
				rs.next();
				int mondayNumber = Integer.parseInt(rs.getString(1).trim());
				_dbStartDayOfWeek = (Calendar.MONDAY - mondayNumber + 7) % 7 + 1;
			} catch (SQLException e) {
				_logger.debug4("getDBStartDayOfWeek(): " + e.getMessage(), e);
				throw new IllegalStateException("Unable to read the first day of the week from the database: " + e.getMessage());
			} finally {
				WmSqlUtil.close(statement, rs);
			}
		}
		return _dbStartDayOfWeek;
	}
}
