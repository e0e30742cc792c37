/*
 * Stand-in for the Watchmark KPI summary rate (outside code, not shipped with this project):
 * only the summary group short name of a rate, its one-letter code (the first letter of its
 * name: daily D, weekly W, monthly M, hourly H) followed by "SM".
 */
package com.watchmark.common.expressions.kpi;

public class Rate {

    /**
     * The group short name of an interval given by name or code, in any case: "daily" or "d"
     * gives "DSM".
     */
    public static String toGroupShortName(String interval) {
        if (interval == null || interval.trim().length() == 0) {
            throw new IllegalArgumentException("Rate#toGroupShortName: no interval given");
        }
        return Character.toUpperCase(interval.trim().charAt(0)) + "SM";
    }
}
