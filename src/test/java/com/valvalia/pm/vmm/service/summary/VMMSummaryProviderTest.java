/*
 * Checks a daily summary round trip on an Oracle connection. It loads tables from traffic.sql and
 * asks VMMSummaryProvider for a level "D" definition of TST_CELL_TAB. It creates the summary from
 * the two KPI definitions, then checks the dictionary rows and the view. Finally it deletes the
 * summary and checks that no TST_CELL_DSM tables remain.
 */
package com.valvalia.pm.vmm.service.summary;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;

import junit.framework.TestCase;
import oracle.jdbc.pool.OracleDataSource;

import com.valvalia.pm.vmm.service.summary.impl.VMMSummaryProviderFactory;

public class VMMSummaryProviderTest extends TestCase {

    public void testCreatesAndDeletesADailySummaryOfATrafficTable() throws Exception {
        // Must precede getConnection; each run gets a new temporary folder.
        System.setProperty("oracle.standin.dir", Files.createTempDirectory("vmm").toString());
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@localhost:1521:VTDB");
        Connection conn = ds.getConnection();
        Statement s = conn.createStatement();
        // Strips each -- to the end of its line, then splits on a semicolon followed by a newline;
        // split drops trailing empty strings, so a file ending in ";\n" yields no empty statement.
        String[] sql = new String(Files.readAllBytes(Paths.get("src/test/resources/vmmtools/traffic.sql")), "UTF-8")
            .replaceAll("--.*", "").split(";\n");
        for (int i = 0; i < sql.length; i++) {
            s.execute(sql[i]);
        }
        VMMSummaryProvider vmm = new VMMSummaryProviderFactory(true, true).createInstanceForImplicitMode(conn, conn);
        assertFalse(vmm.summaryExists("TST_CELL_TAB", "D"));
        SummaryDefinition def = vmm.getNewSimpleSummaryDefinition("TST_CELL_TAB", "D");
        assertEquals("TST_CELL_DSM", def.getName());
        Collection kpis = vmm.getKPIDefinitions(def);
        assertEquals(2, kpis.size());
        vmm.createSummary(def, kpis);
        assertTrue(vmm.summaryExists("TST_CELL_TAB", "D"));
        // Expects two summary-column rows, one for each KPI passed to createSummary.
        ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM wmd_summary_column c JOIN wmd_dict_table t"
            + " ON t.table_id = c.table_id WHERE t.table_name = 'TST_CELL_DSM'");
        rs.next();
        assertEquals(2, rs.getInt(1));
        // Not asserted: the view query only has to run without an SQLException.
        s.executeQuery("SELECT cell_id, tstamp, drops, rate FROM tst_cell_dsm_v");
        assertEquals(2, vmm.getKPIDefinitions(def).size());

        vmm.deleteSummary("TST_CELL_TAB", "D");
        assertFalse(vmm.summaryExists("TST_CELL_TAB", "D"));
        // The LIKE pattern also catches any table whose name starts with TST_CELL_DSM.
        rs = s.executeQuery("SELECT COUNT(*) FROM all_tables WHERE table_name LIKE 'TST_CELL_DSM%'");
        rs.next();
        assertEquals(0, rs.getInt(1));
        conn.close();
    }
}
