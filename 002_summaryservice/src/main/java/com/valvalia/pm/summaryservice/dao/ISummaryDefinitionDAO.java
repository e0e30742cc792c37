package com.valvalia.pm.summaryservice.dao;

import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;

import java.sql.Connection;
import java.util.Collection;

/**
 * Every method takes a caller-supplied Connection, so transaction and close handling belong to the
 * caller.
 */
public interface ISummaryDefinitionDAO
{

	/**
	 * Deletes a summary definition with the given name.
	 * 
	 * @param name
	 * @param conn
	 * @return boolean
	 * @throws SummaryServiceDAOException
	 */
	public boolean deleteSummary(String name, Connection conn)
			throws SummaryServiceDAOException;

	/**
	 * Looks up one summary definition by name.
	 */
	public SummaryDefinitionDTO findSummary(String name, Connection conn)
			throws SummaryServiceDAOException;

	/**
	 * Inserts a new summary definition in the database.
	 * 
	 * @param definition
	 * @param conn
	 * @return boolean
	 * @throws SummaryServiceDAOException
	 */
	public boolean insertSummary(SummaryDefinitionDTO definition, Connection conn)
			throws SummaryServiceDAOException;
	
	/**
	 * Return all the summary definitions of the system.
	 * 
	 * @param conn
	 * @return Collection
	 * @throws SummaryServiceDAOException
	 */
	public Collection getAll(Connection conn) throws SummaryServiceDAOException;
}
