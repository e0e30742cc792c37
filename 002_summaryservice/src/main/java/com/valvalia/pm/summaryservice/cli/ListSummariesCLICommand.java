/*
 * Ant task that lists summaries through the CLI list task on one connection, passing the l
 * attribute to set_summaryName. A UserMessageException is rolled back and shown through
 * ErrorMessageHandler, after which execute returns normally. Any other exception is rolled back,
 * logged and rethrown as a BuildException with the reason appended, and the connection is closed
 * in every case.
 */
package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.CLISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.cli.ListSummariesCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

public class ListSummariesCLICommand extends DatabaseTask {
	
	public String l = null;
	
	/** logger **/
    protected static CTLogger _logger = LoggingManager.getLogger(ListSummariesCLICommand.class);
    
	public void execute() throws BuildException {
		Connection dmlConnection = getConnection();
		try{
			ISummaryTaskFactory dtf = new CLISummaryTaskFactory();
			ListSummariesCLITask dtask = (ListSummariesCLITask) dtf.createListSummaryTask();
			
			dtask.setConnection(dmlConnection);
			dtask.set_summaryName(l);
			
			dtask.execute();
			
		}
		catch(UserMessageException e){
			WmSqlUtil.rollback(dmlConnection);
			
			//Show error to the user
			ErrorMessageHandler handler=new ErrorMessageHandler(e);
			handler.handle();
			return;
		}
		catch(Exception e){
			WmSqlUtil.rollback(dmlConnection);
			
			String msg="Unable to list summaries. Reason: " + e.getMessage();
			_logger.debug4(msg,e);
			throw new BuildException(msg,e);
		}
		finally{
			//Close connection
			WmSqlUtil.closeConnection(dmlConnection);
		}

	}

	
	public String getL() {
		return l;
	}

	
	public void setL(String l) {
		this.l = l;
	}
	
	

}
