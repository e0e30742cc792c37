/*
 * Runs SummaryProcessor twice for a daily summary on an in-memory H2 database in Oracle mode. The
 * test writes and reads through one connection, but the processor gets the data source. Each setup
 * insert is therefore committed before a run. The first run has no loaded data and must leave no
 * history. The second run has loaded data but no daily summary table in the dictionary, so it must
 * throw and record a failure.
 */
package com.valvalia.pm.summaryservice.core.engine;

import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;
import oracle.jdbc.pool.OracleDataSource;

import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingCalculator;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.dao.SummaryDefinitionDAO;
import com.valvalia.pm.summaryservice.dao.SummaryHistoryDAO;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;

/**
 * A scheduled run of a daily summary: nothing loaded, nothing run; loaded data but no summary
 * table in the dictionary, a failed run recorded in the history.
 */
public class SummaryProcessorTest extends TestCase {

    public void testScheduledRunFollowsLoadedData() throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:h2:mem:processor;MODE=Oracle");
        Connection connection = ds.getConnection();
        try {
            SummaryDefinitionDTO dto = new SummaryDefinitionDTO();
            dto.setSummary_name("cell");
            dto.setSummary("<summaries><summary enabled=\"true\"><name>cell</name><source><table>cell</table></source>"
                    + "<summary-attributes><intervals-required><interval type=\"daily\" source=\"raw\"/>"
                    + "</intervals-required></summary-attributes></summary></summaries>");
            // Read back after insert so the DTO carries the summary id used for the history
            // lookups.
            SummaryDefinitionDAO.getInstance().insertSummary(dto, connection);
            Statement statement = connection.createStatement();
            // Registers only the source table CELL_TAB with id 77, so the daily table CELL_DSM is
            // absent from the dictionary.
            statement.executeUpdate("INSERT INTO wmd_dict_table (table_id, table_name) VALUES (77, 'CELL_TAB')");
            connection.commit();
            dto = SummaryDefinitionDAO.getInstance().findSummary("cell", connection);
            DTScopingCalculator calculator = new DTScopingCalculator(new DTScopingHelper(connection));

            new SummaryProcessor(dto, ds, calculator, null, null, false).run();
            assertNull(SummaryHistoryDAO.getInstance().findHistory(dto.getSummary_id(), 'D', connection));

            // Marks table 77 as loaded from two days ago until now, which gives the daily run
            // something to do.
            statement.executeUpdate("INSERT INTO da_loaded_tables VALUES (77, SYSDATE - 2, SYSDATE)");
            connection.commit();
            try {
                new SummaryProcessor(dto, ds, calculator, null, null, false).run();
                fail("CELL_DSM is not in the dictionary");
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().indexOf("CELL_DSM") > 0);
            }
            SummaryHistoryDTO history = SummaryHistoryDAO.getInstance().findHistory(dto.getSummary_id(), 'D', connection);
            // The failed run is recorded with result 0 and no successful run time.
            assertEquals(0, history.getLast_run_result());
            assertNull(history.get_last_successful_run());
        } finally {
            connection.close();
        }
    }
}
