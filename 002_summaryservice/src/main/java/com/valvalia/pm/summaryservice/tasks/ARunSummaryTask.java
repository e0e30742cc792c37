package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

/**
 * Configure summary task for running summary
 * 
 */
public abstract class ARunSummaryTask implements ISummaryTask
{

	/**
	 * Only a DDL connection is held here; this task has no DML connection.
	 */
	private Connection _ddlconnection = null;

	private String _summaryName;

	/**
	 * Kept as a string, so its format is not checked here.
	 */
	private String _firstInterval;

	private String _endInterval;
	
	/**
	 * Held as a string without parsing, separate from the first and end intervals.
	 */
	private String _dateInterval;

	/**
	 * Method to get endInterval
	 * @return String
	 */
	public String getEndInterval()
	{
		return _endInterval;
	}

	/**
	 * Method to set endInterval
	 * @param interval
	 */
	public void setEndInterval(String interval)
	{
		_endInterval = interval;
	}

	/**
	 * Method to get firstInterval
	 * @return String
	 */
	public String getFirstInterval()
	{
		return _firstInterval;
	}

	/**
	 * Method to set firstInterval
	 * @param interval
	 */
	public void setFirstInterval(String interval)
	{
		_firstInterval = interval;
	}

	/**
	 * Method to get summaryName
	 * @return String
	 */
	public String getSummaryName()
	{
		return _summaryName;
	}

	
	/**
	 * Method to Set summaryName
	 * @param summary
	 */
	public void setSummaryName(String summary)
	{
		_summaryName = summary;
	}

	/**
	 * Method to set DDL Connection
	 * @param connection
	 */
	public void setDDLConnection(Connection connection)
	{
		_ddlconnection = connection;
	}

	/**
	 * Method to get DDL Connection
	 * @return Connection
	 */
	public Connection getDDLConnection()
	{
		return _ddlconnection;
	}

	/**
	 * @return the _dateInterval
	 */
	public String get_dateInterval() {
		return _dateInterval;
	}

	/**
	 * @param interval the _dateInterval to set
	 */
	public void set_dateInterval(String interval) {
		this._dateInterval = interval;
	}

}
