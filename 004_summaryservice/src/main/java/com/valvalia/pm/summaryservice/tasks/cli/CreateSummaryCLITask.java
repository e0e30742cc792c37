package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.exception.InvalidSummaryAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.types.SummaryType;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;
import com.valvalia.pm.summaryservice.utils.SimpleSummaryModel;
import com.valvalia.pm.summaryservice.utils.SummaryIntervalCompatibilityValidator;
import com.valvalia.pm.summaryservice.utils.SummaryNameClashResolver;
import com.valvalia.pm.summaryservice.utils.SummaryNameValidator;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.valvalia.pm.summaryservice.utils.VMMHelper;
import com.valvalia.vmm.dbservice.impl.DefaultJdbcTemplateImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Similar lifecycle to CreateSummaryTask but takes a Summary bean rather than SummaryType as
 * input parameters. This means you can create complex summaries from the command line.
 *
 */
public class CreateSummaryCLITask extends ACreateSummaryTask implements SingleSummaryCreateDelegate {
	
	/**
	 * SimpleDateFormat is not thread-safe, so one task instance must not run validateFirstRequired
	 * from several threads at once.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
	
	/**
	 * Either set before execute for a complex definition, or left null so init builds a tech-pack
	 * summary from sourceTable, intervalRequired and sourceInterval.
	 */
	private Summary summary;

	public void setSummary(Summary s)						
	{
		summary = s;
	}

	public Summary getSummary()
	{
		return summary;
	}
	
	/**
	 * Helper held by this task for VMM processing.
	 */
	private VMMHelper vmmHelper = null;
	public void setVMMHelper(VMMHelper helper)
	{
		vmmHelper = helper;
	}
	public VMMHelper getVMMHelper()
	{
		return vmmHelper;
	}
	
    private boolean fromVMM = false;

	/**
	 * Auto-unboxing makes a null argument throw NullPointerException here.
	 */
	public void setFromVMM(Boolean value) {
		this.fromVMM = value;
	}
	public boolean isFromVMM() {
		return fromVMM;
	}
	
	protected  CTLogger _logger = LoggingManager.getLogger(CreateSummaryCLITask.class);

	/**
	 * Previous version (if one exists).
	 */
	private Summary existingSummary;
	
	
	
	/**
	 * Rejects summary definitions that specify a partition range.
	 * @throws UserMessageException
	 */  
	protected void checkPartionRangeIsNotSpecified() throws UserMessageException {
		// A null database attributes block means no partition range, so that case passes.
		if (summary.getSummaryAttributes().getDatabaseAttributes() != null && summary.getSummaryAttributes().getDatabaseAttributes().hasPartitionRange()) {
			UserMessageException e = new UserMessageException();
			e.setLocalisedMessageKey("summary.message.task.create.partition.notsupported");
			e.setLocalisedMessageParams(new Object[] {});
			throw e;
		}
	}
	
	/**
	 * Checks to see if an existing summary 'definition' can be retrieved (normally there should not be 
	 * but it can be helpful to retrieve a previous version even if we stomp over it later). 
	 * 
	 * @throws SummaryServiceException
	 */
	protected void retrieveExistingSummary() throws SummaryServiceException
	{
		try
		{
			SummaryServiceManager manager = SummaryServiceManager.getInstance();
			// Uses the DDL connection for the lookup; the name clash check below uses the DML
			// connection.
			SummaryDefinitionDTO bean = manager.findSummaryDefinition(summary.getName(), super.getDDLConnection());
		
			// found?
			if ((bean != null) && (bean.getSummary_name().length() > 0))
			{
				// Only the first summary of the unmarshalled set is kept as the previous version.
				existingSummary = ((Summaries) SummaryServiceUtils.unmarshalXML(bean.getSummary(),false )).getSummary(0);
			}
		}
		catch (Exception e)
		{
			// Any failure, including a lookup or unmarshal error, is reported as a
			// SummaryServiceException that keeps the cause.
			throw new SummaryServiceException("unable to find for existing summary with name "+summary.getName(),e);
		}
	}
	
	
	/**
	 * Runs after retrieveExistingSummary; when a clash is resolved the previous version is dropped
	 * so later interval merging ignores it.
	 */
	protected void renameSummaryIfNecessary() throws SummaryServiceException
	{
		DefaultJdbcTemplateImpl jdbc = new DefaultJdbcTemplateImpl();
		jdbc.setConnection(getDMLConnection());
		
		SummaryNameClashResolver resolver = new SummaryNameClashResolver(jdbc, summary);
		resolver.resolve();
		if (resolver.isClashDetected())
		{
			// A clash that stays unresolved aborts creation; no clash leaves existingSummary as it
			// was.
			if (!resolver.isClashResolved())
				throw new SummaryServiceException("summary "+summary.getName()+" could not be created: conflicting name with an existing summary ");
			else
				existingSummary = null;
		}
		
	}
	
	
	/**
	 * Looks up the summary definition (if it exists), the summary technology etcetera. See references to other
	 * initialization routines. 
	 * 
	 * <p>
	 * called by #execute.
	 */
	private void init() throws SummaryServiceException, UserMessageException
	{
		// Order matters: the summary must exist before the partition check, and the existing
		// version must be loaded before the clash resolver may clear it.
		try
		{
		
		// construct summary outcome
		if (summary == null)
		{
			SimpleSummaryModel helper = new SimpleSummaryModel(sourceTable, SummaryType.TECH_PACK, intervalRequired, sourceInterval);
			summary = helper.getSummary();
		}
		
		checkPartionRangeIsNotSpecified();
		
		retrieveExistingSummary();
		
		renameSummaryIfNecessary();
		

		}
		// wrap UserMessageException
		catch (UserMessageException e)
		{
			// Rethrown as is so its own message key survives, rather than being rewrapped by the
			// generic handler below.
			throw e;
		}
		catch (Exception e)
		{
			// Every other failure becomes a validation message flagged as an Ant error.
			UserMessageException userException = new UserMessageException (e.getMessage(), e);
			userException.setLocalisedMessageKey("valvalia.summary.error.task.create.validation");
			userException.setIsAntError(true);
			throw userException;
		}
		
	}
	

