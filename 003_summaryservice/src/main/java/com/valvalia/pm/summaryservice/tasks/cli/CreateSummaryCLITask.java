/*
 * Builds a summary definition from command-line settings or from an XML file, merges its required
 * intervals into any summary already stored for the same source table, and hands the task to the
 * summary service manager. execute() runs init(), validate() and configure() in that order. init
 * reads or builds the new model and loads any stored one, validate checks the connections, the
 * name and the interval set, and configure copies intervals, tablespace, partition range and
 * first-required date onto whichever model is kept. The private _summaryAtt holder is filled
 * during validation and read during configuration, and getSummariesModel() returns the kept model
 * with its intervals sorted.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.config.url.URLConfigurationAdapter;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.DatabaseAttributes;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Source;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.SummaryAttributes;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;
import com.valvalia.pm.summaryservice.model.types.SummaryType;
import com.valvalia.pm.summaryservice.tasks.ACreateSummaryTask;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.watchmark.common.util.WmStringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.exolab.castor.types.Date;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/*
 * Command line task that creates a summary, or adds intervals to the
 * existing summary of the source table, and hands it to the summary service.
 */
public class CreateSummaryCLITask extends ACreateSummaryTask {

	/**
	 * When true, createSummaryModel gives the new summary the TECH_PACK type instead of STANDARD.
	 */
	private boolean fromVMM =false;
	
	/**
	 * The parameter is a boxed Boolean assigned to a primitive field, so a null argument throws
	 * NullPointerException on unboxing.
	 */
	public void setFromVMM(Boolean value){
		
	this.fromVMM=value;
	
	}
	
public boolean isFromVMM(){
	
	return fromVMM;
	
}
	
	/**
	 * When non-empty, init reads the whole summary from this file, and validate skips the source
	 * table, source interval, first-required and tablespace checks.
	 */
	private String _xmlFilePath = null;
	/**
	 * Holds either one interval type name or a comma separated list paired by position with
	 * _sourceInterval.
	 */
	public String _intervalRequired = null;
	public String _sourceTable = null;
	public String _firstRequired = null;
	public String _tableSpace = null;
	public String _partitionSize = null;
	public String _sourceInterval = null;

	private boolean _ignoreaggr = false;
	
	/**
	 * Set in init from the XML summary name or from the built model's name; validate rejects it
	 * when it ends in "_tab".
	 */
	private String _summaryName = null;
	private boolean _calcLateData = false;

	/**
	 * Logger instance to use for the application.
	 */
	protected static CTLogger _logger = LoggingManager
			.getLogger(CreateSummaryCLITask.class);
	/**
	 * Non-null only when a summary for the source table is already stored; configure then merges
	 * into this model and leaves the new one aside.
	 */
	private Summaries _existingSummaries;
	private Summaries _newSummaries;
	/**
	 * Intervals of the stored summary, used by validateIntervalRequired for duplicate checks and
	 * by createSummaryInterval for the merge.
	 */
	private IntervalsRequired _existingInterval = null;
	private IntervalsRequired _newInterval = null;
	/**
	 * Result of the lookup in init; null when no stored definition references the source table.
	 */
	SummaryDefinitionDTO _exisitingSummaryBean = null;
		
	/**
	 * Parsed option values that validateFirstRequired and validateTableSpace store here for the
	 * create methods that configure calls later.
	 */
	private SummaryAttrib _summaryAtt = new SummaryAttrib();
	
	/**
	 * Adds one interval for each pair of comma separated required and source intervals.
	 * A daily interval must be based on raw.
	 * 
	 * @param intervals the intervals to add to
	 * @throws SummaryServiceException if the lists differ in length or an interval is not valid
	 */
	private void handleMultipleIntervals(IntervalsRequired intervals) throws SummaryServiceException {
		// The split and the length check are done by validateMultipleIntervalsRequired, which
		// throws before this second check can be reached with unequal lengths.
		String[][] requiredIntervals = validateMultipleIntervalsRequired();
		String[] targetIntervals = requiredIntervals[0];
		String[] sourceIntervals = requiredIntervals[1];
		
		if (targetIntervals.length != sourceIntervals.length) {
			throw new SummaryServiceException("invalid required and source intervals: target=" + _intervalRequired + ", source=" + _sourceInterval);
		}
		
		// Entries are paired by index: "DAILY,WEEKLY" with "RAW,DAILY" gives DAILY from RAW and
		// WEEKLY from DAILY. Items are used exactly as split, so a space after a comma stays in
		// the name passed to valueOf.
		for(int i = 0; i < sourceIntervals.length; i++) {
			Interval inter = new Interval();
			inter.setSource(IntervalSrcType.valueOf(sourceIntervals[i]));
			inter.setType(IntervalType.valueOf(targetIntervals[i]));
			// Each interval is checked before it is added, so the first invalid pair stops the
			// loop and leaves earlier pairs in the passed object.
			validateInterval(inter);
			intervals.addInterval(inter);
		}
	}

