/*
 * Validates a CLI request to run one summary, then passes the task itself to the shared
 * SummaryServiceManager, which performs the run. execute calls validate first. The manager
 * therefore only receives tasks that have a summary name and an open DDL connection. The first and
 * end dates must be given together or not at all, and any interval given must be daily, weekly or
 * monthly. The static getNewConnection and main build a sample task from fixed values and a
 * connection read from system properties.
 */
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
 * The task used to execute a summary from the summary-service CLI.
 */
public class RunSummaryCLITask extends ARunSummaryTask {

  /***************************************************************** */
  /* data members */
  /***************************************************************** */

  /**
   * The logger used for the class
   */
  protected static CTLogger _logger = LoggingManager
      .getLogger(RunSummaryCLITask.class);

  /***************************************************************** */
  /* methods */
  /***************************************************************** */

  /**
   * @exception SummaryServiceException
   *                Occurs if a validation occurs during execution of the
   *                object.
   * @exception UserMessageException
   *                occurs if a SQL user error occurs while executing the
   *                summary
   */
  public void execute() throws SummaryServiceException, UserMessageException {
    // validate the current task
    validate();

    // get an instance to the summary service
    SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();

    // and execute the necessary process to run the summary
    _serviceManager.execute(this);
  }

  /**
   * @exception SummaryServiceException
   *                Occurs if the task settings are not valid.
   */
  public void validate() throws SummaryServiceException {

    // The name check comes first, so a null or empty name fails before any connection is
    // inspected. Both log levels get the plain message, while the exception text is prefixed with
    // the method name.
    if (super.getSummaryName() == null
        || super.getSummaryName().length() == 0) {
      String msg = WmStringUtil
          .getLocalizedMessage("valvalia.summary.error.task.create.name.notprovided");
      _logger.debug1(msg);
      _logger.debug4("validate(): " + msg);
      throw new SummaryServiceException("validate(): " + msg);
    }

    // A null connection is rejected here so that the isClosed call below is never made on null.
    if (super.getDDLConnection() == null) {
      String msg = WmStringUtil
          .getLocalizedMessage("valvalia.summary.error.conn");
      _logger.debug1(msg);
      _logger.debug4("validate(): " + msg);
      throw new SummaryServiceException("validate(): " + msg);
    }

    // isClosed can itself throw SQLException. That exception is wrapped in a
    // SummaryServiceException with the original as its cause, so callers deal with a single
    // checked type.
    try {
      if (super.getDDLConnection().isClosed()) {
        String msg = WmStringUtil
            .getLocalizedMessage("valvalia.summary.error.conn.closed");
        _logger.debug1(msg);
        _logger.debug4("validate(): " + msg);
        throw new SummaryServiceException("validate(): " + msg);
      }
    } catch (SQLException e) {
      _logger.debug4("validate(): " + e.getMessage(), e);
      throw new SummaryServiceException(e.getMessage(), e);
    }

    // Date checks run before the interval check, so a request with both a bad date pair and a bad
    // interval reports the date problem.
    validateDateInerval();
    validateInterval();
  }

  /**
   * Accepts either no dates or both dates, and one without the other fails with the shared
   * run-options message. When both are given, each must parse as dd-MM-yyyy, the start must not be
   * after the end, and neither may be after the system date. Equal dates pass because after
   * returns false for them.
   */
  public void validateDateInerval() throws SummaryServiceException {

    // Looked up once and reused by both one-sided branches. The ordering branches replace it with
    // their own text.
    String msg = WmStringUtil
        .getLocalizedMessage("valvalia.summary.error.task.run.options");

    Date today = DTScopingHelper.getSystemDate();
    if (super.getFirstInterval() != null
        && super.getFirstInterval().length() > 0
        && (super.getEndInterval() == null || super.getEndInterval().length() == 0)) {
      _logger.debug1(msg);
      _logger.debug4(msg);
      throw new SummaryServiceException(msg);
    } else if (super.getEndInterval() != null
        && super.getEndInterval().length() > 0
        && (super.getFirstInterval() == null || super.getFirstInterval()
            .length() == 0)) {
      _logger.debug1(msg);
      _logger.debug4(msg);
      throw new SummaryServiceException(msg);
    } else if (super.getFirstInterval() != null
        && super.getFirstInterval().length() > 0
        && super.getEndInterval() != null
        && super.getEndInterval().length() > 0) {

      // Example: "02-09-2007" and "20-10-2007" parse as 2 September and 20 October 2007, so the
      // start is earlier and the ordering check passes.
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
      Date startDate = null;
      Date endDate = null;
      try {
        startDate = sdf.parse(super.getFirstInterval());

        endDate = sdf.parse(super.getEndInterval());

      } catch (ParseException ex) {
        // throw an exception - could not parse the date entered
        SummaryServiceException ssexp = new SummaryServiceException();
        // This exception carries a message key and an empty parameter array instead of ready-made
        // text, which leaves localisation to whoever reports it.
        ssexp
            .setLocalisedMessageKey("summary.error.task.run.date.format.not.recognised");
        ssexp.setLocalisedMessageParams(new Object[0]);
        throw ssexp;
      }

      if (startDate.after(endDate)) {
        // These two labels fill the placeholders of the localised date-order message.
        String[] args2 = new String[2];
        args2[0] = "First Required";
        args2[1] = "End Required";

        msg = WmStringUtil.getLocalizedMessage(
            "valvalia.summary.error.task.run.datetime", args2);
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
   * Validate the interval argument
   * 
   * @throws SummaryServiceException
   */
  private void validateInterval() throws SummaryServiceException {

    // check that the interval option value is a supported one
    if (super.get_dateInterval() != null
        && super.get_dateInterval().length() > 0) {

      String interval = super.get_dateInterval();

      // The comparison ignores case, so "Weekly" or "MONTHLY" pass. A null or empty interval skips
      // this check entirely.
      if (!(interval.equalsIgnoreCase("daily")
          || interval.equalsIgnoreCase("weekly") || interval
          .equalsIgnoreCase("monthly"))) {

        SummaryServiceException ssexp = new SummaryServiceException();
        ssexp
            .setLocalisedMessageKey("summary.error.task.run.interval.notvalid");
        // The rejected value is passed as the message parameter so it can appear in the reported
        // text.
        ssexp.setLocalisedMessageParams(new Object[] { super
            .get_dateInterval() });
        throw ssexp;
      }
    }
  }

  /**
   * Builds a fresh Oracle connection from three system properties. Auto-commit is switched off, so
   * any work done on this connection needs an explicit commit by its user.
   */
  public static Connection getNewConnection() throws SQLException{
    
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
  
  /**
   * Runs one weekly summary over a fixed date range. If the connection cannot be opened, the stack
   * trace is printed and execution still goes ahead, and validate then fails on the missing DDL
   * connection.
   */
  public static void main(String arg[]) {
    RunSummaryCLITask task = new RunSummaryCLITask();
    task.setSummaryName("VNL_Cell_DIFF_GROUP");
    task.set_dateInterval("weekly");
    task.setFirstInterval("02-09-2007");
    task.setEndInterval("20-10-2007");

    try {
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
