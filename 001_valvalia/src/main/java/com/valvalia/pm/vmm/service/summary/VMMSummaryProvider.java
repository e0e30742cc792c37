package com.valvalia.pm.vmm.service.summary;

import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMAlreadyExistingKPIException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMAlreadyExistingSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidSourceTableException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidTablespaceException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownKPIException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownTableException;
import com.valvalia.pm.vmm.tablemapper.TableMapper;

import java.util.Collection;
import java.util.Map;

/**
 * Public entry points for building, creating, querying and deleting summary tables and their KPIs.
 */
public interface VMMSummaryProvider 
	{	
	/**
	 * Returns the new (not yet created) SummaryDefinition instance for a summary table that is based on a traffic table.
	 * 
	 * @param pTrafficTableName full name of the traffic table. 
	 * @param pTargetInterval the duration spanned by the measurements of the new table 
	 * @return the summary definition
	 */
	public SummaryDefinition getNewSimpleSummaryDefinition(String pTrafficTableName, String pTargetInterval) throws VMMUnknownTableException, VMMInvalidSourceTableException, VMMSummaryException;
	
   /**
   * Returns a SummaryDefinition instance for the specified summary name.
   * 
   * @param targetSummaryName summary name 
   * @param sourceName the name of the source
   * @param sourceRate the rate of the source data
   * @return a new instance of a summary definition.
   */
  public SummaryDefinition getNewUserDefinedSummaryDefinition(String targetSummaryName, String sourceName, String sourceRate) throws VMMSummaryException;
  
  /**
   * Returns the associated definition of a KPI that is drawn from a data source, using a specified aggregator.
   * @param pDataSource fullname of the data source used for the KPI calculation
   * @param pAggregator the operator used for the KPI calculation
   * @throws VMMUnknownKPIException
   * @throws VMMSummaryException
   */
  public ExpressionData getExistingKPIDefinition(String pDataSource, String pAggregator) throws VMMUnknownKPIException, VMMSummaryException;
  
  /**
   * returns the associated expression definition for a KPI where the specified data source, aggregator and classifier are known.
   * @throws VMMUnknownKPIException
   * @throws VMMSummaryException
   */
  public ExpressionData getExistingKPIDefinition(String pDataSource, String pAggregator, String pClassifier) throws VMMUnknownKPIException, VMMSummaryException;
  
  /**
   * Returns the KPI definition with the specified name.
   * 
   * @param pName name of the KPI
   * @throws VMMUnknownKPIException
   * @throws VMMSummaryException
   */
  public KPIDefinition getExistingKPIDefinition(String pName) throws VMMUnknownKPIException, VMMSummaryException;
  
  /**
   * Returns the KPI definition instances for a given summary table definition
   * @param pSummaryDef
   */
  public Collection getKPIDefinitions(SummaryDefinition pSummaryDef)throws VMMSummaryException;
  
  /**
   * Creates the summary based on the specified SummaryDefiniton object
   * @param summaryDef an object describing the table that will be created in the database
   * @param kpis a collection of KPIDefinition instances representing the KPIs of this table
   * @throws VMMSummaryException
   * @throws VMMAlreadyExistingSummaryException
   * @throws VMMAlreadyExistingKPIException
   * @throws VMMInvalidTablespaceException
   */
  public void createSummary(SummaryDefinition summaryDef, Collection kpis) throws VMMSummaryException, VMMAlreadyExistingSummaryException, VMMAlreadyExistingKPIException, VMMInvalidTablespaceException;
  
  /**
   * Same as the two-argument createSummary, with a table mapper passed on to table creation.
   */
  public void createSummary(SummaryDefinition summaryDef, Collection kpis, TableMapper tableMapper) throws VMMSummaryException, VMMAlreadyExistingSummaryException, VMMAlreadyExistingKPIException, VMMInvalidTablespaceException;

  /**
   * Creates a simple summary based on an existing data source.
   * 
   * @param clientDataSource the source to be used
   * @param targetRate
   * @param targetTablespace
   * @throws VMMSummaryException
   */
  public void createSummary(String clientDataSource, String targetRate, String targetTablespace) throws VMMSummaryException;
  
  /**
   * Same as the three-argument form, with a table mapper.
   */
  public void createSummary(String clientDataSource, String targetRate, String targetTablespace, TableMapper tableMapper) throws VMMSummaryException;
  
  
  /**
   * Deletes the summary with the specified name.
   * @param targetSummaryName
   * @param targetRate
   * @throws VMMUnknownSummaryException If the specified summary does not exist.
   * @throws VMMSummaryException
   */
  public void deleteSummary(String targetSummaryName, String targetRate) throws VMMUnknownSummaryException, VMMSummaryException;
  
  /**
   * Returns a boolean, indicating whether the specified summary exists.
   * @param targetSummaryName
   * @param targetRate
   * @throws VMMSummaryException
   */
  public boolean summaryExists(String targetSummaryName, String targetRate) throws VMMSummaryException;
  
  /**
   * Returns a boolean, indicating whether the specified kpi exists.
   * @param kpi
   * @throws VMMSummaryException
   */
  public boolean kpiExists(KPIDefinition kpi) throws VMMSummaryException;
  
  
  /**
   * Gives the data source of the given kpi name.
   * @param kpi
   * @throws VMMSummaryException
   */
  public String retrieveSourceTable(String kpi) throws VMMSummaryException;
  
  /**
   * Returns the tablespace of the given source table
   * @param sorceTable
   * @throws VMMSummaryException
   */
  public String retrieveTableSpace(String sorceTable) throws VMMSummaryException;
  
  
  /**
   * Retrieves the description of fields in a given summary table.
   * @param tableName
   * @throws VMMSummaryException
   */
  public Map getSummaryColumns(String tableName) throws VMMSummaryException;
  
  /**
   * Builds and returns the summary table name for the given source table name.
   * @param srcTabName
   * @param classifier
   */
  public String buildSummaryTableName(String srcTabName, String classifier);
  
  /**
   * Whether the target table has at least one field with the specified aggregator.
   * @param summaryDefinition 
   * @param aggregator  aggregator that must be searched for.
   * @return true if there is at least one field with the specified aggregator, or else false
   * @throws VMMSummaryException
   */
  public boolean hasAggregator(SummaryDefinition summaryDefinition, String aggregator) throws VMMSummaryException;
  /**
   * Same check as above, with the target table named directly.
   */
  public boolean hasAggregator(String tableName, String aggregator) throws VMMSummaryException;
  
  /**
	 * Forces the compilation of all KPI expressions
	 */
	public void compileExpressions();
	}
