/*
 * Receives summary tasks, mostly from the command line, and routes each one to a handler. The
 * handlers create, delete, update, run, list and export summary definitions, set the number of
 * engine instances, or push KPI fields to VMM. Most work is passed to a new SummaryCfgService, the
 * DAO singletons or SummaryEngineManager, and every handler uses the connections the task carries.
 * Failures from these calls are wrapped in SummaryServiceException. Cases the user must hear about
 * raise UserMessageException with a localised message key.
 */
package com.valvalia.pm.summaryservice.controller;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.SummaryCfgService;
import com.valvalia.pm.summaryservice.SummaryExportHelper;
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
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.valvalia.pm.summaryservice.utils.VMMHelper;
import com.valvalia.vmm.dbservice.JdbcTemplate;
import com.valvalia.vmm.dbservice.impl.DefaultJdbcTemplateImpl;

import java.io.File;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SummaryServiceManager {

	/**
	 * Shared by all instances; runSummary and exportSummary use it for their debug output.
	 */
	protected static CTLogger _logger = LoggingManager
			.getLogger(SummaryServiceManager.class);

	/**
	 * Created on first use by getInstance and never reset.
	 */
	private static SummaryServiceManager _serviceManager;

	/**
	 * Synchronized, so concurrent first calls still create a single manager; every later call
	 * returns that same object.
	 */
	public static synchronized SummaryServiceManager getInstance() {
		if (_serviceManager == null)
			_serviceManager = new SummaryServiceManager();
		return _serviceManager;
	}

	/**
	 * The checks are separate ifs, not else-ifs. A task that is an instance of several of these
	 * types runs each matching handler in the order written, and a task matching none does
	 * nothing. updateSummary is not reached from here; callers invoke it directly.
	 */
	public void execute(ISummaryTask task) throws SummaryServiceException, UserMessageException {

		if (task instanceof ADeleteSummaryTask)
			deleteSummary((ADeleteSummaryTask) task);
		if (task instanceof ACreateSummaryTask)
			createSummary((ACreateSummaryTask) task);
		if (task instanceof ARunSummaryTask)
			runSummary((ARunSummaryTask) task);
		if (task instanceof AExportSummaryTask)
			exportSummary((AExportSummaryTask) task);
		if (task instanceof AUpdateNumOfInstTask)
			updateNumOfInst((AUpdateNumOfInstTask) task);
		if (task instanceof AListSummariesTask)
			ListSummaries((AListSummariesTask) task);
		if (task instanceof SyncSummariesTask)
			sync((SyncSummariesTask)task);
	}

	public SummaryDefinitionDTO findSummaryDefinition(String summaryName,
			Connection connection) throws SummaryServiceException {
		SummaryCfgService cfgService = new SummaryCfgService();
		SummaryDefinitionDTO dto = cfgService.findSummaryDefinition(
				summaryName, connection);
		return dto;
	}

	public SummaryEngineInstancesDTO getNumberOfInstances(Connection connection)
			throws SummaryServiceException {
		SummaryEngineInstancesDTO dto = null;
		SummaryEngineInstancesDAO dao = SummaryEngineInstancesDAO.getInstance();
		try {
			dto = dao.findNumInstances(connection);
		} catch (SummaryServiceDAOException e) {
			throw new SummaryServiceException(e);
		}
		return dto;
	}

	/**
	 * Only DeleteSummaryCLITask is handled; any other ADeleteSummaryTask subtype is silently
	 * ignored. The delete gets both the DDL and the DML connection from the task.
	 */
	private void deleteSummary(ADeleteSummaryTask task) throws SummaryServiceException, UserMessageException {
		if (task instanceof DeleteSummaryCLITask) {
			DeleteSummaryCLITask deleteTask = (DeleteSummaryCLITask) task;
			SummaryCfgService cfgService = new SummaryCfgService();
			cfgService.deleteSummary(deleteTask.get_summaryName(), deleteTask
					.get_interval(), deleteTask.is_deleteAll(), deleteTask
					.getDDLConnection(), deleteTask.getDMLConnection());
		}
	}

	/**
	 * Rewrites the stored XML of an existing definition: it unmarshals it, replaces the required
	 * intervals of the first summary, marshals it back and saves it. The new interval list
	 * replaces the old one wholesale; nothing is merged.
	 */
	public void updateSummary(UpdateSummaryCLITask task) throws SummaryServiceException {

		Summaries model = null;
		try
		{
			model = (Summaries)SummaryServiceUtils.unmarshalXML( task.getSummary().getSummary(), true );
		}
		catch ( Exception e )
		{
			String errorMessage = "Unable to unmarshall  xml for existing summary: "
						+ task.getSourceTable() + ", xml: " + task.getSummary().getSummary() + ", Reason:" + e.getMessage();
			throw new SummaryServiceException(errorMessage,e);
		}

		// The conversion loop below sits outside both try blocks, so an exception from valueOf
		// reaches the caller without being wrapped in SummaryServiceException.
		List newIntervals = task.getIntervals();

		// Only the summary at index 0 is changed, even if the stored XML holds more.
		SummaryAttributes attributes = model.getSummary(0).getSummaryAttributes();

		IntervalsRequired newIntervalsRequired = new IntervalsRequired();

		// each entry holds { interval type, interval source }
		for (int i=0; i<newIntervals.size(); i++){
			String[] interval = (String[])newIntervals.get(i);
			Interval newInterval = new Interval();
			newInterval.setSource(IntervalSrcType.valueOf(interval[1]));
			newInterval.setType(IntervalType.valueOf(interval[0]));
			newIntervalsRequired.addInterval(newInterval);
		}

		attributes.setIntervalsRequired(newIntervalsRequired);

		try
		{
			// The DTO's XML is overwritten before the DAO call, so if saving fails the caller's
			// DTO already holds the new XML.
			task.getSummary().setSummary( SummaryServiceUtils.marshalXML( model, "UTF-8", true ) );
			SummaryDefinitionDAO.getInstance().updateSummary( task.getSummary(), task.getDMLConnection() );
		}
		catch ( Exception e )
		{
			String errorMessage = "Unable to update summary: "
						+ task.getSourceTable() + ", xml: " + task.getSummary().getSummary() + ", Reason:" + e.getMessage();
			throw new SummaryServiceException(errorMessage,e);
		}
	}

	/**
	 * Two paths. CLI input may hold many summaries: each is checked for a name clash and then
	 * created or skipped. VMM input uses only the first summary.
	 */
	private void createSummary(ACreateSummaryTask task) throws SummaryServiceException {
		if (task instanceof CreateSummaryCLITask) {
			CreateSummaryCLITask createTask = (CreateSummaryCLITask) task;
			SummaryCfgService cfgService = new SummaryCfgService();
			cfgService.setIgnoreaggr(createTask.getIgnoreaggr());
			cfgService.setVMMHelper(new VMMHelper(createTask.getDMLConnection(), createTask.getDDLConnection()));
			if (!createTask.isFromVMM()) {
				Summary[] summaries = createTask.getSummariesModel().getSummary();
				//The name of the summary must be checked in order to not generate conflicts with other objects
				DefaultJdbcTemplateImpl jdbc = new DefaultJdbcTemplateImpl();
				// The clash queries run on the DML connection.
				jdbc.setConnection(createTask.getDMLConnection());
				for (int i = 0; i < summaries.length; i++) {
					Summary summary = summaries[i];
					// This may rename the summary in place, for example SALES to SALES_, before it
					// is created.
					boolean resolved = resolveComplexSummaryNameClash(summary, jdbc);
					if (resolved)  
						cfgService.createSummaryFromCli(summary, createTask.getDDLConnection(), createTask.getDMLConnection());
					else
						System.out.println("summary " + summary.getName() + " could not be created: conflicting name with an existing summary ");
				}
				// Runs once, after the whole loop, including when some summaries were skipped.
				cfgService.postProcessSummaries();
			} else {
				Summary summary = createTask.getSummariesModel().getSummary(0);
				if (summary == null)
					throw new SummaryServiceException(getClass() + "#createSummary: no summary to be sent to VMM found in the task:  " + createTask);
				// The instance index passed is always 0 here.
				cfgService.createSummaryFromVMM(createTask.getSummariesModel().getSummary(0), 0, createTask.getDMLConnection());
			}
		}
	}

	private void updateNumOfInst(AUpdateNumOfInstTask task) throws SummaryServiceException {
		if (task instanceof UpdateNumOfInstCLITask) {
			UpdateNumOfInstCLITask updateNumTask = (UpdateNumOfInstCLITask) task;		
			SummaryCfgService cfgService = new SummaryCfgService();
			cfgService.updateNumOfInstances(updateNumTask.getNumOfInstances(), updateNumTask.getConnection());
		}

	}
	
	/**
	 * Gathers the fields of summaries that have no source table and that carry at least one
	 * aggregator. It appends them to one VMMHelper and then syncs and commits. The order matters:
	 * every append comes before syncKPI, and commit comes last. The same connection serves as both
	 * the DML and the DDL connection.
	 */
	private void sync(SyncSummariesTask task) throws SummaryServiceException{
		SummaryExportHelper helper = new SummaryExportHelper();
		Connection c = task.getConnection();
		Summary[] s = helper.exportAllSummaries(c).getSummary();
		VMMHelper vmm = new VMMHelper(c,c);
		Field f;
		for (int i = 0;i<s.length;i++){
			if (s[i].getSource().getTable() == null){
				s[i].getSource().getEntity();
				s[i].getSummaryAttributes().getIntervalsRequired().getInterval();
				Iterator iter = s[i].getSource().getFieldList().iterateField();
				while (iter.hasNext()){
					f = (Field)iter.next();
					// Fields with a null or empty aggregator list are left out.
					if (f.getAggregators() != null && f.getAggregators().getFieldAggregatorCount() != 0)
						vmm.appendKPIField(f);
				}
			}
		}
		vmm.syncKPI();
		vmm.commit();
	}

	/**
	 * A non-empty result is printed either as the full listing or as the detail of one summary,
	 * depending on the task's list-all flag.
	 */
	private void ListSummaries(AListSummariesTask task) throws SummaryServiceException, UserMessageException
	{
		if(task instanceof ListSummariesCLITask)
		{
			ListSummariesCLITask listTask = (ListSummariesCLITask)task;		
			SummaryCfgService cfgService = new SummaryCfgService();
			Collection list = (ArrayList)cfgService.listSummaries(listTask.getConnection(), listTask.get_summaryName(), listTask.isListAll());			
			// A null list reaches neither branch and falls through silently.
			if(list != null && list.size() > 0)
			{
				if(listTask._listAll)
				{
					SummaryServiceUtils.formatListAllSummaries(list);
					
				}
				else
				{
					SummaryServiceUtils.formatListSummary(list);
					
				}
			}
			else if (list != null && list.isEmpty()) {
				// An empty result becomes a user-facing message, not an error, with the requested
				// summary name as its parameter.
				UserMessageException messageException = new UserMessageException();
				messageException.setLocalisedMessageKey("summary.message.task.list.summary.does.not.exist");
				messageException.setLocalisedMessageParams(new Object[] {listTask.get_summaryName()});
				throw messageException;
			}
		}

	}

	/**
	 * Loads the definition through the DDL connection, parses the optional date range and passes
	 * both the range and the interval string to the engine.
	 */
	private void runSummary(ARunSummaryTask task) throws SummaryServiceException {
		if (task instanceof RunSummaryCLITask) {
			RunSummaryCLITask runTask = (RunSummaryCLITask)task;
			SummaryDefinitionDTO summDefDTO = null;
			Connection ddlconnection = null;
			try {
				// A DAO failure is logged at debug4 and rethrown, wrapped, with the summary name
				// in the message.
				summDefDTO = SummaryDefinitionDAO.getInstance().findSummary(runTask.getSummaryName(), runTask.getDDLConnection());
			} catch (SummaryServiceDAOException e) {
				String message = "Unable to run summary " + runTask.getSummaryName() + ". Reason: " + e.getMessage();
				_logger.debug4(message, e);
				throw new SummaryServiceException(message, e);
			}
			//summDefDTO is null when the requested summary does not exist
			if ( summDefDTO == null )
			{
				SummaryServiceException serviceException = new SummaryServiceException(("runSummary(): " + runTask.getSummaryName() + " summary does not exist"));
				serviceException.setLocalisedMessageKey("summary.error.task.run.summary.does.not.exist");
				serviceException.setLocalisedMessageParams(new Object[] {runTask.getSummaryName()});
				throw serviceException;
			}
			
			SummaryEngineManager engineManager = SummaryEngineManager.getInstance();
			// Expects day-month-four-digit-year text, with dashes.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Date firstInter = null;
			Date endInter = null;
			String intervalReq = null;
			try{
				// The end date is parsed only when a first date is given. With no first date, both
				// dates stay null and the engine gets a null range.
				if (task.getFirstInterval() != null && task.getFirstInterval().length()>0) {
					firstInter = sdf.parse(task.getFirstInterval());
					endInter = sdf.parse(task.getEndInterval());
				}
				intervalReq = task.get_dateInterval();
			} catch (ParseException ex) {
				_logger.debug4("runSummary(): start/end date has incorrect format");
				// The ParseException is not attached as the cause here, so the reason for the
				// parse failure is lost.
				throw new SummaryServiceException("runSummary(): start/end date has incorrect format");
			}
			
			if (_logger.isDebug1On()) {
				_logger.debug1("running summary " + runTask.getSummaryName() + " with firstInter=" + firstInter + "(from task: " + task.getFirstInterval() + "), endInter=" + endInter + " (from task=" + task.getEndInterval() + "), intervalReq=" + intervalReq);
			}
			
			ddlconnection = task.getDDLConnection();
			engineManager.processCLI(summDefDTO, firstInter, endInter, intervalReq, ddlconnection);
		}
	}
	
	/**
	 * Chooses what to export from the task's numeric mode, writes it as UTF-8 XML to the task's
	 * file, and reports an empty result to the user.
	 */
	private void exportSummary(AExportSummaryTask task) throws SummaryServiceException, UserMessageException {
		if (task instanceof ExportSummaryCLITask) {
			ExportSummaryCLITask exportTask = (ExportSummaryCLITask)task;
			SummaryCfgService cfgService = new SummaryCfgService();
			Summaries summaryToExport = null;
			// 1 exports all summaries, 2 exports by type, 3 exports by name and 4 exports by
			// required interval. Any other value leaves summaryToExport null, which ends in the
			// "does not exist" message below.
			switch(exportTask.getExportRequired())
	        {
	            case 1:
	                // This case reads the connection from the abstract task; the other cases read
	                // it from the cast CLI task.
	                summaryToExport = cfgService.exportAllSummaries(task.getConnection());
	                break;

	            case 2:
	                summaryToExport = cfgService.exportSummariesType(exportTask.get_summaryType(), exportTask.getConnection());
	                break;

	            case 3:
	            	Summary summary = cfgService.exportSummaryByName(exportTask.get_summaryName(), exportTask.getConnection());
	            	if(summary != null) {
	            		summaryToExport = new Summaries();
	            		summaryToExport.addSummary(summary);
	            	}
	                break;
	                
	            case 4:
	                summaryToExport = cfgService.exportSummareisIntv(exportTask.getIntervalRequired(), exportTask.getConnection());
	                		break;
	        }
			
			
			// The message always uses the summary name as its parameter, in every mode, and is
			// marked as an Ant error.
			if(summaryToExport == null || summaryToExport.getSummary().length <= 0) {
				if (_logger.isDebug1On()) {
					_logger.debug1("exportSummary(): Nothing to export.");
				}
				UserMessageException messageException = new UserMessageException();
				messageException.setLocalisedMessageKey("summary.message.task.export.summary.does.not.exist");
				messageException.setLocalisedMessageParams(new Object[] {exportTask.get_summaryName()});
				messageException.setIsAntError(true);
				throw messageException;
			} else {
			File file = null;
			try {
				file = SummaryServiceUtils.marshalXMLForExport(exportTask
						.getFileName(), summaryToExport, "UTF-8", true);
			} catch (Exception e) {
				String error = "Unable to marshall xml file";
				// The text is joined to the cause's message with no separator.
				throw new SummaryServiceException(error + e.getMessage(), e);
			}
	        	
			// A missing file after a successful marshal is only logged; the method still returns
			// normally.
			if(file.exists()) {
				if (_logger.isDebug1On()){
					_logger.debug1("exportSummary(): Summaries exported");
				}
			} else {
				_logger.debug1("exportSummary(): couldn't write export file.");
			}
			}
		}
	}
	
	/**
	 * Resolves a possible name clash between a complex summary to be created and an existing object with the same name. 
	 * @param summary The summary to be analyzed
	 * @param jdbc The jdbctemplate
	 * @return true if the summary can be created; in case of a resolvable conflict, the name of the summary is extended (into the variable summary).
	 * @throws SummaryServiceException if there's an error accessing the database
	 */
	private boolean resolveComplexSummaryNameClash(Summary summary, JdbcTemplate jdbc) throws SummaryServiceException {
		// Stays false only when a clash exists and the underscored name cannot be used.
		boolean resolved = false;
		// The upper-cased copy is used for the checks and for any new name. When there is no
		// clash, the summary keeps its name as given.
		String summaryName = summary.getName().toUpperCase();
		// A summary counts as complex when its source has a field list. Only complex summaries are
		// checked against existing dictionary tables named after them plus _TAB.
		if (summary.getSource().getFieldList() != null) { //complex summary
			// Example: for summary Sales, the query looks for table SALES_TAB.
			String nameClashSql = new StringBuffer(50).append("SELECT count(*) from wmd_dict_table where table_name = '").append(escapeSqlLiteral(summaryName)).append("_TAB'").toString(); 
			try {
				if (jdbc.count(nameClashSql) != 0) {
					// Example: SALES becomes SALES_ (6 characters), which is accepted only if it
					// is shorter than 27 characters and no definition already uses that name.
					String newName = new StringBuffer(26).append(summaryName).append("_").toString();
					String summaryClashSql = new StringBuffer(50).append("SELECT count(*) from summary_definition where summary_name = '").append(escapeSqlLiteral(newName)).append("'").toString();
					// Because of the short-circuit, the second query runs only when the length
					// check passes.
					if (newName.length() < 27 && jdbc.count(summaryClashSql) == 0) {
						summary.setName(newName);
						resolved = true;
						System.out.println("INFO: summary " + summaryName + " renamed into " + newName);
					} //else: summary CANNOT be resolved
				} else { //no name clash => no need to rename
					resolved = true;
				}
			} catch (Exception e) {
				String errorMessage = "Unable to resolve possible name clash for summary " + summaryName + ". Reason:" + e.getMessage();
				throw new SummaryServiceException(errorMessage, e);
			}
		} else { //simple summary
			resolved = true;
		}
		return resolved;
	}

	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// The extra capacity of 8 is only a sizing hint; the buffer grows if more quotes are
		// present.
		StringBuffer escaped = new StringBuffer(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Example: A'B becomes A''B, which SQL reads back inside single quotes as A'B.
			if (ch == '\'')
				escaped.append('\'');
			escaped.append(ch);
		}
		return escaped.toString();
	}
}
