/*
 * Writes two audit entries straight through AuditLogServiceImpl, then runs the Ant audit jobs and
 * checks their logged text for one tech pack, for all of them and for an unknown name.
 */
package com.valvalia.pm.vmm.ui;

import java.sql.Connection;

import junit.framework.TestCase;
import oracle.jdbc.pool.OracleDataSource;
import testsupport.AntJobs;

import com.valvalia.pm.vmm.service.AuditLogServiceImpl;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;

public class AuditLogJobTest extends TestCase {

    public void testAuditLogOfOneTechPackAndOfAll() throws Exception {
        // Built first because its constructor sets JVM-wide system properties, so the connection
        // opens after they point at this run's folder.
        AntJobs jobs = new AntJobs();
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@localhost:1521:VTDB");
        Connection conn = ds.getConnection();
        AuditLogServiceImpl audit = new AuditLogServiceImpl(conn);
        audit.insertAuditLog(new AuditLogData("Core", "1.0", 0L, "Core installed"));
        audit.insertAuditLog(new AuditLogData("Radio", "2.0", 0L, "Radio installed"));
        conn.close();

        String out = jobs.run("audit-log-techpack", new String[] {"techPackName", "Radio"});
        // The filtered report must show Radio's message and no mention of Core at all.
        assertTrue(out, out.indexOf("Message:\t\t\tRadio installed") >= 0 && out.indexOf("Core") < 0);
        out = jobs.run("audit-log", null);
        assertTrue(out, out.indexOf("Module Name:\t\tCore") >= 0 && out.indexOf("Module Name:\t\tRadio") >= 0);
        out = jobs.run("audit-log-techpack", new String[] {"techPackName", "Edge"});
        // An unknown tech pack is reported in the log, not thrown as a BuildException.
        assertTrue(out, out.indexOf("No Audit Log info was found on the: Edge,") >= 0);
    }
}
