/*
 * Ant task whose only input is the database connection from DatabaseTask: execute passes the task
 * to SummaryServiceManager and wraps any exception in a BuildException, while validate accepts
 * everything.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTask;

import org.apache.tools.ant.BuildException;

public class SyncSummariesTask extends DatabaseTask implements ISummaryTask
{
	public SyncSummariesTask()
	{
		super();
	}
	
	public void execute()
	{
		SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
		
		try
		{
			_serviceManager.execute(this);
		}
		catch (Exception e)
		{
			throw new BuildException(e);
		}
	}
	
	public void validate()
	{
		
	}
	
	public static void main(String[] params){
		try{
			SyncSummariesTask s = new SyncSummariesTask();
			
			// The connection is chosen by name through DatabaseTask before execute runs.
			s.setDbConnection("vtdb");
			
			s.execute();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
