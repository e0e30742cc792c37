package com.valvalia.pm.vmm.service.summary;

import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.tablemapper.TableMapper;

import java.util.Collection;

/**
 * Defines DAO methods for database items related to a schema.
 */
public interface SchemaItemDAO 
	{
	/**
	 * checks if drop table is supported by the schema
	 */
  public boolean isSchemaDropEnabled();
  /**
   * @param summary
   * @param kpis
   * @param pTableMapper
   * @throws VMMSummaryException
   */
  public void createSummaryTable(SummaryDefinition summary, Collection kpis, TableMapper pTableMapper) throws VMMSummaryException;
  /**
   * @param summaryName
   * @throws VMMSummaryException
   */
  public void deleteSummaryTable(String summaryName) throws VMMSummaryException;
  /**
   * @param pSummary
   * @throws VMMSummaryException
   */
  public boolean summaryTableExists(SummaryDefinition pSummary) throws VMMSummaryException;
  /**
   * @param pTableName
   * @throws VMMSummaryException
   */
  public boolean summaryTableExists(String pTableName) throws VMMSummaryException;
  /**
   * returns the default tablespace relative to the schema associated with this schemaItemDAO
   */
  public String getDefaultTableSpace();
  /**
   * @param pTableName
   * @throws VMMSummaryException
   */
  public String retrieveTableSpace(String pTableName) throws VMMSummaryException;
  /**
   * returns whether the specified tablespace is valid
   * @param pTableSpace
   * @throws VMMSummaryException
   */
  public boolean isValidTableSpace(String pTableSpace) throws VMMSummaryException;
}
