package com.valvalia.pm.summaryservice.dao;

import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummarySummarizedDatesDTO;

import java.sql.Connection;
import java.util.Collection;

/**
 * Records of dates already summarized, kept per summary id. They can be read back to see which
 * periods have already been processed.
 */
public interface ISummarySummarizedDatesDAO
{

	/**
	 * This method locates summarized dates for the specified summary.
	 * 
	 * @param summaryId
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection findSummarized(long summaryId, Connection conn)
			throws SummaryServiceDAOException;

	/**
	 * This method inserts new summarized dates for the specified summary.
	 * 
	 * @param summarized
	 * @param conn
	 * @return boolean
	 * @throws SummaryServiceDAOException
	 */
	public boolean insertSummarized(SummarySummarizedDatesDTO summarized, Connection conn) throws SummaryServiceDAOException;

	
	/**
	 * Return all summarized dates records.
	 *
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection getAll(Connection conn) throws SummaryServiceDAOException;
}
