/*
 * Holds the shared constants of the summary service: JDBC escape-syntax calls to Oracle stored
 * procedures, interval codes, date patterns, status codes, export modes and config file naming.
 * Every field is a static final primitive or String set from a literal, so classes that reference
 * them inline the value at compile time and must be recompiled after a change. The interval
 * constants come in parallel sets of five (daily, weekly, monthly, hourly, raw).
 */
package com.valvalia.pm.summaryservice.common;

/**
 * Declares only static fields and no constructor, so the default public constructor still allows
 * instances.
 */
public class SummaryConstants  
{
	
	//////////////////////////////////////////////////////////////
	//		SQL calls
	///////////////////////////////////////////////////////////////
	// Oracle Stored procs
	public static final String DELETE_SUMMARY = "{call delete_summary_pkg.delete_summary (?)}";
	/**
	 * Each question mark is a JDBC parameter bound by position, so callers must bind exactly as
	 * many values as there are markers, two here.
	 */
	public static final String FIND_SUMMARY = "{call find_summary_pkg.find_summary (?,?)}";
	public static final String FIND_ALL_SUMMARIES = "{call find_all_summaries_pkg.find_all_summaries(?)}";
	public static final String FIND_SUMMARY_FOR_EXEC = "{call fd_summ_exec_pkg.find_summ_exec(?,?,?)}";
	/**
	 * XMLType(?) wraps the third bound value in Oracle's XMLType constructor on the server, so it
	 * can be bound as plain text.
	 */
	public static final String INSERT_SUMMARY = "{call insert_summary_pkg.insert_summary (?,?, XMLType(?))}";
	public static final String UPDATE_SUMMARY = "{call update_summary_pkg.update_summary (?,XMLType(?))}";
	public static final String FIND_HISTORY_SUMMARY = "{call find_summary_hist_pkg.find_summary_hist(?,?)}";
	public static final String FIND_ALL_HISTORY_SUMMARY = "{call find_all_hist_summaries_pkg.find_all_hist_summaries(?)}";
	public static final String UPDATE_HISTORY_SUMMARY = "{call update_summary_hist_pkg.update_summary_hist(?,?,?,?,?,?,?,?)}";
	/**
	 * Callers must bind ten parameters for this insert, while the history update above takes
	 * eight.
	 */
	public static final String INSERT_HISTORY_SUMMARY = "{call insert_summary_hist_pkg.insert_summary_hist(?,?,?,?,?,?,?,?,?,?)}";
	public static final String DELETE_HISTORY_SUMMARY = "{call delete_summary_hist_pkg.delete_summary_hist(?)}";
	public static final String INSERT_SUMMARIZED_SUMMARY = "{call insert_summarized_pkg.insert_summarized(?,?)}";
	public static final String FIND_SUMMARIZED_SUMMARY = "{call find_summarized_dates_pkg.find_summarized_dates(?,?)}";
	public static final String FIND_ALL_SUMMARIZED_SUMMARY = "{call find_all_summarized_pkg.find_all_summ_dates(?)}";
	public static final String FIND_SUMMARIES_INTERVAL_FOR_EXPORT = "{call fd_inter_summary_pkg.find_Summ_inter(?,?)}";
	public static final String FIND_SUMMARY_FOR_EXPORT = "{call fd_indv_summary_pkg.find_Summ_indv(?,?)}";
	public static final String UPDATE_NUMBER_OF_INSTANCES = "{call update_num_instance_pkg.update_instances(?,?)}";
	public static final String FIND_NUMBER_OF_INSTANCES = "{call find_num_instance_pkg.find_instances(?,?)}";
	public static final String FIND_SUMMARY_PARTITION_SIZE = "{call find_partition_size_pkg.find_partition(?,?)}";
	public static final String UPDATE_SUMMARY_PARTITION_SIZE = "{call update_partition_size_pkg.update_partition(?,?)}";

	
	/// character encoding
	public static final String UTF8_ENCODING = "UTF-8";

	
	/// null flag for NULL when int types to SQL
	public static final int NULL_VALUE_FLAG = -1;
	
	/// intervals for summary
	/// acronym in the database
	public static final String DAILY_INTERVAL_ACR = "DSM";
	/**
	 * Adding an interval means adding one entry to this set and one to each of the name, char and
	 * truncation sets below.
	 */
	public static final String WEEKLY_INTERVAL_ACR = "WSM";
	public static final String MONTHLY_INTERVAL_ACR = "MSM";
	public static final String HOURLY_INTERVAL_ACR = "HSM";
    public static final String RAW_INTERVAL_ACR = "RSM";

