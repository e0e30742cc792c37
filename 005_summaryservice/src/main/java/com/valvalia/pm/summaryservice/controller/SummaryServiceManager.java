/*
 * Routes summary tasks to the configuration service, the summary DAOs, the engine manager or the
 * KPI helper, based on the task's runtime type. A caller gets the shared instance from getInstance
 * and passes a task to execute, which hands it to one private handler per task family. Each
 * handler casts further to the command-line task class and works only on that concrete class.
 * Every call builds its own SummaryCfgService or DAO lookup and uses the connections carried by
 * the task, so the manager holds no per-request state. Summary definitions are stored as XML and
 * are unmarshalled, changed and marshalled back when edited.
 */
package com.valvalia.pm.summaryservice.controller;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.SummaryCfgService;
import com.valvalia.pm.summaryservice.SummaryExportHelper;
import com.valvalia.pm.summaryservice.core.engine.SummaryDefinitionSorter;
import com.valvalia.pm.summaryservice.core.engine.SummaryEngineManager;
import com.valvalia.pm.summaryservice.dao.SummaryDefinitionDAO;
import com.valvalia.pm.summaryservice.dao.SummaryEngineInstancesDAO;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryEngineInstancesDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Field;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.SummaryAttributes;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;
import com.valvalia.pm.summaryservice.tasks.ADeleteSummaryTask;
import com.valvalia.pm.summaryservice.tasks.AExportSummaryTask;
import com.valvalia.pm.summaryservice.tasks.AListSummariesTask;
import com.valvalia.pm.summaryservice.tasks.ARunSummaryTask;
import com.valvalia.pm.summaryservice.tasks.AUpdateNumOfInstTask;
import com.valvalia.pm.summaryservice.tasks.ISummaryTask;
import com.valvalia.pm.summaryservice.tasks.cli.CreateSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.DeleteSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.ExportSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.ListSummariesCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.RunSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.SyncSummariesTask;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateNumOfInstCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateSummaryCLITask;
import com.valvalia.pm.summaryservice.tasks.cli.UpdateSummaryParameterCLITask;
import com.valvalia.pm.summaryservice.utils.DefaultVMMHelperImpl;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.watchmark.prospect.enterprise.api.datadictionary.DataDictionaryAgentInvoker;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Singleton. The SummaryServiceManager is the main component in SummaryService module. The main
 * purpose of the service manager is it acts as a core interface and delegated the functionality
 * offered by the SummaryService module. All the incoming cli task requests will go through this
 * service manager and based on the task type the corresponding service methods will be called.
 * 
 */

public class SummaryServiceManager {

	/** Instance of SummaryServiceManager. */
	private static SummaryServiceManager _serviceManager = null;
	
	/** CTL logging infrastructure. */
	protected static CTLogger _logger = LoggingManager.getLogger(SummaryServiceManager.class);

	/**
	 * Factory method used to create the singleton instance.
	 * 
	 * @return SummaryServiceManager instance
	 */
	public synchronized static SummaryServiceManager getInstance() {
		// The lazy check is safe across threads only because getInstance is synchronized; the
		// instance holds no state, so sharing it only avoids repeated construction.
		if (_serviceManager == null) {
			_serviceManager = new SummaryServiceManager();
		}
		return _serviceManager;
	}

