package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.core.DateInterval;

import java.util.Date;

/**
 * Holds the date scoping for one summary run: the intervals to process, the interval code and the
 * first and last available dates.
 */
public class DTimeScopingConfig {
    
    //Intervals
    private DateInterval[] _intervalDataToSummarise = null;
    private Date[] _summarySummarisedDates = null;   //need to store the real dates that where summarised here.
    /**
     * ComplexSummary uses the first character of this value as the interval code, so it must be
     * non-empty.
     */
    private String _intervalRequired = null;
    private boolean _isSourceRaw = true;
    
    //first_available_date
    //last_available_date
    private Date _firstAvailable = null;
    private Date _lastAvailable = null;
	/**
	 * @return Returns the _firstAvailable.
	 */
	public Date get_firstAvailable() {
		return _firstAvailable;
	}
	/**
	 * @param available The _firstAvailable to set.
	 */
	public void set_firstAvailable(Date available) {
		_firstAvailable = available;
	}
	/**
	 * @return Returns the _lastAvailable.
	 */
	public Date get_lastAvailable() {
		return _lastAvailable;
	}
	/**
	 * @param available The _lastAvailable to set.
	 */
	public void set_lastAvailable(Date available) {
		_lastAvailable = available;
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
	
	/**
	 * @return Returns the _summarySummarisedDates.
	 */
	public Date[] get_summarySummarisedDates() {
		return _summarySummarisedDates;
	}
	/**
	 * @param summarisedDates The _summarySummarisedDates to set.
	 */
	public void set_summarySummarisedDates(Date[] summarisedDates) {
		_summarySummarisedDates = summarisedDates;
	}
	/**
	 * The array is returned and stored without copying, so changes made by a caller are seen here.
	 */
	public DateInterval[] get_intervalDataToSummarise() {
		return _intervalDataToSummarise;
	}
	public void set_intervalDataToSummarise(DateInterval[] dataToSummarise) {
		_intervalDataToSummarise = dataToSummarise;
	}
}
