/*
 * Stand-in for the Watchmark KPI summary rate (outside code, not shipped with this project):
 * daily, weekly and monthly, each with its one-letter code. A summary group's short name is the
 * code followed by "SM" (DSM, WSM, MSM).
 */
package com.watchmark.common.expressions.kpi;

public class Rate {

    public static final Rate daily = new Rate("daily", "D");
    public static final Rate weekly = new Rate("weekly", "W");
    public static final Rate monthly = new Rate("monthly", "M");

    private final String name;
    private final String code;

    protected Rate(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The group short name of an interval given by name or code, in any case: "daily" or "d"
     * gives "DSM". The code of an interval is its first letter ("hourly" gives "HSM").
     */
    public static String toGroupShortName(String interval) {
        if (interval == null || interval.trim().length() == 0) {
            throw new IllegalArgumentException("Rate#toGroupShortName: no interval given");
        }
        return Character.toUpperCase(interval.trim().charAt(0)) + "SM";
    }

    public String toString() {
        return code;
    }
}
