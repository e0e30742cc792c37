/*
 * Stand-in for the Data Availability loaded-period transfer object (outside code, not shipped
 * with this project): a period of a table that was loaded.
 */
package com.valvalia.networkassure.dataavailability.engine.summary.impl.to;

import java.io.Serializable;
import java.util.Date;

public class LoadedTablesTO implements Serializable {

    private final String tableName;
    private final Date startTime;
    private final Float percentageAvailableData;

    public LoadedTablesTO(String tableName, Date startTime, Float percentageAvailableData) {
        this.tableName = tableName;
        this.startTime = startTime;
        this.percentageAvailableData = percentageAvailableData;
    }

    public String getTableName() {
        return tableName;
    }

    public Date getStartTime() {
        return startTime;
    }

    /** The share of the period that is loaded, in percent; null when unknown. */
    public Float getPercentageAvailableData() {
        return percentageAvailableData;
    }
}
