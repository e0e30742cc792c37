/*
 * Holds JDBC call-escape strings for the service's stored procedures, plus string, char and int
 * codes for summary intervals, summary types, separators, date patterns, run results and export
 * modes. Each "?" in a call string is a parameter the caller must bind, in order, before
 * executing.
 */
package com.valvalia.pm.summaryservice.common;

/**
 * Constants used by summary service.
 * 
 */
public class SummaryConstants {

  /**
   * Delete summary
   */
  public static final String DELETE_SUMMARY =
    "{call delete_summary_pkg.delete_summary (?)}";

  /**
   * Two parameters to bind.
   */
  public static final String FIND_SUMMARY =
    "{call find_summary_pkg.find_summary (?,?)}";

  /**
   * Find all summaries
   */
  public static final String FIND_ALL_SUMMARIES =
    "{call find_all_summaries_pkg.find_all_summaries(?)}";

  
  /**
   * Three parameters to bind.
   */
  public static final String FIND_SUMMARY_FOR_EXEC =
      "{call fd_summ_exec_pkg.find_summ_exec(?,?,?)}";

  /**
   * Persist summary
   */
  public static final String INSERT_SUMMARY =
    "{call insert_summary_pkg.insert_summary (?,?, XMLType(?))}";

  /**
   * The second parameter is wrapped in XMLType, so the string bound there is turned into XML by
   * the database.
   */
  public static final String UPDATE_SUMMARY =
    "{call update_summary_pkg.update_summary (?,XMLType(?))}";

  /**
   * History Summaries
   */
  public static final String FIND_HISTORY_SUMMARY =
    "{call find_summary_hist_pkg.find_summary_hist(?,?)}";

  public static final String FIND_ALL_HISTORY_SUMMARY =
    "{call find_all_hist_summaries_pkg.find_all_hist_summaries(?)}";

  /**
   * Eight parameters; the caller must bind exactly this many.
   */
  public static final String UPDATE_HISTORY_SUMMARY =
    "{call update_summary_hist_pkg.update_summary_hist(?,?,?,?,?,?,?,?)}";

  /**
   * Ten parameters to bind.
   */
  public static final String INSERT_HISTORY_SUMMARY =
    "{call insert_summary_hist_pkg.insert_summary_hist(?,?,?,?,?,?,?,?,?,?)}";

  public static final String DELETE_HISTORY_SUMMARY =
    "{call delete_summary_hist_pkg.delete_summary_hist(?)}";

  public static final String INSERT_SUMMARIZED_SUMMARY =
    "{call insert_summarized_pkg.insert_summarized(?,?)}";

  public static final String FIND_SUMMARIZED_SUMMARY =
    "{call find_summarized_dates_pkg.find_summarized_dates(?,?)}";

  /**
   * Find summarized summaries
   */
  public static final String FIND_ALL_SUMMARIZED_SUMMARY =
    "{call find_all_summarized_pkg.find_all_summ_dates(?)}";
  
  public static final String FIND_SUMMARIES_INTERVAL_FOR_EXPORT =
      "{call fd_inter_summary_pkg.find_Summ_inter(?,?)}";
  
  public static final String FIND_SUMMARY_FOR_EXPORT =
      "{call fd_indv_summary_pkg.find_Summ_indv(?,?)}";
  
  /**
   * Two parameters; paired with the find call below.
   */
  public static final String UPDATE_NUMBER_OF_INSTANCES =
      "{call update_num_instance_pkg.update_instances(?,?)}";

  public static final String FIND_NUMBER_OF_INSTANCES =
      "{call find_num_instance_pkg.find_instances(?,?)}";
  
  /**
   * Two parameters; paired with the update call below.
   */
  public static final String FIND_SUMMARY_PARTITION_SIZE = 
    "{call find_partition_size_pkg.find_partition(?,?)}";

  public static final String UPDATE_SUMMARY_PARTITION_SIZE= 
      "{call update_partition_size_pkg.update_partition(?,?)}";

  /**
   * Charset name accepted by standard Java encoding APIs.
   */
  public static final String UTF8_ENCODING = "UTF-8";

  /**
   * An int marker, -1, named for a null value where an int field cannot hold null.
   */
  public static final int NULL_VALUE_FLAG = -1;

  

