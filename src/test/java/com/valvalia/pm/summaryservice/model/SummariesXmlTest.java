/*
 * Writes a summaries file whose only interval type is yearly and reads it with the unmarshaller
 * the create job uses. The read must fail with a SummaryServiceException whose message names the
 * unknown interval.
 */
package com.valvalia.pm.summaryservice.model;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.utils.FileInputStreamSummariesUnmarshaller;

/**
 * A summaries file read the way the create job reads it.
 */
public class SummariesXmlTest extends TestCase {

    public void testUnknownIntervalIsRefused() throws Exception {
        File file = File.createTempFile("summaries", ".xml");
        // The temporary file is removed when the JVM exits, whether or not the test passes.
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("<summaries><summary><name>s</name><summary-attributes><intervals-required>"
                + "<interval type=\"yearly\" source=\"raw\"/></intervals-required></summary-attributes>"
                + "</summary></summaries>");
        writer.close();
        try {
            new FileInputStreamSummariesUnmarshaller(file.getPath()).unmarshall();
            fail("yearly is no interval");
        } catch (SummaryServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("yearly") >= 0);
        }
    }
}
