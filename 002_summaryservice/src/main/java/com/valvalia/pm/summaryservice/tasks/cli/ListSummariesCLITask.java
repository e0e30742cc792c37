package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AListSummariesTask;

import org.apache.tools.ant.BuildException;

/**
 * ListSummariesCLITask - CLI implementation of AListSummariesTask
 * 
 */
public class ListSummariesCLITask extends AListSummariesTask
{

	private String _summaryName = null;

	/**
	 * Public and set again by every validate call, so its value is only meaningful after validate
	 * has run.
	 */
	public boolean _listAll = false;

	protected static CTLogger _logger = LoggingManager
			.getLogger(ListSummariesCLITask.class);

	/**
	 * Public Constructor
	 */
	public ListSummariesCLITask()
	{
		super();
	}

	/**
	 * Called from Ant to execute the summary list task
	 * 
	 * @throws SummaryServiceException
	 * @throws UserMessageException
	 */
	public void execute() throws SummaryServiceException,
			UserMessageException
	{
		validate();

		// initiate summary core.
		SummaryServiceManager _serviceManager = SummaryServiceManager
				.getInstance();
		// execute summary controller
		try
		{
			_serviceManager.execute(this);
		}
		catch (SummaryServiceException e)
		{
			// throw ant build exception so that it can be
			// handled in a better way by ant.
			throw new BuildException(e);
		}
	}

	/**
	 * Validates the summary list task options; lists all summaries
	 * when no summary name is given
	 * 
	 * @throws SummaryServiceException
	 */
	public void validate() throws SummaryServiceException
	{
		// An empty or missing name lists all summaries; any other name lists only that one, and it
		// is not checked.
		if (_summaryName == null || _summaryName.length() == 0)
			_listAll = true;
		else
			_listAll = false;

	}

	/**
	 * Method to get Summary Name
	 * 
	 * @return String
	 */
	public String get_summaryName()
	{
		return _summaryName;
	}

	/**
	 * Method to set summary name
	 * 
	 * @param name
	 */
	public void set_summaryName(String name)
	{
		_summaryName = name;
	}

	/**
	 * Returns whether all summaries are to be listed
	 * 
	 * @return
	 */
	public boolean isListAll()
	{
		return _listAll;
	}

}
