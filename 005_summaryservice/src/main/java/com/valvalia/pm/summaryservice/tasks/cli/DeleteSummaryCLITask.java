/*
 * Deletes a summary from the command line. validate requires a summary name and derives the
 * deletion mode flags from the UDC name and the interval. It also requires both connections to be
 * present and open. execute always validates before handing the task to SummaryServiceManager,
 * which reads the flags.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.ADeleteSummaryTask;

import java.sql.SQLException;

public class DeleteSummaryCLITask extends ADeleteSummaryTask {

	protected static CTLogger _logger = LoggingManager
			.getLogger(DeleteSummaryCLITask.class);

	private String _summaryName = null;

	private String _interval = null;

	private boolean _deleteAll = false;
	/**
	 * Only used for udc:
	 * if true, delete all intervals for the udc name.
	 */
	private boolean _deleteAllUDCIntervals = false;
	
	public boolean is_deleteAllUDCIntervals() {
		return _deleteAllUDCIntervals;
	}

	public void set_deleteAllUDCIntervals(boolean deleteAllUDCIntervals) {
		_deleteAllUDCIntervals = deleteAllUDCIntervals;
	}

	private String _udcName = null;

	private boolean _deleteUdc = false;

	public String get_interval() {
		return _interval;
	}

	public void set_interval(String interval) {
		_interval = interval;
	}

	public String get_summaryName() {
		return _summaryName;
	}

	public void set_summaryName(String name) {
		_summaryName = name;
	}

	public String get_udcName() {
		return _udcName;
	}

	public void set_udcName(String udc) {
		_udcName = udc;
	}

	public void validate() throws SummaryServiceException {

		if (get_summaryName() == null || (get_summaryName().length() == 0)) {
			_logger.debug4("validate(): summary name is not set");
			throw new SummaryServiceException("summary name is not set");
		}
		// A non-empty UDC name switches to UDC deletion, and without an interval every interval of
		// that UDC is deleted; for example, name X, UDC U and no interval set deleteUdc and
		// deleteAllUDCIntervals but leave deleteAll false.
		if (get_udcName() != null && get_udcName().length() != 0) {
			//meaning user should enter an udc name when delete udc.
			set_deleteUdc(true);
			if((get_interval() == null) || (get_interval().length() == 0)){
				set_deleteAllUDCIntervals(true);
			}
		}

		// With no interval and no UDC, deleteAll becomes true; for example, name X alone deletes
		// all of X. validate only ever sets these flags to true and never resets them.
		if ((get_interval() == null) || (get_interval().length() == 0)) {
			if(!_deleteAllUDCIntervals){
				_deleteAll = true;
			}
		}
		
		if ((get_interval() != null) && (get_interval().length() != 0)) {
			if ((get_interval() == null) || (get_interval().length() == 0)) {
			
				if (!(get_interval() == "daily") && !(get_interval() == "raw")
						&& !(get_interval() == "hourly")
						&& !(get_interval() == "weekly")
						&& !(get_interval() == "monthly")) {
					_logger
							.debug4("validate(): interval source is not recoginised.");

					throw new SummaryServiceException(
							"validate(): interval source is not recoginised.");
				}
				_logger.debug1("validate(): delete " + get_interval()
						+ " summary.");
			}
		}

		// Both the DDL and DML connections must be non-null and open; an SQLException from
		// isClosed is rethrown as a SummaryServiceException with the same message.
		if (super.getDDLConnection() == null || super.getDMLConnection() == null) {
			_logger.debug4("validate(): connection is null");

			throw new SummaryServiceException("connection is null");
		}
		try {
			if (super.getDDLConnection().isClosed() || super.getDMLConnection().isClosed()) {
				_logger.debug4("validate(): _connection is null");

				throw new SummaryServiceException("connection is null");
			}
		} catch (SQLException e) {
			_logger.debug4("validate(): " + e.getMessage());
			throw new SummaryServiceException(e.getMessage());
		}
		
	}
	public void execute() throws SummaryServiceException,UserMessageException 
	{
		 // Validation must come first because it sets the deletion flags the manager reads.
		 validate();
		
		 SummaryServiceManager _configManager = SummaryServiceManager
					.getInstance();

		 _configManager.execute(this);
		
	}
	public boolean is_deleteAll()
	{
		return (this._deleteAll);
	}
	public void set_deleteAll(boolean all)
	{
		this._deleteAll = all;
	}
	public boolean is_deleteUdc()
	{
		return _deleteUdc;
	}
	public void set_deleteUdc(boolean _deleteUdc)
	{
		this._deleteUdc = _deleteUdc;
	}
}