	/**
	 * True only when both strings are non-null and both contain a comma; a comma in just one of
	 * them falls through to the single-interval path in buildIntervalRequired.
	 */
	private boolean hasMultipleIntervalsRequired() {
		return (_intervalRequired != null) &&
			   (_sourceInterval != null) &&
			   (_intervalRequired.indexOf(",") != -1) &&
			   (_sourceInterval.indexOf(",") != -1);
	}
	
	/**
	 * Returns the required types at index 0 and the source types at index 1;
	 * validateSourceInterval calls it only for its length check.
	 */
	private String[][] validateMultipleIntervalsRequired() throws SummaryServiceException {
		String[] targetIntervals = _intervalRequired.split(",");
		String[] sourceIntervals = _sourceInterval.split(",");
		
		if (targetIntervals.length != sourceIntervals.length) {
			throw new SummaryServiceException("invalid required and source intervals: target=" + _intervalRequired + ", source=" + _sourceInterval);
		}

		return new String[][] { targetIntervals, sourceIntervals };
	}
	
	/**
	 * Rejects a DAILY interval whose source is anything but RAW; other types may use any source.
	 */
	private void validateInterval(Interval interval) throws SummaryServiceException {
		if ((interval.getType().equals(IntervalType.DAILY)) && 
				(!interval.getSource().equals(IntervalSrcType.RAW))) {
			throw new SummaryServiceException("interval ir=" + interval.getType() + ", sir=" + interval.getSource() + " is not valid (daily must depend on raw)");
		}
		
	}

	/**
	 * Chooses one of three cases: comma separated pairs, a single required interval from the
	 * command line, or, when none is given, DAILY, WEEKLY and MONTHLY intervals all sourced from
	 * RAW.
	 */
	private IntervalsRequired buildIntervalRequired() throws SummaryServiceException {
		IntervalsRequired requiredInterval = new IntervalsRequired();
		
		// multiple intervals required and source - we shall try to handle that
		if (hasMultipleIntervalsRequired()) {
			handleMultipleIntervals(requiredInterval);
			return requiredInterval;
		}
		
		// commandline specified an Interval Required
		if (_intervalRequired != null && _intervalRequired.length() != 0) {
			// a raw interval based on a raw source interval is rejected
			if (_intervalRequired != null && _intervalRequired.equalsIgnoreCase("raw")
					&& _sourceInterval != null && _sourceInterval.length() > 0) {

				// A raw interval with a raw source is refused with the localized "interval exists"
				// message; a raw interval with any other non-empty source continues below.
				if (_intervalRequired.equalsIgnoreCase("raw")
						&& _sourceInterval.equalsIgnoreCase("raw")) {
					String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.interv.exists");	
					_logger.debug1(msg);
					_logger.debug4("buildIntervalRequired(): " + msg);
					throw new SummaryServiceException("buildIntervalRequired(): " + msg);
				}
			}
			Interval inter = new Interval();
			try{
				// An unknown name makes valueOf throw IllegalArgumentException, which is turned
				// into a SummaryServiceException carrying the localized key and the rejected
				// value.
				inter.setType(IntervalType.valueOf(_intervalRequired));
			}
			catch(IllegalArgumentException e)
			{
				SummaryServiceException ssexp = new SummaryServiceException("Specified interval is invalid. " + e.getMessage());
				ssexp.setLocalisedMessageKey("summary.error.task.create.summary.interval.not.supported");
				ssexp.setLocalisedMessageParams(new Object[] {_intervalRequired});
				throw ssexp;
			}
			// A null, empty or "raw" source maps to RAW and any other text maps to DAILY; values
			// other than raw and daily are refused later by validateSourceInterval, which runs
			// after init.
			if (_sourceInterval == null || _sourceInterval.length() == 0 || _sourceInterval.equalsIgnoreCase("raw")) {
				inter.setSource(IntervalSrcType.RAW);
			}
			else {
				inter.setSource(IntervalSrcType.DAILY);
			}			
			requiredInterval.addInterval(inter);
		}
		else {	
			// no interval required - build RAW as source and DAILY, WEEKLY and MONTHLY intervals required
			requiredInterval = new IntervalsRequired();
			
			Interval inter = new Interval();
			inter.setSource(IntervalSrcType.RAW);
			inter.setType(IntervalType.DAILY);
			requiredInterval.addInterval(inter);
			
			inter = new Interval();
			inter.setSource(IntervalSrcType.RAW);
			inter.setType(IntervalType.WEEKLY);
			requiredInterval.addInterval(inter);
			
			inter = new Interval();
			inter.setSource(IntervalSrcType.RAW);
			inter.setType(IntervalType.MONTHLY);		
			requiredInterval.addInterval(inter);
		}
		return requiredInterval;
	}
	
