/*
 * Supplies the command-line variant of each summary task. Every factory method builds a new CLI
 * task on each call and returns it as the matching abstract task type, so callers configure and
 * run it through that type's accessors without naming the concrete class. No instance is cached or
 * shared between calls.
 */
package com.valvalia.pm.summaryservice.tasks;

import com.valvalia.pm.summaryservice.tasks.cli.CreateSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.DeleteSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.ExportSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.ListSummariesCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.RunSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateNumOfInstCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateSummaryParameterCLITask;

public class CLISummaryTaskFactory implements ISummaryTaskFactory {

	@Override
	public ADeleteSummaryTask createDeleteSummaryTask() {
		ADeleteSummaryTask deleteSummaryTask = new DeleteSummaryCLITask();
		return deleteSummaryTask;
	}

	@Override
	public ACreateSummaryTask createCreateSummaryTask() {
		ACreateSummaryTask createSummaryTask = new CreateSummaryCLITask();
		return createSummaryTask;
	}
	
	/**
	 * Returns a RunSummaryCLITask as ARunSummaryTask, so callers set its summary name, intervals
	 * and previous flag through the ARunSummaryTask accessors.
	 */
	@Override
	public ARunSummaryTask createRunSummaryTask() {
		ARunSummaryTask createSummaryTask = new RunSummaryCLITask();
		return createSummaryTask;
	}
	
	@Override
	public AExportSummaryTask createExportSummaryTask() {
		AExportSummaryTask exportSummaryTask = new ExportSummaryCLITask();
		return exportSummaryTask;
	}
	
	
	@Override
	public AUpdateNumOfInstTask createUpdateSummEngInstTask()
	{
		AUpdateNumOfInstTask updateInstTask = new UpdateNumOfInstCLITask();
		return updateInstTask;
	}
	
	
	@Override
	public AListSummariesTask createListSummaryTask()
	{
		AListSummariesTask alterTask = new ListSummariesCLITask();
		return alterTask;
	}

	public UpdateSummaryParameterCLITask createUpdateSummaryParameterCLITask()
	{
		UpdateSummaryParameterCLITask updateInstTask = new UpdateSummaryParameterCLITask();
		return updateInstTask;
	}

	

}
