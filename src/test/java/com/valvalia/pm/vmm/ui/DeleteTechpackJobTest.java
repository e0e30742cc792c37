/*
 * Checks that delete-techpack refuses a module that is still installed. After uninstall-techpack,
 * it must drop the module's tables, view, summaries, sequence and catalog rows.
 */
package com.valvalia.pm.vmm.ui;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

public class DeleteTechpackJobTest extends TestCase {

    public void testDeleteUninstalledModule() throws Exception {
        WmcRoot wmc = new WmcRoot();
        wmc.install("ACME_RADIO 1.0");
        String[] args = {"techPackName", "ACME_RADIO", "TPRoot", wmc.tp.getPath()};
        try {
            // The same args serve all three jobs; deleting an installed module fails with a "does
            // not exist" message.
            wmc.jobs.run("delete-techpack", args);
            fail("deleted a module that is still installed");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("ACME_RADIO does not exist") > 0);
        }
        wmc.jobs.run("uninstall-techpack", args);
        wmc.jobs.run("delete-techpack", args);
        assertEquals("0", wmc.objects("TABLE", "'NC_ACME_CELL', 'ACME_CELL_TAB', 'ACME_CELL_TAB_V', 'ACME_CELL_DSM', 'ACME_CELL_DBH'"));
        assertEquals("0", wmc.objects("SEQUENCE", "'NC_ACME_CELL_SEQ'"));
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'"));
        // All of vmm_tp_table is counted, which works because ACME_RADIO is the only module
        // installed.
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM vmm_tp_table"));
    }
}
