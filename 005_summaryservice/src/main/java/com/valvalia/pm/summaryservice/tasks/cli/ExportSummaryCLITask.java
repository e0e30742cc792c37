/*
 * Exports summaries to an XML file from the command line. validate checks the file name, the
 * interval (one of raw, hourly, daily, weekly or monthly, in any case) and the summary type (tech
 * pack, user or standard). It records which filters were given, rejects conflicting combinations
 * and checks that the connection is open. getExportRequired then maps the recorded filters to a
 * mode code. Errors from validate propagate as they are, while a SummaryServiceException from the
 * manager is rethrown as an Ant BuildException.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AExportSummaryTask;

import java.sql.SQLException;

import org.apache.tools.ant.BuildException;

public class ExportSummaryCLITask extends AExportSummaryTask {

	protected  static CTLogger _logger = LoggingManager
			.getLogger(ExportSummaryCLITask.class);

	
	/**
	 * These flags are set only by validate and never reset, so getExportRequired reflects the last
	 * validate call and returns 1 before any call.
	 */
	boolean isSummaryTypeProvided = false;
	
	boolean isSummaryIntervalProvided  = false;
	
	boolean isSummaryNameProvided = false;
	
	public void execute() throws SummaryServiceException,UserMessageException 
	{
		validate();
		SummaryServiceManager _serviceManager = SummaryServiceManager
				.getInstance();
		try {
			_serviceManager.execute(this);
		} catch (SummaryServiceException e) {
			throw new BuildException(e);
		}

	}
	public void validate() throws SummaryServiceException
	{
		if (super.getFileName() == null || (super.getFileName().length() == 0)) {
			_logger.debug4("validate(): xml file name is not set");
			throw new SummaryServiceException("validate(): xml file name is not set");
		}
		if (super.getIntervalRequired() != null
				&& super.getIntervalRequired().length() > 0) {
			if (!"raw".equalsIgnoreCase(super
					.getIntervalRequired())
					&& !"hourly".equalsIgnoreCase(super
							.getIntervalRequired())
					&& !"daily".equalsIgnoreCase(super
							.getIntervalRequired())
					&& !"weekly".equalsIgnoreCase(super
							.getIntervalRequired())
					&& !"monthly".equalsIgnoreCase(super
							.getIntervalRequired())) {
				_logger.debug4("validate(): interval required is not valid");
				SummaryServiceException ssexp = new SummaryServiceException();
				ssexp
				.setLocalisedMessageKey("summary.error.task.export.summary.interval.is.not.supported");
				ssexp.setLocalisedMessageParams(new Object[] { super
						.getIntervalRequired()
						});
				ssexp.setIsAntError(true);
				throw ssexp;

				}
			if(_logger.isDebug4On()){
				_logger.debug4("Interval to export is : "+super.getIntervalRequired());
			}
			isSummaryIntervalProvided = true;
		}
		if (this.get_summaryType() != null
				&& this.get_summaryType().length() > 0) {
			if (!"tech pack".equalsIgnoreCase(super
					.get_summaryType())
					&& !"user".equalsIgnoreCase(super
							.get_summaryType())
					&& !"standard".equalsIgnoreCase(super
							.get_summaryType())) {
				_logger.debug4("validate(): summary type is not valid");
				SummaryServiceException ssexp = new SummaryServiceException();
				ssexp
						.setLocalisedMessageKey("summary.error.task.export.summary.type.is.not.supported");
				ssexp.setLocalisedMessageParams(new Object[] { super
						.get_summaryType()
						});
				ssexp.setIsAntError(true);
				throw ssexp;

			}
			if(_logger.isDebug4On()){
				_logger.debug4("Summary type to export is : "+super.get_summaryType());
			}
			isSummaryTypeProvided = true;
		}
		if(this.get_summaryName() != null
				&& this.get_summaryName().length() > 0)
		{
			isSummaryNameProvided  = true;
		}
		// Rejects type together with interval and type together with name; a name together with an
		// interval passes.
		if(
			((isSummaryTypeProvided && isSummaryIntervalProvided) ||
				(isSummaryTypeProvided && isSummaryNameProvided))				
		)
	{
	
	throw new SummaryServiceException("Invalid option: If summary name is specified then type or interval may not be; type and interval options are also mutually exclusive.");
	}
		// The connection must be non-null and open; an SQLException from isClosed is rethrown with
		// its message.
		if (super.getConnection() == null ) {
			_logger.debug4("validate(): _connection is null");
			throw new SummaryServiceException("connection is null");
		}
		try {
			if (super.getConnection().isClosed()) {
				_logger.debug4("validate(): _connection is null");
				throw new SummaryServiceException("connection is null");
			}
		} catch (SQLException e) {
			_logger.debug4("validate(): " + e.getMessage());
			throw new SummaryServiceException(e.getMessage());
		}
	}
	public int getExportRequired() throws SummaryServiceException
	{
	
		// Checked in precedence order: type gives 2, interval gives 4, name gives 3, and none
		// gives 1. A name with an interval therefore yields 4.
		if(isSummaryTypeProvided)
			return 2;
		else if(isSummaryIntervalProvided)
			return 4;
		else if(isSummaryNameProvided)
			return 3;
		return 1;
	}
}