	/**
	 * This method is the core entry point for the delete, create, run, export, update number of
	 * instances, list, sync and update summary parameter tasks.
	 * 
	 * @param task
	 *            task that implements the ISummaryTask interface
	 * @throws SummaryServiceException
	 * @throws UserMessageException
	 */
	public void execute(ISummaryTask task) throws SummaryServiceException, UserMessageException {
		// The type checks are independent ifs, not else-ifs, so a task that is an instance of more
		// than one of these types runs each matching handler, in this order.
		if (task instanceof ADeleteSummaryTask) {
			deleteSummary((ADeleteSummaryTask) task);
		}

		if (task instanceof ACreateSummaryTask) {
			createSummary((ACreateSummaryTask) task);
		}

		if (task instanceof ARunSummaryTask) {
			runSummary((ARunSummaryTask) task);
		}

		if (task instanceof AExportSummaryTask) {
			exportSummary((AExportSummaryTask) task);
		}

		if (task instanceof AUpdateNumOfInstTask) {
			updateNumOfInst((AUpdateNumOfInstTask) task);
		}

		if (task instanceof AListSummariesTask) {
			// Listing writes its result through the formatting helpers and returns nothing; an
			// empty single-name result comes back as a UserMessageException.
			ListSummaries((AListSummariesTask) task);
		}

		if (task instanceof SyncSummariesTask) {
			sync((SyncSummariesTask) task);
		}
		if (task instanceof UpdateSummaryParameterCLITask) {
			// The cast to UpdateSummaryParameterCLITask inside updateSummaryParameter relies on
			// this instanceof check, because that method takes the plain interface type.
			updateSummaryParameter(task);
		}

	}

	public SummaryDefinitionDTO findSummaryDefinition(String summaryName, Connection connection)
			throws SummaryServiceException {
		// A new configuration service is created for each lookup, so nothing is cached between
		// calls.
		SummaryCfgService cfgService = new SummaryCfgService();
		SummaryDefinitionDTO dto = cfgService.findSummaryDefinition(summaryName, connection);
		return dto;
	}

	/**
	 * Reads the configured number of summary engine instances.
	 * 
	 * @param connection
	 *            connection on which the lookup is done.
	 * @throws SummaryServiceException
	 */
	public SummaryEngineInstancesDTO getNumberOfInstances(Connection connection)
			throws SummaryServiceException {
		SummaryEngineInstancesDTO dto = null;
		// The DAO is a shared instance, and the caller's connection is used as given; it is not
		// closed here.
		SummaryEngineInstancesDAO dao = SummaryEngineInstancesDAO.getInstance();
		try {
			dto = dao.findNumInstances(connection);
		} catch (SummaryServiceDAOException e) {
			// The DAO exception is wrapped so callers only need to handle SummaryServiceException.
			throw new SummaryServiceException(e);
		}
		return dto;
	}

	/**
	 * This method will call the cfg service to delete summary.
	 * 
	 * @param task
	 *            instance of DeleteSummaryCLITask.
	 * 
	 * @throws SummaryServiceException
	 */
	private void deleteSummary(ADeleteSummaryTask task) throws SummaryServiceException,
			UserMessageException {
		// Only the command-line subtype is handled; any other ADeleteSummaryTask passes through
		// without effect.
		if (task instanceof DeleteSummaryCLITask) {
			DeleteSummaryCLITask deleteTask = (DeleteSummaryCLITask) task;
			SummaryCfgService cfgService = new SummaryCfgService();
			// Schema changes go through the DDL connection and row changes through the DML
			// connection; the delete-all and UDC flags pick how much is removed.
			cfgService.deleteSummary(deleteTask.get_summaryName(), deleteTask.get_interval(),
					deleteTask.is_deleteAll(), deleteTask.getDDLConnection(), deleteTask
							.getDMLConnection(), deleteTask.is_deleteUdc(), deleteTask
							.get_udcName());
			// runs the agent to remove summaries from ui list
			try {
				(new DataDictionaryAgentInvoker(deleteTask.getDMLConnection()))
						.runDictionaryAgent();
			} catch (Exception le) {
				// A failure of the dictionary agent is logged as a warning and not rethrown, so
				// the delete still counts as successful.
				_logger
						.warn("Failed to run data dictionary agent after summary creation. Summaries will not disappear from UI until this is run. ");
			}
		}
	}

