package com.valvalia.pm.summaryservice.dao;

import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryEngineInstancesDTO;

import java.sql.Connection;

/**
 * Reads and writes the configured number of summary engine instances, using a connection the
 * caller owns.
 */
public interface ISummaryEngineInstancesDAO
{

	/**
	 * Return the number of SummaryEngine Instances to be used on the DB.
	 * 
	 * @param conn
	 * @return SummaryEngineInstancesDTO
	 * @throws SummaryServiceDAOException
	 */
	public SummaryEngineInstancesDTO findNumInstances(Connection conn) throws SummaryServiceDAOException;


	/**
	 * This method updates the number of instances used for summarization engines.
	 * 
	 * @param instances
	 * @param conn
	 * @return boolean
	 * @throws SummaryServiceDAOException
	 */
	public boolean updateNumInstances(SummaryEngineInstancesDTO instances, Connection conn) throws SummaryServiceDAOException;

}
