/*
 * Installs ACME_RADIO 1.0 and patches it from its own directory, then checks how agent_admin was
 * called, the patch flag, the changed field description and expression, and that summary
 * expressions kept theirs. Two further runs must fail: one names a version that is not installed,
 * the other a directory without the module.
 */
package com.valvalia.pm.vmm.ui;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

public class PatchTechpackJobTest extends TestCase {

    public void testPatchFieldAndExpression() throws Exception {
        WmcRoot wmc = new WmcRoot();
        wmc.install("ACME_RADIO 1.0");
        String dir = new File(wmc.tp, "ACME_RADIO").getPath();
        // agent_admin, here only recording its arguments, is given the configured login
        Files.write(new File(wmc.jobs.configRoot, "agent/admin.properties").toPath(), "user=pm\npassword=pw1\n".getBytes());
        File agentAdmin = new File(wmc.root, "bin/agent_admin");
        // The fixture's agent_admin is replaced by a script; it must be made executable for the
        // job to run it.
        agentAdmin.delete();
        // Each call appends its arguments as one line, so get(0) below is the first call the job
        // made.
        Files.write(agentAdmin.toPath(), ("#!/bin/sh\necho \"$*\" >> " + wmc.root + "/args\n").getBytes());
        agentAdmin.setExecutable(true);
        wmc.jobs.run("patch-techpack", new String[] {"techPackName", "ACME_RADIO", "tpVersion", "1.0", "dirName", dir});
        // The user and password in the call come from admin.properties written above.
        assertEquals("-u pm -p pw1 -list current", Files.readAllLines(new File(wmc.root, "args").toPath()).get(0));
        assertEquals("Y", wmc.query("SELECT patch_flag FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'"));
        assertEquals("Calls attempted", wmc.query("SELECT description FROM wmd_field_def WHERE field_id ="
            + " (SELECT field_id FROM wmd_dict_name WHERE name = '&Acme.Radio.CALLS')"));
        assertEquals("100.0 * DROPS / CALLS", wmc.query("SELECT calc_source FROM wmd_field_def WHERE field_id ="
            + " (SELECT field_id FROM wmd_dict_name WHERE name = 'Acme.Radio.DROP_RATE')"));
        // the summary expressions that share the peg's UUID keep theirs
        assertEquals("{&Acme.Radio.DSM.CALLS}", wmc.query("SELECT calc_source FROM wmd_field_def WHERE field_id ="
            + " (SELECT field_id FROM wmd_dict_name WHERE name = 'Acme.Radio.DSM.CALLS')"));

        try {
            wmc.jobs.run("patch-techpack", new String[] {"techPackName", "ACME_RADIO", "tpVersion", "2.0", "dirName", dir});
            fail("patched a version that is not installed");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Version 2.0 is not installed") > 0);
        }
        try {
            // The tech pack root is passed in place of the module's directory.
            wmc.jobs.run("patch-techpack", new String[] {"techPackName", "ACME_RADIO", "tpVersion", "1.0", "dirName", wmc.tp.getPath()});
            fail("patched from a missing directory");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("does not exist") > 0);
        }
    }
}
