/*
 * Supplies the command-line version of each summary task and returns it as its abstract base type,
 * so callers use only the shared setters, validate and execute. Each call builds a new instance,
 * so no task state carries over between calls, and none of these methods throws
 * NotSupportedException.
 */
package com.valvalia.pm.summaryservice.tasks;

import com.valvalia.pm.summaryservice.tasks.cli.CreateSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.DeleteSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.ExportSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.ListSummariesCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.RunSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateNumOfInstCLITask;

/**
 * this class is responsible for providing CLI implementations for 
 * summary service tasks. 
 * 
 */
public class CLISummaryTaskFactory implements ISummaryTaskFactory
{

	/**
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory#createDeleteSummaryTask()
	 */
	public ADeleteSummaryTask createDeleteSummaryTask()
	{
		// The new delete task has no summary name or connections; validate, run by execute, throws
		// SummaryServiceException until they are set.
		ADeleteSummaryTask deleteSummaryTask = new DeleteSummaryCLITask();
		return deleteSummaryTask;
	}

	/**
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory#createCreateSummaryTask()
	 */
	public ACreateSummaryTask createCreateSummaryTask()
	{
		ACreateSummaryTask createSummaryTask = new CreateSummaryCLITask();
		return createSummaryTask;
	}

	/**
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory#createRunSummaryTask()
	 */
	public ARunSummaryTask createRunSummaryTask()
	{
		ARunSummaryTask createSummaryTask = new RunSummaryCLITask();
		return createSummaryTask;
	}

	/**
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory#createExportSummaryTask()
	 */
	public AExportSummaryTask createExportSummaryTask()
	{
		// Execute needs a file name and an open connection; manager failures come back as Ant
		// BuildException.
		AExportSummaryTask exportSummaryTask = new ExportSummaryCLITask();
		return exportSummaryTask;
	}
	
	/**
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory#createUpdateSummEngInstTask()
	 */
	public AUpdateNumOfInstTask createUpdateSummEngInstTask()
	{
		AUpdateNumOfInstTask updateInstTask = new UpdateNumOfInstCLITask();
		return updateInstTask;
	}
	
	/**
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory#createListSummaryTask()
	 */
	public AListSummariesTask createListSummaryTask()
	{
		// With no summary name set, execute lists every summary.
		AListSummariesTask  alterTask = new ListSummariesCLITask();
		return alterTask;
	}

}// class ends.
