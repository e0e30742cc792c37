/*
 * Stores two separate JDBC connections for a summary-creation task, one for DDL and one for DML.
 * Subclasses supply validate and execute.
 */
package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

/**
 * Configure summary task for creating summary
 * 
 */
public abstract class ACreateSummaryTask implements ISummaryTask {

	/**
	 * Both fields stay null until their setters run, and nothing in this class opens or closes
	 * them.
	 */
	private Connection _ddlconnection = null;
	private Connection _dmlconnection = null;

	/**
	 * @param conn
	 */
	public void setDDLConnection(Connection conn) {
		_ddlconnection = conn;
	}

	/**
	 * @return
	 */
	public Connection getDDLConnection() {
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