	/**
	 * Initializes the task properties.
	 * 
	 * @throws SummaryServiceException
	 */
	private void init() throws SummaryServiceException {

		// The manager singleton is used here only to look up a stored summary definition for the
		// source table.
		SummaryServiceManager manager = SummaryServiceManager.getInstance();
		
		// setup the model
		try {
			
			// For XML input only the first summary is used, and its name becomes both the source
			// table and the summary name, replacing any value given through setSourceTable.
			if (isXMLFileExists()) {
				_newSummaries = unmarshallSummaryModel(_xmlFilePath);
				_newInterval = _newSummaries.getSummary()[0].getSummaryAttributes().getIntervalsRequired();
				_sourceTable = _newSummaries.getSummary()[0].getName();
				_summaryName = _sourceTable;
				
				// A partition range in the XML is only logged here; nothing in this method removes
				// it from the model.
				boolean checkPartitionRange = false;
				// partitionRange is not used for the summary table creation while provisioning
				if (_newSummaries.getSummary()[0].getSummaryAttributes().getDatabaseAttributes() != null)
				{
					if (_newSummaries.getSummary()[0].getSummaryAttributes().getDatabaseAttributes().hasPartitionRange())
						checkPartitionRange = true;
				}
				
				if (checkPartitionRange) {
					String message = "The XML file has specified a partition range. Partition range is not supported and shall be ignored "
							+ "while provisioning this summary";
					_logger.debug1(message);
					_logger.debug4(message);
				}
			}
			else {				
				// The intervals are built before the model because createSummaryModel gives the
				// summary an empty IntervalsRequired, which configure later replaces with
				// _newInterval.
				_newInterval = buildIntervalRequired();	
				_newSummaries = (createSummaryModel());
				_summaryName = _newSummaries.getSummary(0).getName();			
			}
			
			// find a summary referencing the source table specified.
			// if summary found, then do not create summary - merely append to it.
			_exisitingSummaryBean = manager.findSummaryDefinition(_sourceTable, super.getDDLConnection());
			
			// The lookup above uses the DDL connection, which validate checks for null and closed
			// state only after init has run. A stored definition is unmarshalled from its XML text
			// with a false flag, unlike the true flag used for the input file.
			if (_exisitingSummaryBean != null) {
				_existingSummaries = (Summaries) SummaryServiceUtils.unmarshalXML(_exisitingSummaryBean.getSummary(), false);
				_existingInterval = 
					_existingSummaries.getSummary(0).getSummaryAttributes().getIntervalsRequired();
			}
			
		} catch (Exception e) {
			// raise an exception with an already localised message followed by the original message
			String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.validation");
			// Every failure, including a SummaryServiceException from buildIntervalRequired, is
			// rewrapped with the localized validation text prefixed; a localized key set on the
			// inner exception stays on the cause only.
			throw new SummaryServiceException(msg + e.getMessage(), e);
		}
	} // init
	
	/**
	 * Reads the configuration properties file for the summary name appender.
	 * 
	 * @return the configured appender, or "_" if none is configured.
	 */
	private String getNewSummaryAppendedString() {
		// default value
		String defaultAppendedString = "_";
		
		//now, read the configuration file.
		FileInputStream fis = null;
		Properties props = null;
		try {
			String rootConfPath = URLConfigurationAdapter.getRoot().getFile();
			// The root path is concatenated without a separator, so it must end in one for the
			// path to point inside the summaryservice folder.
			String summaryConfPath = new StringBuffer().append(rootConfPath)
				.append("summaryservice")
				.append(File.separator)
				.append("default")
				.append(".properties").toString();
			
			fis = new FileInputStream(summaryConfPath);
			props = new Properties();
			props.load(fis);
			fis.close();
			
			String temp = props.getProperty("com.valvalia.pm.summaryservice.task.summary.appender");
			if (temp != null && temp.length() > 0) {
				defaultAppendedString = temp;
			}	
		} catch (Exception e) {
			_logger.debug4("getNewSummaryAppendedString(): error in getting the summary name appender property: " + e.getMessage(), e);
		} 
				
		return defaultAppendedString;
	}

	/**
	 * With a stored summary, the stored intervals are appended after the new ones and the combined
	 * set replaces the stored summary's intervals; otherwise the new model simply takes
	 * newIntervals. Example: stored DAILY plus new WEEKLY gives WEEKLY, DAILY, later sorted by
	 * getSummariesModel.
	 */
	public void createSummaryInterval(IntervalsRequired existingInterval, IntervalsRequired newIntervals)
	{
		if (_existingSummaries != null) {			
			for (Iterator iter = existingInterval.iterateInterval(); iter.hasNext();) {
				newIntervals.addInterval((Interval)iter.next());
			}
			
			_existingSummaries.getSummary()[0].getSummaryAttributes().setIntervalsRequired(newIntervals);

		} else {
			_newSummaries.getSummary()[0].getSummaryAttributes().setIntervalsRequired(newIntervals);		
		}
	}
	
