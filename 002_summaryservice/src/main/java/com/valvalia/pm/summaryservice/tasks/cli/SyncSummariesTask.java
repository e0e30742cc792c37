/*
 * Hands this task to the shared SummaryServiceManager and reports any failure as an Ant
 * BuildException wrapping the original exception. validate accepts every state, and main runs the
 * task against the connection named by its fixed string.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTask;

import org.apache.tools.ant.BuildException;

public class SyncSummariesTask extends DatabaseTask implements ISummaryTask{

  public void execute() {
    
    SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
    try {
      _serviceManager.execute(this);
    } catch (Exception e) {
      throw new BuildException(e);
    }
    
  }

  public void validate() {
  }

  static public void main(String[] args)  {
    try {
      SyncSummariesTask s = new SyncSummariesTask();
      s.setDbConnection("vtdb");
      s.execute();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
  }

}