	/// frequency types names
	public static final String DAILY_SUMMARY = "daily";
	public static final String WEEKLY_SUMMARY = "weekly";
	public static final String MONTHLY_SUMMARY = "monthly";
	public static final String HOURLY_SUMMARY = "hourly";
	public static final String RAW_SUMMARY = "raw";

	/**
	 * Each char is the upper-case first letter of the matching name above, so 'W' pairs with
	 * "weekly".
	 */
	public static final char DAILY_SUMMARY_CHAR = 'D';
	public static final char WEEKLEY_SUMMARY_CHAR = 'W';
	public static final char MONTHLEY_SUMMARY_CHAR = 'M';
	public static final char HOURLY_SUMMARY_CHAR = 'H';
    public static final char RAW_SUMMARY_CHAR = 'R';

	/// Truncation codes ( for Oracle)
	public static final String DAILY_TRUNC_CODE = "DD";
	/**
	 * These are Oracle TRUNC format models: IW truncates a date to the start of its ISO week, and
	 * the raw code MI truncates to the minute.
	 */
	public static final String WEEKLY_TRUNC_CODE = "IW";
	public static final String MONTHLY_TRUNC_CODE = "MM";
	public static final String HOURLY_TRUNC_CODE = "HH";
    public static final String RAW_TRUNC_CODE = "MI";


	/// summary types
	public static final String USER_SUMMARY_TYPE = "user";
	public static final String TP_SUMMARY_TYPE = "tech pack";
	public static final String STD_SUMMARY_TYPE = "standard";
	public static final String SIMPLE_SUMMARY = "simple";
	public static final String COMPLEX_SUMMARY = "complex";
	public static final String VENDOR_NUTURAL_ACR = "VNL";
    /**
     * Equals RAW_SUMMARY, so a comparison against either constant cannot tell the two apart.
     */
    public static final String RAW_SUMMARY_TYPE = "raw";
	public static final String TAB_SOURCE_TABLE = "tab";
	
	/// string handling
	public static final char UNDER_SCORE_CHAR = '_';
	public static final String UNDER_SCORE_STRING = "_";	
	public static final String COMMA_STRING = ",";	
	public static final String SPACE_STRING = " ";	
	public static final String PERIOD_STRING = ".";	
	/**
	 * Holds a single line-feed character.
	 */
	public static final String CR_STR = "\n";
	
	/**
	 * Adding this to a week's first day gives its last day, for example day 1 plus 6 is day 7.
	 */
	public static final int END_OF_WEEK_DELTA = 6;
	
	/**
	 * The two datetime patterns differ only in the date separator, '-' versus '/'. Both use HH,
	 * the 24-hour clock.
	 */
	public static final String SQL_DATETIME_FORMAT = "dd-MM-yyyy HH:mm:ss"; 
	public static final String J_SQL_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss"; 
	public static final String SQL_DATE_FORMAT = "yyyy-MM-dd"; 
	public static final String EURO_SQL_DATE_FORMAT = "dd-MM-yyyy";
	/**
	 * Unlike the patterns above, this one leaves out the seconds.
	 */
	public static final String EURO_SQL_DATETIME_FORMAT = "dd-MM-yyyy HH:mm";
	
	/**
	 * Splitting "dd-MM-yyyy HH:mm" on the space gives the date and the time. The date then splits
	 * on '-' into three parts and the time on ':' into two.
	 */
	public static final String EURO_SQL_DATE_FORMAT_SPLITTER = "-";
	public static final String EURO_SQL_DATETIME_FORMAT_SPLITTER = " ";
	public static final String EURO_SQL_TIME_FORMAT_SPLITTER = ":";
	
	
	/**
	 * These run status codes let 1 and 0 be stored as numbers.
	 */
	public static final int SUMMARY_RAN_SUCCESSFULY = 1;
	public static final int SUMMARY_FAIL_RUNNING = 0;

	public static final String SUMMARY_NEVER_RAN = "Summary never ran.";

	/// SUMMARY EXPORT 
	public static final int EXPORT_ALL_SUMMARIES = 1;
	/**
	 * These export modes must stay distinct, since each int selects one kind of export.
	 */
	public static final int EXPORT_SUMMARY_TYPE = 2;
	public static final int EXPORT_SUMMARY_NAME = 3;
    public static final int EXPORT_SUMMARIES_INTERVAL = 4;

	
	/**
	 * Joining the file name and the suffix gives default.properties.
	 */
	public static final String SUMMARY_CONFIG_PATH = "summaryservice";
	public static final String SUMMARY_CONFIG_FILE_NAME = "default";
	public static final String PROP_SUFFIX = ".properties";
	
	/**
	 * Names the Castor XML property that controls indented marshalling output.
	 */
	public static final String CASTOR_INDENT_PROPERTY = "org.exolab.castor.indent";

}
