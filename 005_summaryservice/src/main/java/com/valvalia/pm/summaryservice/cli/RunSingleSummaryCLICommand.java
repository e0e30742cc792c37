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
 * This class is responsible for handling the acts of provided CLI args from Ant
 * for the RunSingleSummary feature
 * 
 * 
 */
public class RunSingleSummaryCLICommand extends DatabaseTask {

	protected static CTLogger _logger = LoggingManager.getLogger(RunSingleSummaryCLICommand.class);
	public String r = null; // summary name
	public String fr = null; // first interval
	public String er = null; // end interval
	public String ir = null; // date interval
	public boolean pr = false; // previous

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
	 * Runs one summary on a single autocommitting connection, with no explicit commit. The
	 * connection is obtained outside the try, so a failure to get it is neither wrapped nor
	 * followed by a close.
	 */
	public void execute() throws BuildException {
		Connection ddlConnection = getConnection();

		try {

			ISummaryTaskFactory factory = new CLISummaryTaskFactory();
			RunSummaryCLITask runTask = (RunSummaryCLITask) factory
					.createRunSummaryTask();
			runTask.setSummaryName(getR());
			runTask.setFirstInterval(getFr());
			runTask.setEndInterval(getEr());
			runTask.set_dateInterval(getIr());
			runTask.set_previous(getPr());
			ddlConnection.setAutoCommit(true);

			runTask.setDDLConnection(ddlConnection);

			runTask.execute();
		} catch (SummaryServiceException e) {
			WmSqlUtil.rollback(ddlConnection);
			ErrorMessageHandler errorHandler = new ErrorMessageHandler(e);
			errorHandler.handle();
			return;
		} catch (Exception e) {
			WmSqlUtil.rollback(ddlConnection);
			String errorMessage = "Unable to run summary " + r
					+ ". Reason:" + e.getMessage();
			_logger.debug4(errorMessage, e);
			throw new BuildException(errorMessage, e);
		} finally {
			WmSqlUtil.closeConnection(ddlConnection);
		}

	}

	/**
	 * @return the er
	 */
	public String getEr() {
		return er;
	}

	/**
	 * @param er
	 *            the er to set
	 */
	public void setEr(String er) {
		this.er = er;
	}

	/**
	 * @return the fr
	 */
	public String getFr() {
		return fr;
	}

	/**
	 * @param fr
	 *            the fr to set
	 */
	public void setFr(String fr) {
		this.fr = fr;
	}

	/**
	 * @return the r
	 */
	public String getR() {
		return r;
	}

	/**
	 * @param r
	 *            the r to set
	 */
	public void setR(String r) {
		this.r = r;
	}

	/**
	 * Only "true", ignoring case, gives true. Null or any other text gives false.
	 */
	public void setPr(String pr) {
		this.pr = Boolean.parseBoolean(pr);
	}
	public boolean getPr () {
		return pr;
	}
}
