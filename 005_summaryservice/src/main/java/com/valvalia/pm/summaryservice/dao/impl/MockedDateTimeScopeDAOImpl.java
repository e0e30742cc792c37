/*
 * Supplies dates to summarise without querying loaded tables, working either from summary history
 * records or from a resource bundle. When the system property com.valvalia.test.summary.da is
 * true, the table overload returns dates parsed from the testing-simple bundle. Otherwise both
 * overloads ignore their table or fields argument and use the history read over the connection to
 * decide whether to return the start date. setConnection must be called before the history path
 * runs.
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

public class MockedDateTimeScopeDAOImpl implements SummaryDateTimeScopeDAO {

	private static CTLogger logger = LoggingManager.getLogger(MockedDateTimeScopeDAOImpl.class);
    private Connection connection = null;

    public void setConnection(Connection conn) {
        this.connection = conn;
    }

    /**
     * Read once when the class loads, so changing the system property later has no effect. It is
     * compared with true ignoring case.
     */
    private static String sampleDAServiceDates = System.getProperty("com.valvalia.test.summary.da");

    @Override
    public Date[] retrieveDates(String table, Date from) throws SummaryServiceException {
        if (sampleDAServiceDates != null && sampleDAServiceDates.equalsIgnoreCase("true")) {
            return sampleDAFromPropFile();
        } else {
            return retrieveDates(from);
        }
    }

    @Override
    public Date[] retrieveDates(List fields, Date from) throws SummaryServiceException{
		return retrieveDates(from);
    }

    /**
     * Returns one of three results. It returns an empty array when the latest last_run_end among
     * the history records and the system date have matching getStartOfDay values. It returns a
     * one-element array holding from when they differ or when there are no records at all. It
     * returns null when records exist but none has last_run_end set. Example: a latest run end on
     * the system date gives an empty array; one on the previous day gives from.
     */
    private Date[] retrieveDates(Date from) throws SummaryServiceException {
    	DTScopingHelper helper = new DTScopingHelper(connection);
    	Date today = DTScopingHelper.getSystemDate();    	
        Date[] results = null;
		SummaryHistoryDAO histDao = SummaryHistoryDAO.getInstance();
		try {
			Collection records = histDao.getAll(connection);
			ArrayList lastTimeSummaryRan = new ArrayList();
			if (records != null && records.size() > 0) {
				Iterator iter = records.iterator();
				while (iter.hasNext()) {
					SummaryHistoryDTO dto = (SummaryHistoryDTO) iter.next();
					if (dto.getLast_run_end() != null) {
						lastTimeSummaryRan.add(dto.getLast_run_end());
					}
				}
				if (lastTimeSummaryRan.size() > 0) {
					Date[] temp = new Date[lastTimeSummaryRan.size()];
					for (int i = 0; i < lastTimeSummaryRan.size(); i++) {
						temp[i] = (Date) lastTimeSummaryRan.get(i);
					}
					// Sorting ascending puts the latest run end at the final index.
					Arrays.sort(temp);
					Date lastRunningDate = temp[temp.length - 1];
					// already summarised today: nothing to do
					if (helper.getStartOfDay(lastRunningDate.getTime()) == helper.getStartOfDay(today.getTime())) {
						results = new Date[0];
					} else {
						results = new Date[1];
						results[0] = from;
					}
				} else {
					// results stays null on this path, so callers receive null and not an empty
					// array.
					logger.debug4("getDatesFromDAService(): summary persisting debug4. No last time summary ran recorded.");
				}
			} else {
				results = new Date[1];
				results[0] = from;
			}

		} catch (SummaryServiceDAOException e) {
			logger.debug4("sql error: " + e.getMessage(), e);
			throw new SummaryServiceException("sql error: " + e.getMessage(), e);
		}
        return results;
    }

    /**
     * Reads the pattern under date.format and a comma-separated list under da.service.dates from
     * the testing-simple bundle. Each piece is parsed as is, without trimming, so any space after
     * a comma must fit the pattern. A missing bundle or key, or an unparsable date, becomes
     * SummaryServiceException.
     */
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
	        	String[] splits = sample_dates.split(",");
	        	dates = new Date[splits.length];
	        	for (int i=0; i<dates.length; i++) {
		        	dates[i] = sdf.parse(splits[i]);
	        	}
        	} catch (Exception e) {
        		throw new SummaryServiceException(e.getMessage(), e);
        	}
        }
        return dates;
    }

}
