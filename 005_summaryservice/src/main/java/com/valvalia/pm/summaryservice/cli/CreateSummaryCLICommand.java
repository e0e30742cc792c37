/*
 * Ant sets the attributes through the setters, most of which turn blank text into null. execute
 * then copies them onto a CreateMultipleSummariesCLITask that runs CreateSummaryCLITask as its
 * delegate. It opens two connections, an auto-committing one for DDL and a manually committed one
 * for DML, and commits the DML work only after the task's validate and execute both succeed.
 * Summary and user errors are reported through ErrorMessageHandler without failing the build. Any
 * other exception rolls back the DML connection and fails the build.
 */
package com.valvalia.pm.summaryservice.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.DatabaseTask;
import com.valvalia.pm.summaryservice.tasks.cli.CreateMultipleSummariesCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.CreateMultipleSummariesDefaultResultHandler;
import com.valvalia.pm.summaryservice.tasks.cli.CreateSummaryCLITask;
import com.valvalia.pm.summaryservice.utils.ErrorMessageHandler;
import com.valvalia.pm.summaryservice.utils.FileInputStreamSummariesUnmarshaller;
import com.valvalia.pm.summaryservice.utils.SummariesDefaultPostProcessorImpl;
import com.valvalia.pm.summaryservice.utils.SummariesPostProcessor;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.common.util.WmStringUtil;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

/**
 * A class to support the Ant summary "create" command. The task allows to
 * create a single summary or multiple summaries from an xml file (f option).
 * 
 */
public class CreateSummaryCLICommand extends DatabaseTask {
	public String f = null;// Summary file
	public String ir = null;// Summary interval
	public String source = null; // Summary source entity.
	public String fr = null; // First Interval
	public String ts = null; // tablespace
	public String sir = null; // Source interval

	/**
	 * Parsed from yes or no text by setIgnoreaggr, and false unless set.
	 */
	private boolean ignoreaggr = false;
	public String entity = null; // entity name
	public String udc = null; // udc name
	public String aggregators = null;// aggregator names
	private boolean addingUDC = false;

	public boolean isAddingUDC() {
		return addingUDC;
	}

	public void setAddingUDC(boolean addingUDC) {
		this.addingUDC = addingUDC;
	}

	/**
	 * Passed to the task, so it runs synchronously unless setRunSync changes it.
	 */
	private boolean runSync = true;

	protected static CTLogger _logger = LoggingManager
			.getLogger(CreateSummaryCLICommand.class);
	/**
	 * When true, the task is told to skip post-processing, though the post-processor is still
	 * built and set.
	 */
	private boolean disablePostProcessing = false;

	public void setDisablePostProcessing(boolean v) {
		disablePostProcessing = v;
	}

	protected boolean isPostProcessingDisabled() {
		return disablePostProcessing;
	}

	/**
	 * Replaced with a fresh handler on every execute call, so it only holds the latest run's
	 * results.
	 */
	CreateMultipleSummariesDefaultResultHandler resultHandler = null;

	public void execute() throws BuildException {
		Connection ddlConn = null;
		Connection dmlConn = null;
		try {

			ddlConn = getConnection();
			dmlConn = getConnection();
			resultHandler = new CreateMultipleSummariesDefaultResultHandler();
			// The post-processor gets both connections, so any DML it issues on dmlConn falls
			// under the same commit or rollback as the task's own work.
			SummariesPostProcessor postProcessor = new SummariesDefaultPostProcessorImpl(
					dmlConn, ddlConn);
			CreateMultipleSummariesCLITask createTask = new CreateMultipleSummariesCLITask();
			createTask.setRunSync(runSync);
			createTask.setDisablePostProcessing(isPostProcessingDisabled());
			createTask.setResultHandler(resultHandler);
			createTask
					.setDelegateClass(CreateSummaryCLITask.class);
			createTask.setPostProcessor(postProcessor);
			// DDL statements commit at once, while DML waits for the single commit below. A
			// failure therefore undoes only the DML and leaves any DDL already run in place.
			ddlConn.setAutoCommit(true);
			dmlConn.setAutoCommit(false);
			createTask.setDDLConnection(ddlConn);
			createTask.setDMLConnection(dmlConn);
			createTask.setSourceTable(source);
			createTask.setIntervalRequired(ir);
			createTask.setFirstRequired(fr);
			createTask.setTableSpace(ts);
			createTask.setSourceInterval(sir);
			createTask.setIgnoreaggr(ignoreaggr);
			createTask.setEntityLevel(entity);
			// The literal source "UDC" (case-sensitive) means a summary on an existing UDC.
			// Aggregators reach the task only when an entity is also given.
			if ( source != null && source.length() > 0 ) {
				if ( source.equals("UDC")) {
					// summary on existing UDC
					if ( entity != null ) {
						createTask.setEntityLevel(entity);			
						createTask.setAggregators(aggregators);
					}
				}
				else {					
					// Any other source with a udc but no entity reads the udc as
					// EntityName.UDCName. Example: "Cell.Drops" sets entity level Cell, UDC name
					// Drops and the adding-UDC flag, replacing the entity level set above.
					if( udc != null && udc.length() > 0 && entity == null ) {
						 // adding a UDC given as EntityName.UDCName
						 int location = udc.indexOf("\\.");
						 String[] udcComponents = udc.split("\\.",location);
						 // A name without a dot yields a single part. The RuntimeException is
						 // caught below and turned into a BuildException.
						 if (udcComponents.length < 2) {
							 throw new RuntimeException("UDC name parameter must be of format EntityName.UDCName");			 			
						 }
						 String entityName = udcComponents[0];
						 String udcName = udcComponents[1];			 			
						 createTask.setUdcName(udcName);
						 createTask.setEntityLevel(entityName);
						 createTask.setAddingUDC(true);
					}
				}
			}
			
			// Without a file, no unmarshaller or XML file name is set on the task.
			if (f != null && f.length() > 0) {
				createTask.setUnmarshaller(new FileInputStreamSummariesUnmarshaller(
						f));
				createTask.setSummaryXMLFile(f);
			}
			// Validation runs before anything executes. Its exceptions go through the same
			// catches, so DML is rolled back and nothing is committed.
			createTask.validate();
			createTask.execute();
			dmlConn.commit();
		} catch (SummaryServiceException e) {
			// The rollback happens before the report, and the method then returns normally, so Ant
			// does not see a failure.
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
			// This is logged at debug level only. The BuildException carries the original message
			// and cause to Ant.
			WmSqlUtil.rollback(dmlConn);
			String error = "Error while creating summary: " + e.getMessage();
			_logger.debug4(error, e);
			throw new BuildException(e.getMessage(), e);
		} finally {
			// Both connections are closed on every path.
			WmSqlUtil.closeConnection(ddlConn);
			WmSqlUtil.closeConnection(dmlConn);

		}

	}

