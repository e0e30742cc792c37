/*
 * Stand-in for the Watchmark report engine service (outside code, not shipped with this
 * project). See enterpriseRP.impl.ReportServiceImpl.
 */
package com.watchmark.prospect.enterpriseRP.api;

import java.sql.Connection;

public interface ReportService {

    ReportContext getNewReportContext(Connection connection, String focalEntity, String intervalCode,
            int dbFirstDayOfWeek) throws Exception;

    ReportResult run(ReportContext context) throws Exception;
}
