/*
 * Deletes a summary through a DeleteSummaryCLITask obtained from CLISummaryTaskFactory. The
 * summary name, interval and UDC attributes are passed exactly as Ant set them, with no
 * blank-to-null step. The task receives an auto-committing DDL connection and a manually committed
 * DML connection. The DML work is committed only if the task finishes without an exception.
 */
package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.CLISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.cli.DeleteSummaryCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

/**
 * 
 * This class deletes an existing summary, optionally limited to one interval
 * or UDC.
 */
public class DeleteSummaryCLICommand extends DatabaseTask {
	public String delete = null; // summary name
	public String ir = null; // delete interval
	public String udc = null; // UDC name

	protected static CTLogger _logger = LoggingManager
			.getLogger(DeleteSummaryCLICommand.class);

	/**
	 * @return the delete
	 */
	public String getDelete() {
		return delete;
	}

	/**
	 * @param delete
	 *            the delete to set
	 */
	public void setDelete(String delete) {
		this.delete = delete;
	}

	/**
	 * @return the ir
	 */
	public String getIr() {
		return ir;
	}

	/**
	 * @param ir
	 *            the ir to set
	 */
	public void setIr(String ir) {
		this.ir = ir;
	}

	/**
	 * @return the udc
	 */
	public String getUdc() {
		return udc;
	}

	/**
	 * @param udc
	 *            the udc to set
	 */
	public void setUdc(String udc) {
		this.udc = udc;
	}

	public void execute() throws BuildException {
		Connection ddlConn = null;
		Connection dmlConn = null;
		try {
			// The factory result is cast, so it must return a DeleteSummaryCLITask. The task is
			// configured before any connection is opened.
			ISummaryTaskFactory factory = new CLISummaryTaskFactory();
			DeleteSummaryCLITask deleteTask = (DeleteSummaryCLITask) factory
					.createDeleteSummaryTask();
			deleteTask.set_summaryName(delete);
			deleteTask.set_interval(ir);
			deleteTask.set_udcName(udc);
			ddlConn = getConnection();
			dmlConn = getConnection();			
			// DDL commits immediately, so rolling back dmlConn on failure does not undo DDL
			// already run.
			ddlConn.setAutoCommit(true); 
			dmlConn.setAutoCommit(false);
			deleteTask.setDDLConnection(ddlConn);
			deleteTask.setDMLConnection(dmlConn);
			deleteTask.execute();
			dmlConn.commit();
		} catch (SummaryServiceException e) {
			// Summary and user errors are reported through ErrorMessageHandler and the method
			// returns normally, so the Ant build continues.
			WmSqlUtil.rollback(dmlConn);
			ErrorMessageHandler errorHandler = new ErrorMessageHandler(e);
			errorHandler.handle();
			return;
		} catch (UserMessageException e) {
			WmSqlUtil.rollback(dmlConn);
			ErrorMessageHandler errorHandler = new ErrorMessageHandler(e);
			errorHandler.handle();
			return;
		} catch (Exception e) {
			WmSqlUtil.rollback(dmlConn);
			// Other exceptions fail the build with a message naming the summary. Both connections
			// are still closed in finally.
			String errorMessage = "Unable to delete summary with name="
					+ delete + ". Reason: " + e.getMessage();
			_logger.debug4(errorMessage, e);
			throw new BuildException(errorMessage, e);
		} finally {
			WmSqlUtil.closeConnection(ddlConn);
			WmSqlUtil.closeConnection(dmlConn);

		}

	}

}
