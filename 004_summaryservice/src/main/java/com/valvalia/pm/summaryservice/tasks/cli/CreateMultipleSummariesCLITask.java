/*
 * Creates a batch of summaries, each through a new instance of a configured delegate class, and
 * reports every outcome to a result handler, which commits or rolls back through this class.
 * Callers set the result handler, the delegate class and the connections before execute; validate
 * loads the summaries from XML when both a file and an unmarshaller are set, and otherwise execute
 * builds a one-summary model from the source table. Every delegate gets this task's connections,
 * settings and VMM helper. KPI post-processing and a commit run once after at least one success,
 * and a sync task runs at the end when runSync is set.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.types.SummaryType;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;
import com.valvalia.pm.summaryservice.utils.DefaultVMMHelperImpl;
import com.valvalia.pm.summaryservice.utils.SimpleSummaryModel;
import com.valvalia.pm.summaryservice.utils.SummariesEntityParser;
import com.valvalia.pm.summaryservice.utils.SummariesPostProcessor;
import com.valvalia.pm.summaryservice.utils.SummariesUUIDResolver;
import com.valvalia.pm.summaryservice.utils.SummariesUnmarshaller;
import com.valvalia.pm.summaryservice.utils.VMMHelper;
import com.valvalia.util.uuid.UUIDCache;
import com.valvalia.util.uuid.UUIDGenerator;
import com.valvalia.util.uuid.impl.RandomKeyGeneratorImpl;
import com.valvalia.util.uuid.impl.SummariesUUIDCache;
import com.watchmark.common.util.WmSqlUtil;

import java.util.Enumeration;
import java.util.List;

public class CreateMultipleSummariesCLITask 
extends ACreateSummaryTask 
implements ConnectionManager {

	protected CTLogger logger = LoggingManager.getLogger(CreateMultipleSummariesCLITask.class);
	/**
	 * When true, execute neither requires a post-processor nor runs post-processing and its
	 * commit.
	 */
	private boolean disablePostProcessing = false;

	public void setDisablePostProcessing(boolean v) {
		this.disablePostProcessing = v;
	}

	public void execute() throws SummaryServiceException, UserMessageException {
		// Both checks run before any database work, so a misconfigured task fails without touching
		// the connections.
		if (this.handler == null) {
			throw new SummaryServiceException("result handler was not set");
		}
		if (this.postProcessor == null) {
			if (!this.disablePostProcessing) {
				throw new SummaryServiceException("summaries post processor is enabled but not set");
			}
		}
		try {
			// summaries stays null when validate loaded nothing and building the model failed;
			// that failure has already been reported to the handler.
			initializeSummariesModel();
			if (this.summaries != null) {
				// The UUID cache must exist before the VMM helper is initialised, because a
				// resolver is wired into the handler and helper only when the cache is present.
				initializeUUIDCache();
				initializeVMMHelper();
				iterateAndExecute();
			}
			if (!this.disablePostProcessing) {
				// Post-processing and its commit are skipped when no summary succeeded, for
				// example 0 of 3.
				if (this.handler.getNumberOfCreatedSummaries() > 0) {
					postProcessKpis();
					commitNow();
				}
			}
			// CreateMultipleSummariesDefaultResultHandler.finish always throws its report as a
			// UserMessageException, so with that handler execute never returns normally.
			this.handler.finish();
		} finally {
			// Closing the cache and running the sync also happen when finish throws or an error
			// stops the loop.
			if (this.uuidCache != null) {
				this.uuidCache.close();
			}
			if (isRunSync()) {
				SyncSummariesTask s = new SyncSummariesTask();
				// The sync task gets the fixed dbconnection name vtdb rather than this task's
				// connections.
				s.setDbConnection("vtdb");
				s.execute();
			}
		}
	}

	protected void initializeSummariesModel() {
		// A model is built from the source table only when validate did not already load summaries
		// from XML.
		if (this.summaries == null) {
			SimpleSummaryModel helper = createSimpleSummaryModel();
			if (helper != null) {
				this.summaries = helper.getSummaries();
			}
		}
	}

	protected void iterateAndExecute() throws SummaryServiceException {
		Enumeration<Summary> sEnum = this.summaries.enumerateSummary();
		while (sEnum.hasMoreElements()) {
			Summary summary = sEnum.nextElement();
			executeOne(summary);
		}
	}
	
	private UUIDCache uuidCache = null;

	/**
	 * The cache is created only when the parsed summaries reference at least one entity; otherwise
	 * uuidCache stays null and no resolver is wired.
	 */
	public void initializeUUIDCache() {
		SummariesEntityParser entityParser = new SummariesEntityParser(this.summaries);
		List entitiesToCache = entityParser.getEntities();
		if ((entitiesToCache != null) && (entitiesToCache.size() > 0)) {
			this.uuidCache = new SummariesUUIDCache(getDMLConnection(), entitiesToCache);
		}
	}
	
	private VMMHelper vmmHelper = null;

	public void setVMMHelper(VMMHelper helper)
	{
		this.vmmHelper = helper;
	}

	private void initializeVMMHelper() throws SummaryServiceException {
		// A helper injected through setVMMHelper is kept; otherwise a default one is built over
		// the DML and DDL connections.
		if (this.vmmHelper == null) {
			this.vmmHelper = new DefaultVMMHelperImpl(getDMLConnection(), getDDLConnection());
		}
		if (this.uuidCache != null) {
			// The same resolver becomes the handler's output messaging and the helper's resolver,
			// so the output it collects is printed or cleared by the handler after each summary.
			UUIDGenerator uuidGen = new RandomKeyGeneratorImpl();
			SummariesUUIDResolver uuidResolver = new SummariesUUIDResolver(uuidGen, this.uuidCache);
			this.handler.setOutputMessaging(uuidResolver);
			this.vmmHelper.setSummariesUUIDResolver(uuidResolver);
		}
	}

	private SimpleSummaryModel createSimpleSummaryModel() {
		try {
			// On failure the error is reported to the handler under the source table name and null
			// is returned, leaving summaries null.
			return new SimpleSummaryModel(
					this.sourceTable, SummaryType.STANDARD, 
					getIntervalRequired(), getSourceInterval());
		} catch (SummaryServiceException e) {
			this.handler.summaryCreationFailed(e, this.sourceTable);
		} catch (UserMessageException e) {
			this.handler.summaryCreationFailed(e, this.sourceTable);
		}
		return null;
	}

	private void executeOne(Summary summary, SingleSummaryCreateDelegate delegate)
	{
		// The delegate shares this task's VMM helper and, through copyPropertiesTo, its
		// connections, so its work lands in the transaction the handler then commits or rolls
		// back.
		delegate.setSummary(summary);
		delegate.setVMMHelper(this.vmmHelper);
		try {
			// The cast holds because setDelegateClass accepts only classes that extend
			// ACreateSummaryTask and implement SingleSummaryCreateDelegate.
			ACreateSummaryTask task = (ACreateSummaryTask)delegate;
			copyPropertiesTo(task);
			task.setRunSync(false);//here we want predefined summaries to be created async-ed
			/*we want to use the same models and same connections*/
			task.execute();
			// Success is reported only when execute returns; the handler then commits this
			// summary's work.
			this.handler.summaryCreationSucceeded(delegate, summary.getName());
		}
		catch (SummaryServiceException e) {
			this.handler.summaryCreationFailed(e, summary.getName());
		} catch (UserMessageException e) {
			this.handler.summaryCreationFailed(e, summary.getName());
		}
	}

	private void executeOne(Summary summary) throws SummaryServiceException {
		try {
			// setDelegateClass must have been called, and the class needs an accessible
			// no-argument constructor for newInstance.
			SingleSummaryCreateDelegate delegate = (SingleSummaryCreateDelegate)this.delegateClass.newInstance();
			executeOne(summary, delegate);
		} catch (Exception e) {
			// Any other error, such as a runtime exception from a delegate or a commit failure
			// raised through the handler, is wrapped here and stops the remaining summaries.
			throw new SummaryServiceException(e.getMessage(), e);
		}
	}

	private Class delegateClass = null;
	private CreateMultipleSummariesResultHandler handler;

	public void setDelegateClass(Class clazz) {
		// Both conditions are required because executeOne treats the same instance as a task and
		// as a delegate.
		if ((!ACreateSummaryTask.class.isAssignableFrom(clazz)) || 
			(!SingleSummaryCreateDelegate.class.isAssignableFrom(clazz))) {
			throw new IllegalArgumentException(
				"the specified clazz should be extend " +
				ACreateSummaryTask.class.getSimpleName() + " and implement " + 
				SingleSummaryCreateDelegate.class.getSimpleName());
		}
		this.delegateClass = clazz;
	}

	public void setResultHandler(CreateMultipleSummariesResultHandler h) {
		this.handler = h;
		// Registers this task as the handler's connection manager, so the handler's commits and
		// rollbacks act on this task's DML connection.
		this.handler.setConnectionManager(this);
	}

	private Summaries summaries = null;

	public Summaries getSummaries() {
		return this.summaries;
	}

	/**
	 * A file with an unmarshaller loads the summaries; a file with an empty name or no
	 * unmarshaller, or an unmarshaller with no file, is rejected.
	 */
	public void validate() throws SummaryServiceException {
		if (this.summaryXMLFile != null) {
			if ((this.unmarshaller == null) || (this.summaryXMLFile.length() <= 0)) {
				throw new SummaryServiceException(
						"invalid summary xml file " + this.summaryXMLFile + " or unmarshaller was not set:" + this.unmarshaller);
			}
			this.summaries = this.unmarshaller.unmarshall();
		} else if (this.unmarshaller != null) {
			throw new SummaryServiceException("unmarshaller was set:" + this.unmarshaller + " while xml file was not");
		}
	}

	/**
	 * Copies the connections and every setting except runSync, which executeOne sets separately.
	 */
	protected void copyPropertiesTo(ACreateSummaryTask task) {
		task.setDDLConnection(getDDLConnection());
		task.setDMLConnection(getDMLConnection());
		task.setSourceTable(this.sourceTable);
		task.setSourceInterval(this.sourceInterval);
		task.setFirstRequired(this.firstRequired);
		task.setIntervalRequired(this.intervalRequired);
		task.setSummaryXMLFile(this.summaryXMLFile);
		task.setTableSpace(this.tableSpace);
		task.setIgnoreaggr(this.ignoreAggr);
	}

	private SummariesUnmarshaller unmarshaller = null;

	public void setUnmarshaller(SummariesUnmarshaller u) {
		this.unmarshaller = u;
	}

	/**
	 * The cache is flushed first so its pending rows go in the same commit; a commit failure is
	 * logged and rethrown as an unchecked exception.
	 */
	public void commitNow() {
		if (this.uuidCache != null)
		{
			this.uuidCache.flush();
		}
		try {
			getDMLConnection().commit();
		} catch (Exception e) {
			this.logger.debug4("could not commit transaction: " + e.getMessage(), e);
			throw new IllegalStateException("could not commit transaction: " + e.getMessage(), e);
		}
	}

	public void rollbackNow() {
		// Unlike commitNow, this does not touch the UUID cache.
		WmSqlUtil.rollback(getDMLConnection());
	}

	private void postProcessKpis()
	throws SummaryServiceException {
		this.postProcessor.postProcess();
	}

	private SummariesPostProcessor postProcessor = null;

	public void setPostProcessor(SummariesPostProcessor p) {
		this.postProcessor = p;
	}
}
