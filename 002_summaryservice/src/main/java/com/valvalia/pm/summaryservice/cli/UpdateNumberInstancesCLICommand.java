/*
 * Ant task that sets a number of summary instances: it takes the v and n attributes, gets a CLI
 * update task from CLISummaryTaskFactory, gives it a database connection and runs it. The
 * connection is opened inside the try, so every outcome reaches the finally block that closes it,
 * and both catch paths roll back first.
 */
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

public class UpdateNumberInstancesCLICommand extends DatabaseTask {
	protected static CTLogger _logger = LoggingManager.getLogger(UpdateNumberInstancesCLICommand.class);
	// Ant attribute names: noin value and number of instances
	public String n = null;
	/**
	 * Parsed with Integer.parseInt in execute, so a null or non-numeric value raises
	 * NumberFormatException, which the generic catch turns into a BuildException.
	 */
	public String v = null;

	public UpdateNumberInstancesCLICommand() {
		super();
	}
	/**
	 * @return Returns the noin value.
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
	 * @return Returns the number of instances.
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
    public void execute() throws BuildException {
		Connection dmlConnection = null;
    	try
        {
    		dmlConnection = getConnection();

    		ISummaryTaskFactory factory = new CLISummaryTaskFactory();
    		UpdateNumOfInstCLITask updateTask = (UpdateNumOfInstCLITask)factory.createUpdateSummEngInstTask();
      		updateTask.setNumOfInstances(Integer.parseInt(getV()));
    		updateTask.setNoin(n);
    		updateTask.setConnection(dmlConnection);
    		updateTask.execute();
        }catch(SummaryServiceException ex) {
 			// A SummaryServiceException is reported through ErrorMessageHandler and execute then
 			// returns normally, so Ant does not see the build fail.
 			WmSqlUtil.rollback(dmlConnection);
 			ErrorMessageHandler handler = new ErrorMessageHandler(ex);
 			handler.handle();
 			return;
		}catch( Exception e ) {
			// Any other failure, including a bad v, is logged and rethrown as a BuildException,
			// which stops the Ant build.
			WmSqlUtil.rollback(dmlConnection);
			String message = "Unable to update number of summary instances. Reason:"+e.getMessage();
			_logger.debug4(message, e);
			throw new BuildException(message, e);
		}finally{
			WmSqlUtil.closeConnection(dmlConnection);
		}
    }
}
