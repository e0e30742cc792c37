/*
 * Stand-in for the Watchmark report context (outside code, not shipped with this project):
 * the fields and time intervals of a report.
 */
package com.watchmark.prospect.enterpriseRP.api;

import java.util.Date;

import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportField;

public interface ReportContext {

    void addField(WmReportField field);

    void addInterval(Date start, Date end);
}
