package com.valvalia.pm.summaryservice.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A period of time to summarise, from a start to an end date, both included. Intervals are equal
 * when their start and end are equal, and sort latest first: by start, then by end, descending
 * (SummaryConfiguration takes the first available date from the last one and the last available
 * date from the first one).
 */
public class DateInterval implements Comparable {

	private Date _start = null;

	private Date _end = null;

	public Date getStart() {
		return _start;
	}

	public Date getEnd() {
		return _end;
	}

	public void setStart(Date start) {
		_start = start;
	}

	public void setEnd(Date end) {
		_end = end;
	}

	/**
	 * @param start the start as milliseconds since the epoch
	 */
	public void setStart(long start) {
		_start = new Date(start);
	}

	/**
	 * @param end the end as milliseconds since the epoch
	 */
	public void setEnd(long end) {
		_end = new Date(end);
	}

	/**
	 * @return true if the start and the end fall on different calendar days
	 */
	public boolean spansMultipleDays() {
		// Days are counted in the default time zone. A null start or end throws
		// NullPointerException.
		Calendar start = Calendar.getInstance();
		start.setTime(_start);
		Calendar end = Calendar.getInstance();
		end.setTime(_end);
		return start.get(Calendar.YEAR) != end.get(Calendar.YEAR)
				|| start.get(Calendar.DAY_OF_YEAR) != end.get(Calendar.DAY_OF_YEAR);
	}

	public int compareTo(Object o) {
		DateInterval other = (DateInterval) o;
		// other comes first so that later starts sort first. A null start or end throws
		// NullPointerException here, although equals accepts them.
		int result = other._start.compareTo(_start);
		if (result == 0) {
			result = other._end.compareTo(_end);
		}
		return result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DateInterval)) {
			return false;
		}
		DateInterval other = (DateInterval) o;
		// Null-safe, so intervals without dates can still be compared for equality.
		return same(_start, other._start) && same(_end, other._end);
	}

	private static boolean same(Date a, Date b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		// Uses the same two fields as equals, so equal intervals get equal hashes.
		return (_start == null ? 0 : _start.hashCode()) * 31 + (_end == null ? 0 : _end.hashCode());
	}

	/**
	 * e.g. "[05-03-2004 00:00:00 - 05-03-2004 23:59:59]"
	 */
	public String toString() {
		// A new format on every call, since SimpleDateFormat is not thread safe. It uses the
		// default time zone.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return "[" + (_start == null ? null : format.format(_start)) + " - "
				+ (_end == null ? null : format.format(_end)) + "]";
	}
}
