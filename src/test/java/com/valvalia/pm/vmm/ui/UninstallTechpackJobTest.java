/*
 * Installs ACME_RADIO and ACME_EXT, which depends on it, then checks uninstall-techpack. The job
 * must refuse to remove a required module and must work in dependency order. It clears the
 * dictionary rows but keeps the data table and catalog row, and it refuses an unknown name.
 */
package com.valvalia.pm.vmm.ui;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

public class UninstallTechpackJobTest extends TestCase {

    public void testUninstall() throws Exception {
        WmcRoot wmc = new WmcRoot();
        wmc.install("ACME_RADIO 1.0");
        wmc.install("ACME_EXT 1.0");
        try {
            uninstall(wmc, "ACME_RADIO");
            fail("uninstalled a module that others require");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("dependent tech packs: ACME_EXT") > 0);
        }
        // Dependents go first; swapping these two lines makes the ACME_RADIO call fail.
        uninstall(wmc, "ACME_EXT");
        uninstall(wmc, "ACME_RADIO");
        // The catalog row stays, flagged as uninstalled.
        assertEquals("Y", wmc.query("SELECT uninstalled_flag FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'"));
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM wmd_dict_table"));
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM wmd_field_def"));
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM wmn_entity"));
        // Uninstall keeps the data table; only delete-techpack drops it.
        assertEquals("1", wmc.objects("TABLE", "'ACME_CELL_TAB'"));
        try {
            uninstall(wmc, "ACME_NONE");
            fail("uninstalled a module that is not installed");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("ACME_NONE does not exist") > 0);
        }
    }

    private static void uninstall(WmcRoot wmc, String name) {
        wmc.jobs.run("uninstall-techpack", new String[] {"techPackName", name, "TPRoot", wmc.tp.getPath()});
    }
}