	/**
	 * The interval merge applies to both models, while the tablespace, partition range and
	 * first-required steps change only a new summary and leave a stored one as it is.
	 */
	private void configure() {
		
		// add existing interval
		// add new interval
		// add other properties as required
		createSummaryInterval(_existingInterval, _newInterval);

		createTableSpace(_existingSummaries, _newSummaries);
		
		createPartitionSize(_existingSummaries, _newSummaries);

		createFirstRequired(_existingSummaries, _newSummaries);			
	}
	
	/**
	 * Executes the create summary task.
	 * 
	 * @throws SummaryServiceException
	 * @throws UserMessageException
	 */
	public void execute() throws SummaryServiceException, UserMessageException {

		// init must run first, because validate reads _newInterval, _existingInterval and
		// _summaryName, all of which init sets.
		init();
		validate();

		configure();

		SummaryServiceManager _serviceManager = null;

		_serviceManager = SummaryServiceManager.getInstance();

		// The manager receives this task itself, so the models and settings prepared above must be
		// complete at this point.
		_serviceManager.execute(this);
	}
	
	/**
	 * Validates the input parameters of the task.
	 * 
	 * @throws SummaryServiceException
	 */
	public void validate() throws SummaryServiceException {
		// Both connections are checked for null before isClosed is called on them, so the later
		// check cannot fail with a NullPointerException.
		if ((super.getDDLConnection() == null || super.getDMLConnection() == null)) {
			String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.conn");
			_logger.debug1(msg);
			_logger.debug4("validate(): _connection is null");
			throw new SummaryServiceException("connection is null");
		}

		try {
			// An SQLException from isClosed is reported as a SummaryServiceException with the
			// localized SQL error text and the original as cause.
			if(super.getDDLConnection().isClosed() || (super.getDMLConnection().isClosed())) {
				String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.conn.closed");
				_logger.debug1(msg);
				_logger.debug4("validate(): " + msg);
				throw new SummaryServiceException("validate(): " + msg);
			}
		}
		catch (SQLException e) {
			String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.sql");
			_logger.debug1(msg);
			_logger.debug4("validate(): " + msg, e);
			throw new SummaryServiceException("validate(): " + msg, e);
		}

		// The suffix test ignores case, so "SALES_TAB" and "sales_Tab" are both refused; names
		// shorter than four characters skip the test.
		if (_summaryName != null && _summaryName.length() >= 4 &&
			_summaryName.substring(_summaryName.length()-4,_summaryName.length()).equalsIgnoreCase("_tab")) {
			String msg = WmStringUtil.getLocalizedMessage("summary.error.task.create.summary.name.invalid", new Object []{_summaryName});
			_logger.debug1(msg);
			_logger.debug4("validate(): " + msg);
			throw new SummaryServiceException("validate(): " + msg);
		}

		
		// The interval checks run for XML input as well as command-line input.
		validateIntervalRequired();

		// avoid some validations if input source as xml
		if (!isXMLFileExists()) { 

			validateSourceTableName();

			validateSourceInterval();

			// validateFirstRequired and validateTableSpace also fill _summaryAtt, so with XML
			// input those values stay unset and configure leaves the model's own values untouched.
			validateFirstRequired();

			validateTableSpace();
		}
	}

