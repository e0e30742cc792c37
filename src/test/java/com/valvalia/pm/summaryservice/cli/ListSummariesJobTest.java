package com.valvalia.pm.summaryservice.cli;

import java.sql.Connection;

import junit.framework.TestCase;
import standin.oracle.StandIn;
import testsupport.AntJobs;

public class ListSummariesJobTest extends TestCase {

    public void testListOnFreshDatabase() throws Exception {
        String out = new AntJobs().run("list-summaries", null);
        assertTrue(out, out.indexOf("There are no Summaries installed") >= 0);
    }

    /** A stored definition is read back (its summary element) before anything was written. */
    public void testListStoredDefinition() throws Exception {
        AntJobs jobs = new AntJobs();
        Connection db = StandIn.connect("jdbc:oracle:thin:@localhost:1521:VTDB");
        db.createStatement().execute("INSERT INTO summary_definition (summary_id, summary_name, definition)"
                + " VALUES (1, 'cell', '<summaries><summary priority=\"7\" enabled=\"true\"><name>cell</name>"
                + "<source><table>cell</table></source></summary></summaries>')");
        db.close();
        String out = jobs.run("list-summary", new String[] {"l", "cell"});
        assertTrue(out, out.indexOf("Summary: cell") > 0 && out.indexOf("priority: 7") > 0);
    }
}
