package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.ADeleteSummaryTask;

import java.sql.SQLException;

/**
 * CLI implementation for deleting a summary.
 * 
 */
public class DeleteSummaryCLITask extends ADeleteSummaryTask
{
	protected static CTLogger _logger = LoggingManager
			.getLogger(DeleteSummaryCLITask.class);

	private String _summaryName = null;

	private String _interval = null;

	private boolean _deleteAll = false;

	public String get_interval()
	{
		return _interval;
	}

	public void set_interval(String _interval)
	{
		this._interval = _interval;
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
	 * @throws SummaryServiceException
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTask#validate()
	 */
	public void validate() throws SummaryServiceException
	{
		// A summary name is required; an empty string counts as missing.
		if (get_summaryName() == null || get_summaryName().length() == 0)
		{
			_logger.debug4("validate(): summary name is not set");
			throw new SummaryServiceException(
					"summary name is not set");
		}
		else
		{
			// An empty interval means every interval of the summary is deleted.
			if (get_interval() == null || get_interval().length() == 0)
			{
				// no interval given - delete all intervals of the summary
				_deleteAll = true;
			}
			else
			{
				// This branch runs only for a non-empty interval, which must be a
				// recognised one.
				if (get_interval().length() > 0)
				{
					// Interval can be weekly, monthly, daily
					if (!"daily".equalsIgnoreCase(get_interval()) && !"weekly".equalsIgnoreCase(get_interval()) && !"monthly".equalsIgnoreCase(get_interval()))
					{
						_logger.debug4("validate(): interval source is not recoginised.");
						throw new SummaryServiceException(
								"validate(): interval source is not recoginised.");
					}
					_logger.debug1("validate(): delete " + get_interval()
							+ " summary.");
				}
			}

			// Both connections must be set and open before the delete goes ahead.
			if (super.getDDLConnection() == null
					|| super.getDMLConnection() == null)
			{
				_logger.debug4("validate(): connection is null");
				throw new SummaryServiceException(
						"connection is null");
			}
			else
			{
				// check that connection is open.
				try
				{
					if (super.getDDLConnection().isClosed()
							|| super.getDMLConnection().isClosed())
					{
						_logger.debug4("validate(): _connection is null");
						throw new SummaryServiceException(
								"connection is null");
					}
				}
				catch (SQLException e)
				{
					_logger.debug4("validate(): " + e.getMessage());
					throw new SummaryServiceException(e.getMessage());
				}
			}
		}
	}// method ends.

	/**
	 * 
	 * @throws SummaryServiceException
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTask#execute()
	 */
	public void execute() throws SummaryServiceException, UserMessageException
	{
		// validate data.
		validate();

		// initiate summary core.
		SummaryServiceManager _configManager = SummaryServiceManager
				.getInstance();
		// execute delete summary task.
		_configManager.execute(this);

	}// method ends.

	public boolean is_deleteAll()
	{
		return _deleteAll;
	}

	public void set_deleteAll(boolean all)
	{
		this._deleteAll = all;
	}

}// class ends.
