/*
 * Appends one record per summary execution to the exec log file that the ItmHelper supplies.
 * writeLog maps the interval letter to a numeric code. It then builds the record with
 * ItmMetricsBuilder from the summary name, start and end dates, duration, interval code, result
 * message and row count, and appends it to that file.
 */
package com.valvalia.pm.summaryservice.core.itm;

import com.ibm.tivoli.tnpmw.itm.util.ItmHelper;
import com.ibm.tivoli.tnpmw.itm.util.ItmMetricsBuilder;
import com.watchmark.common.logging.LogHelper;

import java.io.File;

import org.apache.log4j.Logger;

public class SummaryItmLog {

    private ItmHelper itmHelper = null;

    private File log = null;

    private final static String NAME_DELIMITER = "!SUMNAME!";

    private final static String RESULT_DELIMITER = "!SUMRESULT!";
    
    private final Logger logger = LogHelper.getLogger(SummaryItmLog.class);

    public SummaryItmLog(ItmHelper itmHelper) {
        this.itmHelper = itmHelper;
        
        log = itmHelper.getSummaryExecLogFile();
    }

    /**
     * Writes out data to the summary log exec file
     */
    public void writeLog(String summaryName, char interval, long start, long end, boolean result, String message, long numRows){
        int intervalType = 0;
        // 'D', 'W' and 'M' map to 1, 2 and 3; any other letter leaves the code at 0.
        switch(interval) {
            case 'D': {
                intervalType = 1;
                break;
            }
            case 'W': {
                intervalType = 2;
                break;
            }
            case 'M': {
                intervalType = 3;
                break;
            }
        }
        
        ItmMetricsBuilder iBuilder = new ItmMetricsBuilder();
        // Duration is end minus start, in whatever unit the two timestamps use.
        iBuilder
                .appendSummaryName(summaryName)
                .appendItem(itmHelper.getITMDate(start))
                .appendItem(itmHelper.getITMDate(end))
                .appendItem(end - start)
                .appendItem(intervalType)
                .appendSummaryResult(message)
                .appendFinal(numRows);
        // A failed append is logged and swallowed, so callers never see the error.
        try {
            itmHelper.appendLogFile(log, iBuilder.toString());
        } catch (Exception e) {
            logger.error(e);
        }
    }

}