	/**
	 * This method will validate the created interval with existing interval for any conflicts.  
	 * Also check if the source interval exists either in the existing interval or in the created interval.
	 * 
	 * @throws SummaryServiceException 
	 */
	private void validateIntervalRequired() throws SummaryServiceException {
		
		
		// Applies three rules after Castor's own validate(): no daily interval built from daily,
		// no type already present in the stored summary, and any interval sourced from daily needs
		// a daily interval in the stored or the new set.
		try {
			boolean existingInterval_dailyExist = false;
			boolean newInterval_dailylExists = false;
			
			//First validate the provided interval values
			_newInterval.validate();
			Iterator iter = _newInterval.iterateInterval();
			
			// Can't create daily summary based on daily
			while (iter.hasNext())
			{
				Interval inter = (Interval)iter.next();
				// Types are compared through their string form; the flag records whether the new
				// set contains a daily interval for the source check below.
				if (inter.getType().toString().equals("daily"))
				{
					newInterval_dailylExists = true;
				}
				
				if (inter.getType().toString().equals("daily") && (inter.getSource().toString().equals("daily") ) )
				{
					SummaryServiceException ssexp = new SummaryServiceException("Can't create daily summary based on daily.");
					ssexp.setLocalisedMessageKey("summary.error.task.create.daily.based.on.daily.not.supported");
					ssexp.setLocalisedMessageParams(new Object[] {});
					throw ssexp ;
				}
			}

			// Check the duplicates against the existing intervals, if any
			if (_existingInterval != null) {
       	    // Every stored interval is compared with every new one and the first match throws.
       	    // Example: stored DAILY, MONTHLY with new WEEKLY, MONTHLY fails on MONTHLY, which
       	    // becomes the message parameter.
       	    Iterator exitIter = _existingInterval.iterateInterval();
            while ((exitIter != null) && exitIter.hasNext()) {
                Interval existInter = (Interval)exitIter.next();
                if (existInter.getType().toString().equalsIgnoreCase("daily"))
                {
                	existingInterval_dailyExist = true;
                }
                Iterator reqIter = _newInterval.iterateInterval();
                while (reqIter.hasNext()) {
                    if (existInter.getType().toString().equalsIgnoreCase(((Interval)reqIter.next()).getType().toString())) {
                        SummaryServiceException ssexp = new SummaryServiceException("CreateSummaryCLITask.validateIntervalRequired(): Summary interval already exists ");
    					ssexp.setLocalisedMessageKey("summary.error.task.create.summary.interval.already.exists");
    					ssexp.setLocalisedMessageParams(new Object[] {existInter.getType()});  
    					throw ssexp ;
                    }
                }
            }
			}
            
            // Check whether the source interval for new interval is exists in the exiting interval
            Iterator reqIter = _newInterval.iterateInterval();
            // Example: a new WEEKLY from DAILY, with no daily interval in either set, throws with
            // WEEKLY as the message parameter.
            while (reqIter.hasNext()) {
                Interval inter = (Interval)reqIter.next(); 
                if (inter.getSource().toString().equalsIgnoreCase("daily") && ((!existingInterval_dailyExist) && (!newInterval_dailylExists))) {
                	SummaryServiceException ssexp = new SummaryServiceException("CreateSummaryCLITask.validateIntervalRequired(): Source interval does not exist ");
					ssexp.setLocalisedMessageKey("summary.error.task.create.source.interval.does.not.exist");
					ssexp.setLocalisedMessageParams(new Object[] { inter.getType()});
					throw ssexp ;
                }
            }
            
		} catch (ValidationException e) {

            // Castor's ValidationException from _newInterval.validate() is reported with the
            // localized interval validation message and kept as cause.
            String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.validation.itner");
            _logger.debug1(msg);
            _logger.debug4(msg, e);
            throw new SummaryServiceException(msg, e);
		}
	}
	
	/**
	 * Validates the firstRequired if provided.
	 * 
	 * @throws SummaryServiceException
	 */
	private void validateFirstRequired() throws SummaryServiceException {
		// An empty or null value leaves _summaryAtt.firstRequired null, so createFirstRequired
		// then sets no date.
		if (_firstRequired != null && _firstRequired.length() > 0) {
			
			 // SHOULD BE DD-MM-YYYY
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			
			try {
				// SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls
				// into the next month instead of failing, and parse(String) accepts trailing text
				// after a valid date.
				_summaryAtt.firstRequired = sdf.parse(_firstRequired);
				
			} catch (ParseException ex) {
			         
				 SummaryServiceException ssexp = new SummaryServiceException("validateFirstRequired(): Date format is incorrect.  Should be DD-MM-YYYY ",ex);
				 ssexp.setLocalisedMessageKey("summary.error.task.create.date.format.is.incorrect");
				 ssexp.setLocalisedMessageParams(new Object[] { _firstRequired});
				 throw ssexp ;  

			}
		}
	}

	/**
	 * Validates the source interval if provided.
	 * 
	 * @throws SummaryServiceException
	 */
	private void validateSourceInterval() throws SummaryServiceException {
		// For comma separated lists only the equal-length check applies; the per-pair checks
		// happen in handleMultipleIntervals during init.
		if (hasMultipleIntervalsRequired()) {
			validateMultipleIntervalsRequired();
			return;
		}
		
        // Only "raw" and "daily", in any case, are accepted; a source interval also needs a
        // required interval, and daily from daily is refused.
        if (_sourceInterval != null && _sourceInterval.length() > 0) {
                if (_sourceInterval.equalsIgnoreCase("daily") || _sourceInterval.equalsIgnoreCase("raw")) {
                        //daily and raw are the supported source intervals
                }
                else {
                        SummaryServiceException ssexp = new SummaryServiceException("validateSourceInterval(): Source interval not recognised");
     					ssexp.setLocalisedMessageKey("summary.error.task.create.source.interval.not.supported");
     					ssexp.setLocalisedMessageParams(new Object[] { _sourceInterval});  
     					throw ssexp ;
                }
                
                if((this._intervalRequired == null) || (this._intervalRequired.length() == 0)) {
                        String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.interv.srcinterv", new Object[]{});
                        _logger.debug1(msg);
                        _logger.debug4("validateSourceInterval(): " + msg);
                        throw new SummaryServiceException("validateSourceInterval(): " + msg);
                }
                
                if (_sourceInterval.equalsIgnoreCase("daily") && _intervalRequired.equalsIgnoreCase("daily")) {
                        String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.interv.daily");
                        _logger.debug1(msg);
                        _logger.debug4("validateSourceInterval(): " + msg);
                        throw new SummaryServiceException("validateSourceInterval(): " + msg);
                }
                
       			
        }

        if (isXMLFileExists()) {
        }
     
        
	}

