/*
 * Creates or updates the summary built from one source table. execute looks up the definition
 * through the DML connection. When none exists, it configures and runs a CreateSummaryCLITask with
 * this task's intervals, source intervals, table and both connections. Otherwise it stores the
 * found definition and hands this task to the manager's updateSummary, which can read the
 * definition back through getSummary.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;

import java.util.ArrayList;
import java.util.List;

public class UpdateSummaryCLITask extends ACreateSummaryTask
{
  protected static CTLogger _logger = 
    LoggingManager.getLogger(UpdateSummaryCLITask.class);

  /**
   * Comma-separated and matched by position with sourceIntervals. The defaults pair each of the
   * three intervals with raw.
   */
  private String intervals = "daily,weekly,monthly";
  private String sourceIntervals = "raw,raw,raw";
  private String sourceTable = null;
  private SummaryDefinitionDTO summary = null;
  
  public void setIntervals(String ir)
  {
    this.intervals = ir;
  }
  
  public void setSourceIntervals(String sir)
  {
    this.sourceIntervals = sir;
  }
  
  /**
   * Splits both strings on commas and pairs the entries by position. With the defaults the result
   * is [daily, raw], [weekly, raw], [monthly, raw]. Giving "daily,weekly" against "raw" throws a
   * RuntimeException because the counts are 2 and 1.
   */
  public List getIntervals()
  {
    List mappings = new ArrayList();
    String irs[] = intervals.split(",");
    String sirs[] = sourceIntervals.split(",");
    if(irs.length != sirs.length)
    {
      throw new RuntimeException(getClass() + ": the specified intervals length " + intervals + " must match the specified source intervals length " + sourceIntervals);
    }
    for(int i = 0; i < irs.length; i++)
    {
      mappings.add(new String[] { irs[i], sirs[i] });
    }
    return mappings;
  }
  
  public void setSourceTable(String source)
  {
    this.sourceTable = source;
  }
  
  public String getSourceTable()
  {
    return sourceTable;
  }
  
  public SummaryDefinitionDTO getSummary()
  {
    return summary;
  }
  
  public void execute() throws SummaryServiceException, UserMessageException
  {
    SummaryServiceManager service = SummaryServiceManager.getInstance();
    // This local variable hides the field of the same name; the field is set only in the update
    // branch.
    SummaryDefinitionDTO summary = service.findSummaryDefinition(sourceTable, getDMLConnection());
    if(summary == null)
    {
      CreateSummaryCLITask createTask = new CreateSummaryCLITask();
      // The create task receives the comma-separated strings themselves, not the pairs built by
      // getIntervals, so no length check is made on this path.
      createTask.set_sourceInterval(sourceIntervals);
      createTask.setIgnoreaggr(false);
      createTask.setIntervalRequired(intervals);
      createTask.setSourceTable(sourceTable);
      createTask.setDDLConnection(getDDLConnection());
      createTask.setDMLConnection(getDMLConnection());
      createTask.setFromVMM(new Boolean(true));
      createTask.execute();
    }
    else
    {
      this.summary = summary;
      service.updateSummary(this);
    }
  }

  
  public void validate() throws SummaryServiceException
  {
     
  }

}
