package com.valvalia.pm.summaryservice.tasks;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;

/**
 * Configure summary task
 * 
 */
public interface ISummaryTask {

	/**
	 * @throws SummaryServiceException
	 */
	public void validate() throws SummaryServiceException;

	/**
	 * @throws SummaryServiceException
	 * @throws UserMessageException
	 */
	public void execute() throws SummaryServiceException, UserMessageException;
}