	/**
	 * This method will update the priority or the enabled flag of the summary.
	 * 
	 * @param iTask
	 *            instance of UpdateSummaryParameterCLITask.
	 * 
	 * @throws SummaryServiceException
	 */
	private void updateSummaryParameter(ISummaryTask iTask) throws SummaryServiceException {
		// The priority flag decides which of the two stored fields is rewritten; the other field
		// is left as stored.
		UpdateSummaryParameterCLITask task = (UpdateSummaryParameterCLITask) iTask;
		SummaryDefinitionDAO dao = SummaryDefinitionDAO.getInstance();
		try {
			if (task.updatePriority()) {
				SummaryDefinitionDTO dto = dao.findSummary(task.getSummaryName(), task
						.getDMLConnection());
				// The stored XML is parsed without validation, and only the first summary in the
				// wrapper is changed.
				Summaries singleSummary = (Summaries) SummaryServiceUtils.unmarshalXML(dto
						.getSummary(), false);
				singleSummary.getSummary(0).setPriority(task.getPriority());
				// Writing the changed model back as UTF-8 and saving it through the same DML
				// connection makes this a read, change and write of one definition row.
				dto.setSummary(SummaryServiceUtils.marshalXML(singleSummary, "UTF-8", true));
				dao.updateSummary(dto, task.getDMLConnection());
			} else {
				SummaryDefinitionDTO dto = dao.findSummary(task.getSummaryName(), task
						.getDMLConnection());
				Summaries singleSummary = (Summaries) SummaryServiceUtils.unmarshalXML(dto
						.getSummary(), false);
				singleSummary.getSummary(0).setEnabled(task.getEnabled());
				dto.setSummary(SummaryServiceUtils.marshalXML(singleSummary, "UTF-8", true));
				dao.updateSummary(dto, task.getDMLConnection());
			}

		} catch (Exception e) {
			// Any failure in the lookup, parsing, marshalling or update is reported with the
			// summary name and the cause's message.
			String errorMessage = "Error setting parameter for summary: " + task.getSummaryName()
					+ ", Reason:" + e.getMessage();
			throw new SummaryServiceException(errorMessage, e);
		}
	}

	/**
	 * 
	 * Update given summary information
	 * 
	 * @param task
	 *            task holding the summary and its new intervals
	 * @throws SummaryServiceException
	 */
	public void updateSummary(UpdateSummaryCLITask task) throws SummaryServiceException {
		Summaries model = null;
		try {
			// The definition is parsed with validation on, so a stored XML that does not fit the
			// schema stops the update before any change is made.
			model = (Summaries) SummaryServiceUtils
					.unmarshalXML(task.getSummary().getSummary(), true);
		} catch (Exception e) {
			String errorMessage = "Unable to unmarshall  xml for existing summary: "
					+ task.getSourceTable() + ", xml: " + task.getSummary().getSummary()
					+ ", Reason:" + e.getMessage();
			throw new SummaryServiceException(errorMessage, e);
		}

		// Each list entry is a String array with the interval type at index 0 and the interval
		// source at index 1.
		List newIntervals = task.getIntervals();
		SummaryAttributes attributes = model.getSummary(0).getSummaryAttributes();
		// A fresh IntervalsRequired replaces the old one as a whole, so intervals missing from the
		// task are dropped from the summary; for example, a task listing one interval leaves
		// exactly one.
		IntervalsRequired newIntervalsRequired = new IntervalsRequired();
		for (int i = 0; i < newIntervals.size(); i++) {
			String[] interval = (String[]) newIntervals.get(i);
			Interval newInterval = new Interval();
			newInterval.setSource(IntervalSrcType.valueOf(interval[1]));
			newInterval.setType(IntervalType.valueOf(interval[0]));
			newIntervalsRequired.addInterval(newInterval);
		}
		attributes.setIntervalsRequired(newIntervalsRequired);

		// marshal and store the updated summary
		try {
			// The DTO held by the task receives the new XML before it is saved, so the task
			// reflects the update even if the database write then fails.
			task.getSummary().setSummary(SummaryServiceUtils.marshalXML(model, "UTF-8", true));
			SummaryDefinitionDAO.getInstance().updateSummary(task.getSummary(),
					task.getDMLConnection());
		} catch (Exception e) {
			String errorMessage = "Unable to update summary: " + task.getSourceTable() + ", xml: "
					+ task.getSummary().getSummary() + ", Reason:" + e.getMessage();
			throw new SummaryServiceException(errorMessage, e);
		}
	}

