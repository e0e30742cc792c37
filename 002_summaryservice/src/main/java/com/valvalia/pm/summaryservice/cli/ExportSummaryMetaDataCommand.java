/*
 * Ant task that exports summary meta data through the CLI export task on a single connection. The
 * four attribute values are copied onto the task before it runs. The connection is never committed
 * here, only rolled back when an exception occurs. SummaryServiceException and
 * UserMessageException are reported through ErrorMessageHandler and end execute normally, while
 * any other exception is logged and rethrown as a BuildException, and the connection is closed in
 * the finally block.
 */
package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.CLISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.cli.ExportSummaryCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

public class ExportSummaryMetaDataCommand extends DatabaseTask {
	/** Exports meta data of the specified summary name. */
	public String e = null;
	/** File name to save summary meta data in file system. */
	public String f = null;
	/** Interval of the specified summary. Possible values are: 'daily', 'weekly', and 'monthly'. */
	public String ir = null;
	/** Summary type passed to the export task. */
	public String t = null;
	
	/** logger **/
    protected static CTLogger _logger = LoggingManager.getLogger(ExportSummaryMetaDataCommand.class);
    
	public void execute() throws BuildException {
		Connection dmlConnection = getConnection();
		try{
			ISummaryTaskFactory dtf = new CLISummaryTaskFactory();
			ExportSummaryCLITask dtask = (ExportSummaryCLITask) dtf.createExportSummaryTask();
			
			dtask.setFileName(f);
			dtask.setIntervalRequired(ir);
			// The summary name comes from the field e, and f, ir and t go to the file name,
			// interval and type setters, each unchanged, null included.
			dtask.set_summaryName(this.e);
			dtask.set_summaryType(t);
			dtask.setConnection(dmlConnection);
			
			dtask.execute();
			
		}catch(SummaryServiceException e){
			// Rollback here undoes any uncommitted work the export task did on the connection
			// before it failed.
			WmSqlUtil.rollback(dmlConnection);
			
			ErrorMessageHandler handler=new ErrorMessageHandler(e);
			handler.handle();
			return;
		}catch(UserMessageException e){
			WmSqlUtil.rollback(dmlConnection);
			
			ErrorMessageHandler handler=new ErrorMessageHandler(e);
			handler.handle();
			return;
		}catch(Exception e){
			WmSqlUtil.rollback(dmlConnection);
			
			String msg="Error while exporting summary meta data: " + e.getMessage();
			_logger.debug4(msg,e);
			throw new BuildException(msg,e);
		}finally{
			//Close connection
			WmSqlUtil.closeConnection(dmlConnection);
		}

	}
	
	public String getE() {
		return e;
	}

	
	public void setE(String e) {
		this.e = e;
	}

	
	public String getF() {
		return f;
	}

	
	public void setF(String f) {
		this.f = f;
	}

	
	public String getIr() {
		return ir;
	}

	
	public void setIr(String ir) {
		this.ir = ir;
	}

	public String getT() {
		return t;
	}

	
	public void setT(String t) {
		this.t = t;
	}
	

}
