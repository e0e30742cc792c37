/*
 * Creates several summary definitions in one run by building a Summaries model and handing each
 * Summary to a new delegate task instance. validate() usually builds the model from one of four
 * inputs: an XML unmarshaller, "UDC" settings, a stored summary plus a UDC name, or a stored
 * complex summary with a new interval. If the model is still null, execute() or upgradeUDC()
 * builds it from the source table. They then set up a UUID cache and VMM helper that share one
 * resolver with the result handler, run the delegates, and post-process and commit when anything
 * was created. The cache is closed and an optional sync task runs in finally blocks.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.dao.SummaryDefinitionDAO;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Aggregators;
import com.valvalia.pm.summaryservice.model.DestField;
import com.valvalia.pm.summaryservice.model.Field;
import com.valvalia.pm.summaryservice.model.FieldList;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Source;
import com.valvalia.pm.summaryservice.model.SourceField;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.SummaryAttributes;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;
import com.valvalia.pm.summaryservice.model.types.SummaryType;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;
import com.valvalia.pm.summaryservice.utils.DefaultVMMHelperImpl;
import com.valvalia.pm.summaryservice.utils.SimpleSummaryModel;
import com.valvalia.pm.summaryservice.utils.SummariesEntityParser;
import com.valvalia.pm.summaryservice.utils.SummariesPostProcessor;
import com.valvalia.pm.summaryservice.utils.SummariesUUIDResolver;
import com.valvalia.pm.summaryservice.utils.SummariesUnmarshaller;
import com.valvalia.pm.summaryservice.utils.SummaryEntityTechnology;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.valvalia.pm.summaryservice.utils.VMMHelper;
import com.valvalia.util.uuid.UUIDCache;
import com.valvalia.util.uuid.UUIDGenerator;
import com.valvalia.util.uuid.impl.RandomKeyGeneratorImpl;
import com.valvalia.util.uuid.impl.SummariesUUIDCache;
import com.watchmark.common.util.WmSqlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * this is a controller task for handling instantiation of multiple Summary definitions.
 * Each summary is handed to a single summary delegate for creation.
 */
public class CreateMultipleSummariesCLITask extends ACreateSummaryTask implements ConnectionManager {


	/**
	 * Used only by commitNow, to log a failed commit at debug level before rethrowing it.
	 */
	protected CTLogger logger = LoggingManager.getLogger(CreateMultipleSummariesCLITask.class);


	/*
	 * set to true to skip the post processing of the created summaries.
	 */
	private boolean disablePostProcessing = false;

	/**
	 * When true, execute and upgradeUDC no longer require a post processor, and they skip both
	 * post-processing and the final commitNow.
	 */
	public void setDisablePostProcessing(boolean disable) {
		disablePostProcessing = disable;
	}



