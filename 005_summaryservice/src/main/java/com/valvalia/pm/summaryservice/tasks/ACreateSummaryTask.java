/*
 * Holds the shared settings of a summary-creation task: two JDBC connections, a run-synchronously
 * flag, and string and boolean options for the XML file, source table, intervals, tablespace,
 * entity level, UDC and aggregators. Setters store values and getters return them unchanged, with
 * no parsing, validation or defaulting. The fields are protected, so subclasses can read them
 * directly.
 */
package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

public abstract class ACreateSummaryTask implements ISummaryTask {

	/**
	 * Both connections start as null and are only stored here, never opened, closed or checked, so
	 * a subclass must cope with a connection that was never set.
	 */
	protected Connection _ddlconnection = null;
	protected Connection _dmlconnection = null;

	/**
	 * Defaults to true; it stays true until setRunSync(false) is called.
	 */
	protected boolean runSync = true;
	protected String summaryXMLFile;
	protected String sourceTable;
	protected String intervalRequired;
	protected String firstRequired;
	protected String tableSpace;
	protected String sourceInterval;
	/**
	 * Like is_UDCadd below, defaults to false until its setter is called.
	 */
	protected boolean ignoreAggr;
	protected String entityLevel;
	protected String udcName;
	/**
	 * Written only by setAggregators and has no getter in this class, so subclasses read it
	 * through this protected field.
	 */
	protected String aggregators;
	protected boolean is_UDCadd;

	public boolean isRunSync() {
		return runSync;
	}

	public void setRunSync(boolean runSync) {
		this.runSync = runSync;
	}

	public void setDDLConnection(Connection connection) {
		_ddlconnection = connection;
	}

	public Connection getDDLConnection() {
		return _ddlconnection;
	}

	public void setDMLConnection(Connection conn) {
		_dmlconnection = conn;
	}

	public Connection getDMLConnection() {
		return _dmlconnection;
	}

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

	/**
	 * Named without a get prefix; it returns whatever setEntityLevel stored, or null if that was
	 * never called, and udcName() below behaves the same way for setUdcName.
	 */
	public String entityLevel() {
		return entityLevel;
	}

	public String udcName() {
		return udcName;
	}

	public boolean isIs_UDCadd() {
		return is_UDCadd;
	}

	public void setIs_UDCadd(boolean is_UDCadd) {
		this.is_UDCadd = is_UDCadd;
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
	 * Writes ignoreAggr, which isIgnoreAggr reads back.
	 */
	public void setIgnoreaggr(boolean ignoreAggr) {
		this.ignoreAggr = ignoreAggr;
	}

	public void setEntityLevel(String entityLevel) {
		this.entityLevel = entityLevel;
	}

	public void setUdcName(String udcName) {
		this.udcName = udcName;
	}

	public void setAggregators(String aggregators) {
		this.aggregators = aggregators;
	}

}
