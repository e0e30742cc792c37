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
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.jdbc.pool.OracleDataSource;

/**
 * @stereotype cli-task
 */
public class RunSummaryCLITask extends ARunSummaryTask {

    protected static CTLogger _logger = LoggingManager.getLogger(RunSummaryCLITask.class);

    public void execute() throws SummaryServiceException, UserMessageException {
        // set up fields required for processing from cli or ant specific inputs
        validate();
        // ask summary.manager to perform action
        SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
        _serviceManager.execute(this);
    }

    public void validate() throws SummaryServiceException {
        // check summaryName
        if (null == this.getSummaryName() || this.getSummaryName().length() == 0) {
            String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.name.notprovided");
            _logger.debug1(msg);
            _logger.debug4("validate(): " + msg);
            throw new SummaryServiceException("validate(): " + msg);
        }

        // check the DDL connection is available and open
        if (null == super.getDDLConnection()) {
            String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.conn");
            _logger.debug1(msg);
            _logger.debug4("validate(): " + msg);
            throw new SummaryServiceException("validate(): " + msg);
        }
        try {
            if (super.getDDLConnection().isClosed()) {
                String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.conn.closed");
                _logger.debug1(msg);
                _logger.debug4("validate(): " + msg);
                throw new SummaryServiceException("validate(): " + msg);
            }
        } catch (SQLException e) {
            _logger.debug4("validate(): " + e.getMessage(), e);
            throw new SummaryServiceException(e.getMessage(), e);
        }

        // Name and connection are checked before the dates and interval.
        validateDateInerval();
        validateInterval();
    }

    /**
     * Validates the start and end dates.
     * 
     * @throws SummaryServiceException if either date is not provided or unparseable, if the start date is
     *             after the end date, or if either date is later than today
     */
    public void validateDateInerval() throws SummaryServiceException {

        String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.run.options");

        // Determine the system date
        final Date today = DTScopingHelper.getSystemDate();

        // Both first and end interval are required; the else-if is always true when reached.
        if (null == this.getFirstInterval() || this.getFirstInterval().length() == 0
                || null == this.getEndInterval() || this.getEndInterval().length() == 0) {
                _logger.debug1(msg);
                _logger.debug4(msg);
                throw new SummaryServiceException(msg);
                
        } else if (null != this.getFirstInterval() && this.getFirstInterval().length() > 0
                && null != this.getEndInterval() && this.getEndInterval().length() > 0) {

            // create a date formatter to parse the dates
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setLenient(false);
            
            Date startDate = null;
            Date endDate = null;
            try {
                
                // Check that the dates are using EDS format 
                checkValidDate(this.getFirstInterval());
                checkValidDate(this.getEndInterval());

                startDate = sdf.parse(this.getFirstInterval());
                endDate = sdf.parse(this.getEndInterval());
            } catch (java.text.ParseException ex) {
                SummaryServiceException ssexp = new SummaryServiceException();
                ssexp.setLocalisedMessageKey("summary.error.task.run.date.format.not.recognised");
                ssexp.setLocalisedMessageParams(new Object[] {});

                throw ssexp;
            }

            // Check the dates
            if (startDate.after(endDate)) {
                msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.run.datetime",
                        new Object[] { "First Required", "End Required" });
                _logger.debug1(msg);
                _logger.debug4("validateDateInerval(): " + msg);
                throw new SummaryServiceException("validateDateInerval(): " + msg);
            } else if (startDate.after(today) || endDate.after(today)) {
                msg = "Start date or end date is later than today's date.";
                _logger.debug1(msg);
                _logger.debug4("validateDateInerval(): " + msg);
                throw new SummaryServiceException("validateDateInerval(): " + msg);
            }
        }
    }

    /**
     * 
     * <pre>
     * The date should be in EDS format - dd-mm-yyyy format. The year value should contain at least four digits
     * and the month may not be greater than 12.
     * </pre>
     * @param euroDate expected date format
     * @throws java.text.ParseException
     */
    private void checkValidDate(String euroDate) throws java.text.ParseException {
        // The same year message is used for a null value and for fewer than three parts.
        String msg = "Year is invalid it does not contain at least 4 digits";
        java.text.ParseException exception = new java.text.ParseException(msg, 0);
        
        if( null == euroDate ) {
            throw exception;
        }
        String[] dateParts = euroDate.split("-");
        if ( dateParts.length < 3 ) {
            throw exception;
        }
        String year = dateParts[2];
        // Four or more year digits are accepted, so "01-01-20070" passes this check.
        if ( year.length() < 4) {
            throw exception;
        }
        // only allow standard months
        int month = Integer.parseInt(dateParts[1]);
        if ( month > 12) {
            throw new java.text.ParseException("The month value is invalid", 0);
        }
    }
    

    /**
     * This simply validates the interval provided by the user if an interval was set.
     * 
     * @throws SummaryServiceException
     * @see #validate()
     */
    private void validateInterval() throws SummaryServiceException {
        
        // An empty or missing interval is allowed.
        if (null != get_dateInterval() && get_dateInterval().length() > 0) {
            String interval = get_dateInterval();
            if (!(interval.equalsIgnoreCase("daily") || interval
                    .equalsIgnoreCase("weekly") || interval.equalsIgnoreCase("monthly"))) {
                SummaryServiceException ssexp = new SummaryServiceException();
                ssexp.setLocalisedMessageKey("summary.error.task.run.interval.notvalid");
                ssexp.setLocalisedMessageParams(new Object[] { get_dateInterval() });

                throw ssexp;
            }
        }
    }

    /**
     * Creates a new connection using the URL and credentials from system properties.
     * 
     * @return a new connection
     * @throws SQLException
     */
    public static Connection getNewConnection() throws SQLException {
        Connection connection = null;
        OracleDataSource ods = new OracleDataSource();
        // Connection details come only from system properties; a missing one reaches the data
        // source unchecked.
        String url = System.getProperty("com.valvalia.test.sbh.db.url");
        String userName = System.getProperty("com.valvalia.test.sbh.db.username");
        String password = System.getProperty("com.valvalia.test.sbh.db.password");

        ods.setURL(url);
        ods.setUser(userName);
        ods.setPassword(password);
        connection = ods.getConnection();
        // Auto-commit is turned off, so the caller must commit or roll back.
        connection.setAutoCommit(false);
        return connection;
    }

    public static void main(String[] args) {
        RunSummaryCLITask task = new RunSummaryCLITask();
        task.setSummaryName("VNL_Cell_DIFF_GROUP");
        
        task.set_dateInterval("weekly");
        task.setFirstInterval("02-09-2007");
        task.setEndInterval("20-10-2007");
        try {
            // If the connection fails, execute still runs and validate rejects the null DDL
            // connection.
            task.setDDLConnection(getNewConnection());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        try {
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
