package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.tasks.CLISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.cli.RunSummaryCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

/**
 * Ant task that runs one summary through the CLI task factory, using its own connection that is
 * always closed when execute returns.
 */
public class RunSingleSummaryCLICommand extends DatabaseTask {
	protected static CTLogger _logger = LoggingManager.getLogger(RunSingleSummaryCLICommand.class);
	// Ant attribute names: summary name, first interval, end interval, date interval
	public String r = null;
	public String fr = null;
	public String er = null;
	public String ir = null;

    /**
     * @return Returns the date interval.
     */
    public String getIr() {
        return ir;
    }
    /**
     * @param ir The date interval to set.
     */
    public void setIr(String ir) {
        this.ir = ir;
    }

	public RunSingleSummaryCLICommand() {
		super();
	}
	
    public void execute() throws BuildException {
		// The connection is taken outside the try, so a failure here propagates as is, with no
		// rollback or close.
		Connection ddlConnection = getConnection();
    	try
        {
    		ISummaryTaskFactory factory = new CLISummaryTaskFactory();
    		RunSummaryCLITask runTask = (RunSummaryCLITask)factory.createRunSummaryTask();
    		runTask.setSummaryName(getR());
    		runTask.setFirstInterval(getFr());
    		runTask.setEndInterval(getEr());
    		runTask.set_dateInterval(getIr());
    		
    		// Autocommit is on, so each statement the run task issues commits by itself and the
    		// rollbacks below have nothing pending to undo.
    		ddlConnection.setAutoCommit(true);
    		runTask.setDDLConnection(ddlConnection);
    		runTask.execute();
        }catch(SummaryServiceException ex) {
 			WmSqlUtil.rollback(ddlConnection);
 			ErrorMessageHandler handler = new ErrorMessageHandler(ex);
 			handler.handle();
 			return;
		}catch( Exception e ) {
			WmSqlUtil.rollback(ddlConnection);
			String message = "Unable to run summary "+r+". Reason:"+e.getMessage();
			_logger.debug4(message, e);
			throw new BuildException(message, e);
		}finally{
			WmSqlUtil.closeConnection(ddlConnection);
		}
    }
	/**
	 * @return Returns the end interval.
	 */
	public String getEr() {
		return er;
	}
	/**
	 * @param er The end interval to set.
	 */
	public void setEr(String er) {
		this.er = er;
	}
	/**
	 * @return Returns the first interval.
	 */
	public String getFr() {
		return fr;
	}
	/**
	 * @param fr The first interval to set.
	 */
	public void setFr(String fr) {
		this.fr = fr;
	}
	/**
	 * @return Returns the summary name.
	 */
	public String getR() {
		return r;
	}
	/**
	 * @param r The summary name to set.
	 */
	public void setR(String r) {
		this.r = r;
	}

}
