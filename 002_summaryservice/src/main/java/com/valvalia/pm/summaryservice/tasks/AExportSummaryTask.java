package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

/**
 * Configure summary task for exporting summary configuration
 * 
 */
public abstract class AExportSummaryTask implements ISummaryTask
{

	/**
	 * Every option starts null; an empty string is treated the same as null wherever the export
	 * options are validated.
	 */
	private Connection _connection = null;
	private String _intervalRequired = null;
	private String _summaryType = null;
	private String _summaryName = null;
	private String _fileName = null;

	/**
	 * @param connection
	 */
	public void setConnection(Connection connection)
	{
		_connection = connection;
	}

	/**
	 * @return
	 */
	public Connection getConnection()
	{
		return _connection;
	}

	/**
	 * The XML file name, which validation requires to be non-empty.
	 */
	public String getFileName()
	{
		return _fileName;
	}

	/**
	 * Stored as given; it is checked only when validate runs.
	 */
	public void setFileName(String fileName)
	{
		_fileName = fileName;
	}
	
	/**
	 * @return String
	 */
	public String getIntervalRequired() {
		return _intervalRequired;
	}

	/**
	 * @param summaryinterval the summary interval to set
	 */
	public void setIntervalRequired(String summaryinterval) {
		// The interval is kept as free text; the export validation accepts daily, weekly or
		// monthly in any case.
		this._intervalRequired = summaryinterval;
	}
	
	/**
	 * @return the _summaryName
	 */
	public String get_summaryName() {
		return _summaryName;
	}

	/**
	 * @param name the _summaryName to set
	 */
	public void set_summaryName(String name) {
		this._summaryName = name;
	}
	
	
	/**
	 * @return the _summaryType
	 */
	public String get_summaryType() {
		return _summaryType;
	}

	/**
	 * @param type the _summaryType to set
	 */
	public void set_summaryType(String type) {
		// Kept as free text; the export validation accepts tech pack, user or standard in any
		// case.
		this._summaryType = type;
	}	
	
	
}
