package com.valvalia.pm.summaryservice.dao;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.util.Date;
import java.util.List;

/**
 * Resolves interval codes into the concrete date boundaries of the interval that contains a given
 * system date/time.
 */
public interface SummaryDateTimeScopeDAO
{
	/**
	 * This method returns the dates of the interval for the given
	 * intervalRequired that contains the given date.
	 */
	public Date[] retrieveDates(String intervalRequired, Date systemDateTime) throws SummaryServiceException;

	/**
	 * Retrieves the date intervals for more than one interval
	 * containing the given date.
	 */
	public Date[] retrieveDates(List intervals, Date systemDateTime) throws SummaryServiceException;

}
