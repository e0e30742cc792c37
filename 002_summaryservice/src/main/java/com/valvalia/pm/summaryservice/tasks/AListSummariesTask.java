package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

/**
 * Configure summary task for listing summaries
 */
public abstract class AListSummariesTask implements ISummaryTask
{

	/**
	 * Starts null; the listing reads the summaries through this connection.
	 */
	private Connection _connection = null;

	/**
	 * @param connection
	 */
	public void setConnection(Connection connection)
	{
		// Stored as given. This class neither opens nor closes the connection.
		_connection = connection;
	}

	/**
	 * @return
	 */
	public Connection getConnection()
	{
		return _connection;
	}

}
