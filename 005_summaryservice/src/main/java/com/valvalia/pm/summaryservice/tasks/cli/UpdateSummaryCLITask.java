/*
 * Ant task that creates or updates a summary definition for a source table. execute looks up the
 * definition by the source table through SummaryServiceManager: when none exists it builds and
 * runs a CreateSummaryCLITask with this task's intervals, table and both connections; when one
 * exists it stores it in summary and calls updateSummary with this task, which can read
 * getIntervals, getSourceTable and getSummary. validate reads the priority of that stored summary,
 * so it depends on execute having found one.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;

import java.util.ArrayList;
import java.util.List;

public class UpdateSummaryCLITask extends ACreateSummaryTask
{
    protected static CTLogger _logger = LoggingManager.getLogger(UpdateSummaryCLITask.class);
	
	public UpdateSummaryCLITask() {
		super();
	}
	
	
	/**
	 * Comma separated list of long intervals (e.g. daily,weekly,monthly) for the 
	 * summary we are updating
	 */
	private String intervals = "daily,weekly,monthly";
	public void setIntervals(String ir) {
		intervals = ir;
	}

	
	/**
	 * Comma separated list of source intervals (e.g. raw,daily,weekly) for
	 * the specified intervals
	 */
	private String sourceIntervals = "raw,raw,raw";
	public void setSourceIntervals(String sir) {
		sourceIntervals = sir;
	}
	/**
	 * Pairs each interval with the source interval in the same position: the defaults give
	 * [daily,raw], [weekly,raw], [monthly,raw], while lists of unequal length, such as
	 * daily,weekly against raw, raise a RuntimeException.
	 */
	public List getIntervals()
	{
		List mappings = new ArrayList();
		String[] irs = intervals.split(",");
		String[] sirs = sourceIntervals.split(",");
		
		if (irs.length != sirs.length) {
			throw new RuntimeException(getClass() 
					+ ": the specified intervals length " 
					+ intervals + " must match the specified source intervals "
					+ "length " + sourceIntervals);
		}
		
		for(int i = 0; i < irs.length; i++) {
			mappings.add(new String[] { irs[i], sirs[i] });
		}
		
		return mappings;
	}
	
	private String sourceTable = null;
	public void setSourceTable(String source)
	{
		this.sourceTable = source;
	}
	public String getSourceTable()
	{
		return this.sourceTable;	
	}


	private SummaryDefinitionDTO summary = null;
	public SummaryDefinitionDTO getSummary() {
		return summary;
	}
	
	
	/**
	 * Sync the summary tables.
	 * @throws UserMessageException 
	 * @throws SummaryServiceException 
	 */
	public void syncSummary() throws SummaryServiceException, UserMessageException{
		// syncSummary uses a fresh CreateSummaryCLITask with no table or connections set, runs it
		// in synchronous mode, and only calls its sync method.
		CreateSummaryCLITask createTask = new CreateSummaryCLITask();
		createTask.setIgnoreaggr(false);
		createTask.setFromVMM(new Boolean(true));
		createTask.setRunSync(true);
		createTask.sync();
	}

	public void execute() throws SummaryServiceException, UserMessageException
	{
		SummaryServiceManager service = 
			SummaryServiceManager.getInstance();

		SummaryDefinitionDTO summary = 
				service.findSummaryDefinition(sourceTable, getDMLConnection());
		
		if(summary == null) {
		
			CreateSummaryCLITask createTask = new CreateSummaryCLITask();
			createTask.setSourceInterval(sourceIntervals);
			createTask.setIgnoreaggr(false);
			createTask.setIntervalRequired(intervals);
			createTask.setSourceTable(sourceTable);
			createTask.setDDLConnection(getDDLConnection());
			createTask.setDMLConnection(getDMLConnection());
			createTask.setFromVMM(new Boolean(true));
			// Creation here runs with runSync false, unlike syncSummary.
			createTask.setRunSync(false);
			createTask.execute();
		} else {

			// The found definition is kept in the field so updateSummary can read it through
			// getSummary.
			this.summary = summary;
			service.updateSummary(this);
		}
	}
	


	/**
	 * Validate summary definition task input.
	 * Check if the summary priority is in the supported range
	 * 
	 * @exception SummaryServiceException
	 */
	public void validate() throws SummaryServiceException
	{

		// get summary priority
		int priority = summary.getPriority();

		//	check if there is a valid priority value
		if (priority <1 || priority >99){
			// Priority must lie in 1 to 99 inclusive; the rejected value is passed as the message
			// parameter.
			SummaryServiceException ssexp = new SummaryServiceException();
			ssexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.invalid.priority");
			ssexp.setLocalisedMessageParams(new Object[]
			{ priority });
			ssexp.setIsAntError(true);
			throw ssexp;
		}
	}
	
	
}
