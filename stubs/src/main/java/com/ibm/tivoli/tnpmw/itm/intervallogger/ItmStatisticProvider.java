/*
 * Stand-in for the Tivoli ITM statistic provider (outside code, not shipped with this project):
 * one statistics line for the interval logger.
 */
package com.ibm.tivoli.tnpmw.itm.intervallogger;

public interface ItmStatisticProvider {

    String getStatistic(long startTime, long interval);
}
