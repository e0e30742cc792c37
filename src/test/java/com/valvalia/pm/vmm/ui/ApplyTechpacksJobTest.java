package com.valvalia.pm.vmm.ui;

import java.io.File;
import java.util.Collections;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

public class ApplyTechpacksJobTest extends TestCase {

    public void testRefusedAtSignatureCheckThenInstalledBehindIt() throws Exception {
        WmcRoot wmc = new WmcRoot();
        try {
            wmc.jobs.run("apply-techpacks", new String[] {"TPRoot", wmc.tp.getPath(),
                "newTechpacks", "new_techpacks", "lcmAdmin", new File(wmc.root, "bin/lcm_admin").getPath()});
            fail("installed without a signature");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("failed verification") >= 0);
        }
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'", null));

        ApplyTechpacksTask task = (ApplyTechpacksTask) wmc.task(new ApplyTechpacksTask());
        task.setTPRoot(wmc.tp.getPath());
        task.setLcmAdmin(new File(wmc.root, "bin/lcm_admin").getPath());
        task.setSummarize("DWM");
        task.processModules(Collections.singletonList("ACME_RADIO 1.0"));
        assertEquals("1", wmc.query("SELECT COUNT(*) FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'", null));
    }
}
