package com.valvalia.pm.summaryservice.dao;

import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;

import java.sql.Connection;
import java.util.Collection;

/**
 * Read-only lookups of export definitions, by export name, by summary id, or all of them. Results
 * come back as untyped collections.
 */
public interface ISummaryExportDefHistoryDAO
{

	/**
	 * This method locates the configurations for the specified export.
	 * 
	 * @param exportName
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection findExDefSummaries(String exportName, Connection conn) throws SummaryServiceDAOException;

	
	/**
	 * This method locates ALL configurations.
	 *
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection findExDefAllSummaries(Connection conn) throws SummaryServiceDAOException;

	
	/**
	 * This method locates configuration for the specified summary Id.
	 * 
	 * @param summaryId
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection findExDefSummary(long summaryId, Connection conn) throws SummaryServiceDAOException;


}