	/**
	 * executes the controller logic for managing creation of multiple summaries in this task.
	 */
	@Override
	public void execute() throws SummaryServiceException, UserMessageException  {

		// The handler is dereferenced for success and failure reports, the created-summary count
		// and finish(), and setResultHandler is the only place it is assigned.
		if (handler == null)
			throw new SummaryServiceException("result handler was not set");

		// Checked before any work starts, so no summaries are created and then left without the
		// required post-processing step.
		if (postProcessor == null && !disablePostProcessing)
			throw new SummaryServiceException("summaries post processor is enabled but not set");

		try {
			// iterate and call the single summary delegate for each

			// get the summary to create
			initializeSummariesModel();
			// summaries stays null if createSimpleSummaryModel failed, and that failure was
			// already reported to the handler. In that case no delegate runs, but handler.finish()
			// is still reached.
			if (summaries != null) {
				// setup and call delegate method
				initializeUUIDCache();

				// Must follow initializeUUIDCache, because a resolver is attached to the handler
				// and helper only when uuidCache is already non-null.
				initializeVMMHelper();

				try {
					// Any exception that escapes the loop is printed and swallowed here.
					// Post-processing, the commit and handler.finish() still happen for the
					// summaries created before the loop stopped.
					iterateAndExecute();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Post-processing and the commit run only when at least one delegate reported success.
			// commitNow also flushes the UUID cache before committing.
			if (!disablePostProcessing && handler.getNumberOfCreatedSummaries() > 0) {
				postProcessKpis();
				commitNow();
			}
			// Reached even when the model could not be built or the delegate loop was cut short.
			handler.finish();
		} finally {
			// Closed in the finally block, so the cache is released even when an exception leaves
			// the method.
			if (uuidCache != null)
				uuidCache.close();

			// The sync runs once for the whole batch, because executeOne turns sync off on every
			// delegate. It runs from finally, so it also happens after a failure, against the
			// connection named by the literal below.
			if(isRunSync()){ 
				SyncSummariesTask s = new SyncSummariesTask();
				s.setDbConnection("vtdb");
				s.execute();
			}
		}
	}
    
    
    /**
     * runs the same creation logic as execute, but lets failures of the
     * delegates propagate to the caller
     * @throws Exception
     */
	public void upgradeUDC()  throws Exception {

		if (handler == null)
			throw new SummaryServiceException("result handler was not set");

		if (postProcessor == null && !disablePostProcessing)
			throw new SummaryServiceException("summaries post processor is enabled but not set");

		try {
			// iterate and call the single summary delegate for each

			// get the summary to create
			initializeSummariesModel();
			if (summaries != null) {
				// setup and call delegate method
				initializeUUIDCache();

				initializeVMMHelper();

				// Unlike execute, this call has no catch. The first exception escaping the loop
				// leaves the method, so post-processing, commit and handler.finish() are skipped,
				// while the finally block still closes the cache and runs the sync.
				iterateAndExecute();

			}
			if (!disablePostProcessing && handler.getNumberOfCreatedSummaries() > 0) {
				postProcessKpis();
				commitNow();

			}
			handler.finish();
		} finally {
			if (uuidCache != null)
				uuidCache.close();

			if(isRunSync()){ 
				SyncSummariesTask s = new SyncSummariesTask();
				s.setDbConnection("vtdb");
				s.execute();
			}

		}

	}

	/**
	 * builds the summaries model from the source table when no summaries
	 * were set yet
	 */
	protected void initializeSummariesModel() {

		// Only builds a model when validate has not already set one, so a model built by validate
		// is reused as is.
		if (summaries == null) {
			// the model to create a summaries object
			SimpleSummaryModel helper = createSimpleSummaryModel();
			// A null helper means construction threw and the failure was reported under the source
			// table name. summaries then stays null.
			if (helper != null)
				summaries = helper.getSummaries();

		}

	}

	/**
	 * iterate through summaries and execute the delegate method
	 * @throws Exception
	 */
	protected void iterateAndExecute() throws Exception {

		// Each summary gets its own new delegate. A checked failure inside the delegate's execute
		// is reported and the loop goes on, but any exception thrown out of executeOne ends the
		// loop.
		Enumeration<Summary> sEnum = summaries.enumerateSummary();

		while (sEnum.hasMoreElements()) {
			Summary summary = sEnum.nextElement();
			executeOne(summary);
		}

	}


	/**
	 * Null unless the summaries reference entities. It is created in initializeUUIDCache, flushed
	 * in commitNow and closed at the end of execute and upgradeUDC.
	 */
	private UUIDCache uuidCache = null;

	/**
	 * builds the UUID cache for the entities of the summaries before
	 * summary creation is executed.
	 */
	public void initializeUUIDCache() {

		// Both run methods call this only after summaries is non-null. The parser collects the
		// entities the summaries refer to.
		SummariesEntityParser entityParser = new SummariesEntityParser(summaries);
		List entitiesToCache = entityParser.getEntities();

		// When the entity list is null or empty the cache stays null, and initializeVMMHelper then
		// wires no UUID resolver.
		if (entitiesToCache != null && entitiesToCache.size() > 0)
			uuidCache = new SummariesUUIDCache(getDMLConnection(), entitiesToCache);
	}

	/**
	 * May be injected through setVMMHelper. Otherwise it is created lazily from the DML and DDL
	 * connections on first use.
	 */
	private VMMHelper vmmHelper = null;

	public void setVMMHelper(VMMHelper h) {
		vmmHelper = h;
	}

	/**
	 * initializes the VMM helper and, when a UUID cache exists, attaches
	 * a UUID resolver to it and to the result handler
	 * @throws SummaryServiceException
	 */
	private void initializeVMMHelper() throws SummaryServiceException {

		// validate calls this too, before any UUID cache exists. The helper built then is reused
		// by the later call from execute, which adds the resolver.
		if (vmmHelper == null)
			vmmHelper = new DefaultVMMHelperImpl(getDMLConnection(), getDDLConnection());

		// One resolver, backed by a random key generator and the cache, is shared by the handler
		// and the helper, so both resolve UUIDs against the same cache.
		if (uuidCache != null) {
			UUIDGenerator uuidGen = new RandomKeyGeneratorImpl();
			SummariesUUIDResolver uuidResolver = new SummariesUUIDResolver(uuidGen, uuidCache);
			handler.setOutputMessaging(uuidResolver);
			vmmHelper.setSummariesUUIDResolver(uuidResolver);
		}


	}

	/**
	 * Performs the same steps as initializeVMMHelper: it creates the helper lazily and, when a
	 * UUID cache exists, shares one new resolver with the handler and the helper.
	 */
	private void initializeVMMSummaryProvider() throws SummaryServiceException {

		if (vmmHelper == null)
			vmmHelper =  new DefaultVMMHelperImpl(getDMLConnection(), getDDLConnection());

		if (uuidCache != null) {
			UUIDGenerator uuidGen = new RandomKeyGeneratorImpl();
			SummariesUUIDResolver uuidResolver = new SummariesUUIDResolver(uuidGen, uuidCache);
			handler.setOutputMessaging(uuidResolver);
			vmmHelper.setSummariesUUIDResolver(uuidResolver);
		}

	}

	/**
	 * Builds a STANDARD summary model from sourceTable and the required and source intervals. On
	 * either checked exception it reports the failure to the handler, keyed by sourceTable, and
	 * returns null.
	 */
	private SimpleSummaryModel createSimpleSummaryModel() {

		try {
			// failures are reported to the result handler
			return new SimpleSummaryModel(sourceTable, SummaryType.STANDARD, getIntervalRequired(), getSourceInterval());
		} catch (SummaryServiceException e) {
			handler.summaryCreationFailed(e, sourceTable);
		} catch (UserMessageException e) {
			handler.summaryCreationFailed(e, sourceTable);
		}
		return null;
	}


	/**
	 * When adding a UDC, the stored summary with the same name is deleted first, both its interval
	 * data and its definition, so the delegate recreates it from scratch. A failure in that
	 * deletion is not caught here and stops the whole loop.
	 */
	private void executeOne(Summary summary, SingleSummaryCreateDelegate delegate) throws Exception {

		if(isAddingUDC()){ 
			deleteSummary(summary.getName());
		}

		delegate.setSummary(summary);
		delegate.setVMMHelper(vmmHelper);

		try {
			// The cast holds because setDelegateClass only accepts classes that both extend
			// ACreateSummaryTask and implement SingleSummaryCreateDelegate.
			ACreateSummaryTask task = (ACreateSummaryTask)delegate;
			// The delegate gets this task's connections and settings. The summary and VMM helper
			// were set on it above.
			copyPropertiesTo(task);
			task.setRunSync(false); // sync is run once from this task after all summaries
			task.setIs_UDCadd(isAddingUDC());
			// Success is reported only if execute returns normally. Either checked failure is
			// reported under the summary name, so the caller's loop continues with the next
			// summary.
			task.execute();
			handler.summaryCreationSucceeded(delegate, summary.getName());

		} catch (SummaryServiceException e) {
			handler.summaryCreationFailed(e, summary.getName());
		} catch (UserMessageException e) {
			handler.summaryCreationFailed(e, summary.getName());
		}
	}

	/**
	 * A new delegate instance is made for each summary through the class's no-argument
	 * constructor. Any exception, including one from an unset delegateClass, comes back wrapped in
	 * a SummaryServiceException.
	 */
	private void executeOne(Summary summary) throws SummaryServiceException {
		try {
			SingleSummaryCreateDelegate delegate = (SingleSummaryCreateDelegate)delegateClass.newInstance();
			executeOne(summary, delegate);
		} catch (Exception e) {
			throw new SummaryServiceException(e.getMessage(), e);
		}
	}

	private Class delegateClass = null;

	private CreateMultipleSummariesResultHandler handler;


	/**
	 * Rejects any class that does not meet both type requirements with an
	 * IllegalArgumentException, so executeOne's casts can rely on them.
	 */
	public void setDelegateClass(Class clazz) {
		if (ACreateSummaryTask.class.isAssignableFrom(clazz) &&
				SingleSummaryCreateDelegate.class.isAssignableFrom(clazz)) {
			delegateClass = clazz;
		} else {
			throw new IllegalArgumentException("the specified clazz should be extend " +
					ACreateSummaryTask.class.getSimpleName() +
					" and implement " +
					SingleSummaryCreateDelegate.class.getSimpleName());
		}
	}

	/**
	 * set the result handler
	 * 
	 */
	public void setResultHandler(CreateMultipleSummariesResultHandler resultHandler) {
		// The handler receives this task as its ConnectionManager, which gives it access to
		// commitNow and rollbackNow.
		this.handler = resultHandler;
		resultHandler.setConnectionManager(this);
	}

	/**
	 * Set by validate or initializeSummariesModel. It stays null when neither can build a model.
	 */
	private Summaries summaries = null;

	public Summaries getSummaries() {
		return summaries;
	}

	/**
	 * The inputs are checked in this order of precedence. First, an XML file read through the
	 * unmarshaller. Next, source table "UDC", built from a single udcName, from all UDCs of
	 * entityLevel, or from the helper's entity and technology map. Then a non-UDC source table
	 * with udcName, which extends the stored summary. Finally, only when an interval is required,
	 * a stored complex summary with its intervals replaced.
	 */
	@Override
	public void validate() throws SummaryServiceException {



		if (summaryXMLFile != null) {
			// The file name must be non-empty and an unmarshaller must be set, otherwise
			// validation fails before anything is read.
			if (unmarshaller == null || summaryXMLFile.length() <= 0)
				throw new SummaryServiceException("invalid summary xml file " + summaryXMLFile + " or unmarshaller was not set:" + unmarshaller);

			summaries = unmarshaller.unmarshall();

		}else if (getSourceTable().equals("UDC")){

			// Builds one USER summary for one UDC. For example, entity "E1" and udcName "u1" give
			// the name "E1_u1#".
			if(udcName!=null && udcName.length()>0){
				initializeVMMHelper();

				Summary udcSummary = new Summary();

				udcSummary.setName(this.entityLevel() + "_" + udcName + "#");

				Source source = new Source();

				source.setEntity(entityLevel());

				FieldList fieldList = new FieldList();

				Field vField = new Field();

				SourceField sourceField = new SourceField();
				sourceField.setFieldName(udcName);
				sourceField.setEntity(entityLevel());

				Aggregators aggregators = new Aggregators();
				if (this.aggregators != null) {
					// Each comma-separated entry is added as given, without trimming. For example,
					// "sum,max" adds two aggregators.
					String[] agg = this.aggregators.split(",");

					for (int i = 0; i < agg.length; i++) {
						aggregators.addFieldAggregator(agg[i]);
					}
				}

				vField.setSourceField(sourceField);

				vField.setAggregators(aggregators);

				DestField vDestField = new DestField();

				// Every field gets one DestField with no settings made on it here.
				vField.addDestField(vDestField);

				fieldList.addField(vField);

				source.setFieldList(fieldList);

				udcSummary.setSource(source);

				SummaryAttributes summaryAttributes = new SummaryAttributes();

				summaryAttributes.setCalculateLateData(false);

				IntervalsRequired intervalsRequired = new IntervalsRequired();

				Interval interval = new Interval();

				// The interval value is compared with the enum constants' string forms. "RAW"
				// alone gives raw, "HOURLY" alone gives hourly, and any other value, including
				// "DAILY", or null gives raw at index 0 and hourly at index 1, all sourced from
				// RAW.
				if (getIntervalRequired() != null) {
					if (getIntervalRequired().equals(IntervalType.RAW.toString())) {
						interval = new Interval();
						interval.setType(IntervalType.RAW);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(interval);

					} else if (getIntervalRequired().equals(IntervalType.HOURLY.toString())) {
						interval = new Interval();
						interval.setType(IntervalType.HOURLY);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(interval);

					} else {
						interval = new Interval();
						interval.setType(IntervalType.RAW);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(0, interval);
						interval = new Interval();
						interval.setType(IntervalType.HOURLY);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(1, interval);
					}

				} else {
					interval = new Interval();
					interval.setType(IntervalType.RAW);
					interval.setSource(IntervalSrcType.RAW);
					intervalsRequired.addInterval(0, interval);

					interval = new Interval();
					interval.setType(IntervalType.HOURLY);
					interval.setSource(IntervalSrcType.RAW);
					intervalsRequired.addInterval(1, interval);
				}

				summaryAttributes.setIntervalsRequired(intervalsRequired);

				summaryAttributes.setSummaryType(SummaryType.USER);

				udcSummary.setSummaryAttributes(summaryAttributes);

				udcSummary.setEnabled(true);

				summaries = new Summaries();

				summaries.addSummary(udcSummary);

			}else if(udcName==null && entityLevel!=null){
				initializeVMMHelper();
				ArrayList udcs = vmmHelper.retrieveUDCsForEntity(entityLevel);
				Collections.sort(udcs);

				if (udcs.isEmpty()) {
					// An entity without UDCs stops validation with an unchecked exception.
					throw new RuntimeException("The Entity " + entityLevel + " has no udcs associated with it");
				}

				Iterator<String> iterator = udcs.iterator();

				Summary udcSummary = new Summary();

				udcSummary.setName(entityLevel() + "_UDC" + "#");

				summaries = new Summaries();

				String SummaryName = null;

				FieldList fieldList = new FieldList();

				// entries are "technology,udcName"; a new summary is started for each technology
				while (iterator.hasNext()) {

					String udcFromList = iterator.next();
					String[] techEntity = udcFromList.split(",");

					// The first entry sets the name. For example, with entity E, the sorted
					// entries "t1,a", "t1,b" and "t2,c" give "t1_E_UDC#" with fields a and b, then
					// "t2_E_UDC#" with field c.
					if (SummaryName == null || SummaryName.equals(null)) {
						SummaryName = techEntity[0] + "_" + entityLevel() + "_UDC" + "#";
						udcSummary.setName(SummaryName);

					}else if (!SummaryName.equals(techEntity[0] + "_" + entityLevel() + "_UDC" + "#")) {

						// The summary just finished is added when the technology changes. The last
						// one is added after the loop.
						summaries.addSummary(udcSummary);

						SummaryName = techEntity[0] + "_" + entityLevel() + "_UDC" + "#";

						udcSummary = new Summary();

						udcSummary.setName(SummaryName);

						// A fresh field list keeps the previous technology's fields out of the new
						// summary.
						fieldList = new FieldList();
					}

					String udcName = techEntity[1];

					Field vField = new Field();

					Aggregators aggregators = new Aggregators();

					Source source = new Source();
					source.setEntity(entityLevel());

					SourceField sourceField = new SourceField();

					String[] fields = udcFromList.split(",");

					sourceField.setFieldName(fields[1]);
					sourceField.setEntity(entityLevel());

					if (this.aggregators != null) {
						String[] agg = this.aggregators.split(",");

						for (int i = 0; i < agg.length; i++) {
							aggregators.addFieldAggregator(agg[i]);
						}
					}

					vField.setSourceField(sourceField);

					vField.setAggregators(aggregators);

					DestField vDestField = new DestField();

					vField.addDestField(vDestField);

					fieldList.addField(vField);

					// A new Source is created for each entry but given the same shared fieldList,
					// so the Source set last holds all fields of that technology. The attributes
					// are also rebuilt for each entry, and the last set wins.
					source.setFieldList(fieldList);

					udcSummary.setSource(source);

					SummaryAttributes summaryAttributes = new SummaryAttributes();

					summaryAttributes.setCalculateLateData(false);

					IntervalsRequired intervalsRequired = new IntervalsRequired();

					Interval interval = new Interval();

					// This branch also accepts DAILY, WEEKLY and MONTHLY, each on its own. Any
					// other value, or null, gives raw followed by hourly.
					if (getIntervalRequired() != null) {

						if (getIntervalRequired().equals(IntervalType.RAW.toString())) {
							interval = new Interval();
							interval.setType(IntervalType.RAW);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(interval);

						} else if (getIntervalRequired().equals(IntervalType.HOURLY.toString())) {
							interval = new Interval();
							interval.setType(IntervalType.HOURLY);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(interval);

						} else if (getIntervalRequired().equals(IntervalType.DAILY.toString())) {

							interval = new Interval();
							interval.setType(IntervalType.DAILY);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(interval);

						} else if (getIntervalRequired().equals(IntervalType.WEEKLY.toString())) {
							interval = new Interval();
							interval.setType(IntervalType.WEEKLY);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(interval);

						} else if (getIntervalRequired().equals(IntervalType.MONTHLY.toString())) {

							interval = new Interval();
							interval.setType(IntervalType.MONTHLY);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(interval);

						} else {
							interval = new Interval();
							interval.setType(IntervalType.RAW);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(0, interval);

							interval = new Interval();
							interval.setType(IntervalType.HOURLY);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(1, interval);
						}

					} else {
						interval = new Interval();
						interval.setType(IntervalType.RAW);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(0, interval);

						interval = new Interval();
						interval.setType(IntervalType.HOURLY);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(1, interval);
					}

					summaryAttributes.setIntervalsRequired(intervalsRequired);

					summaryAttributes.setSummaryType(SummaryType.USER);

					udcSummary.setSummaryAttributes(summaryAttributes);

					udcSummary.setEnabled(true);

				}
				// Adds the final group. Because the list was not empty, at least one summary is
				// always added here.
				summaries.addSummary(udcSummary);

			}
			else{
				initializeVMMHelper();
				// The map's key order is the HashMap's iteration order, so the order of summaries
				// in the model is not defined.
				HashMap summaryInfo = vmmHelper.retrieveUDCEntityTechnologyList();

				summaries = new Summaries();

				Iterator i = summaryInfo.keySet().iterator();
				while (i.hasNext()) {
					String key = (String) i.next();

					SummaryEntityTechnology summaryEntityUDCs = (SummaryEntityTechnology) summaryInfo.get(key);

					Summary udcSummary = new Summary();

					udcSummary.setName(summaryEntityUDCs.getSummaryName());

					FieldList fieldList = new FieldList();

					// Each UDC in the entry becomes one field in a shared list. If the list is
					// empty, the summary keeps its name but gets no source or attributes.
					for (int n = 0; n < summaryEntityUDCs.getUdcs().size(); n++) {

						Field vField = new Field();

						Aggregators aggregators = new Aggregators();

						Source source = new Source();
						source.setEntity(summaryEntityUDCs.getEntityName());

						SourceField sourceField = new SourceField();
						sourceField.setFieldName((String) summaryEntityUDCs.getUdcs().get(n));
						sourceField.setEntity(summaryEntityUDCs.getEntityName());

						if (this.aggregators != null) {
							String[] agg = this.aggregators.split(",");

							for (int x = 0; x < agg.length; x++) {
								aggregators.addFieldAggregator(agg[x]);
							}
						}

						vField.setSourceField(sourceField);

						vField.setAggregators(aggregators);

						DestField vDestField = new DestField();

						vField.addDestField(vDestField);

						fieldList.addField(vField);

						source.setFieldList(fieldList);

						udcSummary.setSource(source);

						SummaryAttributes summaryAttributes = new SummaryAttributes();

						summaryAttributes.setCalculateLateData(false);

						IntervalsRequired intervalsRequired = new IntervalsRequired();

						Interval interval = new Interval();

						if (getIntervalRequired() != null) {

							if (getIntervalRequired().equals(IntervalType.RAW.toString())) {
								interval = new Interval();
								interval.setType(IntervalType.RAW);
								interval.setSource(IntervalSrcType.RAW);
								intervalsRequired.addInterval(interval);

							} else if (getIntervalRequired().equals(IntervalType.HOURLY.toString())) {
								interval = new Interval();
								interval.setType(IntervalType.HOURLY);
								interval.setSource(IntervalSrcType.RAW);
								intervalsRequired.addInterval(interval);

							} else if (getIntervalRequired().equals(IntervalType.DAILY.toString())) {

								interval = new Interval();
								interval.setType(IntervalType.DAILY);
								interval.setSource(IntervalSrcType.RAW);
								intervalsRequired.addInterval(interval);

							} else if (getIntervalRequired().equals(IntervalType.WEEKLY.toString())) {
								interval = new Interval();
								interval.setType(IntervalType.WEEKLY);
								interval.setSource(IntervalSrcType.RAW);
								intervalsRequired.addInterval(interval);

							} else if (getIntervalRequired().equals(IntervalType.MONTHLY.toString())) {

								interval = new Interval();
								interval.setType(IntervalType.MONTHLY);
								interval.setSource(IntervalSrcType.RAW);
								intervalsRequired.addInterval(interval);

							} else {
								interval = new Interval();
								interval.setType(IntervalType.RAW);
								interval.setSource(IntervalSrcType.RAW);
								intervalsRequired.addInterval(0, interval);

								interval = new Interval();
								interval.setType(IntervalType.HOURLY);
								interval.setSource(IntervalSrcType.RAW);
								intervalsRequired.addInterval(1, interval);
							}

						} else {
							interval = new Interval();
							interval.setType(IntervalType.RAW);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(0, interval);

							interval = new Interval();
							interval.setType(IntervalType.HOURLY);
							interval.setSource(IntervalSrcType.RAW);
							intervalsRequired.addInterval(1, interval);
						}

						summaryAttributes.setIntervalsRequired(intervalsRequired);

						summaryAttributes.setSummaryType(SummaryType.USER);

						udcSummary.setSummaryAttributes(summaryAttributes);

						udcSummary.setEnabled(true);

					}// end for

					summaries.addSummary(udcSummary);
				}// end while
			} // end else

		}else if(!(getSourceTable().equals("UDC")) && (udcName() != null  && udcName().length() != 0 ) ){

			// For a non-UDC source table with a UDC name, the code checks that entityLevel has the
			// UDC, loads the stored summary named by the source table, rejects a duplicate and
			// appends the UDC as a new field.
			initializeVMMHelper();

			ArrayList udcs = vmmHelper.retrieveUDCsForEntity(entityLevel);

			if (udcs.isEmpty()) {
				throw new RuntimeException("The Entity " + entityLevel + " has no udcs associated with it");
			}

			Iterator<String> iterator = udcs.iterator();

			boolean match = false;

			// The UDC name must exactly equal the second part of one entry. The technology part is
			// ignored.
			while (iterator.hasNext()) {
				String udcFromList = iterator.next();
				String[] techEntity = udcFromList.split(",");
				if (techEntity[1].equals(udcName())) {
					match = true;
				}
			}

			if (!match) {
				throw new RuntimeException("Entity " + entityLevel() + " Does not contain UDC " + udcName());
			}

			Summary udcSummary =  new Summary();

			// retrieveExistingSummary returns null when no definition is stored under that name,
			// and that case is rejected just below.
			udcSummary = retrieveExistingSummary(getSourceTable());

			if (udcSummary == null || udcSummary.equals(null)) {
				throw new RuntimeException("The summary used does not exist");
			}

			// Throws if the summary already has a field with the same name and entity, so the same
			// UDC is never added twice.
			validateSummaryUDCs(udcSummary, udcName(), entityLevel());

			FieldList fieldList = new FieldList();

			Field vField = new Field();

			SourceField sourceField = new SourceField();

			sourceField.setFieldName(this.udcName);
			sourceField.setEntity(entityLevel());

			// Unlike the "UDC" branches, the new field gets an empty Aggregators here, and the
			// aggregators setting is not applied.
			Aggregators aggregators = new Aggregators();

			vField.setSourceField(sourceField);

			vField.setAggregators(aggregators);

			DestField vDestField = new DestField();

			vField.addDestField(vDestField);

			// The field is appended to the stored summary's existing list. Its name, attributes
			// and intervals are kept.
			udcSummary.getSource().getFieldList().addField(vField);

			summaries = new Summaries();

			summaries.addSummary(udcSummary);


		}else{

			// Only a stored summary that SummaryServiceUtils treats as complex is used, and its
			// intervals are replaced by the single requested one. An unrecognised value leaves the
			// interval list empty. Otherwise summaries stays null, and execute later builds it
			// from the source table.
			if (getIntervalRequired() != null) {

				Summary existingSummary = retrieveExistingSummary(getSourceTable());

				IntervalsRequired intervalsRequired = new IntervalsRequired();

				if (existingSummary != null && SummaryServiceUtils.isComplexSummary(existingSummary)) {

					existingSummary.getSummaryAttributes().setIntervalsRequired(intervalsRequired);

					Interval interval = new Interval();

					if (getIntervalRequired().equals(IntervalType.RAW.toString())) {
						interval = new Interval();
						interval.setType(IntervalType.RAW);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(interval);

					} else if (getIntervalRequired().equals(IntervalType.HOURLY.toString())) {
						interval = new Interval();
						interval.setType(IntervalType.HOURLY);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(interval);

					}else if (getIntervalRequired().equals(IntervalType.DAILY.toString())) {

						interval = new Interval();
						interval.setType(IntervalType.DAILY);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(interval);

					} else if (getIntervalRequired().equals(IntervalType.WEEKLY.toString())) {
						interval = new Interval();
						interval.setType(IntervalType.WEEKLY);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(interval);

					} else if (getIntervalRequired().equals(IntervalType.MONTHLY.toString())) {

						interval = new Interval();
						interval.setType(IntervalType.MONTHLY);
						interval.setSource(IntervalSrcType.RAW);
						intervalsRequired.addInterval(interval);

					}

					existingSummary.getSummaryAttributes().setIntervalsRequired(intervalsRequired);

					if (!existingSummary.equals(null)) {

						summaries = new Summaries();

						summaries.addSummary(existingSummary);
					}
				}
			}

			// An unmarshaller without an XML file is rejected. The check comes after the interval
			// handling above.
			if (unmarshaller != null)
				throw new SummaryServiceException("unmarshaller was set:" + unmarshaller + " while xml file was not");

		}
	}

	/**
	 * Gives a delegate the same connections, source table, intervals, XML file, tablespace and
	 * aggregation settings as this task.
	 */
	protected void copyPropertiesTo(ACreateSummaryTask task) {
		task.setDDLConnection(getDDLConnection());
		task.setDMLConnection(getDMLConnection());
		task.setSourceTable(sourceTable);
		task.setSourceInterval(sourceInterval);
		task.setFirstRequired(firstRequired);
		task.setIntervalRequired(intervalRequired);
		task.setSummaryXMLFile(summaryXMLFile);
		task.setTableSpace(tableSpace);
		task.setIgnoreaggr(ignoreAggr);
		task.setAggregators(aggregators);
	}


	/**
	 * Used only in validate, and only when summaryXMLFile is set.
	 */
	private SummariesUnmarshaller unmarshaller = null;

	public void setUnmarshaller(SummariesUnmarshaller unmarshallerArg) {
		unmarshaller = unmarshallerArg;
	}


	/**
	 * The cache was built on the DML connection, so flushing it first lets the commit include
	 * whatever the cache writes there.
	 */
	@Override
	public void commitNow() {
		if (uuidCache != null)
			uuidCache.flush();
		try {
			// A failed commit is turned into an unchecked IllegalStateException, which escapes
			// execute and upgradeUDC after their finally blocks run.
			getDMLConnection().commit();
		} catch (Exception e) {
			// A failed commit is logged and rethrown as an unchecked exception.
			logger.debug4("could not commit transaction: " + e.getMessage(), e);
			throw new IllegalStateException("could not commit transaction: " + e.getMessage(), e);
		}
	}


	@Override
	public void rollbackNow() {
		// Rolls back only the DML connection, and the UUID cache is not flushed.
		WmSqlUtil.rollback(getDMLConnection());
	}

	/**
	 * Called only when post-processing is enabled and at least one summary was created, and always
	 * before commitNow.
	 */
	private void postProcessKpis() throws SummaryServiceException {

		postProcessor.postProcess();
	}

	private SummariesPostProcessor postProcessor = null;

	public void setPostProcessor(SummariesPostProcessor processor) {
		this.postProcessor = processor;
	}

	/**
	 * Looks up the definition through the manager on the DDL connection, unmarshals its stored XML
	 * and returns the first summary. It returns null when nothing is found or the stored name is
	 * empty, and wraps any exception.
	 */
	private Summary retrieveExistingSummary(String summaryName) throws SummaryServiceException {
		try {
			SummaryServiceManager manager = SummaryServiceManager.getInstance();
			SummaryDefinitionDTO bean = manager.findSummaryDefinition(summaryName, super.getDDLConnection());
			Summary existingSummary = null;
			if (bean != null && bean.getSummary_name().length() > 0) {
				existingSummary = ((Summaries)SummaryServiceUtils.unmarshalXML(bean.getSummary(), false)).getSummary(0);
			}
			return existingSummary;
		}catch (Exception e) {
			throw new SummaryServiceException("unable to find for existing summary with name " + summaryName, e);
		}
	}

	/**
	 * Matches on both field name and entity, so a UDC of the same name under another entity is
	 * allowed.
	 */
	private void validateSummaryUDCs(Summary udcSummary, String udcName, String entityName) throws RuntimeException {

		FieldList fields = udcSummary.getSource().getFieldList();

		Iterator itr = fields.iterateField();

		while (itr.hasNext()) {

			Field field = (Field) itr.next();

			if (field.getSourceField().getFieldName().equals(udcName)
					&& field.getSourceField().getEntity().equals(entityName)) {
				throw new RuntimeException("Summary already contains UDC with Name " + udcName);
			}
		}
	}

	/**
	 * The data for all five interval names is deleted before the code checks that the definition
	 * exists. A missing definition raises a localised UserMessageException flagged as an Ant
	 * error, and other exceptions are wrapped in a SummaryServiceException.
	 */
	private void deleteSummary(String summaryName) throws Exception{
		ArrayList summaryToDelete = null;
		
		try {
			DefaultVMMHelperImpl vmmHelperLocal = new DefaultVMMHelperImpl(this.getDMLConnection(), this.getDDLConnection());
			List intervalsToDelete = new ArrayList();
			intervalsToDelete.add("hourly");
			intervalsToDelete.add("raw");
			intervalsToDelete.add("daily");
			intervalsToDelete.add("weekly");
			intervalsToDelete.add("monthly");
			vmmHelperLocal.deleteSummaries(summaryName, intervalsToDelete);

			// now remove the summary definition
			SummaryDefinitionDAO defDao = SummaryDefinitionDAO.getInstance();
			SummaryDefinitionDTO summaryDTO = defDao.findSummary(summaryName, _ddlconnection);
			if(summaryDTO == null){
				 UserMessageException umexp = new UserMessageException();
				 umexp.setLocalisedMessageKey("summary.message.task.list.summary.does.not.exist");
				 umexp.setLocalisedMessageParams(new Object[] { summaryName });
				 umexp.setIsAntError(true);
				 throw umexp;
			}
			defDao.deleteSummary(summaryName, _dmlconnection);
			
			defDao.findSummary(summaryName, _dmlconnection);
			
			
			// Commits the DML connection right away, separately from commitNow, so the deletion is
			// committed before the delegate recreates the summary.
			_dmlconnection.commit();
			}catch(UserMessageException umex){
				throw umex;
 			} catch (Exception ex) {
				throw new SummaryServiceException(ex.getMessage(), ex);
			}
	}

	/**
	 * When true, each summary is deleted before it is recreated, and every delegate is told it is
	 * adding a UDC.
	 */
	private boolean addingUDC = false;

	public boolean isAddingUDC() {
		return addingUDC;
	}

	public void setAddingUDC(boolean addingUDC) {
		this.addingUDC = addingUDC;
	}


}