  /**
   * Agg Interval Acronyms
   */
  public static final String DAILY_INTERVAL_ACR = "DSM";

  /**
   * The three acronyms differ only in the first letter: D, W or M, followed by "SM".
   */
  public static final String WEEKLY_INTERVAL_ACR = "WSM";

  public static final String MONTHLY_INTERVAL_ACR = "MSM";

  public static final String DAILY_SUMMARY = "daily";

  public static final String WEEKLY_SUMMARY = "weekly";

  public static final String MONTHLY_SUMMARY = "monthly";  

  /**
   * Each char is the first letter, upper-cased, of the matching daily, weekly or monthly string.
   */
  public static final char DAILY_SUMMARY_CHAR = 'D';

  public static final char WEEKLEY_SUMMARY_CHAR = 'W';

  public static final char MONTHLEY_SUMMARY_CHAR = 'M';
  
  /**
   * These match Oracle TRUNC format models: DD truncates to the day, IW to the ISO week, MM to the
   * month.
   */
  public static final String DAILY_TRUNC_CODE = "DD";

  public static final String WEEKLY_TRUNC_CODE = "IW";
  
  public static final String MONTHLY_TRUNC_CODE = "MM";  

  public static final String USER_SUMMARY_TYPE = "user";

  public static final String TP_SUMMARY_TYPE = "tech pack";

  public static final String STD_SUMMARY_TYPE = "standard";

  public static final String SIMPLE_SUMMARY = "simple";

  public static final String COMPLEX_SUMMARY = "complex";
  
  public static final String VENDOR_NUTURAL_ACR = "VNL";
  
  public static final String RAW_SUMMARY_TYPE = "raw";
 
  public static final String TAB_SOURCE_TABLE = "tab"; 
  
  /**
   * The same underscore as a char and as a String, for APIs taking one or the other.
   */
  public static final char UNDER_SCORE_CHAR = '_';
  
  public static final String UNDER_SCORE_STRING = "_";  
  
  public static final String COMMA_STRING = ",";  
  
  public static final String SPACE_STRING = " ";  
  
  public static final String PERIOD_STRING = ".";  
  
  public static final String CR_STR = "\n"; 
  
  public static final int END_OF_WEEK_DELTA = 6; 
  
  /**
   * Same fields as the pattern below; only the date separator differs, '-' here and '/' there, and
   * both use 24-hour HH.
   */
  public static final String SQL_DATETIME_FORMAT = "dd-MM-yyyy HH:mm:ss";
  
  public static final String J_SQL_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
  
  /**
   * Year-first pattern, unlike the two day-first ones around it.
   */
  public static final String SQL_DATE_FORMAT = "yyyy-MM-dd";
  
  public static final String EURO_SQL_DATE_FORMAT = "dd-MM-yyyy";
  /**
   * Splitting a date in the pattern above on "-" gives three parts in day, month, year order.
   */
  public static final String EURO_SQL_DATE_FORMAT_SPLITTER = "-";
  
  /**
   * Paired with the value below: 1 for success, 0 for failure.
   */
  public static final int SUMMARY_RAN_SUCCESSFULY = 1;
  
  public static final int SUMMARY_FAIL_RUNNING = 0;
  
  /**
   * Message text, not a flag like the ints around it.
   */
  public static final String SUMMARY_NEVER_RAN = "Summary never ran.";
  
  /**
   * Export modes 1 to 4 are distinct, so a caller can switch on them.
   */
  public static final int EXPORT_ALL_SUMMARIES = 1;
  
  public static final int EXPORT_SUMMARY_TYPE = 2;
  
  public static final int EXPORT_SUMMARY_NAME = 3;
  
  public static final int EXPORT_SUMMARIES_INTERVAL = 4;
  
	public static final String SUMMARY_CONFIG_PATH = "summaryservice";
	
	/**
	 * Joined with PROP_SUFFIX this gives "default.properties".
	 */
	public static final String SUMMARY_CONFIG_FILE_NAME = "default";
	
	public static final String PROP_SUFFIX = ".properties";
	
  /**
   * Castor property key that controls whether marshalled XML is indented.
   */
  public static final String CASTOR_INDENT_PROPERTY = "org.exolab.castor.indent";


}
