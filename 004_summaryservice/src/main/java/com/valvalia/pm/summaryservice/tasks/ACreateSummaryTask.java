/*
 * Holds the settings shared by summary-creation tasks: two JDBC connections, a flag that decides
 * whether a sync runs after execution, string settings such as source table, intervals and
 * tablespace, and an ignore-aggregation flag. Subclasses read the protected fields directly or
 * through the getters, and CreateMultipleSummariesCLITask copies them onto each per-summary
 * delegate so that every delegate works on the same connections.
 */
package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

public abstract class ACreateSummaryTask implements ISummaryTask {

	/**
	 * CreateMultipleSummariesCLITask commits and rolls back only on the DML connection and hands
	 * both connections to its default VMM helper.
	 */
	protected Connection _ddlconnection = null;
	protected Connection _dmlconnection = null;
	/**
	 * Defaults to true, so a sync runs after execute unless the caller turns it off, as the batch
	 * task does for each of its delegates.
	 */
	protected boolean runSync = true;

	public boolean isRunSync() {
		return runSync;
	}

	public void setRunSync(boolean runSync) {
		this.runSync = runSync;
	}


	public void setDDLConnection(Connection connection) {
		this._ddlconnection = connection;
	}

	public Connection getDDLConnection() {
		return _ddlconnection;
	}
		
	public void setDMLConnection(Connection conn) {
		this._dmlconnection = conn;
	}

	public Connection getDMLConnection() {
		return _dmlconnection;
	}	

	protected String summaryXMLFile;
	protected String sourceTable;
	protected String intervalRequired;
	protected String firstRequired;
	protected String tableSpace;
	protected String sourceInterval;

	public String getSummaryXMLFile() {
		return summaryXMLFile;
	}

	public String getSourceTable() {
		return sourceTable;
	}

	public String getIntervalRequired() {
		return intervalRequired;
	}

	public String getFirstRequired() {
		return firstRequired;
	}

	public String getTableSpace() {
		return tableSpace;
	}

	public String getSourceInterval() {
		return sourceInterval;
	}

	public boolean isIgnoreAggr() {
		return ignoreAggr;
	}

	public void setSummaryXMLFile(String summaryXMLFile) {
		this.summaryXMLFile = summaryXMLFile;
	}

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	public void setIntervalRequired(String intervalRequired) {
		this.intervalRequired = intervalRequired;
	}

	public void setFirstRequired(String firstRequired) {
		this.firstRequired = firstRequired;
	}

	public void setTableSpace(String tableSpace) {
		this.tableSpace = tableSpace;
	}

	public void setSourceInterval(String sourceInterval) {
		this.sourceInterval = sourceInterval;
	}

	/**
	 * The setter name keeps a lowercase a and is called under that name by copyPropertiesTo.
	 */
	public void setIgnoreaggr(boolean ignoreAggr) {
		this.ignoreAggr = ignoreAggr;
	}

	/**
	 * Defaults to false until setIgnoreaggr is called.
	 */
	protected boolean ignoreAggr;
}
