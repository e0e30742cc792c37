package com.valvalia.pm.summaryservice.tasks;

import com.valvalia.pm.summaryservice.exception.NotSupportedException;

/**
 * A factory interface for obtaining concrete implementations of 
 * summary service tasks.
 * 
 */
public interface ISummaryTaskFactory {
	/**
	 * @return
	 * @throws NotSupportedException
	 */
	public ADeleteSummaryTask createDeleteSummaryTask()  throws NotSupportedException;

	/**
	 * @return
	 * @throws NotSupportedException
	 */
	public ACreateSummaryTask createCreateSummaryTask()  throws NotSupportedException;

	/**
	 * @return
	 * @throws NotSupportedException
	 */
	public ARunSummaryTask createRunSummaryTask()  throws NotSupportedException;

	/**
	 * @return
	 * @throws NotSupportedException
	 */
	public AExportSummaryTask createExportSummaryTask()  throws NotSupportedException;
	
	/**
	 * @return
	 * @throws NotSupportedException
	 */
	public AUpdateNumOfInstTask createUpdateSummEngInstTask()  throws NotSupportedException;
	
	/**
	 * @return
	 * @throws NotSupportedException
	 */
	public AListSummariesTask createListSummaryTask() throws NotSupportedException;
}
