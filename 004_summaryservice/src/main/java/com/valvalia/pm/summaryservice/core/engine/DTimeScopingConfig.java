/*
 * Holds the time scope of one summary run: the intervals to summarise, the dates already
 * summarised, the required interval name, whether the source is raw, and the first and last
 * available dates. Each field is a plain getter and setter pair with no checks. _isSourceRaw
 * starts true and all other fields start null. SimpleQueryLoader copies the required interval and
 * the interval array into its query model.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.core.DateInterval;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DTimeScopingConfig  
{
	
	private static DateFormat dateFormat = new SimpleDateFormat( "yyyy/MM/dd" );
	private DateInterval[] _intervalDataToSummarise=null;
	private java.util.Date[] _summarySummarisedDates=null;
	private  String _intervalRequired =null;
	private boolean _isSourceRaw =true; 
	private java.util.Date _firstAvailable =null;
	private java.util.Date _lastAvailable=null;
	
	public java.util.Date get_firstAvailable() {
		return _firstAvailable;
	}
	public void set_firstAvailable(java.util.Date first_available) {
		_firstAvailable = first_available;
	}
	
	public java.util.Date get_lastAvailable() {
		return _lastAvailable;
	}
	public void set_lastAvailable(java.util.Date last_available) {
		_lastAvailable = last_available;
	}
	
	/**
	 * @return Returns the _intervalRequired.
	 */
	public String get_intervalRequired() {
		return _intervalRequired;
	}
	/**
	 * @param required The _intervalRequired to set.
	 */
	public void set_intervalRequired(String required) {
		_intervalRequired = required;
	}
	/**
	 * @return Returns the _isSourceRaw.
	 */
	public boolean is_isSourceRaw() {
		return _isSourceRaw;
	}
	/**
	 * @param sourceRaw The _isSourceRaw to set.
	 */
	public void set_isSourceRaw(boolean sourceRaw) {
		_isSourceRaw = sourceRaw;
	}
	
	public Date[] get_summarySummarisedDates() {
		return _summarySummarisedDates;
	}
	public void set_summarySummarisedDates(Date[] summarySummarisedDates) {
		_summarySummarisedDates = summarySummarisedDates;
	}
	
	
	/**
	 * @return Returns the _intervalDataToSummarise.
	 */
	public DateInterval[] get_intervalDataToSummarise() {
		return _intervalDataToSummarise;
	}
	/**
	 * @param dataToSummarise The _intervalDataToSummarise to set.
	 */
	public void set_intervalDataToSummarise(DateInterval[] dataToSummarise) {
		_intervalDataToSummarise = dataToSummarise;
	}
	
	
	
	/**
	 * Requires the interval array to be set. Each interval prints in yyyy/MM/dd form: as start ->
	 * end when it spans several days, and as its start date alone otherwise. Entries are separated
	 * by a comma and a space inside square brackets, so an empty array prints [].
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for(int i = 0 ;i <  _intervalDataToSummarise.length ;i ++)
		{
			if(_intervalDataToSummarise[i].spansMultipleDays())
				sb.append(dateFormat.format(_intervalDataToSummarise[i].getStart()) + " -> " + dateFormat.format(_intervalDataToSummarise[i].getEnd()));
			else
				sb.append(dateFormat.format(_intervalDataToSummarise[i].getStart()));
			if(i + 1 < _intervalDataToSummarise.length )
			{
				sb.append(", ");				
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
