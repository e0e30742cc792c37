/*
 * Stores two separate JDBC connections for a summary-deletion task, one for DDL and one for DML.
 * Subclasses supply validate and execute.
 */
package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

/**
 * Configure summary task for deleting summary
 */
public abstract class ADeleteSummaryTask implements ISummaryTask
{

	/**
	 * DeleteSummaryCLITask.validate throws if this or the DML connection is null or closed.
	 */
	private Connection _ddlconnection = null;	

	private Connection _dmlconnection = null;

	/**
	 * @param conn
	 */
	public void setDDLConnection(Connection conn)
	{
		_ddlconnection = conn;
	}

	/**
	 * @return
	 */
	public Connection getDDLConnection()
	{
		return _ddlconnection;
	}	
	
	/**
	 * @param conn
	 */
	public void setDMLConnection(Connection conn) {
		_dmlconnection = conn;
	}

	/**
	 * @return
	 */
	public Connection getDMLConnection() {
		return _dmlconnection;
	}
	
}
