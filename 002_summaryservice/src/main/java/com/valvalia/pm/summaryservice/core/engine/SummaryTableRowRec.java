package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * This is the utility class that extracts the entity data for a summary table row. A SummaryTableRowRec holds a record for a summary table.
 *
 */
public class SummaryTableRowRec
{
    
	//Variable for holding the table Timestamp for a row.
    private String _tstamp= null;
    
    //Variable for holding the entityID for a row to be inserted in the summary table.
	private String _entityId = null;
	
	//Variable holding all the column names of the row.
	private String[] _columnNames = null;
	
	//Variable holding all the data of the row.
	private String[] _columnsValues = null;
	
	//Variable for holding the interval (hourly, daily, weekly, monthly) of the summary.
	private String _interval = null;
	
	//Variable holding the actual query of the row used to populate and get the value for the row.
	private String _query;
	
	//Variable holding the summaryID of the row.
	private long _summaryID;
	
	//Variable holding the instance id of the row.
	private int _instance_id_val;
	
	//Variable for holding the SimpleDateFormat object.
	private SimpleDateFormat _simpleDateFormat =null;
	
	/**
	 * Static logger.
	 */
	protected static CTLogger _logger = LoggingManager.getLogger(SummaryTableRowRec.class);
	
	/**
	 * Consturctor
	 * @param timeStamp
	 * @param entityId
	 * @param columnNames
	 * @param columnVales
	 * @param interval
	 * @param query
	 * @param summaryID
	 * @param instance_id_val
	 */
    public SummaryTableRowRec(String timeStamp, String entityId, String[] columnNames, String[] columnVales, String interval,String query, long summaryID, int instance_id_val)
    {
    	// The arrays are stored as given, not copied, so later changes made by the caller show
    	// through.
    	this._tstamp = timeStamp; 
    	this._entityId = entityId;
        this._columnNames = columnNames;
        this._columnsValues = columnVales;
        this._interval = interval;
        this._query = query;
        this._summaryID = summaryID;
        this._instance_id_val = instance_id_val;
        
    }
    /**
     * This method return the Entity Id of the row.
     * @return
     */
    public String getEntityId() {
		return _entityId;
	}
    /**
     * This method returns the column names of the row.
     * @return
     */
    public String[] get_columnNames() {
		return _columnNames;
	}
    
    /**
     * This method returns the interval of the summary.
     * @return
     */
    public String get_interval() {
		return _interval;
	}
    /**
     * This method returns the query for getting the data of a row in the summary table
     * @return
     */
    public String get_query() {
		return _query;
	}
    /**
     * This method returns an array of Big decimal data type containing all the column values of a row
     * that is to be inserted in the summary table.
     * @return
     */
    public BigDecimal[] get_columnValues() {
    	// Throws NullPointerException if the values array is null. Each non-null entry must be a
    	// valid BigDecimal string, for example "12.50", or a NumberFormatException is thrown.
    	BigDecimal[] values = new BigDecimal[_columnsValues.length];
    	for(int i=0; i < _columnsValues.length; i++){
    		if(_columnsValues[i] != null){
    			values[i] = new BigDecimal(_columnsValues[i]);
    		}
    		else
    			values[i] = null;
    	}
    	return values;
    }

    /**
     * This is used to return the time stamp of a row during insertion into the summary table.
     * The timestamp is parsed by interval: year and month for monthly, year and week number
     * for weekly, and year, month and day otherwise.
     * @param dtScopingHelper helper used to resolve the date of a week number
     * @return the parsed date of the row.
     * @throws ParseException 
     */
    public java.util.Date getTimeStamp(DTScopingHelper dtScopingHelper)throws ParseException
    {
    	Date date =null;
    	// The interval is matched ignoring case, and any value other than monthly or weekly is
    	// parsed as a day. A null interval throws a NullPointerException.
    	if (_interval.equalsIgnoreCase("monthly")){
    		// A new formatter is made on each call because SimpleDateFormat is not thread-safe,
    		// although the field holding it is still shared by the instance.
    		_simpleDateFormat = new SimpleDateFormat("yyyy-MM");
    	}else if (_interval.equalsIgnoreCase("weekly")){
    		_simpleDateFormat = new SimpleDateFormat("yyyy-ww");
    	}else{
    		_simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	}
    	// The weekly parse mainly checks the format; its result is replaced just below. A
    	// malformed timestamp throws ParseException here.
    	date = _simpleDateFormat.parse(_tstamp);
    	if(_interval.equalsIgnoreCase("weekly")){
   		// Expects the form "year-week", for example "2009-07", which gives year 2009 and week 7,
   		// and the helper turns that into a date.
   		int endIndex = _tstamp.indexOf('-');
 		int year = Integer.parseInt(_tstamp.substring(0, endIndex));
 		int weekNumber = Integer.parseInt(_tstamp.substring(endIndex+1,_tstamp.length()));
 		date = dtScopingHelper.getWeekNumberDate(year, weekNumber);
    	}
    	return date;
    }
    /**
     * Returns the summary ID.
     * @return
     */
    public long getSummaryID() {
		return _summaryID;
	}
    /**
     * Returns the instance ID for the row.
     * @return
     */
    public int getInstanceID() {
		return _instance_id_val;
	}
    /**
     * overridden toString method.
     */
    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("Record: "+"\n");
    	sb.append("========================================"+"\n");
    	sb.append("Query: "+_query);
    	sb.append("\n");
    	sb.append("----------------------------------------"+"\n");    	
    	sb.append("Entity: "+_entityId);
    	sb.append(", Timestamp: "+_tstamp);
    	sb.append(", Interval: "+_interval);
    	sb.append(", Summary: "+_summaryID);
    	sb.append("\n");
    	sb.append("----------------------------------------"+"\n");    	
    	sb.append("Column Names: "+"\n");
    	// Throws NullPointerException if either array is null.
    	for(int i=0;i< _columnNames.length;i++){
    		sb.append(_columnNames[i]);
    		sb.append("\n");
    	}
    	sb.append("----------------------------------------"+"\n");    		
    	sb.append("Column Values: "+"\n");    
    	for(int i=0;i< _columnsValues.length;i++){
    		sb.append(_columnsValues[i]);
    		sb.append("\n");
    	}    	
    	return sb.toString();
    }
}
