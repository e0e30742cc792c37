/*
 * Reports summary-generation progress to the interval logger as one semicolon-separated line: the
 * current ITM date, the total summary count, completions so far and the whole percentage complete.
 * Completions are added one at a time through addCompletion().
 */
package com.valvalia.pm.summaryservice.core.itm;

import com.ibm.tivoli.tnpmw.itm.intervallogger.ItmStatisticProvider;
import com.ibm.tivoli.tnpmw.itm.util.ItmHelper;

public class SummaryCompletionStatProvider implements ItmStatisticProvider{
    private int totalSummaries = 0;
    private int completions = 0;
    boolean isComplete = false;
    private ItmHelper itmHelper = new ItmHelper();
    
    public SummaryCompletionStatProvider(int totalSummaries) {
        this.totalSummaries = totalSummaries;
    }
    
    public String getStatistic(long startTime, long interval) {
        // if completions equals the total number of summaries then, summaryGen is complete
        isComplete = (completions == totalSummaries) ? true:false;
        StringBuilder builder = new StringBuilder();
        builder.append(itmHelper.getITMDate(System.currentTimeMillis())).append(";");
        builder.append(totalSummaries).append(";");
        builder.append(completions).append(";");
        // Integer arithmetic truncates, so 3 completions of 8 give 300/8 = 37.
        builder.append((completions*100/totalSummaries));
        builder.append("\n");
        return builder.toString();
    }

    public void addCompletion() {
        completions++;
    }
    
    public boolean complete() {
        return isComplete;
    }
        
}
