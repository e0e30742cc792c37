/*
 * Runs the list-summaries Ant target with no properties and expects the message for an empty
 * summary catalogue.
 */
package com.valvalia.pm.summaryservice.cli;

import junit.framework.TestCase;
import testsupport.AntJobs;

public class ListSummariesJobTest extends TestCase {

    public void testListOnFreshDatabase() throws Exception {
        String out = new AntJobs().run("list-summaries", null);
        assertTrue(out, out.indexOf("There are no Summaries installed") >= 0);
    }
}
