/*
 * Stores the parameters of a summary run: a DDL connection, the summary name, the first, end and
 * date interval strings, and a previous flag. Each is set and read through plain accessors with no
 * checks. The fields are private, so subclasses reach them only through these methods.
 */
package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

public abstract class ARunSummaryTask implements ISummaryTask {

	private Connection _ddlconnection = null;
	private String _summaryName;
	private String _firstInterval;
	private String _endInterval;
	private String _dateInterval;
	/**
	 * Defaults to false, so get_previous returns false until set_previous(true) is called.
	 */
	private boolean _previous;

	public String getEndInterval() {
		return _endInterval;
	}

	public void setEndInterval(final String interval) {
		this._endInterval = interval;
	}

	public String getFirstInterval() {
		return _firstInterval;
	}

	public void setFirstInterval(final String interval) {
		this._firstInterval = interval;
	}

	public String getSummaryName() {
		return _summaryName;
	}

	public void setSummaryName(final String summary) {
		this._summaryName = summary;
	}

	public void setDDLConnection(Connection connection) {
		_ddlconnection = connection;
	}

	public Connection getDDLConnection() {
		return _ddlconnection;
	}

	public String get_dateInterval() {
		return _dateInterval;
	}

	public void set_dateInterval(final String interval) {
		this._dateInterval = interval;
	}

	public boolean get_previous() {
		return _previous;
	}

	public void set_previous(final boolean previous) {
		this._previous = previous;
	}

}
