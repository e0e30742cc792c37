package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.InvalidFieldAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.InvalidFieldException;
import com.valvalia.pm.summaryservice.exception.InvalidSummaryAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Interface for helper to call VMM APIs.
 *
 */
public interface VMMHelper {

  /**
   * @param summariesUUIDResolver The summariesUUIDResolver to set.
   */
  void setSummariesUUIDResolver(SummariesUUIDResolver summariesUUIDResolver);

  /**
   * Declared with no documented contract; implementers define when expressions are compiled and
   * how failures are reported.
   */
  void compileExpressions() ;
	
  /**
   * Determine if a summary already exists for the specified summary name and interval.
   *
   * @param summaryName the name of the summary to check for existence
   * @param interval the interval of summary to check for existence
   * @return true if the summary and interval would be duplicated by defining a summary
   */
  boolean summaryExists(String summaryName, String interval);


  /**
   * Create the Summary Definition from the specified summary name, interval, table name and entity.
   *
   * @param summaryName the name of the summary whose definition is to be created
   * @param interval the interval of the new summary
   * @param entity the entity to create the summary for
   * @param tableName the name of the table whose definition is to be created
   * @return the created Summary Definition
   */
  SummaryDefinition createComplexSummaryDefinition(String summaryName, String interval, String entity, String tableName);

      

  /**
   * Get the destination KPIs for the specified parameters and summary.
   * For complex summaries, the destination KPIs are in the Summary model.
   * For simple summaries, the destination KPIs are expanded from the source KPIs.
   *
   * @param summaryDefinition
   * @param summary
   * @param interval
   * @param destTableName
   * @param isImport
   * @return Collection of SummaryDefinitionKPI
   * @throws IllegalArgumentException
   * @throws InvalidFieldException
   * @throws InvalidFieldAggregationMethodException
   * @throws SummaryServiceException
   */
  Collection getDestinationKPIs(SummaryDefinition summaryDefinition, Summary summary, String interval, String destTableName, boolean isImport) throws IllegalArgumentException, InvalidFieldAggregationMethodException, InvalidFieldException, SummaryServiceException;

  /**
   * Create the summary definition with the specified definition and kpis.
   *
   * @param summaryDefinition the summary definition to create
   * @param destinationKPIs   the collection
   */
  void createSummary(SummaryDefinition summaryDefinition,
                     Collection destinationKPIs);

  /**
   * Create a simple summary definition.
   *
   * @param summary
   * @param interval
   * @param entityName
   * @param tableName
   * @param isComplex
   */
  void createSimpleSummary(String summary, String interval,
                           String entityName, String tableName, boolean isComplex) throws InvalidSummaryAggregationMethodException;

  /**
   * Retrieves the all defined entities for the given entity name
   *
   * @param entityName
   * @return list of UDCs defined for the entity
   */
  public ArrayList retrieveUDCsForEntity(String entityName) throws SummaryServiceException;

  /**
   * Retrieves the list of entities defined to end user based upon their enterprise.
   *
   * @return list of entities defined for the system
   */
  public ArrayList retrieveUDCEntityList() throws SummaryServiceException;
  
  /**
   * Remove the simple summary KPIs that clash with complex summary KPIs, if any.
   *
   * @param simpleSummary the simple summary whose duplicate KPIs from the complex summary are to be removed
   * @param complexSummaryKPIs the complex summary KPIs to check for clashes
   * @param intvStr interval of summary.
   */
  public void removeSummaryKpiClash(Summary simpleSummary, Collection complexSummaryKPIs, String intvStr)
  		throws SummaryServiceException;


  /**
   * Retrieve a list of selectable UDCs and their entity names. Key is the technology short
   * name and value is a list of names as short description|long description|entity
   * short name. This will provide the user with an entity context when creating a
   * summary based on a UDC for a specific technology.
   *
   * @return HashMap
   */
  public HashMap retrieveUDCEntityTechnologyList() throws SummaryServiceException;
}
