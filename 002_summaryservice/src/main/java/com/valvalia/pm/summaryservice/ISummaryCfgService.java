package com.valvalia.pm.summaryservice;

import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;

import java.sql.Connection;
import java.util.Collection;
import java.util.Date;

/**
 * This service defines operations for managing summary definitions. It can create a new summary
 * definition and delete a summary definition. Additionally, it can also export summary definitions.
 * 
 */
public interface ISummaryCfgService{
	
	/**
	 * This method checks if the specified summary already exists in the database.
	 * @param summaryName the specified summary name
	 * @param interval the interval of summary. It accepts either "daily", "weekly", or "monthly".
	 * @param connection Connection to the database.
	 * @return true if summary exists in the database. Otherwise, returns false.
	 * @throws NullPointerException This exception is thrown when the summary name is null.  
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions.
	 */
	public boolean summaryExists(String summaryName, String interval,Connection connection) throws NullPointerException, SummaryServiceException, UserMessageException;
	
	/**
	 * This method deletes a summary based on summary name and interval from the database.
	 * 
	 * @param summaryName A summary with the specified name is deleted from the database.
	 * @param interval the interval of the summary to be deleted. Valid values for interval are 'daily', 'weekly' and 'monthly'
	 * @param deleteData Indicate if DB objects (source and summary tables) of a summary will be deleted. Possible values for this parameter are true or false
	 * @param ddlConnection Connection to the database used for DDL statements.
	 * @param dmlConnection Connection to the database used for DML statements.
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 * @throws UserMessageException This is a parant exception class for all the exceptions which will be dispalyed to the user.
	 */
	public void deleteSummary(String summaryName, String interval, boolean deleteData, Connection ddlConnection,Connection dmlConnection) throws SummaryServiceException, UserMessageException;
	
	/**
	 * This method creates a summary on the database.
	 * 
	 * @param summ  The Summary object contains all the information needed to create a summary on the database.
	 * @param ddlConnection  Connection to the database used for DDL statements.
	 * @param dmlConnection  Connection to the database used for DML statements.
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */
	public void createSummaryFromCli(Summary summ, Connection ddlConnection,Connection dmlConnection) throws SummaryServiceException;
	
	/**
	 * This method creates a summary on the database.
	 * 
	 * @param summ  The Summary object contains all the information needed to create a summary on the database.
	 * @param numOfThreads  It represents the number of threads.
	 * @param connection  Connection to the database.
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */
	public void createSummaryFromVMM(Summary summ,int numOfThreads, Connection connection) throws SummaryServiceException;
	
	/**
	 * This method finds the summary based on the summary namme.
	 * 
	 * @param summaryName
	 * @param connection Connection to the database.
	 * @return SummaryDefinitionDTO
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */
	public SummaryDefinitionDTO findSummaryDefinition(String summaryName, Connection connection)throws SummaryServiceException;
	
	/**
	 * This method finds the summary based on the summary name and interval. 
	 * 
	 * @param summaryName
	 * @param interval
	 * @param connection Connection to the database.
	 * @return SummaryDefinitionDTO
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */	
	public SummaryDefinitionDTO findSummaryDefinition(String summaryName,String interval, Connection connection)throws SummaryServiceException, UserMessageException;
	
	/**
	 * This method removes all the temporary summaries
	 * 
	 * @param connection Connection to the database.
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */	
	public void cleanUp(Connection connection) throws SummaryServiceException;
	
	/**
	 * This method gets the summary status for the existing summary
	 * 
	 * @param dto 
	 * @param connection Connection to the database.	
	 * @return List of SummaryHistoryDTO objects.
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */		
	public Collection getSummaryStatus(SummaryDefinitionDTO dto, Connection connection)throws SummaryServiceException;
	
	/**
	 * This method is to get a list of summary dates
	 * 
	 * @param summaryHistoryDTO
	 * @param connection Connection to the database.
	 * @return List Date elements 
	 * @throws SummaryServiceException
	 */
	public Collection getSummaryDates(SummaryHistoryDTO summaryHistoryDTO, Connection connection)throws SummaryServiceException;
	
	
	/**
	 * This method exports summary meta data from the database with the specified interval.  
	 * 
	 * @param interval Interval of summaries to be exported. Interval parameter can take one of the values 'daily', 'weekly' and 'monthly'.
	 * @param connection
	 * @return List of summary meta data.
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */	
	public Summaries exportSummareisIntv(String interval, Connection connection)throws SummaryServiceException;
	
	/**
	 * This method exports the summary meta data from the database.
	 * 
	 * @param summaryId Id of the summary which is to be exported.
	 * @return List of summary meta data.
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */
	public Collection exportSummary(long summaryId,Connection connection) throws SummaryServiceException;
	
	/**
	 * Returns a boolean, but the shown code never says what true or false means; check the
	 * implementation before relying on either value.
	 */
	public boolean updateNumOfInstances(int numOfInstances, Connection connection) throws SummaryServiceException;
	
	/**
	 * This method lists summaries from the database.
	 * @param connection
	 * @param summaryName specifies the summary whose meta data you want to list.
	 * @param detailed Listing will be detailed if it is true. Otherwise, will be just the names
	 * @return List of summaries
	 * @throws SummaryServiceException This is a parant exception class for all the summary services related exceptions
	 */
	public Collection listSummaries(Connection connection, String summaryName, boolean detailed) throws SummaryServiceException;
	
	/**
	 * Get information of the last successful run.
	 * @param interval
	 * @param summaryName
	 * @param connection
	 * @throws SummaryServiceException
	 */
	public Date getLastSuccessfulRun(String interval, String summaryName, Connection connection) throws SummaryServiceException;
	
	/**
	 * Get information of the first successful run.
	 * @param interval
	 * @param summaryName
	 * @param connection
	 * @throws SummaryServiceException
	 */
	public Date getFirstSuccessfulRun(String interval, String summaryName, Connection connection)throws SummaryServiceException;
	
	/**
	 * Export all summaries
	 * 
	 * @param connection
	 * @throws SummaryServiceException
	 */
	public Summaries exportAllSummaries(Connection connection) throws SummaryServiceException;
	
	/**
	 * This method exports a summary based on summary name
	 * @param summaryName
	 * @param connection
	 * @throws SummaryServiceException
	 */
	public Summary exportSummaryByName(String summaryName, Connection connection)throws SummaryServiceException;
	
	/**
	 * This method does post processing of all created summaries
	 */
	public void postProcessSummaries();
}