	/**
	 * This method will call the cfg service to create the summary.
	 * 
	 * @param task
	 *            instance of CreateSummaryCLITask.
	 * @throws SummaryServiceException
	 */
	private void createSummary(ACreateSummaryTask task) throws SummaryServiceException {
		// Only the command-line subtype is acted on; other create tasks do nothing here.
		if (task instanceof CreateSummaryCLITask) {
			CreateSummaryCLITask createTask = (CreateSummaryCLITask) task;
			SummaryCfgService cfgService = new SummaryCfgService();

			// The ignore-aggregation flag and the VMM helper must be set on the service before
			// either create call, because both create paths run on the same configured service.
			cfgService.setIgnoreaggr(createTask.isIgnoreAggr());
			cfgService.setVMMHelper(createTask.getVMMHelper());
			Summary summary = createTask.getSummary();

			// create summary in database or summary model.
			if (!createTask.isFromVMM()) {
				cfgService.createSummaryFromCli(summary, createTask.getDDLConnection(),
						createTask.getDMLConnection());
			} else {
				cfgService.createSummaryFromVMM(summary, 0, createTask.getDMLConnection());
			}
			// runs the agent to refresh
			try {
                // Boolean.valueOf is true only for the text "true" in any case, so an unset
                // property or any other value leaves the agent running; setting the property to
                // "TRUE" skips it.
                if(false==Boolean.valueOf(System.getProperty("com.watchmark.prospect.enterprise.api.datadictionary.DataDictionaryAgentInvoker.Disable")).booleanValue()) {
                DataDictionaryAgentInvoker dictionaryAgentInvoker = new DataDictionaryAgentInvoker(
                        createTask.getDMLConnection());
                dictionaryAgentInvoker.runDictionaryAgent();
                }
            } catch (Exception le) {
                // Agent failures are logged and swallowed, so creation is not rolled back when the
                // UI dictionary refresh fails.
                _logger.warn("Failed to run data dictionary after summary creation. Summaries will not appear on UI until this is run. ");
            }
		}
	}

	/**
	 * This method will call the cfg service to update number of instances.
	 * 
	 * @param task
	 *            instance of UpdateNumOfInstTask.
	 * @throws SummaryServiceException
	 */
	private void updateNumOfInst(AUpdateNumOfInstTask task) throws SummaryServiceException {
		// Other subtypes of AUpdateNumOfInstTask are ignored.
		if (task instanceof UpdateNumOfInstCLITask) {
			UpdateNumOfInstCLITask updateNumTask = (UpdateNumOfInstCLITask) task;
			SummaryCfgService cfgService = new SummaryCfgService();
			cfgService
					.updateNumOfInstances(updateNumTask.getNumOfInstances(), updateNumTask
							.getConnection());
		}

	}

