package com.valvalia.pm.summaryservice.dao;

import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;

import java.sql.Connection;
import java.util.Collection;

/**
 * History records keyed by summary id; supports lookup, insert, and a full scan through getAll.
 */
public interface ISummaryHistoryDAO
{

	/**
	 * This method locates the history for the specified summary.
	 * 
	 * @param summaryId
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection findHistory(long summaryId, Connection conn)
			throws SummaryServiceDAOException;

	/**
	 * This method inserts new history for the specified summary.
	 * 
	 * @param definition
	 * @param conn
	 * @return boolean
	 * @throws SummaryServiceDAOException
	 */
	public boolean insertHistory(SummaryHistoryDTO definition, Connection conn) throws SummaryServiceDAOException;
	
	
	/**
	 * This method returns ALL the records from history.
	 * 
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection getAll(Connection conn) throws SummaryServiceDAOException;
}
