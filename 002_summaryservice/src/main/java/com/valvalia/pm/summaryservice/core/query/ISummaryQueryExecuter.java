package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.sql.Connection;
import java.util.Date;

/**
 * Runs a summary query on a caller-supplied connection and records timing and row counts for the
 * last run.
 */
public interface ISummaryQueryExecuter {

	/**
	 * executes the <code>query</code> using the given <code>Connection</code>
	 * @param query [in]
	 * @param cnxn [in]
	 * @throws SummaryServiceException
	 */
	public void execute(ISimpleSummaryQuery query, Connection cnxn)throws SummaryServiceException;

	/**  
	 * @return the last run start time.
	 */
	public Date getLastRunStart();

	/**  
	 * @return the last run end time.
	 */
	public Date getLastRunEnd();


	/**  
	 * @return the last run successful time.
	 */
	public Date getLastRunSuccessful();

	/**  
	 * @return the number of row updated.
	 */
	public int getNumberOfRowUpdated();
	
	/**
	 * True once a run has finished without an exception.
	 */
	public boolean isExecuationComplete();
}
