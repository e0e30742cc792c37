/*
 * Supplies random past dates instead of querying the data availability service. The session lookup
 * is overridden to return null, so setting the JNDI URL contacts nothing. retrieveLoadedPeriods
 * ignores the from date and produces three dates per table.
 */
package com.valvalia.pm.summaryservice.dao.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.networkassure.dataavailability.ejb.summary.DaSummaryLocalSession;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class RandomDateTimeScopeDAOImpl extends DataAvailabilityDateTimeScopeDAOImpl
{
	private static CTLogger logger = LoggingManager.getLogger( MockedDateTimeScopeDAOImpl.class );

	/**
	 * Disable EJB initialization.
	 */
	protected DaSummaryLocalSession getDataAvaibilityLocalSession()
			throws SummaryServiceException {
		return null;
	}
	
	
	/**
	 * Generates random past dates, three per table, counting back from now.
	 */
	protected List retrieveLoadedPeriods(final List tables, final Date from)
			throws SummaryServiceException {
		if(logger.isDebug1On() )
			logger.debug1(new StringBuffer("about to retrieve dates for old date for: ").append(tables.size()).toString() );
		
		List dates = new ArrayList();
		Random random = new Random( System.currentTimeMillis() );	
		Calendar now = new GregorianCalendar();
		Iterator it = tables.iterator(); 
		while( it.hasNext() ) {
			String table = (String)it.next();
			int dummyNumber = random.nextInt(5);
			
			// One calendar walks back cumulatively: if nextInt(5) gives 2, the dates are now minus
			// 2 days, then 2 more weeks back, then 2 more months back, and the next table
			// continues from there.
			now.add(Calendar.DAY_OF_MONTH, -dummyNumber);
			dates.add(now.getTime());
			
			now.add(Calendar.WEEK_OF_YEAR, -dummyNumber);
			dates.add(now.getTime());
			
			now.add(Calendar.MONTH, -dummyNumber);
			dates.add(now.getTime());
		}
		return dates;
	}
	
	
}
