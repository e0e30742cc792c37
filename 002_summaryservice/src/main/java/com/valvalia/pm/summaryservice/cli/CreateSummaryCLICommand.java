/*
 * Ant task that creates a summary. It builds the CLI create task through CLISummaryTaskFactory,
 * hands it two connections and the attribute values, runs it, and commits the DML connection only
 * when the task returns. A SummaryServiceException is rolled back and reported through
 * ErrorMessageHandler. Any other exception is rolled back, logged and rethrown as a
 * BuildException, and both connections are closed in every case.
 */
package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.tasks.CLISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTaskFactory;
import com.valvalia.pm.summaryservice.tasks.cli.CreateSummaryCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

public class CreateSummaryCLICommand  extends DatabaseTask {
    public String f = null;
    public String ir = null;
    public String source = null;   //source table name
    public String fr = null;
    public String ts = null;
    public String sir = null;
    private boolean ignoreaggr = false;
    
    /** logger **/
    protected static CTLogger _logger = LoggingManager.getLogger(CreateSummaryCLICommand.class);

	@Override
	public void execute() throws BuildException {
		
		Connection ddlConn = null;
		Connection dmlConn = null;
		
		try{
			ISummaryTaskFactory ctf = new CLISummaryTaskFactory();
			CreateSummaryCLITask ctask = (CreateSummaryCLITask) ctf.createCreateSummaryTask();
	        ddlConn = getConnection();
	        dmlConn = getConnection(); 
	        // The DDL connection commits each statement at once, while DML work is held in one
	        // transaction so it can be committed after ctask.execute or rolled back if it fails.
	        ddlConn.setAutoCommit(true);
	        dmlConn.setAutoCommit(false);
			ctask.setDDLConnection(ddlConn);
			ctask.setDMLConnection(dmlConn);

			// Attribute values are passed on unchanged, so an attribute that was never set reaches
			// the task as null.
			ctask.setSummaryXMLFile(f);
			ctask.setSourceTable(source);
			ctask.setIntervalRequired(ir);
			ctask.setFirstRequired(fr);
			ctask.setTableSpace(ts);
			ctask.set_sourceInterval(sir);
			ctask.setIgnoreaggr(ignoreaggr);
		
			ctask.execute();
			
			dmlConn.commit();
			
		}catch (SummaryServiceException e) {
			WmSqlUtil.rollback(dmlConn);
			
			ErrorMessageHandler handler=new ErrorMessageHandler(e);
			handler.handle();
			// Returning instead of throwing makes the task end normally from Ant's point of view
			// after the error has been shown.
			return;
		}catch (Exception e) {
			WmSqlUtil.rollback(dmlConn);
			
			String msg = "Error while creating summary: " + e.getMessage();
			_logger.debug4(msg,e);
			throw new BuildException(e.getMessage(), e);
		}finally {
			//Close connection
			WmSqlUtil.closeConnection(ddlConn);		
			WmSqlUtil.closeConnection(dmlConn);		
		}
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}
	
	public String getFr() {
		return fr;
	}

	public void setFr(String fr) {
		this.fr = fr;
	}

	public String getIr() {
		return ir;
	}

	public void setIr(String ir) {
		this.ir = ir;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getSir() {
		return sir;
	}

	public void setSir(String sir) {
		this.sir = sir;
	}
	
	public boolean getIgnoreaggr(){
		return ignoreaggr;
	}
	
	/**
	 * Only "true" or "yes", in any case, set the flag. Any other value, including null, leaves it
	 * as it was: "YES" turns it on, and "no" does nothing.
	 */
	public void setIgnoreaggr(String ignoreaggr){
		if(ignoreaggr != null && (ignoreaggr.equalsIgnoreCase("true") || ignoreaggr.equalsIgnoreCase("yes"))){
			this.ignoreaggr = true;
		}
	}
	

}
