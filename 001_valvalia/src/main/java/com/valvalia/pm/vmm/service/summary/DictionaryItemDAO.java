package com.valvalia.pm.vmm.service.summary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownTableException;
import com.valvalia.util.mangler.FieldNameMangler;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data access for dictionary items: traffic table definitions, summary definitions and KPIs.
 */
public interface DictionaryItemDAO 
	{
  public TableDefinition retrieveTableDefinition(String pTableName) throws VMMUnknownTableException, VMMSummaryException;
  
  /**
   * @param summary
   * @throws VMMSummaryException
   */
  public void insertSummaryDefinition(SummaryDefinition summary) throws VMMSummaryException;
  /**
   * @param summaryName
   * @throws VMMSummaryException
   */
  public void deleteSummaryDefinition(String summaryName) throws VMMSummaryException;

  /**
   * Deletes from the dictionary the KPIs of the summary whose name is kpiName.
   */
  public void deleteSummaryKPIs(String summaryName, String kpiName) throws VMMSummaryException;
  /**
   * @param summary
   * @throws VMMSummaryException
   */
  public boolean summaryExists(String summary) throws VMMSummaryException;
  /**
   * @param kpi
   * @throws VMMSummaryException
   */
  public boolean kpiExists(KPIDefinition kpi) throws VMMSummaryException;
  /**
   * @param pKPI
   * @param pLogSqlStatements
   * @throws VMMSummaryException
   */
  public void insertKPI(KPIDefinition pKPI, boolean pLogSqlStatements) throws VMMSummaryException;
  /**
   * @param summary
   * @throws VMMSummaryException
   */
  public Collection insertSimpleKPIs(SummaryDefinition summary) throws VMMSummaryException;
  /**
   * @param kpiDefinition
   * @throws VMMSummaryException
   */
  public String retrieveSummary(KPIDefinition kpiDefinition) throws VMMSummaryException;
  /**
   * @param summary
   * @throws VMMSummaryException
   */
  public Collection createKPIs(SummaryDefinition summary) throws VMMSummaryException;
  /**
   * @param summary
   * @throws VMMSummaryException
   */
  public Collection retrieveKPIs(SummaryDefinition summary) throws VMMSummaryException;
  /**
   * @param entity
   * @param target
   * @throws VMMSummaryException
   */
  public Collection retrieveKPIs(String entity, String target) throws VMMSummaryException;
  /**
   * @param entity
   * @param kpiName
   * @throws VMMSummaryException
   */
  public ExpressionData retrieveKPI(String entity, String kpiName) throws VMMSummaryException;
  /**
   * Same lookup as the two-argument form, narrowed by classifier.
   */
  public ExpressionData retrieveKPI(String entity, String kpiName, String classifier) throws VMMSummaryException;
  /**
   * returns an integer indicating presence of user defined tech packs
   */
  public int getUserTechPack() throws VMMSummaryException;
  /**
   * @param targetTable
   * @throws VMMSummaryException
   */
  public String retrieveSourceTable(String targetTable) throws VMMSummaryException;
  
  /**
   * Can fail with the general VMMException, unlike most methods here, which throw
   * VMMSummaryException.
   */
  public void compileKPIs() throws VMMException;
  
  /**
   * @param code
   */
  public DataType getDataType(String code);
  
  /**
   * returns the maximum allowable characters, for columns in summary tables
   */
  public Integer getMaxColumnLength();
  
  /**
   * Returns the column descriptions of a summary table, keyed by the implementation.
   */
  public Map getSummaryColumns(String tableName) throws VMMException;
  
  /**
   * Tells whether the given column of the table has an aggregation method.
   */
  public boolean hasAggregationMethod(String tableName, String columnName) throws VMMException;
  /**
   * Secondary keys of a table, looked up for one vendor.
   */
  public List getSecondaryKeys(String tableName,String vendor) throws VMMSummaryException;
  /**
   * @param tableName
   * @throws VMMSummaryException
   */
  public String getPrimaryKey(String tableName) throws VMMSummaryException;
  
  /**
   * Start and end calls come in pairs, each taking the same summary. The field name mangler is
   * meant to be used between them.
   */
  public void startManglingSession(SummaryDefinition summary);
  
  public void endManglingSession(SummaryDefinition summary);
  
  
  public FieldNameMangler getFieldNameMangler();
  
  /**
   * Fails with VMMUnknownTableException when no traffic table of that name is known.
   */
  public int retrieveTrafficTableEntityIDLength(String tTableName) throws VMMUnknownTableException, VMMException;
	}