	/**
	 * Validates the table space if provided.
	 * 
	 * @throws SummaryServiceException
	 */
	private void validateTableSpace() throws SummaryServiceException {
		// Only a non-empty value is copied, so createTableSpace sees null for an empty option and
		// leaves the tablespace unset.
		if(_tableSpace != null && _tableSpace.length() > 0) {
			_summaryAtt.tableSpace = _tableSpace;
	
		}
	}
	
	/**
	 * Validates that a source table name is provided.
	 * 
	 * @throws SummaryServiceException
	 */
	private void validateSourceTableName() throws SummaryServiceException {
		// Runs only for command-line input, since XML input takes the source table from the
		// summary name in init.
		if (_sourceTable == null || _sourceTable.length() == 0) {
			String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.task.create.name.notprovided");
			_logger.debug1(msg);
			_logger.debug4("CreateSummaryCLITask.validate(): " + msg);
			throw new SummaryServiceException("CreateSummaryCLITask.validate(): " + msg);
		}
	}
		
		
	/**
	 * Unmarshalls the XML file and set ups the summaries.
	 * 
	 * @param filePath
	 * @return summaries
	 * @throws SummaryServiceException
	 */
	private Summaries unmarshallSummaryModel(String filePath)  throws SummaryServiceException {
		
		Summaries summaries = null;
		StringBuffer strBuffer = null;

		// The file is read line by line into one string and passed to the unmarshaller with a true
		// flag, unlike the false flag used for stored definitions.
		try {
			File file = new File(filePath);
			
			FileReader reader = new FileReader(file);
			BufferedReader bufReader = new BufferedReader(reader);

			String line = null;
			strBuffer = new StringBuffer();

			// readLine drops line breaks, so a newline is appended after each line to keep
			// the lines apart.
			while ((line = bufReader.readLine()) != null) {
				// readLine drops line breaks, so one is appended after each line to keep the lines
				// apart.
				strBuffer.append(line).append('\n');
			}
			bufReader.close();

			summaries = (Summaries) SummaryServiceUtils.unmarshalXML(strBuffer.toString(), true);
		
		} catch (FileNotFoundException ex) {
			// FileNotFoundException is caught ahead of its superclass IOException; with the order
			// reversed this catch would be unreachable and the code would not compile.
			SummaryServiceException ssexp = new SummaryServiceException("unmarshallSummaryModel(): Xml file not found ",ex);
			ssexp.setLocalisedMessageKey("summary.error.task.create.xml.file.not.found");
			ssexp.setLocalisedMessageParams(new Object[] {});
			throw ssexp ;  
			
		} catch (IOException iox) {
			String msg = WmStringUtil.getLocalizedMessage("valvalia.summary.error.io.loading");
			_logger.debug1(msg);
			_logger.debug4("buildSummaryModel()" + msg, iox);
			throw new SummaryServiceException("buildSummaryModel()" + msg, iox);
			
		} catch (ValidationException ve) {

			SummaryServiceException ssexp = new SummaryServiceException("unmarshallSummaryModel(): " + "Invalid XML file", ve);
			ssexp.setLocalisedMessageKey("summary.error.task.create.XML.validation");
			ssexp.setLocalisedMessageParams(new Object[] {});
			throw ssexp ;    
		} catch (MarshalException me) {

			SummaryServiceException ssexp = new SummaryServiceException("unmarshallSummaryModel(): Unable to unmarshall XML file, see logs for details", me);
			ssexp.setLocalisedMessageKey("summary.error.task.create.io.loading");
			ssexp.setLocalisedMessageParams(new Object[] {});
			throw ssexp ;  

		} 
		

		return summaries;
	}
	

	/**
	 * Update new summary with the firstRequired.
	 * 
	 * @param existingSummaries
	 * @param newSummaries
	 */
	private void createFirstRequired(Summaries existingSummaries, Summaries newSummaries) {
		
		// The date is set only for a new summary; the parsed java.util.Date is converted to
		// Castor's date type before it is stored.
		if(existingSummaries == null && _summaryAtt.firstRequired != null ) {
		
			newSummaries.getSummary()[0].getSummaryAttributes().setFirstRequired(new Date(_summaryAtt.firstRequired));
		}
	}

