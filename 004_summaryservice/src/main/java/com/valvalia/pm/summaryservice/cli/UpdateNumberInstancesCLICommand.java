package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.tasks.CLISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateNumOfInstCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

/**
 * This command updates the max number of active summary engine instances.
 * 
 */
public class UpdateNumberInstancesCLICommand extends DatabaseTask {

  protected static CTLogger _logger =
    LoggingManager.getLogger(UpdateNumberInstancesCLICommand.class);
  
  // Attribute names are bound by Ant through the setter names.
  public String n = null;
  
  public String v = null;

  /**
   * The noin value passed to the update task.
   * 
   */
  public String getN() {
    return n;
  }

  /**
   * @param n The noin value to set.
   */
  public void setN(String n) {
    this.n = n;
  }

  /**
   * The number of instances.
   * 
   */
  public String getV() {
    return v;
  }

  /**
   * @param v The number of instances to set.
   */
  public void setV(String v) {
    this.v = v;
  }

  /**
   * The main method. Updates the max number of instances of the summary engine.
   */
  public void execute() throws BuildException {
    
    // Kept outside the try so the rollback and close in the catch and finally blocks can reach it.
    // It may still be null there.
    Connection dmlConnection = null;
    try{
      dmlConnection = getConnection();
      ISummaryTaskFactory taskFactory =
        new CLISummaryTaskFactory();
      // The cast relies on CLISummaryTaskFactory returning an UpdateNumOfInstCLITask. Any other
      // type gives a ClassCastException, which the generic catch turns into a BuildException.
      UpdateNumOfInstCLITask task =
        (UpdateNumOfInstCLITask) taskFactory.createUpdateSummEngInstTask();
      // parseInt throws NumberFormatException if v is null or not a plain integer, for example "3
      // " with a trailing space. That exception also ends up as a BuildException.
      task.setNumOfInstances(Integer.parseInt(getV()));
      // Unlike v, n is passed through as a raw string without any parsing.
      task.setNoin(n);
      task.setConnection(dmlConnection);
      task.execute();
    }catch(SummaryServiceException sse){
      // Task errors are reported through ErrorMessageHandler instead of failing the build.
      WmSqlUtil.rollback(dmlConnection);
      ErrorMessageHandler handler = new ErrorMessageHandler(sse);
      handler.handle();
    }catch(Exception e){
      WmSqlUtil.rollback(dmlConnection);
      String message = "Unable to update number of summary instances. Reason:" + e.getMessage();
      _logger.debug4(message, e);
      throw new BuildException(message, e);
    }finally{
      WmSqlUtil.closeConnection(dmlConnection);
    }
    
  }
  
}
