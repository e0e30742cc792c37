/*
 * Builds Oracle MERGE statements that bring a summary table up to date from a source table,
 * updating summary rows that already exist and inserting the missing ones. setQueryModel copies
 * everything the builder needs from a SimpleQueryModel, and getSimpleSummariesQueries refuses to
 * run before that. Raw, hourly and daily each use their own timestamp helper from the base
 * template and yield one statement. Weekly and monthly yield one statement per DateInterval.
 * composeQuery wraps a grouped SELECT over the source in MERGE ... USING and joins it to the
 * target on entity, secondary keys and tstamp.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MergeQueryHandler  extends ASummaryQueryTemplate implements IMergeQuery {
	
	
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
	private boolean _intialised = false;
	/**
	 * The pattern matches the TO_DATE mask written in composeQuery, so the week start round-trips
	 * exactly.
	 */
	private SimpleDateFormat oraFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); 
	

	/**
	 * Must run before getSimpleSummariesQueries; it re-copies all fields from the given model.
	 */
	public void setQueryModel(SimpleQueryModel queryModel) {
		_queryModel = queryModel;
		init();
	}
	
	void init(){
		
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
	
	public String[] getSimpleSummariesQueries()
			throws SummaryServiceException {
				
		if(!_intialised)
			throw new SummaryServiceException("Query model is not initialised.");
		
		String[] results = new String[0];
		// A null or empty date list yields no statements, so the executer runs nothing.
		if(_datesData == null || _datesData.length == 0)
			return results;
		
		String timestamp;
		
		// handle raw
		if(_interval.equalsIgnoreCase("raw")){
				timestamp = getRawFormatedTimestamp(_datesData); 
				results = new String[]{
						 composeQuery(timestamp,null)	
				};		
		}
		
		// handle hourly
		else if(_interval.equalsIgnoreCase("hourly")){
			timestamp = getHourlyFormatedTimestamp(_datesData); 
			results = new String[]{
					 composeQuery(timestamp,null)	
			};		
		}
		
		// handle daily
		else if(_interval.equalsIgnoreCase("daily")){
				 timestamp = getDailyFormatedTimestamp(_datesData); 
				results = new String[]{
						 composeQuery(timestamp,null)	
				};		
		}
		else{
			// handle weekly and monthly
			results = new String[_datesData.length]; 
			if(_interval.equalsIgnoreCase("weekly")){
				for (int i=0;i<_datesData.length;i++) {
					 timestamp = getWeeklyFormatedTimestamp(_datesData[i]); 
					 // The interval start is needed because weekly rows get a literal tstamp, not
					 // trunc.
					 results[i] = composeQuery(timestamp,_datesData[i].getStart());	
				}
			}
			
			if(_interval.equalsIgnoreCase("monthly")){
				
				for (int i=0;i<_datesData.length;i++) {
					 timestamp = getMonthlyFomratedTimestamp(_datesData[i]); 
					results[i] = composeQuery(timestamp,null);	
				}
			}
		}
		return results;
	}
	
	/*
	 * compose a merge query that updates existing summary rows and inserts missing ones
	 */
	private String composeQuery(String timestamp, Date weeklyDataStartOfWeek) {
		String result = null;
		// table aliases: last three characters of each table name
		String targetNameAbrv = _summaryName.substring(_summaryName.length()-3, _summaryName.length());
		String sourceNameAbrv = _sourceTableName.substring(_sourceTableName.length()-3, _sourceTableName.length());
		StringBuffer buffer = new StringBuffer();
		// The grouped source rows become the derived table t, which the ON clause compares with
		// the target alias.
		buffer.append("\nMERGE INTO "+_summaryName+" "+targetNameAbrv+" USING (" +"\n");
		
		buffer.append("SELECT ");
		
		buffer.append(sourceNameAbrv +"."+_entityID + " "+_entityID);
		buffer.append(",");
		buffer.append("\n");
		for (int i=0;i<_secondaryKeys.size();i++){
			buffer.append(sourceNameAbrv +"."+_secondaryKeys.get(i) + " "+_secondaryKeys.get(i));
			buffer.append(",");
			buffer.append("\n");
		}
		
		// The summary id is written as a literal in the SELECT list, and the INSERT branch writes
		// the same literal.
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
		buffer.append("min("+ sourceNameAbrv +".instance_id) instance_id"); 
		
		
		for (int i=0;i<_aggregateSourceTableColumns.length;i++){
			buffer.append(",");
			buffer.append("\n");
			buffer.append(_aggregateSourceTableColumns[i]);
		}
		buffer.append("\n");
		buffer.append("FROM ");
		buffer.append(_sourceTableName  + " " + sourceNameAbrv);
		buffer.append("\n");
		buffer.append("WHERE");
		buffer.append("\n");
		buffer.append(timestamp);
		buffer.append("\n");
		
		// The grouping matches the tstamp expression above, so each group maps to at most one
		// target row under the ON clause.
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
		buffer.append(" ) t ");
		buffer.append("\n");
		buffer.append("ON(" +
				"t."+_entityID+"="+targetNameAbrv+"."+_entityID	);
		for (int i=0;i<_secondaryKeys.size();i++){
			buffer.append(" AND t."+_secondaryKeys.get(i)+"="+targetNameAbrv+"."+_secondaryKeys.get(i));
		}
		buffer.append(" AND t.tstamp = "+targetNameAbrv+".tstamp AND ");
		// An extra condition derived from the same timestamp text is applied to the target alias,
		// narrowing which existing summary rows can match.
		buffer.append(getTstampTargetAbrv(timestamp, targetNameAbrv));
		buffer.append(")");
		buffer.append("\n");
		buffer.append("WHEN MATCHED THEN UPDATE SET ");
		buffer.append("\n");
		// Target column i is set from source column i, so _sourceColumns must be in the same order
		// as _targetTableColumns and at least as long.
		for (int i=0;i<_targetTableColumns.length;i++){
			buffer.append(targetNameAbrv+"."+_targetTableColumns[i]+"="+"t."+_sourceColumns[i]);
			if(i!=_targetTableColumns.length-1)
				buffer.append(",\n ");
		}
		buffer.append("\n");
		buffer.append("WHEN NOT MATCHED THEN INSERT ");
		buffer.append("\n");
		buffer.append("("+_entityID);
		buffer.append(",");
		if (hasSecondaryKeys(_secondaryKeys)) {
			buffer.append(getSecondaryKeyString(_secondaryKeys));
			buffer.append(", ");
		}
		buffer.append("summary_id");
		buffer.append(",");
		buffer.append("tstamp");
		buffer.append(",");
		buffer.append("instance_id");
		// The insert column list follows the same fixed order as the VALUES list below: entity,
		// secondary keys, summary_id, tstamp, instance_id, then the data columns.
		for (int i=0;i<_targetTableColumns.length;i++){
			buffer.append(",");
			buffer.append(_targetTableColumns[i]);
			buffer.append("\n");
		}
		buffer.append(") VALUES (");
		buffer.append("t."+_entityID);
		buffer.append(",");
		// Each secondary key value is followed by its own comma, keeping the VALUES positions
		// aligned with the column list.
		for (int i=0;i<_secondaryKeys.size();i++)
			buffer.append("t."+_secondaryKeys.get(i) + " "+",");
		buffer.append(_summary_id +",");
		buffer.append("t.tstamp");
		buffer.append(",");
		buffer.append("t.instance_id");
		// The data values come from t by source column name, matched by position to the target
		// columns listed above.
		for (int i=0;i<_sourceColumns.length;i++){
			buffer.append(",");
			buffer.append("\n");
			buffer.append("t."+_sourceColumns[i]);
		}
		buffer.append(")");
		
		result = buffer.toString();
		return result;
	}
	

	public SimpleQueryModel getQueryModel() {
		return _queryModel;
	}
}
