package com.valvalia.pm.summaryservice.model;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;
import com.valvalia.pm.summaryservice.model.types.SummaryType;
import com.valvalia.pm.summaryservice.utils.FileInputStreamSummariesUnmarshaller;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;

/**
 * A summaries file read the way the create job reads it, written back the way the export job
 * writes it, and read again.
 */
public class SummariesXmlTest extends TestCase {

    public void testReadWriteAndReadBack() throws Exception {
        String path = getClass().getResource("/summaryservice/summaries.xml").getFile();
        Summaries read = new FileInputStreamSummariesUnmarshaller(path).unmarshall();
        assertSummary(read);

        File exported = File.createTempFile("summaries", ".xml");
        exported.deleteOnExit();
        SummaryServiceUtils.marshalXMLForExport(exported.getPath(), read, "UTF-8", true);
        assertSummary(SummaryServiceUtils.unmarshall(exported));
    }

    private void assertSummary(Summaries summaries) {
        Summary summary = summaries.getSummary(0);
        assertEquals("cell_calls", summary.getName());
        assertEquals(3, summary.getPriority());
        assertTrue(SummaryServiceUtils.isComplexSummary(summary));
        Field field = summary.getSource().getFieldList().getField()[0];
        assertEquals("calls", field.getSourceField().getFieldName());
        assertEquals("TP7", field.getSourceField().getTpFieldId());
        assertEquals("calls_max", field.getDestField(0).getFieldName());
        assertEquals("max", field.getAggregators().getFieldAggregator(0));

        SummaryAttributes attributes = summary.getSummaryAttributes();
        assertSame(SummaryType.TECH_PACK, attributes.getSummaryType());
        // unset stays unset: a partition range would be refused on create
        assertFalse(attributes.hasCalculateLateData());
        assertFalse(attributes.getDatabaseAttributes().hasPartitionRange());
        assertEquals(30, attributes.getDatabaseAttributes().getRetention());
        assertEquals("2009-02-01", attributes.getFirstRequired().toString());
        Interval[] intervals = attributes.getIntervalsRequired().getInterval();
        assertEquals(2, intervals.length);
        assertSame(IntervalType.WEEKLY, intervals[1].getType());
        assertSame(IntervalSrcType.DAILY, intervals[1].getSource());
        assertTrue(SummaryServiceUtils.isSummaryDependsOnDaily(summary, "weekly"));

        Status status = summary.getStatusList().getStatus(0);
        assertSame(IntervalType.DAILY, status.getInterval());
        assertEquals("1", status.getLastRun().getResult());
    }

    public void testUnknownIntervalIsRefused() throws Exception {
        File file = File.createTempFile("summaries", ".xml");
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
