/*
 * Ant task that copies its three string attributes into an update task from the CLI task factory
 * and runs it on one database connection. A SummaryServiceException rolls back and goes to
 * ErrorMessageHandler without a BuildException being thrown here. Any other exception rolls back,
 * is logged and is rethrown wrapped in a BuildException. The connection is closed in every case.
 */
package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.tasks.CLISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateSummaryParameterCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

/**
 * This command updates a summary parameter type in database.
 * 
 */
public class SetSummaryParameterCLICommand extends DatabaseTask {


  /**
   * Shared by all instances; used only on the generic failure path.
   */
  protected static CTLogger _logger =
    LoggingManager.getLogger(SetSummaryParameterCLICommand.class);
  
  /**
   * Null until Ant calls the setter; passed to the task unchecked, so null reaches the task if the
   * attribute is omitted.
   */
  public String summaryName = null;
  public String paramType = null;
  public String paramValue = null;

  /**
   * The summary name.
   * 
   */
  public String getSummaryName() {
    return summaryName;
  }


  /**
   * @param name
   *          The summary name to set.
   */
  public void setSummaryName(String name) {
    summaryName = name;
  }

  /**
   * The parameter value.
   * 
   */
  public String getParamValue() {
    return paramValue;
  }


  /**
   * @param value
   *          The param value.
   */
  public void setParamValue(String value) {
    paramValue = value;
  }

  /**
   * The parameter type
   * 
   */
  public String getParamType() {
    return paramType;
  }


  /**
   * @param type
   *          The param type.
   */
  public void setParamType(String type) {
    paramType = type;
  }


  /**
   * The main method. Updates the summary parameter.
   */
  public void execute() throws BuildException {
    
    // Declared outside the try so the catch blocks and finally can reach it; it is still null
    // there if getConnection itself throws.
    Connection dmlConnection = null;
    try{
      dmlConnection = getConnection();
      CLISummaryTaskFactory taskFactory =
        new CLISummaryTaskFactory();
      UpdateSummaryParameterCLITask task =
        taskFactory.createUpdateSummaryParameterCLITask();
      task.setSummaryName(getSummaryName());
      task.setParamType(getParamType());
      task.setParamValue(getParamValue());
      // The task works on this command's connection, so the rollback and close below cover the
      // task's work too.
      task.setConnection(dmlConnection);
      task.execute();
    }catch(SummaryServiceException sse){
      WmSqlUtil.rollback(dmlConnection);
      ErrorMessageHandler handler = new ErrorMessageHandler(sse);
      // The command then returns normally; how the error is reported is left to the handler.
      handler.handle();
    }catch(Exception e){
      WmSqlUtil.rollback(dmlConnection);
      // No space follows the colon, so a cause "x" gives "Unable to update summary parameter:x".
      String message = "Unable to update summary parameter:" + e.getMessage();
      _logger.debug4(message, e);
      throw new BuildException(message, e);
    }finally{
      // Runs after success and after both failure paths.
      WmSqlUtil.closeConnection(dmlConnection);
    }
    
  }
  
}
