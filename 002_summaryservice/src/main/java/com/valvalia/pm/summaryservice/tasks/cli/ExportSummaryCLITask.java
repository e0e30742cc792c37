package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AExportSummaryTask;

import java.sql.SQLException;

import org.apache.tools.ant.BuildException;

/**
 * CLI implementation for exporting summary configurations.
 * 
 */
public class ExportSummaryCLITask extends AExportSummaryTask
{

	// initialize logger.
	protected static CTLogger _logger = LoggingManager
			.getLogger(ExportSummaryCLITask.class);

	/* This boolean is set to true if user has provided summary type as the option */
	boolean isSummaryTypeProvided = false;
	/* This boolean is set to true if user has provided interval as the option */
	boolean isSummaryIntervalProvided = false;
	/* This boolean is set to true if user has provided summary name as the option */
	boolean isSummaryNameProvided = false;
	 
	

	/**
	 * @throws SummaryServiceException
	 * @throws UserMessageException
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTask#execute()
	 */
	public void execute() throws SummaryServiceException,
			UserMessageException
	{
		// validate data.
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

	}// method ends.

	/**
	 * @throws SummaryServiceException
	 * @see com.valvalia.pm.summaryservice.tasks.ISummaryTask#validate()
	 */
	public void validate() throws SummaryServiceException
	{
		// make sure xml file name is provided.
		if (super.getFileName() == null || super.getFileName().length() == 0)
		{
			_logger.debug4("validate(): xml file name is not set");
			throw new SummaryServiceException(
					"validate(): xml file name is not set");
		}
		
		
		// An empty interval is treated as not given; the match ignores case.
		if (super.getIntervalRequired() != null
				&& super.getIntervalRequired().length() > 0)
		{
			// Interval can be weekly, monthly, daily
			if (("daily".equalsIgnoreCase(super.getIntervalRequired())
					|| "weekly".equalsIgnoreCase(super.getIntervalRequired()) 
					|| "monthly".equalsIgnoreCase(super.getIntervalRequired())))
			{
				if (_logger.isDebug4On())
				{
					_logger.debug4("Interval to export is : "
							+ super.getIntervalRequired());
				}
			}
			else
			{
				_logger.debug4("validate(): interval required is not valid");
				// Uses a localised message key with the bad value as its parameter, and marks the
				// error as an Ant error.
				SummaryServiceException ssexp = new SummaryServiceException();
				ssexp.setLocalisedMessageKey("summary.error.task.export.summary.interval.is.not.supported");
				ssexp.setLocalisedMessageParams(new Object[]{super.getIntervalRequired()});
				ssexp.setIsAntError(true);
				throw ssexp;
			}
			isSummaryIntervalProvided = true;
		}

		
		// Only these three summary types are accepted, in any case.
		if (super.get_summaryType() != null
				&& super.get_summaryType().length() > 0)
		{
			// Summary type can be tech pack, user, standard
			if (("tech pack".equalsIgnoreCase(super.get_summaryType())
					|| "user".equalsIgnoreCase(super.get_summaryType()) || "standard"
					.equalsIgnoreCase(super.get_summaryType())))
			{
				if (_logger.isDebug4On())
				{
					_logger.debug4("Summary type to export is : "
							+ super.get_summaryType());
				}
			}
			else
			{
				_logger.debug4("validate(): summary type is not valid");
				SummaryServiceException ssexp = new SummaryServiceException();
				ssexp.setLocalisedMessageKey("summary.error.task.export.summary.type.is.not.supported");
				ssexp.setLocalisedMessageParams(new Object[]{super.get_summaryType()});
				ssexp.setIsAntError(true);
				throw ssexp;
			}
			isSummaryTypeProvided = true;
		}
		
		// Any non-empty name counts as given; the name itself is not checked.
		if(super.get_summaryName()!=null && super.get_summaryName().length()>0)
		{
			isSummaryNameProvided = true;
		}
		// At most one of type, interval and name may be given; none at all means export
		// everything.
		if((isSummaryTypeProvided && isSummaryIntervalProvided) 
		|| (isSummaryTypeProvided && isSummaryNameProvided)
		|| (isSummaryIntervalProvided && isSummaryNameProvided))
		{		    
			throw new SummaryServiceException("validate(): invalid use of export options ");
		}

		// make sure connections are set.
		if (super.getConnection() == null)
		{
			_logger.debug4("validate(): _connection is null");
			throw new SummaryServiceException(
					"connection is null");
		}
		else
		{
			// check that connection is open.
			try
			{
				if (super.getConnection().isClosed())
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
	}// method ends.

	/**
	 * Method to get what to export 
	 * @return int 
	 * @throws SummaryServiceException 
	 * 
	 */
	public int getExportRequired() throws SummaryServiceException 
	{
		// The code follows the order type, interval, name, with 1 when none is given. validate
		// must run first, because it sets the flags.
		if(isSummaryTypeProvided)
		{
			return 2;
		}
		else if(isSummaryIntervalProvided)
		{
			return 4;
		}
		else if(isSummaryNameProvided)
		{
			return 3;
		}
		else
		{
			return 1;
		}
	}
	
}// class ends.
