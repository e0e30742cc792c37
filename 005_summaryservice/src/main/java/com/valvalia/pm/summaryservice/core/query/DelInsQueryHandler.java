/*
 * Builds the SQL that refreshes one summary table by deleting the rows for a set of periods and
 * then rebuilding them from a source table. setQueryModel must run first: it copies the table
 * names, column lists, keys, interval name and date intervals from a SimpleQueryModel into fields,
 * and both query methods refuse to run until it has. getDeleteQuery and getSimpleSummariesQueries
 * then choose the same shape from the interval name. Daily, hourly and raw give one statement
 * built from a single combined timestamp condition. Weekly and monthly give one statement per
 * DateInterval, at the same array index, so delete i and insert i cover the same period.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DelInsQueryHandler extends ASummaryQueryTemplate implements IDelInsQuery {

	

	/**
	 * Aggregate entries are appended verbatim as SELECT expressions, and they line up by position
	 * with _targetTableColumns in the INSERT column list.
	 */
	private String[] _aggregateSourceTableColumns = null; 
	private String[] _targetTableColumns = null;
	private String[] _sourceColumns = null;
	private ArrayList _secondaryKeys = null;
	
	private String _summaryName = null;
	private String _sourceTableName =null;
	private long _summary_id;
	private String _interval = null;
	private String _entityID = null;

	private DTScopingHelper _helper = null;
	private DateInterval[] _datesData = null;
	private SimpleQueryModel _queryModel = null;
	/**
	 * Set only by init; both public query methods throw SummaryServiceException while it is false.
	 */
	private boolean _intialised = false;
	/**
	 * The pattern matches the TO_DATE mask 'DD-MM-YYYY HH24:MI:SS' written by composeInsertQuery,
	 * so the formatted week start parses back to the same instant.
	 */
	private SimpleDateFormat oraFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); 
	
	/**
	 * Must be called before any query method; calling it again with another model re-copies every
	 * field.
	 */
	public void setQueryModel(SimpleQueryModel queryModel) {
		_queryModel = queryModel;
		init();
	}
	
	
	/*
	 * extrct all the data from query model
	 */
	void init(){
		
		// Each field holds what the model's getter returned at this moment, so the handler keeps
		// using these values until setQueryModel runs again.
		this._aggregateSourceTableColumns = _queryModel.get_aggregationType();
		this._targetTableColumns = _queryModel.get_targetTableColumns();
		this._sourceColumns = _queryModel.get_sourceColumns();
		this._secondaryKeys = _queryModel.get_secondaryKeys();
		
		this._summaryName = _queryModel.get_summaryTableName();
		this._sourceTableName = _queryModel.get_sourceTableName();
		this._summary_id = _queryModel.get_summaryID();
		this._interval =  _queryModel.get_intervalRequired();
		this._entityID = _queryModel.get_entityID();
		this._helper =  _queryModel.get_dthelper();
		this._datesData =  _queryModel.get_datesData();
		_intialised = true;
	}
	
	
	/*
	 * creates the delete queries.
	 */
	public String[] getDeleteQuery() throws SummaryServiceException {
		
		if(!_intialised)
			throw new SummaryServiceException("Query model is not initialised.");
		// Stays empty when _datesData is null and the interval is weekly or monthly, so nothing is
		// deleted.
		String[] results = new String[]{};
		String timestamp;
		
		// handle hourly, daily and raw
		if(_interval.equalsIgnoreCase("daily")
		|| _interval.equalsIgnoreCase("hourly")
		|| _interval.equalsIgnoreCase("raw")){
				 timestamp = getDailyFormatedTimestamp(_datesData); 
				results = new String[]{
						composeDeleteQuery(timestamp)	
				};
		}
		else if(_datesData != null){
			
			//  handle weekly and monthly
			results = new String[_datesData.length]; 
			// Both checks run against the same preallocated array, one slot per DateInterval.
			if(_interval.equalsIgnoreCase("weekly")){
				
				for (int i=0;i<_datesData.length;i++) {
					 timestamp = getWeeklyFormatedTimestamp(_datesData[i]); 
					results[i] = composeDeleteQuery(timestamp);	
				}
			}
			if(_interval.equalsIgnoreCase("monthly")){
				
				for (int i=0;i<_datesData.length;i++) {
					 timestamp = getMonthlyFomratedTimestamp(_datesData[i]);
					results[i] = composeDeleteQuery(timestamp);	
				}
			}
		}
		return results;
	}


	/*
	 * returns insert queries
	 */
	public String[] getSimpleSummariesQueries()
			throws SummaryServiceException {
				
		if(!_intialised)
			throw new SummaryServiceException("Query model is not initialised.");
		
		// Unlike getDeleteQuery, a null or empty date list returns no statements whatever the
		// interval.
		String[] results = new String[0];
		if(_datesData == null || _datesData.length == 0)
			return results;
		
		String timestamp;
		
		// handle hourly, daily and raw
		if(_interval.equalsIgnoreCase("daily")
		|| _interval.equalsIgnoreCase("hourly")
		|| _interval.equalsIgnoreCase("raw")){
				 timestamp = getDailyFormatedTimestamp(_datesData); 
				results = new String[]{
						composeInsertQuery(timestamp,null)	
				};
		}
		else{
			
			//  handle weekly and monthly
			results = new String[_datesData.length]; 
			if(_interval.equalsIgnoreCase("weekly")){
				
				for (int i=0;i<_datesData.length;i++) {
					 timestamp = getWeeklyFormatedTimestamp(_datesData[i]); 
					// Only weekly passes the interval start, which composeInsertQuery writes as a
					// literal tstamp; the other intervals pass null and stamp rows with trunc
					// instead.
					results[i] = composeInsertQuery(timestamp,_datesData[i].getStart());	
				}
			}
			if(_interval.equalsIgnoreCase("monthly")){
				
				for (int i=0;i<_datesData.length;i++) {
					 timestamp = getMonthlyFomratedTimestamp(_datesData[i]); 
					results[i] = composeInsertQuery(timestamp,null);	
				}
			}
		}

		return results;
	}
	

	/*
	 * compose an delete query
	 */
	private String composeDeleteQuery(String timestamp) {
		StringBuffer buffer = new StringBuffer();
		
		// SQL: DELETE FROM <table summary name>  WHERE <timestamp>
		if(timestamp != null && timestamp.length()>0)
			buffer.append("DELETE FROM " + _summaryName + " WHERE "+timestamp);
		
		return buffer.toString();
	}
	
	/*
	 * compose an insert query
	 */
	private String composeInsertQuery(String timestamp, Date weeklyDataStartOfWeek) {
	
		// source table alias: last three characters of its name
		String sourceNameAbrv = _sourceTableName.substring(_sourceTableName.length()-3, _sourceTableName.length());
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO ");
			buffer.append(_summaryName);
			buffer.append(" (");
			buffer.append(_entityID);
			buffer.append(", ");
			
			if (hasSecondaryKeys(_secondaryKeys)) {
				buffer.append(getSecondaryKeyString(_secondaryKeys));
				buffer.append(", ");
			}
			
			buffer.append("summary_id");
			buffer.append(", ");	
			buffer.append("tstamp");
			buffer.append(", "); 
			buffer.append("instance_id");
			// The INSERT ... SELECT maps columns by position, so this list must follow the order
			// of the aggregate expressions appended below.
			for (int i=0;i<_targetTableColumns.length;i++){
				buffer.append(",");
				buffer.append(_targetTableColumns[i]);
				buffer.append("\n");
			}
			buffer.append(")");
			buffer.append("\n");
			
			buffer.append("SELECT ");
			
			buffer.append(sourceNameAbrv +"."+_entityID + " "+_entityID);
			buffer.append(",");
			buffer.append("\n");
			for (int i=0;i<_secondaryKeys.size();i++){
				buffer.append(sourceNameAbrv +"."+_secondaryKeys.get(i) + " "+_secondaryKeys.get(i));
				buffer.append(",");
				buffer.append("\n");
			}
			
			// The summary id goes in as a numeric literal, so every inserted row carries the same
			// value.
			buffer.append(_summary_id +",");
			
			// weekly rows are stamped with the start of their week
			if(getTruncCode(_interval).equalsIgnoreCase("IW")){
				buffer.append("\n");
				buffer.append("TO_DATE('");
				buffer.append(this.oraFormat.format(weeklyDataStartOfWeek));
				buffer.append("', 'DD-MM-YYYY HH24:MI:SS') tstamp, \n");
			}
			else{
				buffer.append("\n");
				buffer.append("trunc(tstamp, '"+getTruncCode(_interval)+"') tstamp, \n");
			}
			// Each group may span several source instances, so the lowest instance_id is kept as
			// the group's representative.
			buffer.append("min("+ sourceNameAbrv +".instance_id) instance_id"); 
			
			
			for (int i=0;i<_aggregateSourceTableColumns.length;i++){
				buffer.append(",");
				buffer.append("\n");
				buffer.append(_aggregateSourceTableColumns[i]);
			}
			buffer.append("\n");
			buffer.append("FROM ");
			buffer.append(_sourceTableName + " " + sourceNameAbrv);
			buffer.append("\n");
			buffer.append("WHERE");
			buffer.append("\n");
			buffer.append(timestamp);
			buffer.append("\n");
			
			// One row is produced per entity, secondary-key combination and truncated period; the
			// weekly case leaves out trunc because every row already carries the same literal week
			// start.
			buffer.append("GROUP BY ");
			buffer.append(_entityID);
			if (hasSecondaryKeys(_secondaryKeys)) {
				buffer.append(",");
				buffer.append(getSecondaryKeyString(_secondaryKeys));
			}
			if (!(getTruncCode(_interval).equals("IW"))) {
				buffer.append(" , trunc(tstamp, '");
				buffer.append(getTruncCode(_interval));
				buffer.append("') ");
			}
			return buffer.toString();		
	}

	public SimpleQueryModel getQueryModel() {
		return _queryModel;
	}
}
