/*
 * Stand-in for the Watchmark report engine factory (outside code, not shipped with this
 * project): the report engine runs in this process.
 */
package com.watchmark.prospect.enterpriseRP.api;

import com.watchmark.prospect.enterpriseRP.impl.ReportServiceImpl;

public class ReportServiceFactory {

    public ReportService createServiceInstance() {
        return new ReportServiceImpl();
    }
}
