/*
 * Stand-in for the Watchmark report result (outside code, not shipped with this project):
 * rows of a report as maps of column name to value (text values, the instance id an Integer).
 */
package com.watchmark.prospect.enterpriseRP.api;

import java.util.Collection;

import com.watchmark.common.expressions.WmEntity;

public interface ReportResult {

    Collection getRows();

    /** The names under which the field values sit in each row, in the order of the fields. */
    Collection getFields();

    String getInstanceColumnName();

    String getTimeRollupColumnName();

    String getPrimaryKeyInstanceColumnName();

    WmEntity getFocalEntity();

    int getRowCount();
}
