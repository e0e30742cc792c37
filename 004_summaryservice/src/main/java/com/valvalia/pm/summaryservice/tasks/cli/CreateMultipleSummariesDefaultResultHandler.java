/*
 * Collects the per-summary outcomes of a batch. Each success commits through the connection
 * manager and prints the collected output lines; each failure rolls back, records the summary name
 * and reason, and discards the collected output. setConnectionManager must be called before any
 * outcome is reported. finish builds a localized report with one line per failure plus totals and
 * throws it as a UserMessageException, marked as an Ant error when any summary failed.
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

public class CreateMultipleSummariesDefaultResultHandler implements CreateMultipleSummariesResultHandler {

	private static final CTLogger logger = LoggingManager.getLogger(CreateMultipleSummariesDefaultResultHandler.class);
	List<String> errorMessages = new ArrayList<String>();
	/**
	 * failedSummaries and reasonsForFailedSummaries are parallel lists with one entry per failure
	 * at the same index.
	 */
	List<String> failedSummaries = new ArrayList<String>();
	List<String> reasonsForFailedSummaries = new ArrayList<String>();
	private int numberOfSuccess = 0;
	private int numberOfFailures = 0;	
	/**
	 * Taken in the constructor, so elapsed time also covers the setup done before the first
	 * summary.
	 */
	private double start = 0;
	private double totalElapsed = 0;

	private ConnectionManager connectionManager = null;

	public void setConnectionManager(ConnectionManager m){
		this.connectionManager = m;
	}

	public CreateMultipleSummariesDefaultResultHandler()
	{
		this.start = System.currentTimeMillis();
	}

	public void finish() throws UserMessageException {
		// Elapsed seconds rounded up: 2300 ms gives 3.0.
		this.totalElapsed = Math.ceil((System.currentTimeMillis() - this.start) / 1000.0);
		StringBuffer sb = new StringBuffer();
		// numberOfFailures always equals the length of both failure lists, so every index here has
		// a name and a reason.
		for (int i = 0; i < this.numberOfFailures; i++) {
			sb.append("\n");
			sb.append(
				WmStringUtil.getLocalizedMessage("summary.create.per.summary.message", 
						new Object[] {getFailedSummaryAtIndex(i), getReasonForFailedSummaryAtIndex(i)})
			);
		}
		sb.append(
			WmStringUtil.getLocalizedMessage("summary.create.all.summaries.stats", 
					new Object[] {this.getNumberOfSummaries(), this.numberOfFailures, this.totalElapsed, getAverageTimePerSummary()})
		);
		
		UserMessageException e = new UserMessageException(sb.toString());
		e.setIsAntError(this.numberOfFailures > 0);//so that the build can fail
		throw e;
	}

	public void summaryCreationFailed(SummaryServiceException e, String name) {
		this.numberOfFailures++;
		this.failedSummaries.add(name);
		this.reasonsForFailedSummaries.add(e.getMessage());
		logException(e, name);
		// Rollback undoes what this summary's delegate wrote on the shared connection, and
		// clearing the output keeps its messages from being printed with the next success.
		this.connectionManager.rollbackNow();
		if (this.output != null) {
			this.output.clearOutput();
		}
	}
	public void summaryCreationFailed(UserMessageException e, String name){
		this.numberOfFailures++;
		this.failedSummaries.add(name);
		// This overload records the localized user message; the SummaryServiceException overload
		// records the plain message.
		this.reasonsForFailedSummaries.add(e.getLocalizedUserMessage());
		logException(e, name);
		this.connectionManager.rollbackNow();
		if (this.output != null) {
			this.output.clearOutput();
		}
	}

	/**
	 * This method is also passed the SummaryServiceException from the other overload, so that type
	 * is a UserMessageException subtype; logging happens only at debug4 level.
	 */
	private void logException(UserMessageException e, String name) {
		if (logger.isDebug4On()) {
			logger.debug4("Error with summary " + name + ":", e);
		}
	}

	public void summaryCreationSucceeded(SingleSummaryCreateDelegate task, String name) {
		this.numberOfSuccess++;
		// The commit comes before any printing; if commitNow throws, nothing is printed and the
		// exception goes back up to the task.
		this.connectionManager.commitNow();
		if (this.output != null) {
			List<String> messages = this.output.getOutput();
			for (int i = 0; i < messages.size(); i++) {
				System.out.println(messages.get(i));//keep using System.out to get formated output
			}
			this.output.clearOutput();
		}
	}

	public int getNumberOfSummaries() {
		return this.numberOfSuccess + this.numberOfFailures;
	}
	
	public int getNumberOfFailedSummaries() {
		return this.numberOfFailures;
	}

	public String getFailedSummaryAtIndex(int index) {
		// An index past the end returns null instead of throwing.
		if (index > this.failedSummaries.size() - 1) {
			return null;
		}
		return this.failedSummaries.get(index);
	}

	public String getReasonForFailedSummaryAtIndex(int index) {
		if (index > this.reasonsForFailedSummaries.size() - 1) {
			return null;
		}
		return this.reasonsForFailedSummaries.get(index);
	}

	public double getTotalElapsedTime() {
		return this.totalElapsed;
	}

	public double getAverageTimePerSummary(){
		if (this.numberOfSuccess > 0) {
			// Seconds per successful summary, rounded up, with failed summaries' time included: 7
			// s over 2 successes gives 4.0, and no successes gives 0.
			return Math.ceil(this.totalElapsed / this.numberOfSuccess);
		}
		return 0;
	}

	public int getNumberOfCreatedSummaries() {
		return this.numberOfSuccess;
	}

	private SummariesOutputMessaging output = null;

	public void setOutputMessaging(SummariesOutputMessaging output)
	{
		this.output = output;
	}
}
