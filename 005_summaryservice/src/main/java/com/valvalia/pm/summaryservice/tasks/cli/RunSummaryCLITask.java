package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.ARunSummaryTask;
import com.watchmark.common.util.WmStringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.jdbc.pool.OracleDataSource;

/**
 * Ant task used to run summaries previously created.
 * 
 * Example Task invocations are the following:
 * 
 *   Case 1:  Run summary for previous hour, day.. etc
 *   Case 2:  Run summary for a particular date period
 * 
 */
public class RunSummaryCLITask extends ARunSummaryTask
{
    protected static CTLogger _logger = LoggingManager.getLogger(RunSummaryCLITask.class);

    public RunSummaryCLITask()
    {
    }

    /**
     * Unlike the list task, errors from the manager are not wrapped here and reach the caller as
     * SummaryServiceException.
     */
    public void execute() throws SummaryServiceException, UserMessageException
    {
        validate();
        SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
        _serviceManager.execute( this );
    }

    /**
     * Checks run in a fixed order: summary name, DDL connection present, connection open, then the
     * date period (only when previous is false), then the interval name. The first failure throws.
     */
    public void validate() throws SummaryServiceException
    {
        // has the summary name been set?
        if(super.getSummaryName() == null || super.getSummaryName().length() == 0)
        {
            String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.name.notprovided");
            _logger.debug1(msg);
            _logger.debug4("validate(): "+msg);
            throw new SummaryServiceException("validate(): "+msg);
        }
        
        // check DB connections
        if(super.getDDLConnection() == null)
        {
            String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.conn");
            _logger.debug1(msg);
            _logger.debug4("validate(): "+msg);
            throw new SummaryServiceException("validate(): "+msg);
        }
        // An SQLException from isClosed is rethrown as a SummaryServiceException that keeps the
        // original cause.
        try{
            if(super.getDDLConnection().isClosed())
            {
                String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.conn.closed");
                _logger.debug1(msg);
                _logger.debug4("validate(): "+msg);
                throw new SummaryServiceException("validate(): "+msg);
            }
        }catch(SQLException e){
        	_logger.debug4("validate(): "+e.getMessage(), e);
        	throw new SummaryServiceException(e.getMessage(), e);
        }
        
        // When the previous flag is set, the first and end interval values are not checked here.
        if (false == super.get_previous()) {
        	validateDateInerval();
        }
        
        validateInterval();
    }
    