	/**
	 * This method will synchronize the vmm KPI tools with all defined summaries.
	 */
	private void sync(SyncSummariesTask task) throws SummaryServiceException {
		// Every stored summary is exported first, and then each one is scanned for KPI fields.
		SummaryExportHelper helper = new SummaryExportHelper();
		Connection c = task.getConnection();
		Summary s[] = helper.exportAllSummaries(c).getSummary();
		// The same connection is passed twice to the VMM helper, so all its reads and writes go
		// through one connection.
		DefaultVMMHelperImpl vmm = new DefaultVMMHelperImpl(c, c);
		for (int i = 0; i < s.length; i++) {
			// Only summaries whose source has no table set are synced; summaries that name a table
			// are skipped.
			if (s[i].getSource().getTable() == null) {
				(s[i].getSource()).getEntity();
				(s[i].getSummaryAttributes()).getIntervalsRequired().getInterval();
				Iterator fields = s[i].getSource().getFieldList().iterateField();
				while (fields.hasNext()) {
					Field f = (Field) fields.next();
					// A field is appended only if it has at least one aggregator; a null
					// aggregator list or a count of zero skips it.
					if (f.getAggregators() != null
							&& f.getAggregators().getFieldAggregatorCount() != 0) {
						try {
							vmm.appendKPIField(f);
						} catch (Exception exp) {
							// A field that cannot be appended is logged at the lowest debug level
							// and skipped, so one bad field does not stop the rest.
							_logger.debug4("Failed to syncronize field: " + f);
						}
					}
				}
			}
		}
		// The KPI sync and the commit run once after all fields have been appended, so the
		// appended fields are written together.
		vmm.syncKPI();
		vmm.commit();

	}

	/**
	 * This method will call the cfg service to list one or all summaries.
	 * 
	 * @param task
	 *            instance of ListSummariesTask.
	 * @throws SummaryServiceException
	 */
	private void ListSummaries(AListSummariesTask task) throws SummaryServiceException,
			UserMessageException {
		if (task instanceof ListSummariesCLITask) {
			ListSummariesCLITask listTask = (ListSummariesCLITask) task;
			SummaryCfgService cfgService = new SummaryCfgService();
			// When listAll is true the name is passed through to the service as given; the service
			// chooses between one summary and all of them.
			ArrayList<Summary> list = cfgService.listSummaries(listTask.getConnection(), listTask
					.get_summaryName(), listTask.isListAll());
			// Results are sorted before formatting, so the printed order comes from the sorter and
			// not from the service.
			ArrayList<Summary> sortedList = SummaryDefinitionSorter.sortModelSummaries(list);
			if (sortedList != null && sortedList.size() > 0) {
				if (listTask._listAll) {
					SummaryServiceUtils.formatListAllSummaries(sortedList);
				} else {
					SummaryServiceUtils.formatListSummary(sortedList);
				}
			} else if (sortedList.isEmpty() && listTask._listAll) {
				SummaryServiceUtils.formatListAllSummaries(sortedList);
			} else if (sortedList.isEmpty()) {
				// For a single-name request with no match, a localised user message naming the
				// summary is raised and flagged as an Ant error.
				UserMessageException umex = new UserMessageException();
				umex.setLocalisedMessageKey("summary.message.task.list.summary.does.not.exist");
				umex.setLocalisedMessageParams(new Object[] { listTask.get_summaryName() });
				umex.setIsAntError(true);
				throw umex;

			}
		}
	}

