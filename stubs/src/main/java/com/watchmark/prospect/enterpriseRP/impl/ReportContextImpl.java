/*
 * Stand-in for the Watchmark report context (outside code, not shipped with this project):
 * what the report engine stand-in (ReportServiceImpl) reads and where a storage report puts its
 * rows (target table, target columns in field order, delete query, summary id).
 */
package com.watchmark.prospect.enterpriseRP.impl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportField;
import com.watchmark.prospect.enterpriseRP.api.ReportContext;

public class ReportContextImpl implements ReportContext {

    private final Connection connection;
    private final String focalEntity;
    private final String intervalCode;
    private final int firstDayOfWeek;
    private final List fields = new ArrayList();
    private final List intervals = new ArrayList();
    private String type;
    private List targetColumns;
    private String deleteQuery;
    private String targetTable;
    private long summaryId;

    public ReportContextImpl(Connection connection, String focalEntity, String intervalCode,
            int firstDayOfWeek) {
        this.connection = connection;
        this.focalEntity = focalEntity;
        this.intervalCode = intervalCode;
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public void addField(WmReportField field) {
        fields.add(field);
    }

    /** Adds the time interval [start, end). */
    public void addInterval(Date start, Date end) {
        intervals.add(new Date[] {start, end});
    }

    public Connection getConnection() {
        return connection;
    }

    public String getFocalEntity() {
        return focalEntity;
    }

    public String getIntervalCode() {
        return intervalCode;
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public List getFields() {
        return fields;
    }

    public List getIntervals() {
        return intervals;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List getTargetColumns() {
        return targetColumns;
    }

    public void setTargetColumns(List targetColumns) {
        this.targetColumns = targetColumns;
    }

    public String getDeleteQuery() {
        return deleteQuery;
    }

    public void setDeleteQuery(String deleteQuery) {
        this.deleteQuery = deleteQuery;
    }

    public String getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(String targetTable) {
        this.targetTable = targetTable;
    }

    public long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(long summaryId) {
        this.summaryId = summaryId;
    }
}
