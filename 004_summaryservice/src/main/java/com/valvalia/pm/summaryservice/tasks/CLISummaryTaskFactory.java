/*
 * Supplies the command-line implementation of each summary task kind, building a new instance on
 * every call so that no two callers share task state. Each method returns its abstract task base
 * type, except the parameter-update method, which returns the concrete CLI class.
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

	public ADeleteSummaryTask createDeleteSummaryTask()  {
		
		ADeleteSummaryTask deleteSummaryTask = new  DeleteSummaryCLITask();
		return deleteSummaryTask ; 
	}
	
	public ACreateSummaryTask createCreateSummaryTask()  {
		
		ACreateSummaryTask createSummaryTask = new  CreateSummaryCLITask();
		return createSummaryTask ; 
	}	

	public ARunSummaryTask createRunSummaryTask()  {
		
		ARunSummaryTask createSummaryTask = new  RunSummaryCLITask();
		return createSummaryTask ; 
	}	

	public AExportSummaryTask createExportSummaryTask() {
		AExportSummaryTask exportSummaryTask = new  ExportSummaryCLITask();
		return exportSummaryTask ; 
	}

	/**
	 * Returns the number-of-instances update task for the command line.
	 */
	public AUpdateNumOfInstTask createUpdateSummEngInstTask() {
		
		AUpdateNumOfInstTask updateInstTask = new  UpdateNumOfInstCLITask();
		return updateInstTask ; 
	}

	public AListSummariesTask createListSummaryTask() {
		
		AListSummariesTask alterTask = new ListSummariesCLITask();
		return alterTask;
	}

	/**
	 * Unlike the other methods, this one returns the concrete CLI type, so callers can reach
	 * members that no base class offers.
	 */
	public UpdateSummaryParameterCLITask createUpdateSummaryParameterCLITask() {
		UpdateSummaryParameterCLITask updateInstTask = new UpdateSummaryParameterCLITask() ;
		return updateInstTask;
	}	
}