	/**
	 * This method will call the cfg service to run summary.
	 * 
	 * @param task
	 *            instance of RunSummaryCLITask.
	 * @throws SummaryServiceException
	 */
	private void runSummary(ARunSummaryTask task) throws SummaryServiceException {
		// Other ARunSummaryTask subtypes fall through without running anything.
		if (task instanceof RunSummaryCLITask) {
			RunSummaryCLITask runTask = (RunSummaryCLITask) task;

			SummaryDefinitionDTO summDefDTO = null;

			// Get the summary Definition DTO
			Connection ddlconnection = null;
			try {
				// The definition is read through the DDL connection, which is also the connection
				// later passed to the engine.
				summDefDTO = SummaryDefinitionDAO.getInstance().findSummary(
						runTask.getSummaryName(), runTask.getDDLConnection());
			} catch (SummaryServiceDAOException e) {
				String message = "Unable to run summary " + runTask.getSummaryName()
						+ ". Reason: " + e.getMessage();
				_logger.debug4(message, e);
				throw new SummaryServiceException(message, e);
			}
			// A missing definition is raised with a localised key and the summary name, so the
			// user sees a translated message.
			if (summDefDTO == null) {
				SummaryServiceException serviceException = new SummaryServiceException(
						"runSummary(): " + runTask.getSummaryName() + " summary does not exist");
				serviceException.setLocalisedMessageKey("summary.error.task.run.summary.does.not.exist");
				serviceException.setLocalisedMessageParams(new Object[] { runTask
						.getSummaryName() });
				throw serviceException;
			}
			// The requested interval is checked only when it is non-blank; a blank value skips the
			// check, and the engine receives it unchanged.
			if (runTask.get_dateInterval() != null
					&& runTask.get_dateInterval().trim().length() > 0) {
				String summaryName = null;
				Set<String> intervalSet = new HashSet<String>();
				try {
					Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(
							summDefDTO.getSummary(), true);
					summaryName = summaries.getSummary(0).getName();
					Summary summaryDef = summaries.getSummary()[0];
					Interval[] intervals = summaryDef.getSummaryAttributes()
							.getIntervalsRequired().getInterval();
					for (int i = 0; i < intervals.length; i++) {

						// Each interval type is stored as its string form, so the request must
						// match that text exactly, including case.
						intervalSet.add((intervals[i]).getType().toString());

					}
					// If the stored summary defines two intervals whose types print as A and B, a
					// request for C is rejected here before the engine runs.
					if (!intervalSet.contains(runTask.get_dateInterval())) {
						String errorMessage = "Summary interval " + runTask.get_dateInterval()
								+ " does not exist for summary " + summaryName;

						SummaryServiceException serviceException = new SummaryServiceException(
								errorMessage);

						serviceException
								.setLocalisedMessageKey("summary.error.task.delete.summary.interval.does.not.exist");
						serviceException.setLocalisedMessageParams(new Object[] {
								runTask.get_dateInterval(), runTask.getSummaryName() });
						throw serviceException;

					}
				} catch (FileNotFoundException e) {
					String errorMessage = "File not found - " + e.getMessage();
					_logger.debug4(errorMessage, e);
					SummaryServiceException serviceException = new SummaryServiceException(
							errorMessage, e);
					serviceException.setLocalisedMessageKey("valvalia.summary.error.io.found");
					throw serviceException;
				} catch (MarshalException e) {
					String errorMessage = "Error occurred while un-marshalling the XML file - "
							+ e.getMessage();
					_logger.debug4(errorMessage, e);
					SummaryServiceException serviceException = new SummaryServiceException(
							errorMessage, e);
					throw serviceException;
				} catch (ValidationException e) {
					String errorMessage = "Validation exception occurred - " + e.getMessage();
					_logger.debug4(errorMessage, e);
					SummaryServiceException serviceException = new SummaryServiceException(
							errorMessage, e);
					serviceException.setLocalisedMessageKey("valvalia.summary.error.task.create.validation");
					throw serviceException;
				}
			}

			SummaryEngineManager engineManager = SummaryEngineManager.getInstance();
			Date firstInter = null;
			Date endInter = null;
			String intervalReq = null;
			try {
				// The start value picks the date format, and the end value is parsed with that
				// same format; a start that matches neither format leaves both dates null.
				if (task.getFirstInterval() != null && task.getFirstInterval().length() > 0) {
					if (RunSummaryCLITask.isEuroSqlDateFormat(task.getFirstInterval())) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						// An end value in a different format from the start makes parse throw, and
						// the catch below turns that into a service error.
						firstInter = sdf.parse(task.getFirstInterval());
						endInter = sdf.parse(task.getEndInterval());
					} else if (RunSummaryCLITask.isEuroSqlDateTimeFormat(task.getFirstInterval())) {
						SimpleDateFormat sdtf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
						firstInter = sdtf.parse(task.getFirstInterval());
						endInter = sdtf.parse(task.getEndInterval());
					}
				}
				// The interval is read after the date parsing, but it sits in the same try and
				// cannot raise a ParseException itself.
				intervalReq = task.get_dateInterval();
			} catch (ParseException ex) {
				_logger.debug4("runSummary(): start/end date has incorrect format");
				throw new SummaryServiceException(
						"runSummary(): start/end date has incorrect format");
			}
			// The check on the debug level avoids building the long message when debug1 logging is
			// off.
			if (_logger.isDebug1On()) {
				_logger.debug1("running summary " + runTask.getSummaryName() + " with firstInter="
						+ firstInter + "(from task: " + task.getFirstInterval() + ")" + ", endInter="
						+ endInter + " (from task=" + task.getEndInterval() + ")"
						+ ", intervalReq=" + intervalReq);
			}

			ddlconnection = task.getDDLConnection();
			// The engine receives the stored definition DTO, not the parsed model, together with
			// the possibly null dates and interval.
			engineManager.processCLI(summDefDTO, firstInter, endInter, intervalReq, ddlconnection);
		}
	}

	/**
	 * This method will call the cfg service to export summary.
	 * 
	 * @param task
	 *            instance of ExportSummaryCLITask.
	 * @throws SummaryServiceException
	 */
	private void exportSummary(AExportSummaryTask task) throws SummaryServiceException,
			UserMessageException {
		// Only the command-line subtype is exported.
		if (task instanceof ExportSummaryCLITask) {
			ExportSummaryCLITask exportTask = (ExportSummaryCLITask) task;
			SummaryCfgService cfgService = new SummaryCfgService();
			Summaries summaryToExport = null;

			// 1: all summaries, 2: by type, 3: by name, 4: by interval
			switch (exportTask.getExportRequired()) {

			case 1:
				summaryToExport = cfgService.exportAllSummaries(task.getConnection());
				break;

			case 2:
				summaryToExport = cfgService.exportSummariesType(exportTask.get_summaryType(),
						exportTask.getConnection());
				break;

			case 3:
				Summary summary = cfgService.exportSummaryByName(exportTask.get_summaryName(),
						exportTask.getConnection());
				// A lookup by name returns a single summary, so it is wrapped in a new Summaries
				// to match the other modes; a null result leaves summaryToExport null.
				if (summary != null) {
					summaryToExport = new Summaries();
					summaryToExport.addSummary(summary);

				}

				break;

			case 4:
				summaryToExport = cfgService.exportSummareisIntv(exportTask.getIntervalRequired(),
						exportTask.getConnection());
				break;

			default:
				break;
			}
			// The message always carries the summary name as its parameter, even for modes that
			// select by type or interval.
			if (summaryToExport == null || summaryToExport.getSummary().length <= 0) {
				if (_logger.isDebug1On()) {
					_logger.debug1("exportSummary(): Nothing to export.");
				}
				UserMessageException messageException = new UserMessageException();
				messageException.setLocalisedMessageKey("summary.message.task.export.summary.does.not.exist");
				messageException.setLocalisedMessageParams(new Object[] { exportTask
						.get_summaryName() });
				messageException.setIsAntError(true);
				throw messageException;
			} else {
				File file = null;
				try {
					// Marshalling writes to the task's file name; any failure is rethrown with the
					// error text placed directly in front of the cause's message.
					file = SummaryServiceUtils.marshalXMLForExport(exportTask.getFileName(),
							summaryToExport, "UTF-8", true);
				} catch (Exception e) {
					String error = "Unable to marshall xml file";
					throw new SummaryServiceException(error + e.getMessage(), e);
				}
				// The export counts as done once the file exists; a missing file is only logged at
				// debug level and is not raised as an error.
				if (file.exists()) {
					if (_logger.isDebug1On()) {
						_logger.debug1("exportSummary(): Summaries exported");
					}
				} else {
					_logger.debug1("exportSummary(): couldn't write export file.");
				}
			}
		}
	}

}
