/*
 * Callback contract between CreateMultipleSummariesCLITask and its reporter: the task registers
 * itself as the connection manager, reports each summary's outcome by name, asks how many
 * summaries were created before post-processing, and calls finish at the end, which may throw the
 * final report.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.utils.SummariesOutputMessaging;

public interface CreateMultipleSummariesResultHandler {
      
	public void setConnectionManager(ConnectionManager m);

	public void summaryCreationSucceeded(SingleSummaryCreateDelegate task, String paramString);
	
	public void summaryCreationFailed(SummaryServiceException e, String summaryName);
	
	public void summaryCreationFailed(UserMessageException e, String summaryName);

	public void finish() throws UserMessageException;

	public int getNumberOfCreatedSummaries();

	public void setOutputMessaging(SummariesOutputMessaging output);
}
