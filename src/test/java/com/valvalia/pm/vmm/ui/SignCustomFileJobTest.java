/*
 * Runs sign-custom-file on a small XML file with no custom key configured. The job must fail with
 * a message naming KCust, yet the customised copy is left behind without a signature file.
 */
package com.valvalia.pm.vmm.ui;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;
import org.apache.tools.ant.BuildException;
import testsupport.AntJobs;

public class SignCustomFileJobTest extends TestCase {

    public void testRefusedForWantOfTheCustomKey() throws Exception {
        AntJobs jobs = new AntJobs();
        File file = new File(jobs.dir, "cell.xml");
        Files.write(file.toPath(), "<loadmap/>".getBytes("UTF-8"));
        try {
            jobs.run("sign-custom-file", new String[] {"fileName", file.getPath()});
            fail("signed without a key");
        } catch (BuildException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().indexOf("KCust") >= 0);
        }
        // The copy is named after the input with _customised before the extension: cell.xml gives
        // cell_customised.xml.
        assertTrue(new File(jobs.dir, "cell_customised.xml").exists());
        assertFalse(new File(jobs.dir, "cell_customised.xml.signature").exists());
    }
}