	/**
	 * Update new summary with partitionSize.
	 * @param existingSummaries
	 * @param newSummaries
	 */
	private void createPartitionSize(Summaries existingSummaries, Summaries newSummaries) {

		// A partition size of 0 means none was given; DatabaseAttributes is created when the
		// summary has none, otherwise the existing object is updated.
		if(existingSummaries == null && _summaryAtt.partitionSize != 0) {
			if (newSummaries.getSummary()[0].getSummaryAttributes().getDatabaseAttributes() == null)
			{
				DatabaseAttributes dbAtt = new DatabaseAttributes();
				dbAtt.setPartitionRange(_summaryAtt.partitionSize);
				newSummaries.getSummary()[0].getSummaryAttributes().setDatabaseAttributes(dbAtt);
			}
			else{
				newSummaries.getSummary()[0].getSummaryAttributes().getDatabaseAttributes().setPartitionRange(_summaryAtt.partitionSize);
			}
		}
	}
	
	/**
	 * Update new summary with table space.
	 * @param existingSummaries
	 * @param newSummaries
	 */
	private void createTableSpace(Summaries existingSummaries, Summaries newSummaries) {

		// Only a new summary gets the tablespace; a missing DatabaseAttributes object is created
		// first so the setter below has a target.
		if(existingSummaries == null && _summaryAtt.tableSpace != null) {
			
			if (newSummaries.getSummary()[0].getSummaryAttributes().getDatabaseAttributes() == null)
			{
				DatabaseAttributes dbAtt = new DatabaseAttributes();
				newSummaries.getSummary()[0].getSummaryAttributes().setDatabaseAttributes(dbAtt);
				
			}	
			newSummaries.getSummary()[0].getSummaryAttributes().getDatabaseAttributes().setTablespace(_summaryAtt.tableSpace);
			
		}
	}
	
	/**
	 * Creates summary model with default properties.
	 * 
	 * @return Summaries
	 */
	public Summaries createSummaryModel() {

		// The summary name is the source table even when that is null, while the Source table is
		// set only for a non-empty name.
		Summary summary = new Summary();
		
		summary.setName(_sourceTable);	
		Source source = new Source();
		if (_sourceTable != null && _sourceTable.length() > 0) {
			source.setTable(_sourceTable);
		}
		summary.setSource(source);
		
		//default attributes
		SummaryAttributes attrib = new SummaryAttributes();		
		if(!this.isFromVMM()){
			attrib.setSummaryType(SummaryType.STANDARD);
		}else{
			attrib.setSummaryType(SummaryType.TECH_PACK);	
		}

		// Late data calculation is enabled for every summary this method builds.
		attrib.setCalculateLateData(true);	
		summary.setSummaryAttributes(attrib);		
		
		/* enable the summary and add empty intervals and database attributes. */
		summary.setEnabled(true);
		// Empty intervals and database attributes are attached so configure can replace the
		// intervals and createTableSpace and createPartitionSize find an object to update.
		summary.getSummaryAttributes().setIntervalsRequired(new IntervalsRequired());
		summary.getSummaryAttributes().setDatabaseAttributes(new DatabaseAttributes());
		
		Summaries summaries = new Summaries();
		summaries.addSummary(summary);
		
		return summaries;		
	}
	
	
	/**
	 * Returns xml file path.
	 * 
	 * @return xml file path
	 */
	public String getSummaryXMLFile() {
		return _xmlFilePath;
	}

	/**
	 * Sets xml file path.
	 * 
	 * @param xmlFile
	 */
	public void setSummaryXMLFile(String xmlFile) {
		_xmlFilePath = xmlFile;
	}
	
	/**
	 * Returns the partition size.
	 * 
	 * @return partition size
	 */
	public String getPartitionSize() {
		return _partitionSize;
	}

	/**
	 * Sets the partition size.
	 * 
	 * @param size
	 */
	public void setPartitionSize(String size) {
		_partitionSize = size;
	}

	/**
	 * Returns the source table name.
	 * 
	 * @return source tablename
	 */
	public String getSourceTable() {
		return _sourceTable;

	}

	/**
	 * Sets the source table name.
	 * 
	 * @param table
	 */
	public void setSourceTable(String table) {
		_sourceTable = table;
	}

	/**
	 * Returns the table space.
	 * 
	 * @return table space
	 */
	public String getTableSpace() {
		return _tableSpace;
	}

	/**
	 * Sets the table space.
	 * 
	 * @param space
	 */
	public void setTableSpace(String space) {
		_tableSpace = space;
	}	
	
