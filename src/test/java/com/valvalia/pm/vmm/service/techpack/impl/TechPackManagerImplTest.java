/*
 * Drives TechPackManagerImpl directly through a tech pack's life on WmcRoot's folder and database.
 * A direct install is refused for want of a signature, then WmcRoot installs the pack, and it is
 * patched, uninstalled and deleted. Finally a patch of the deleted pack is refused. Each step
 * relies on the state the one before left.
 */
package com.valvalia.pm.vmm.service.techpack.impl;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.ui.WmcRoot;

public class TechPackManagerImplTest extends TestCase {

    public void testTechPackLifeCycle() throws Exception {
        WmcRoot wmc = new WmcRoot();
        TechPackManagerImpl manager = new TechPackManagerImpl();
        manager.setTechPacksLocation(wmc.tp.getPath());
        manager.setDatabaseConnectionUrl(WmcRoot.DB);
        try {
            manager.installTechPack("ACME_RADIO", "1.0");
            fail("installed without a signature");
        } catch (BuildException e) {
            // indexOf > 0 requires the phrase to appear after the start of the message.
            assertTrue(e.getMessage(), e.getMessage().indexOf("failed verification") > 0);
        }
        assertFalse(manager.isTechPackInstalled("ACME_RADIO"));

        // Installs through ApplyTechpacksTask, the path that passes the signature check.
        wmc.install("ACME_RADIO 1.0");
        assertTrue(manager.isTechPackInstalled("ACME_RADIO"));
        manager.patchTechPack("ACME_RADIO", "1.0", "ACME_RADIO");
        assertEquals("Y", wmc.query("SELECT patch_flag FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'"));
        // Must be set before uninstallTechPack reads its confirmation; the replaced System.in
        // stays in place for the rest of the JVM.
        System.setIn(new ByteArrayInputStream("y".getBytes())); // yes, uninstall the patched tech pack
        manager.uninstallTechPack("ACME_RADIO");
        assertFalse(manager.isTechPackInstalled("ACME_RADIO"));
        manager.deleteTechPack("ACME_RADIO");
        // Counts the named tables in INFORMATION_SCHEMA; the count comes back as the string "0".
        assertEquals("0", wmc.objects("TABLE", "'NC_ACME_CELL', 'ACME_CELL_TAB'"));
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'"));
        try {
            manager.patchTechPack("ACME_RADIO", "1.0", "ACME_RADIO");
            fail("patched a deleted tech pack");
        } catch (VMMException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("is not installed") > 0);
        }
    }
}
