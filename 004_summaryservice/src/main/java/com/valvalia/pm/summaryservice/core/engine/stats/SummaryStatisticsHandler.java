/*
 * Logs summary timers and counts completed summary runs in a static counter shared by every
 * caller. Each finished run's timer is logged and bumps the counter. The overall timer takes that
 * counter as its count before being logged, and reset() sets it back to zero.
 */
package com.valvalia.pm.summaryservice.core.engine.stats;

import com.ibm.tivoli.tnpmw.common.util.timer.ElapsedTimer;
import com.watchmark.common.logging.LogHelper;

import org.apache.log4j.Logger;

public class SummaryStatisticsHandler{

    private static final Logger logger = LogHelper.getLogger(SummaryStatisticsHandler.class);
    private static int summaryRunCount = 0;
    private static Object synchronizer = new Object();

    /*
     * the run counter update is synchronized, so that this can be called from several threads
     */
    public static void logSingleSummaryStats(ElapsedTimer timer) {
        // A timer with a negative count is neither logged nor counted.
        if(timer.getCount() >= 0) {
            logger.info(timer);
            synchronized(synchronizer) {
                summaryRunCount++;
            }
        } 
    }

    public static void reset(){
        synchronized(synchronizer) {
            summaryRunCount = 0;
        }
    }
    
    public static void logOverallSummaryStats(ElapsedTimer timer){
        timer.setCount(summaryRunCount);
        logger.info(timer);    
    }
    
}
