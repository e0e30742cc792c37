/*
 * Collects the outcome of creating several summaries one after another and turns it into a single
 * report. Each success commits through the connection manager and prints any buffered output. Each
 * failure records the summary name and reason in parallel lists, logs at debug4, rolls back and
 * discards the buffered output. finish then builds the per-failure lines and the overall
 * statistics. setConnectionManager must be called before any success or failure callback, and the
 * timer runs from construction.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.utils.SummariesOutputMessaging;
import com.watchmark.common.util.WmStringUtil;

import java.util.ArrayList;
import java.util.List;

public class CreateMultipleSummariesDefaultResultHandler implements
		CreateMultipleSummariesResultHandler {
	private final static CTLogger logger = LoggingManager
			.getLogger(CreateMultipleSummariesDefaultResultHandler.class);

	List<String> errorMessages = new ArrayList<String>();

	/**
	 * Parallel to reasonsForFailedSummaries: each failure callback adds to both lists, so index i
	 * in each refers to the same summary and both sizes equal numberOfFailures.
	 */
	List<String> failedSummaries = new ArrayList<String>();

	List<String> reasonsForFailedSummaries = new ArrayList<String>();

	private int numberOfSuccess = 0;

	private int numberOfFailures = 0;

	/**
	 * Wall-clock milliseconds taken when the handler is constructed, so the timing includes any
	 * setup done before the first summary.
	 */
	private double start = 0;

	/**
	 * Set only by finish, in whole seconds rounded up; it stays 0 until then, and
	 * getAverageTimePerSummary reads it.
	 */
	private double totalElapsed = 0;
	
	private ConnectionManager connectionManager = null;
	@Override
	public void setConnectionManager (ConnectionManager m)
	{
		connectionManager = m;
	}

	public CreateMultipleSummariesDefaultResultHandler() {
		start = System.currentTimeMillis();
	}

	public void finish() throws UserMessageException {
		// Rounds up to whole seconds, for example 2500 ms becomes 2.5 and then 3.
		totalElapsed = Math
				.ceil((System.currentTimeMillis() - start) / 1000.00);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numberOfFailures; i++) {
			sb.append("\n");
			sb.append(WmStringUtil.getLocalizedMessage(
					"summary.create.per.summary.message", new Object[] {
							getFailedSummaryAtIndex(i),
							getReasonForFailedSummaryAtIndex(i) }));
		}
		sb
				.append(WmStringUtil.getLocalizedMessage(
						"summary.create.all.summaries.stats", new Object[] {
								getNumberOfSummaries(), numberOfFailures,
								totalElapsed, getAverageTimePerSummary() }));
		// finish always ends by throwing, and the exception carries the report; the Ant error flag
		// is set only when at least one summary failed, so an all-success run can be told apart.
		UserMessageException e = new UserMessageException(sb.toString());
		e.setIsAntError(numberOfFailures > 0);
		throw e;
	}

	/**
	 * The rollback discards the database work of the failed summary, and clearing the output drops
	 * the messages buffered for it so they are never printed.
	 */
	public void summaryCreationFailed(SummaryServiceException e, String name) {
		numberOfFailures++;
		failedSummaries.add(name);
		reasonsForFailedSummaries.add(e.getMessage());
		logException(e, name);
		connectionManager.rollbackNow();
		if(output != null)
		{
			output.clearOutput();
		}
		
	}

	public void summaryCreationFailed(UserMessageException e, String name) {
		numberOfFailures++;
		failedSummaries.add(name);
		// Unlike the SummaryServiceException overload, the reason recorded here is the localised
		// user message rather than getMessage().
		reasonsForFailedSummaries.add(e.getLocalizedUserMessage());
		logException(e, name);
		connectionManager.rollbackNow();
	    if(output != null)
		{
			output.clearOutput();
		}
	}

	private void logException(UserMessageException e, String name) {
		if (logger.isDebug4On()) {
			logger.debug4("Error with summary " + name + ":", e);
		}
	}

	/**
	 * Commits this summary's work, then prints its buffered output lines to stdout in order and
	 * clears them so the next summary starts empty.
	 */
	public void summaryCreationSucceeded(SingleSummaryCreateDelegate task,
			String name) {
		numberOfSuccess++;
		connectionManager.commitNow();
		if(output != null)
		{
			List<String> messages = output.getOutput();
			for(int i=0; i < messages.size(); i++)
			{
				System.out.println(messages.get(i));
			}
			output.clearOutput();
		}
		
		
	}

	public int getNumberOfSummaries() {
		return numberOfSuccess + numberOfFailures;
	}

	public int getNumberOfFailedSummaries() {
		return numberOfFailures;
	}

	public String getFailedSummaryAtIndex(int index) {
		// An index past the recorded failures returns null instead of throwing.
		if (index > (failedSummaries.size() - 1))
			return null;
		return failedSummaries.get(index);
	}

	public String getReasonForFailedSummaryAtIndex(int index) {
		if (index > (reasonsForFailedSummaries.size() - 1))
			return null;
		return reasonsForFailedSummaries.get(index);
	}

	public double getTotalElapsedTime() {
		return totalElapsed;
	}

	/**
	 * Divides by successes only, not by all summaries, and rounds up: 7 s with 2 successes gives
	 * 3.5, which becomes 4. It returns 0 when nothing succeeded or before finish has set
	 * totalElapsed.
	 */
	public double getAverageTimePerSummary() {
		if (numberOfSuccess > 0) {
			return Math.ceil(totalElapsed / (double) numberOfSuccess);
		}
		return 0;
	}

	public int getNumberOfCreatedSummaries() {
		return numberOfSuccess;
	}
	
	/**
	 * Optional: when it is null, the callbacks skip both printing and clearing.
	 */
	private SummariesOutputMessaging output = null;
	
	public void setOutputMessaging(SummariesOutputMessaging output)
	{
		this.output = output;
	}

}