	/**
	 * Returns true if an xml file path is set, otherwise false.
	 * 
	 * @return boolean
	 */
	private boolean isXMLFileExists() {
		// Only checks that a path was set, not that the file exists; a missing file surfaces as
		// FileNotFoundException in unmarshallSummaryModel.
		boolean flag = false;
		
		if(_xmlFilePath != null && _xmlFilePath.length() != 0) {
			flag = true;
		}
		else {
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Returns the first required.
	 * 
	 * @return first required
	 */
	public String getFirstRequired() {
		return _firstRequired;
	}

	/**
	 * Sets the first required.
	 * 
	 * @param required
	 */
	public void setFirstRequired(String required) {
		_firstRequired = required;
	}

	/**
	 * Returns the interval required.
	 * 
	 * @return interval required
	 */
	public String getIntervalRequired() {
		return _intervalRequired;
	}

	/**
	 * Sets the interval required.
	 * 
	 * @param required
	 */
	public void setIntervalRequired(String required) {
		_intervalRequired = required;
	}

	/**
	 * Returns source interval.
	 * 
	 * @return source interval.
	 */
	public String get_sourceInterval() {
		return _sourceInterval;
	}

	/**
	 * Sets the source interval.
	 * 
	 * @param interval
	 */
	public void set_sourceInterval(String interval) {
		_sourceInterval = interval;
	}

	public boolean getIgnoreaggr()
	{
		return _ignoreaggr;
	}

	public void setIgnoreaggr(boolean ignoreaggr){
		_ignoreaggr=ignoreaggr;
	}
	
	/**
	 * Returns summaries model.
	 * 
	 * @return Summaries
	 */


	public Summaries getSummariesModel() {
		// Uses the stored model when one was found, otherwise the new one; both are null before
		// init runs, so this needs execute to have started.
		Summaries summariesModel = null;
		if (_existingSummaries == null)
			summariesModel = _newSummaries;
		else
			summariesModel = _existingSummaries;
		
		Iterator summaries = summariesModel.iterateSummary();
		while (summaries.hasNext()) {
			Summary summary = (Summary) summaries.next();
			IntervalsRequired intervalRequired = summary.getSummaryAttributes().getIntervalsRequired();
			// Each summary's intervals are sorted with IntervalSorter and written back in that
			// order; for example MONTHLY, DAILY, WEEKLY becomes DAILY, WEEKLY, MONTHLY.
			List listArr = Arrays.asList(intervalRequired.getInterval());
			if (listArr != null && listArr.size() > 0)
				Collections.sort(listArr, new IntervalSorter());

			intervalRequired.removeAllInterval();
			intervalRequired.setInterval((Interval[])listArr.toArray(new Interval[listArr.size()]));
		} // while summaries

		return summariesModel;
	}
	
	/**
	 * toString method.
	 * 
	 * @return String
	 */
	public String toString() {
		// Shows the raw option values as set, not the built or merged model.
		StringBuffer buff = new StringBuffer(100).append("(").
			append("xml file path=").
			append(_xmlFilePath).
			append(", intervalRequired=").
			append(_intervalRequired).			
			append(", _sourceInterval=").
			append(_sourceInterval).
			append(", sourceTable=").
			append(_sourceTable).
			append(", firstRequired=").
			append(_firstRequired).
			append(", tableSpace=").
			append(_tableSpace).
			append(", partitionSize=").
			append(_partitionSize).
			append(", calcLateData=").
			append(_calcLateData).
			append(")");
		

		return buff.toString();
	}


/**
 * Holder for option values parsed during validation; partitionSize 0 and null fields mean nothing
 * was given.
 */
private class SummaryAttrib{
	java.util.Date firstRequired = null;
	int partitionSize = 0;
	String tableSpace = null;
}

/**
 * Orders intervals as daily, weekly, monthly. Null arguments throw IllegalArgumentException,
 * non-Interval arguments throw ClassCastException, and the same object compared with itself
 * returns 0.
 */
class IntervalSorter implements Comparator { 
	public int compare(Object intervalA, Object intervalB) { 
		if (intervalA == null || intervalB == null) {
			throw new IllegalArgumentException("param intervalA or param IntervalB is null");
		}
		if (!(intervalA instanceof Interval) || !(intervalB instanceof Interval)) {
			throw new ClassCastException("Interval object expected.");
		}
		if (intervalA == intervalB) {
			return 0;
		}
		int compare = 0;
		String intervalTypeA = ((Interval)intervalA).getType().toString();
		String intervalTypeB = ((Interval)intervalB).getType().toString();	
		if (intervalTypeA.equalsIgnoreCase(intervalTypeB))
			compare = 0;
		
		// Returns -1 when A is daily and B weekly, or whenever B is monthly; for example
		// compare(DAILY, WEEKLY) is -1 and compare(WEEKLY, DAILY) is 1.
		if ( (intervalTypeA.equalsIgnoreCase("daily") && intervalTypeB.equalsIgnoreCase("weekly")) ||
			 intervalTypeB.equalsIgnoreCase("monthly") ) {
			
			compare = -1;
		}
		else if (intervalTypeA.equalsIgnoreCase("weekly") && intervalTypeA.equalsIgnoreCase("monthly"))
		{
			compare = -1;
		}
		else 
			compare = 1;
		return compare;
	}
}
}