	/**
	 * @return the f
	 */
	public String getF() {
		return f;
	}

	/**
	 * @param f
	 *            the f to set
	 */
	public void setF(String f) {
		// Blank or whitespace-only text is stored as null, so execute treats it as absent, while
		// non-blank text is kept untrimmed. The same rule applies in the other text setters except
		// setAggregators.
		if (f != null && f.trim().length() > 0) {
			this.f = f;
		} else {
			this.f = null;
		}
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
		if (fr != null && fr.trim().length() > 0) {
			this.fr = fr;
		} else {
			this.fr = null;
		}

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
		if (ir != null && ir.trim().length() > 0) {
			this.ir = ir;
		} else {
			this.ir = null;
		}
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		if (source != null && source.trim().length() > 0) {
			this.source = source;
		} else {
			this.source = null;
		}
	}

	/**
	 * @return the ts
	 */
	public String getTs() {
		return ts;
	}

	/**
	 * @param ts
	 *            the ts to set
	 */
	public void setTs(String ts) {
		if (ts != null && ts.trim().length() > 0) {
			this.ts = ts;
		} else {
			this.ts = null;
		}
	}

	/**
	 * @return the sir
	 */
	public String getSir() {
		return sir;
	}

	/**
	 * @param sir
	 *            the sir to set
	 */
	public void setSir(String sir) {
		if (sir != null && sir.trim().length() > 0) {
			this.sir = sir;
		} else {
			this.sir = null;
		}
	}

	/**
	 * @return the ignoreaggr
	 */
	public boolean getIgnoreaggr() {
		return ignoreaggr;
	}

	/**
	 * @param ignoreaggr
	 *            the ignoreaggr to set
	 * @throws SummaryServiceException
	 */
	public void setIgnoreaggr(String ignoreaggr) throws SummaryServiceException {
		String msg = WmStringUtil.getLocalizedMessage("summary.message.task.create.ignoreaggr.options");

		// Null leaves the current value and empty text means false. Yes or no in any letter case
		// set true or false, and anything else throws with the localized options message.
		if (ignoreaggr != null) {
			if (ignoreaggr.length() == 0) {
				this.ignoreaggr = false;
			} else if (ignoreaggr.equalsIgnoreCase("yes")) {
				this.ignoreaggr = true;
			} else if (ignoreaggr.equalsIgnoreCase("no")) {
				this.ignoreaggr = false;
			} else {
				throw new SummaryServiceException(msg);
			}
		}
	}

	public boolean getRunSync() {
		return this.runSync;
	}

	public void setRunSync(boolean runSync) {
		this.runSync = runSync;
	}

	public void setEntity(String entity) {
		if (entity != null && entity.trim().length() > 0) {
			this.entity = entity;
		} else {
			this.entity = null;
		}
	}

	public String getEntity() {
		return this.entity;
	}

	public void setUdc(String udc) {
		if (udc != null && udc.trim().length() > 0) {
			this.udc = udc;
		} else {
			this.udc = null;
		}
	}

	public String getUdc() {
		return this.udc;
	}

	public String getAggregators() {
		return aggregators;
	}

	/**
	 * Stored as given, with no blank-to-null step.
	 */
	public void setAggregators(String aggregators) {
		this.aggregators = aggregators;
	}

}
