/*
 * Creates a single summary from the command line. execute first runs init, which builds the
 * summary from the source table and interval settings if none was set, rejects a partition range,
 * loads any stored definition with the same name and resolves name clashes. It then validates the
 * name and the interval sources and merges the required intervals with the stored ones. For
 * non-complex summaries it also applies the first-required date and the tablespace, before passing
 * the task to SummaryServiceManager and optionally syncing. main wires up a sample run that uses
 * connections read from system properties.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.exception.InvalidSummaryAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;
import com.valvalia.pm.summaryservice.model.types.SummaryType;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;
import com.valvalia.pm.summaryservice.utils.DefaultVMMHelperImpl;
import com.valvalia.pm.summaryservice.utils.SimpleSummaryModel;
import com.valvalia.pm.summaryservice.utils.SummaryIntervalCompatibilityValidator;
import com.valvalia.pm.summaryservice.utils.SummaryNameClashResolver;
import com.valvalia.pm.summaryservice.utils.SummaryNameValidator;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.valvalia.pm.summaryservice.utils.VMMHelper;
import com.valvalia.vmm.dbservice.impl.DefaultJdbcTemplateImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.jdbc.pool.OracleDataSource;

public class CreateSummaryCLITask extends ACreateSummaryTask implements
		SingleSummaryCreateDelegate {

	/**
	 * One formatter per task instance; SimpleDateFormat keeps parse state, so a single task should
	 * not be used from several threads at once.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"dd-MM-yyyy");

	/**
	 * May be preset through setSummary; when it is still null, init builds it with
	 * SimpleSummaryModel.
	 */
	private Summary summary;

	public void setSummary(Summary s) {
		summary = s;
	}

	public Summary getSummary() {
		return summary;
	}

	private VMMHelper vmmHelper = null;

	public void setVMMHelper(VMMHelper helper) {
		this.vmmHelper = helper;
	}

	public VMMHelper getVMMHelper() {
		return this.vmmHelper;
	}

	private boolean fromVMM = false;

	public void setFromVMM(Boolean value) {
		// Unboxes the argument, so passing a null Boolean throws NullPointerException.
		fromVMM = value.booleanValue();
	}

	public boolean isFromVMM() {
		return fromVMM;
	}

	protected CTLogger _logger = LoggingManager
			.getLogger(CreateSummaryCLITask.class);

	/**
	 * The stored definition with the same name, or null when none exists or when a name clash was
	 * resolved; validateNewIntervalsRequired merges against it.
	 */
	private Summary existingSummary;

	protected void checkPartionRangeIsNotSpecified() throws UserMessageException {
		// A summary with no database attributes passes; only a declared partition range is
		// rejected, with a localised message that takes no parameters.
		if (summary.getSummaryAttributes().getDatabaseAttributes() != null
				&& summary.getSummaryAttributes().getDatabaseAttributes().hasPartitionRange()) {
			UserMessageException e = new UserMessageException();
			e.setLocalisedMessageKey("summary.message.task.create.partition.notsupported");
			e.setLocalisedMessageParams(new Object[0]);
			throw e;
		}
	}

	protected void retrieveExistingSummary() throws SummaryServiceException {
		try {
			SummaryServiceManager manager = SummaryServiceManager.getInstance();
			SummaryDefinitionDTO bean = manager
					.findSummaryDefinition(summary.getName(), super
							.getDDLConnection());
			// A returned bean with an empty name counts as not found; otherwise the stored XML is
			// unmarshalled and the first summary in the wrapper is taken.
			if ((bean != null) && (bean.getSummary_name().length() > 0)) {
				existingSummary = ((Summaries) SummaryServiceUtils
						.unmarshalXML(bean.getSummary(), false)).getSummary(0);
			}
		} catch (Exception e) {
			// Any lookup or unmarshalling failure is wrapped, with the summary name in the
			// message.
			throw new SummaryServiceException(
					"unable to find for existing summary with name "
							+ summary.getName(), e);
		}
	}

	protected void renameSummaryIfNecessary() throws SummaryServiceException {
		DefaultJdbcTemplateImpl jdbc = new DefaultJdbcTemplateImpl();
		// Clash detection runs on the DML connection, while the existing-definition lookup uses
		// the DDL connection.
		jdbc.setConnection(getDMLConnection());
		SummaryNameClashResolver resolver = new SummaryNameClashResolver(jdbc,
				summary);
		resolver.resolve();
		if (resolver.isClashDetected()) {
			if (!resolver.isClashResolved()) {
				throw new SummaryServiceException("summary "
						+ summary.getName()
						+ " could not be created: conflicting name with an existing summary ");
			} else {
				// Once a clash is resolved, the stored definition is no longer treated as this
				// summary, so the later interval merge starts from the new intervals alone.
				existingSummary = null;
			}
		}
	}

	/**
	 * The steps must run in this order: the summary has to exist before the partition check, and
	 * retrieval must come before clash resolution so that resolution can clear existingSummary.
	 */
	private void init() throws SummaryServiceException, UserMessageException {
		try {
			if (summary == null) {
				SimpleSummaryModel helper = new SimpleSummaryModel(
						sourceTable, SummaryType.TECH_PACK,
						intervalRequired, sourceInterval);
				summary = helper.getSummary();
			}
			checkPartionRangeIsNotSpecified();
			retrieveExistingSummary();
			renameSummaryIfNecessary();
		} catch (UserMessageException e) {
			throw e;
		} catch (Exception e) {
			UserMessageException userException = new UserMessageException(e
					.getMessage(), e);
			userException
					.setLocalisedMessageKey("valvalia.summary.error.task.create.validation");
			userException.setIsAntError(true);
			throw userException;
		}
	}

	public void sync() throws SummaryServiceException, UserMessageException {
		SyncSummariesTask s = new SyncSummariesTask();
		s.setDbConnection("vtdb");
		s.execute();
	}

	public void execute() throws SummaryServiceException, UserMessageException {
		// init must run first because every validator reads summary and existingSummary. The
		// source check also runs before the merge, so it sees only the new summary's intervals.
		init();
		validateSummaryName();
		validateNewIntervalsSource();
		validateNewIntervalsRequired();

		// Complex summaries skip the first-required date and the tablespace, so for them
		// firstRequired is never parsed.
		if (!SummaryServiceUtils.isComplexSummary(summary)) {
			validateFirstRequired();
			validateTableSpace();
		}
		try {
			SummaryServiceManager.getInstance().execute(this);
		} catch (InvalidSummaryAggregationMethodException e) {
			UserMessageException userException = new UserMessageException();
			userException
					.setLocalisedMessageKey("summary.error.task.create.avg.of.avg.violation");
			userException.setLocalisedMessageParams(new Object[0]);
			throw userException;
		}
		// The sync step runs only after the manager call has returned without an exception.
		if (isRunSync()) {
			SyncSummariesTask s = new SyncSummariesTask();
			s.setDbConnection("vtdb");
			s.execute();
		}

	}

	protected void validateSummaryName() throws UserMessageException {
		SummaryNameValidator validator = new SummaryNameValidator(summary);
		validator.validate();
	}

	protected void validateNewIntervalsRequired()
			throws UserMessageException {
		IntervalsRequired existingIntervals = null;
		if (existingSummary != null) {
			existingIntervals = existingSummary
					.getSummaryAttributes().getIntervalsRequired();
		}
		// The new intervals are merged with the stored ones (null when there is no stored
		// definition), and the sorted merge replaces the summary's intervals.
		SummaryIntervalCompatibilityValidator helper = new SummaryIntervalCompatibilityValidator(
				summary.getSummaryAttributes()
						.getIntervalsRequired(), existingIntervals);

		summary.getSummaryAttributes()
				.getIntervalsRequired();
		
		IntervalsRequired required = summary
		.getSummaryAttributes().getIntervalsRequired();
		
		Interval[] req = required.getInterval();
		
		for(int i=0;i<req.length;i++)
		{
			Interval in = req[i];
		}
		
		if (existingIntervals != null) {
			existingIntervals.getInterval();
		}
		
		IntervalsRequired merged = helper
				.mergeSorted();
		summary
		.getSummaryAttributes().setIntervalsRequired(
				merged);
	}

	protected void validateNewIntervalsSource()
			throws UserMessageException {
		IntervalsRequired intervalsRequired = null;
		if (summary != null) {
			intervalsRequired = summary.getSummaryAttributes()
					.getIntervalsRequired();
		}
		Interval[] intervals = intervalsRequired.getInterval();
		Interval interval = null;
		IntervalSrcType sourceType = null;
		IntervalType intervalType = null;
		// Every HOURLY or RAW interval must come from a RAW source; for example, an hourly
		// interval with a daily source throws, while daily or coarser intervals may use any
		// source.
		for (int i = 0; i < intervals.length; i++) {
			interval = intervals[i];
			sourceType = interval.getSource();
			intervalType = interval.getType();
			if (intervalType.equals(IntervalType.HOURLY)
					|| intervalType.equals(IntervalType.RAW)) {
				if (!sourceType.equals(IntervalSrcType.RAW)) {
					throw new SummaryServiceException(
							"Unable to provision summary with name "
									+ summary.getName() + " interval "
									+ intervalType + " source type "
									+ sourceType);
				}
			}
		}
	}

	public void validate() throws SummaryServiceException {
		int priority = summary.getPriority();
		// Accepts priorities from 1 to 99 inclusive; 0 or 100 throws a localised Ant error that
		// carries the rejected value.
		if (!(priority < 1) && (priority <= 99)) {
			return;
		}
		SummaryServiceException ssexp = new SummaryServiceException();
		ssexp
				.setLocalisedMessageKey("summary.error.task.update.summary.parameter.invalid.priority");
		ssexp.setLocalisedMessageParams(new Object[] { priority });
		ssexp.setIsAntError(true);
		throw ssexp;
	}

	/**
	 * The date is checked as dd-MM-yyyy, for example "05-03-2024". The pieces are checked before
	 * parsing, and the formatter is made strict so it does not roll 40-13-2024 or 31-04-2024 over
	 * into a later date. A part that is not numeric throws NumberFormatException rather than the
	 * localised error.
	 */
	private void validateFirstRequired() throws SummaryServiceException {
		// A null or empty firstRequired leaves the summary's date unchanged; one exception object
		// is built up front and thrown by every failed check.
		if (firstRequired != null && firstRequired.length() > 0) {
			SummaryServiceException ssexp = new SummaryServiceException(
					"Date format is incorrect.  Should be DD-MM-YYYY ");
			ssexp
					.setLocalisedMessageKey("summary.error.task.create.date.format.is.incorrect");
			ssexp
					.setLocalisedMessageParams(new Object[] { firstRequired });
			String[] dateParts = firstRequired.split("-");
			if (dateParts.length < 3) {
				throw ssexp;
			}
			String year = dateParts[2];
			if (year.length() != 4) {
				throw ssexp;
			}
			String day = dateParts[0];
			int dayNumber = Integer.parseInt(day);
			// Only the upper bound is checked here; a day of 00 passes this check and is then
			// rejected by the strict parse.
			if (dayNumber > 31) {
				throw ssexp;
			}
			String month = dateParts[1];
			int monthNumber = Integer.parseInt(month);
			if (monthNumber > 12) {
				throw ssexp;
			}

			try {
				simpleDateFormat.setLenient(false);
				Date date = simpleDateFormat.parse(firstRequired);

				// The parsed date is stored on the summary as a Castor Date.
				summary
						.getSummaryAttributes().setFirstRequired(
								new org.exolab.castor.types.Date(date));
			} catch (ParseException ex) {
				throw ssexp;
			}
		}

	}

	private void validateTableSpace() {
		// The tablespace is applied only when it is non-empty; this assumes the summary has
		// database attributes.
		if (getTableSpace() != null && getTableSpace().length() > 0) {
			summary.getSummaryAttributes().getDatabaseAttributes()
					.setTablespace(getTableSpace());
		}
	}

	/**
	 * Each call opens a new connection with auto-commit off, so any work done on it stays
	 * uncommitted until it is committed explicitly.
	 */
	public static Connection getNewConnection() throws SQLException {
		Connection connection = null;
         
			OracleDataSource ods = new OracleDataSource();
		     // populate OracleDataSource...
		     String url = System.getProperty("com.valvalia.test.sbh.db.url");
	    	String userName = System.getProperty("com.valvalia.test.sbh.db.username");
	    	String password = System.getProperty("com.valvalia.test.sbh.db.password");
		 
		     ods.setURL(url);
		     ods.setUser(userName);
		     ods.setPassword(password);
		     
			connection = ods.getConnection();
			connection.setAutoCommit(false);

		
		return connection;
	}

	/**
	 * Sample run with separate DDL and DML connections; a connection failure is printed and the
	 * run still goes on to execute.
	 */
	public static void main(String[] args) {
		CreateSummaryCLITask task = new CreateSummaryCLITask();
		task.setRunSync(false);
		task.setSourceInterval("raw,raw,raw");
		task.setIgnoreaggr(false);
		task.setIntervalRequired("daily,hourly,raw");
		task.setSourceTable("HUA_IP");
		task.setFromVMM(new Boolean(false));
		try {
			task.setDDLConnection(CreateSummaryCLITask.getNewConnection());
			task.setDMLConnection(CreateSummaryCLITask.getNewConnection());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			
			task.setVMMHelper(new DefaultVMMHelperImpl(task.getDMLConnection(),task.getDDLConnection()));
			
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
