package com.valvalia.pm.summaryservice.dao;

import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryPartitionDTO;

import java.sql.Connection;

/**
 * This interfaces states what needs to be done in order to recalculate the size of a summary table.
 *
 */
public interface ISummaryUpdatePartSizeDAO
{

	/**
	 * Finds the SummaryPartitionDTO for the specified summary table name.
	 *
	 * @param summaryTableName
	 * @param conn
	 * @return SummaryPartitionDTO
	 * @throws SummaryServiceDAOException
	 */
	public SummaryPartitionDTO findSummaryPartSize(String summaryTableName, Connection conn) throws SummaryServiceDAOException;

	
	/**
	 * This method updates the summary partition size for the specified summary table.
	 * 
	 * @param summaryPartition
	 * @param conn
	 * @return boolean
	 * @throws SummaryServiceDAOException
	 */
	public boolean updateSummaryPartitionSize(SummaryPartitionDTO summaryPartition, Connection conn) throws SummaryServiceDAOException;



}
