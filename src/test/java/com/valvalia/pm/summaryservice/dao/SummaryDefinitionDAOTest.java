/*
 * Stores a summary definition through SummaryDefinitionDAO, updates and reads it back, attaches a
 * history row through SummaryHistoryDAO, and deletes it again. All calls share one in-memory H2
 * connection in Oracle mode with auto-commit off. Each step's reads therefore see the same
 * connection's earlier writes. getAllSummariesForRunning is checked before and after a successful
 * run is recorded.
 */
package com.valvalia.pm.summaryservice.dao;

import java.sql.Connection;
import java.util.Date;

import junit.framework.TestCase;
import oracle.jdbc.pool.OracleDataSource;

import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;

/**
 * Summary definitions and their history stored and read back through the summary packages of
 * the database stand-in.
 */
public class SummaryDefinitionDAOTest extends TestCase {

    private Connection connection;

    protected void setUp() throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:h2:mem:summarydao;MODE=Oracle");
        connection = ds.getConnection();
        connection.setAutoCommit(false);
    }

    protected void tearDown() throws Exception {
        connection.close();
    }

    public void testDefinitionAndHistoryRoundTrip() throws Exception {
        SummaryDefinitionDAO definitions = SummaryDefinitionDAO.getInstance();
        SummaryHistoryDAO histories = SummaryHistoryDAO.getInstance();
        SummaryDefinitionDTO definition = new SummaryDefinitionDTO();
        definition.setSummary_name("BSC_DAY");
        // A negative user id must survive the round trip unchanged.
        definition.setUser_id(-1);
        definition.setSummary("<summary name=\"BSC_DAY\"/>");
        assertTrue(definitions.insertSummary(definition, connection));
        definition.setSummary("<summary name=\"BSC_DAY\" version=\"2\"/>");
        assertTrue(definitions.updateSummary(definition, connection));

        SummaryDefinitionDTO read = definitions.findSummary("BSC_DAY", connection);
        assertEquals("<summary name=\"BSC_DAY\" version=\"2\"/>", read.getSummary());
        assertEquals(-1, read.getUser_id());
        // With no history yet, the new summary is due to run.
        assertEquals(1, definitions.getAllSummariesForRunning(connection, new Date()).size());

        SummaryHistoryDTO history = new SummaryHistoryDTO();
        history.setSummary_id(read.getSummary_id());
        history.setSummary_interval('D');
        history.setLast_run_result(2);
        history.set_last_successful_run(new Date());
        assertTrue(histories.insertHistory(history, connection));
        // The lookup uses a lower-case 'd' but finds the row stored with 'D', so the interval
        // letter matches regardless of case.
        SummaryHistoryDTO readHistory = histories.findHistory(read.getSummary_id(), 'd', connection);
        // insertHistory must set the generated id on the DTO for the two ids to match.
        assertEquals(history.getSummary_history_id(), readHistory.getSummary_history_id());
        assertEquals(2, readHistory.getLast_run_result());
        // run successfully today in every interval it has: not due again today
        assertEquals(0, definitions.getAllSummariesForRunning(connection, new Date()).size());

        assertTrue(definitions.deleteSummary("BSC_DAY", connection));
        assertNull(definitions.findSummary("BSC_DAY", connection));
        // Deleting the definition also removes its history rows.
        assertEquals(0, histories.getAll(connection).size());
    }
}