	/**
	 * Validates and creates the summary.
	 * 
	 * @throws SummaryServiceException
	 * @throws UserMessageException
	 */
	public void execute() throws com.valvalia.pm.summaryservice.exception.SummaryServiceException, com.valvalia.pm.summaryservice.exception.UserMessageException
	{
		// set up fields required for processing from cli or ant specific inputs
		init();
		// run series of validation checks
		validateSummaryName();
		// Must run after init, since it merges with intervals from existingSummary and writes the
		// merged set back into the summary.
		validateNewIntervalsRequired();
		// Date and tablespace options are applied only to simple summaries; a complex summary
		// keeps what its bean defines.
		if (!SummaryServiceUtils.isComplexSummary(summary))
		{
			// validate date format
			validateFirstRequired();
	
			// validate table spaces 
			validateTableSpace();	
		}
		// ask  bean.manager to perform action
		try {
			// This task is passed to the manager, which reads the summary and options from it.
			SummaryServiceManager.getInstance().execute(this);
		} catch (InvalidSummaryAggregationMethodException e) {
			// An invalid aggregation method becomes a fixed user message; the original exception
			// and its text are not carried over.
			UserMessageException userException = new UserMessageException();
            userException.setLocalisedMessageKey("summary.error.task.create.avg.of.avg.violation");
            userException.setLocalisedMessageParams(new Object[] { });
            throw userException;
		}
		
		// Syncing runs only after a successful create, always against the "vtdb" connection name.
		if (isRunSync())
		{
			SyncSummariesTask s = new SyncSummariesTask();
			s.setDbConnection("vtdb");
			s.execute();
		}
		
		
	}
	
	/**
	 * Validates summary name.
	 */
	protected void validateSummaryName() throws UserMessageException 
	{
		SummaryNameValidator validator = new SummaryNameValidator(summary);
		validator.validate();
	}
	
	/**
	 * Gathers intervalrequired information from posted definition and existing definition and attempts
	 * to merge; helper will complain if trying something naughty this will result in a 
	 * UserMessageException bean.
	 * 
	 * <p> See also {SummaryIntervalCompatibilityValidator}
	 * @throws UserMessageException
	 */
	protected void validateNewIntervalsRequired() throws UserMessageException
	{
		IntervalsRequired existingIntervals = null;
		if (existingSummary != null)
			existingIntervals = existingSummary.getSummaryAttributes().getIntervalsRequired();
		SummaryIntervalCompatibilityValidator helper = new SummaryIntervalCompatibilityValidator(summary.getSummaryAttributes().getIntervalsRequired(), existingIntervals); 
		IntervalsRequired merged = helper.mergeSorted();
		summary.getSummaryAttributes().setIntervalsRequired(merged);
	}
	
	/**
	 * Does nothing; validation is performed in #execute.
	 * @throws SummaryServiceException
	 */
	public void validate() throws SummaryServiceException 
	{
	}
	 

	/**
	 * Convert String to date. Only allow dates to be entered. EDS format assumed (d-m-Y).
	 * 
	 * @throws SummaryServiceException
	 */
	private void validateFirstRequired() throws SummaryServiceException
	{
		// Null or empty leaves firstRequired unchanged on the summary.
		if (firstRequired != null && firstRequired.length() > 0) {
			SummaryServiceException ssexp = new SummaryServiceException("Date format is incorrect.  Should be DD-MM-YYYY ");
			ssexp.setLocalisedMessageKey("summary.error.task.create.date.format.is.incorrect");
			ssexp.setLocalisedMessageParams(new Object[] {
				firstRequired
			});

			// Split on "-": "05-03-2008" gives day 5, month 3, year "2008"; a year like "08" is
			// rejected.
			String[] dateParts = firstRequired.split("-");
			if (dateParts.length < 3) {
				throw ssexp;
			}
			String year = dateParts[2];
			if (year.length() != 4) {
				throw ssexp;
			}
			String day = dateParts[0];
			// A non-numeric day or month throws NumberFormatException here, not the localised
			// exception.
			int dayNumber = Integer.parseInt(day);
			// Only upper bounds are checked before parsing; zero or negative values reach the
			// lenient parser.
			if (dayNumber > 31) {
				throw ssexp;
			}
			String month = dateParts[1];
			int monthNumber = Integer.parseInt(month);
			if (monthNumber > 12) {
				throw ssexp;
			}


			try {
				// The default lenient parsing rolls over, so "31-02-2008" becomes 2 March 2008.
				Date date = simpleDateFormat.parse(firstRequired);
				// marshall date to XML date
				summary.getSummaryAttributes().setFirstRequired(new org.exolab.castor.types.Date(date));
			} catch (ParseException ex) {
				throw ssexp;
			}
		}
	}
	
	
	private void validateTableSpace()
	{
		if (getTableSpace() != null && getTableSpace().length() > 0)
		{
			// Assumes database attributes exist; a null block throws NullPointerException.
			summary.getSummaryAttributes().getDatabaseAttributes().setTablespace(getTableSpace());
		}
	}
	

}
