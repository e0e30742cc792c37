/*
 * Ant task that deletes a summary by name and interval through the CLI delete task. It uses a DDL
 * connection in auto-commit mode and a DML connection that is committed only after the task
 * succeeds. SummaryServiceException and UserMessageException are rolled back and shown through
 * ErrorMessageHandler, after which execute returns normally. Any other exception is rolled back,
 * logged and rethrown as a BuildException whose message names the summary, and both connections
 * are closed in the finally block.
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

public class DeleteSummaryCLICommand extends DatabaseTask {
	/** Parameter used to delete a summary */
	public String delete = null;
	public String ir = null;
		
	/** logger **/
    protected static CTLogger _logger = LoggingManager.getLogger(DeleteSummaryCLICommand.class);
    
    public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}
	
	public String getIr() {
		return ir;
	}

	public void setIr(String ir) {
		this.ir = ir;
	}
	
	@Override
	public void execute() throws BuildException {
		Connection ddlConn = null;
		Connection dmlConn = null;
		
		try {
			ISummaryTaskFactory dtf = new CLISummaryTaskFactory();
			DeleteSummaryCLITask dtask = (DeleteSummaryCLITask) dtf.createDeleteSummaryTask();
			
			// The delete attribute goes to set_summaryName and ir to set_interval as given, null
			// included.
			dtask.set_summaryName(delete);
			dtask.set_interval(ir);
			
			ddlConn = getConnection();
        	dmlConn = getConnection(); 
        	ddlConn.setAutoCommit(true);
	        dmlConn.setAutoCommit(false);
			dtask.setDDLConnection(ddlConn);
			dtask.setDMLConnection(dmlConn);

			dtask.execute();
			
			dmlConn.commit();
			
		}catch(SummaryServiceException e){
			WmSqlUtil.rollback(dmlConn);
			
			ErrorMessageHandler handler=new ErrorMessageHandler(e);
			handler.handle();
			return;
		}catch(UserMessageException e){
			WmSqlUtil.rollback(dmlConn);
			
			ErrorMessageHandler handler=new ErrorMessageHandler(e);
			handler.handle();
			return;
		}catch(Exception e){
			WmSqlUtil.rollback(dmlConn);
			
			String msg="Unable to delete summary with name="+delete + ". Reason: " + e.getMessage();
			_logger.debug4(msg,e);
			throw new BuildException(msg,e);
		}finally{
			//Close connection
			WmSqlUtil.closeConnection(ddlConn);		
			WmSqlUtil.closeConnection(dmlConn);
		}

	}

}
