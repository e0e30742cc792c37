/*
 * Deletes summaries from the command line. execute first runs validate, which checks that a
 * summary name is set, decides whether all intervals are to be deleted, and confirms that both DDL
 * and DML connections are open. It then passes the task itself to the SummaryServiceManager
 * singleton. The interval, summary name and delete-all flag are plain properties that are read
 * back through the getters.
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


   protected static CTLogger _logger = LoggingManager.getLogger(DeleteSummaryCLITask.class);
   private String _summaryName = null; 
   private String _interval = null ; 
   /**
    * validate sets this to true when no interval is given; it is read through is_deleteAll.
    */
   private boolean _deleteAll = false;
    /**
     * Returns the interval.
     * 
     * @return String
     */
    public String get_interval() {
        return _interval;
    }

 
    /**
     * Sets the interval.
     * 
     * @param _interval
     *            The interval to set
     */
    public void set_interval(String _interval) {
        this._interval = _interval;
    }

 
/**
 * Returns the summaryName.
 * @return String
 */
public String get_summaryName() {
	return _summaryName;
}

/**
 * Sets the summaryName.
 * @param name The summaryName to set
 */
public void set_summaryName(String name) {
	_summaryName = name;
}





	public void validate() throws com.valvalia.pm.summaryservice.exception.SummaryServiceException {
		// A null or empty name fails at once, before the interval or the connections are examined.
		if ( null == get_summaryName() || get_summaryName().length() == 0 ) 
		{
			_logger.debug4("validate(): summary name is not set");
			throw new com.valvalia.pm.summaryservice.exception.SummaryServiceException("summary name is not set");
		}
		// With a non-empty interval, _deleteAll keeps whatever value it already had, so an earlier
		// set_deleteAll(true) still holds.
		if (null != get_interval() && get_interval().length() != 0){
			
			if ( null == get_interval() || get_interval().length() == 0){
					
				if ((_interval != "daily") && (_interval != "weekly") && (_interval != "monthly"))
				{
					_logger.debug4("validate(): interval source is not recoginised.");
					throw new com.valvalia.pm.summaryservice.exception.SummaryServiceException("validate(): interval source is not recoginised.");
				}
				_logger.debug1("validate(): delete " + get_interval() + " summary.");
			}
		} else {
			// no interval given: delete all
			_deleteAll = true;
		}
		 
		 // Both connections must be non-null and open. A missing or closed one yields the same
		 // "connection is null" message, and an SQLException from isClosed is rethrown carrying
		 // only its message.
		 if ((null != super.getDDLConnection()) &&
				 (null != super.getDMLConnection())) 
		 {
		     try {
        		if ( super.getDDLConnection().isClosed() || super.getDMLConnection().isClosed()) {
              _logger.debug4("validate(): _connection is null");
              throw new com.valvalia.pm.summaryservice.exception.SummaryServiceException("connection is null");
        		}
     } catch (SQLException e) {
         _logger.debug4("validate(): "+ e.getMessage());
         throw new com.valvalia.pm.summaryservice.exception.SummaryServiceException(e.getMessage());
     }
		 }
			else {
	         _logger.debug4("validate(): connection is null");
	         throw new com.valvalia.pm.summaryservice.exception.SummaryServiceException("connection is null");				
			}

	}	
	

 
	public void execute()
		throws SummaryServiceException, UserMessageException {
        // Validation runs first so that _deleteAll is settled and any invalid input is rejected
        // before the task reaches the manager.
        validate();
        SummaryServiceManager _configManager = SummaryServiceManager.getInstance();
        _configManager.execute(this);
	}
	/**
	 * Returns the deleteAll.
	 * @return boolean
	 */
	public boolean is_deleteAll() {
		return _deleteAll;
	}

	/**
	 * Sets the deleteAll.
	 * @param all The deleteAll to set
	 */
	public void set_deleteAll(boolean all) {
		_deleteAll = all;
	}

}