    /**
     * The method will validate task date interval properties according to following cases:
     *   - run summary with properties firstInterval, endInterval
     * 
     * @throws SummaryServiceException
     */
    public void validateDateInerval() throws SummaryServiceException {
    	// Both firstInterval and endInterval are required; an empty or null value for either fails
    	// with the run-options message.
    	String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.run.options");
        // Check task arguments
    	java.util.Date today = DTScopingHelper.getSystemDate();
    	
        if(super.getFirstInterval() == null || super.getFirstInterval().length() == 0 || 
        		super.getEndInterval() == null   || super.getEndInterval().length() == 0)
        {
            _logger.debug1(msg);
            _logger.debug4(msg);
            throw new SummaryServiceException(msg);
        }
        
    	// Test if a date period is specified check it
        if((super.getFirstInterval() != null && super.getFirstInterval().length() > 0 ) &&
        		(super.getEndInterval() != null && super.getEndInterval().length() > 0))
        {
        	Date startDate = null;
        	Date endDate = null;
        	
        	// Check if date is valid
        	try{
                //Check start date
        		checkValidDate(super.getFirstInterval());
        		checkValidDate(super.getEndInterval());
        		// The two values must share one format. If one is date-only and the other has a
        		// time, neither branch parses and the values are reported as an unrecognised format.
        		if (isEuroSqlDateFormat(super.getFirstInterval()) && isEuroSqlDateFormat(super.getEndInterval())) {
        			SimpleDateFormat sdf =  new SimpleDateFormat("dd-MM-yyyy");
        			sdf.setLenient(false);
        			
            		// check if start time is before end time 
            		startDate = sdf.parse(super.getFirstInterval());
            		endDate = sdf.parse(super.getEndInterval());
        		}
        		
        		else if (isEuroSqlDateTimeFormat(super.getFirstInterval()) && isEuroSqlDateTimeFormat(super.getEndInterval())) {
        			// For example, "01-07-2011 05:00" and "01-07-2011 05:59" both parse with this
        			// pattern, and the start falls before the end.
        			SimpleDateFormat sdtf =  new SimpleDateFormat("dd-MM-yyyy HH:mm");
        			sdtf.setLenient(false);
        			
            		// check if start time is before end time 
            		startDate = sdtf.parse(super.getFirstInterval());
            		endDate = sdtf.parse(super.getEndInterval());
        		}
        		else {
        			throw new ParseException("First and end interval formats do not match", 0);
        		}
        		

            }catch(ParseException ex){
            	// Invalid date specified so cannot parse...
       		 	SummaryServiceException ssexp = new SummaryServiceException();
       		 	// Any parse failure, including one raised by checkValidDate, is reported under
       		 	// this single date-format key with no parameters.
       		 	ssexp.setLocalisedMessageKey("summary.error.task.run.date.format.not.recognised");
       		 	ssexp.setLocalisedMessageParams(new Object[]{} );
       		 	throw ssexp;
       		 	
            }
    		
    		// Validation check
    		if(startDate.after(endDate)) {
           	 
           	 msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.run.datetime", 
           			 new Object[]{"First Required","End Required"});
                
                _logger.debug1(msg);
                _logger.debug4("validateDateInerval(): "+msg);
                throw new SummaryServiceException("validateDateInerval(): "+msg);
    		}
    		 
    		// Both dates are compared with the system date, so any period reaching past now is
    		// rejected.
    		if(startDate.after(today) || endDate.after(today)) {
    			 
				msg = "Start date or end date is later than today's date.";
				
				_logger.debug1(msg);
				_logger.debug4("validateDateInerval(): "+msg);
				throw new SummaryServiceException("validateDateInerval(): "+msg);
    		}
        }
    }
    
    /**
     * Check if the date is in valid format. If not it will throw a ParseException.
     * ** Check format is set to dd-mm-yyyy or dd-mm-yyyy HH:mm
     * 
     * @param euroDate
     */
    private void checkValidDate(final String euroDate) throws ParseException {
    	// Shared exception for a null input, an unrecognised format, fewer than three date parts,
    	// or a year shorter than four characters.
    	ParseException msg = new ParseException("Year is invalid it does not contain at least 4 digits", 0);

    	if (null == euroDate) {
    	     throw msg;					// no date specified
        }

        String[] dateParts = null;
        String[] timeParts = null;
        
    	if (isEuroSqlDateFormat(euroDate)) {
    		dateParts = euroDate.split("-");	// split up date into bits
        }
        else if (isEuroSqlDateTimeFormat(euroDate)) {
        	// Date-time input is split at the first space into date and time. A missing time part
        	// makes the index 1 access throw ArrayIndexOutOfBoundsException, not ParseException.
        	dateParts = euroDate.split(" ")[0].split("-");
        	
        	timeParts = euroDate.split(" ")[1].split(":");
        	// Non-numeric hour or minute text throws NumberFormatException, which the caller does
        	// not catch as a parse failure.
        	int hour = Integer.parseInt(timeParts[0]);
        	if(hour > 23 || hour < 0) {
        		throw new ParseException("The hour value is invalid", 0);
        	}
        	
        	int minute = Integer.parseInt(timeParts[1]);
        	if(minute > 59 || minute < 0) {
        		throw new ParseException("The minute value is invalid", 0);
        	}
        }

        // no recognised format, or date parts less than 3, then return error
        if (dateParts == null || dateParts.length < 3) {
        	 throw msg;
        }

        String year = dateParts[2];

        if (year.length() < 4) {				// min 4 digits of year are needed
            throw msg;
        }
        
        // Only the upper bound is checked here, so month 0 passes this check. The day is not
        // range-checked here.
        int month = Integer.parseInt(dateParts[1]);		// check month is valid
        
        if(month > 12){
        	throw new ParseException("The month value is invalid", 0);
        }

    }
    
    /**
     * Check if euroDate is of form dd-mm-yyyy
     * @param euroDate
     * @return
     */
    public static boolean isEuroSqlDateFormat(final String euroDate) {
    	boolean result = false;
    	
    	// A value counts as date-only when it has a dash and no colon. Only the separators are
    	// checked, not digits or layout.
    	if (euroDate.contains("-") && !euroDate.contains(":")){
    		result = true;
    	}
    	
    	return result;
    }
    
    /**
     * Check if euroDate is of form dd-mm-yyyy HH:mm
     * @param euroDate
     * @return
     */
    public static boolean isEuroSqlDateTimeFormat(final String euroDate) {
    	boolean result = false;
    	
    	// A value with both a dash and a colon counts as date-time. For example, "01-07-2011
    	// 05:00" matches.
    	if (euroDate.contains("-") && euroDate.contains(":")){
    		result = true;
    	}
    	
    	return result;
    }
    
	/**
     * Validate task interval properties.
     * 
     * @throws SummaryServiceException
     */
    private void validateInterval() throws SummaryServiceException
    {
    	// If a shortInterval has been specified check its validity
        if(super.get_dateInterval() != null && super.get_dateInterval().length() > 0)
        {
	        //Check if given short Interval name is correct...
	        String interval = super.get_dateInterval();
	        
	        // Interval names are matched without regard to case. An empty or null interval skips
	        // the check.
	        if(interval.equalsIgnoreCase("daily") == true || interval.equalsIgnoreCase("raw") == true || 
	        		interval.equalsIgnoreCase("hourly") == true || interval.equalsIgnoreCase("weekly") == true || 
	        		interval.equalsIgnoreCase("monthly") == true ) {
	     	}
	     	else {
	     		SummaryServiceException ssexp = new SummaryServiceException();
	 		 	ssexp.setLocalisedMessageKey("summary.error.task.run.interval.notvalid");
	 		 	ssexp.setLocalisedMessageParams(new Object[]{super.get_dateInterval() } );
	 		 	throw ssexp;
	     	}
        }
        
    }
    
    /**
     * Same connection setup as the list task; auto-commit is off.
     */
    public static Connection getNewConnection() throws SQLException
    {
        Connection connection = null;    
        
        OracleDataSource ods = new OracleDataSource();
        String url = System.getProperty("com.valvalia.test.sbh.db.url");
        String userName = System.getProperty("com.valvalia.test.sbh.db.username"); 
        String password = System.getProperty("com.valvalia.test.sbh.db.password");
        
        ods.setURL(url);
        ods.setUser(userName);
        ods.setPassword(password);
        connection = ods.getConnection();
        connection.setAutoCommit(false);
        
        return connection;
    }
    
    public static void main(String[] args)
    {

        RunSummaryCLITask task = new RunSummaryCLITask();
           
        task.setSummaryName("BSC4#");
        
        task.set_dateInterval("raw");
        
        task.setFirstInterval("01-07-2011 05:00");
        task.setEndInterval("01-07-2011 05:59");
        
        try
        {
            task.setDDLConnection(getNewConnection());
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        try
        {
            task.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
