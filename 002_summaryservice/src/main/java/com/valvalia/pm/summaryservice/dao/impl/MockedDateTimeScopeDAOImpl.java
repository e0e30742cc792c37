/*
 * Produces summary scope dates without calling the data availability service, taking them either
 * from a test resource bundle or from the summary history table. When a system property read at
 * class load equals "true", ignoring case, the single-table retrieveDates returns the bundle's
 * dates. Otherwise both retrieveDates variants read the history records through the connection set
 * by setConnection. With no history records the result holds just the given date. With records
 * whose latest end time falls on today's date it is empty, and if that time falls on another day
 * it again holds the given date.
 */
package com.valvalia.pm.summaryservice.dao.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.dao.SummaryDateTimeScopeDAO;
import com.valvalia.pm.summaryservice.dao.SummaryHistoryDAO;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The Class MockedDateTimeScopeDAOImpl.
 */
public class MockedDateTimeScopeDAOImpl implements SummaryDateTimeScopeDAO
{
	private static CTLogger logger = LoggingManager.getLogger( MockedDateTimeScopeDAOImpl.class );

	private Connection connection = null;
	
	/**
	 * Read once when the class loads, so changing the property afterwards has no effect; the
	 * fields-based retrieveDates never consults it.
	 */
	private static String sampleDAServiceDates = System.getProperty( "com.valvalia.test.summary.da" );
	
	public void setConnection( Connection conn )
	{
		connection = conn;
	}

	public Date[] retrieveDates( String table, Date from )
			throws SummaryServiceException {
		if (sampleDAServiceDates != null && sampleDAServiceDates.equalsIgnoreCase("true") ) {
			return sampleDAFromPropFile();
			
		}
		
		return retrieveDates(from);

	}
	    
	public Date[] retrieveDates(List fields, Date from) throws SummaryServiceException {
		return retrieveDates(from);
	}

	private Date[] retrieveDates( Date from) throws SummaryServiceException
	{
		// setConnection must have been called first, since both the helper and the history query
		// use this connection.
		DTScopingHelper helper = new DTScopingHelper(connection);
		Date today = DTScopingHelper.getSystemDate();
		Date[] results = null;
			    
	    SummaryHistoryDAO histDao = SummaryHistoryDAO.getInstance();
	    try
	    {
		    Collection records = histDao.getAll(connection);
		    ArrayList lastTimeSummaryRan = new ArrayList();
		    if( records != null && records.size() > 0 )
		    {
		    	for (Iterator iter = records.iterator(); iter.hasNext();)
				{
					SummaryHistoryDTO dto = (SummaryHistoryDTO) iter.next();
					if(dto.getLast_run_end() != null)
						lastTimeSummaryRan.add(dto.getLast_run_end());
				}
		    	if(lastTimeSummaryRan.size() > 0)
		    	{
		    		Date[] temp = new Date[lastTimeSummaryRan.size()];
		    		for (int i=0; i<lastTimeSummaryRan.size(); i++)
		    		{
		    			temp[i] = (Date)lastTimeSummaryRan.get(i);
		    		}
			        // Sorting ascending puts the most recent run end at the last index.
			        Arrays.sort(temp); //sort the date from past to future
			        // If the latest run ended earlier today, its start-of-day value equals today's
			        // and an empty array is returned; a run that ended yesterday yields the
			        // one-element array holding from.
			        Date lastRunningDate = temp[temp.length-1];
				    //day and hourly summary (compare the dates without considering the times)
				    if(helper.getStartOfDay(lastRunningDate.getTime()) == helper.getStartOfDay(today.getTime()))
				    {
				    	results = new Date[0];
				    }
				    else
				    {
				    	results = new Date[1];
				    	results[0] = from;
				    }
		    	}
		    	else
		    	{	
		    		// When records exist but none has an end time, results stays null and null is
		    		// returned, unlike the empty array of the same-day case.
		    		logger.debug4("getDatesFromDAService(): summary persisting debug4. No last time summary ran recorded." );
		    	}
		    	
		    }
		    else 
		    {
		    	results = new Date[1];
		    	results[0] = from;
		    }
	    }
	    catch(SummaryServiceDAOException e)
	    {
	    	logger.debug4( "sql error: "+e.getMessage(), e );
	    	throw new SummaryServiceException( "sql error: "+e.getMessage(), e );
	    }
	    return results;
	} 
	
	
	
	private Date[] sampleDAFromPropFile() throws SummaryServiceException {
		Date[] dates = null;
		
		if (sampleDAServiceDates != null && sampleDAServiceDates.equalsIgnoreCase("true")) {
			String baseName = "testing-simple";
	    	String dates_format_key = "date.format";
	    	String sample_da_dates_key = "da.service.dates";

			try {
				ResourceBundle rb = ResourceBundle.getBundle(baseName);
				String dateFomrat = rb.getString(dates_format_key);
				String sample_dates = rb.getString(sample_da_dates_key);
				SimpleDateFormat sdf = new SimpleDateFormat(dateFomrat);
				// Entries are split on commas without trimming and parsed with the bundle's date
				// format, so three entries give a three-element array; a missing key or an
				// unparsable entry is rethrown as SummaryServiceException.
				String splits[] = sample_dates.split(",");
				dates = new Date[splits.length];
				for (int i = 0; i < dates.length; i++) {
					dates[i] = sdf.parse(splits[i]);
				}
			} catch (Exception e) {
				throw (new SummaryServiceException(e.getMessage(), e));
			}
			
		}	
		
		return dates;
	}
}
