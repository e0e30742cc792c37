/*
 * Runs remove-loader twice under fixed /appl/virtuo/conf folders. The first run lacks the loader's
 * three property files, so it must fail and leave the datasource entry. The second run has them
 * and must remove the entry and the files, then add one restart line to the sapmgr log. The
 * finally block deletes the files and only the folders this test created.
 */
package com.valvalia.pm.vmm.ui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import org.apache.tools.ant.BuildException;
import testsupport.AntJobs;

/**
 * The task's property folders are fixed (/appl/virtuo/conf/...): the test makes the files there
 * (and the folders it lacks, removed at the end). lcm_admin and sapmgr are the stand-ins found on
 * the PATH; their state is in $LCM_ADMIN_STATE / $SAPMGR_STATE, else stubs/var.
 */
public class RemoveLoaderJobTest extends TestCase {

    public void testDeletesTheLoaderAndItsFiles() throws Exception {
        // Parents come before children, so each mkdir finds its parent in place.
        String[] dirs = {"/appl", "/appl/virtuo", "/appl/virtuo/conf", "/appl/virtuo/conf/loader",
            "/appl/virtuo/conf/processes"};
        List made = new ArrayList();
        String env = System.getenv("LCM_ADMIN_STATE");
        File datasources = new File(env != null ? env : "stubs/var/lcm", "datasources.txt");
        env = System.getenv("SAPMGR_STATE");
        File sapmgr = new File(env != null ? env : "stubs/var/sapmgr.log");
        // Baseline line count of the restart log; 0 when the log does not exist yet.
        long restarts = sapmgr.exists() ? Files.readAllLines(sapmgr.toPath()).size() : 0;
        File[] files = {new File(dirs[3], "TstCell.properties"), new File(dirs[3], "TstCell_rehoming.properties"),
            new File(dirs[4], "processes-loadTstCell.properties")};
        String[] job = {"loaderSapName", "loadTstCell", "datasourceName", "Tst Cell", "datasourceVersion", "1.0",
            "techPackName", "TST", "tpVersion", "1.0"};
        try {
            for (int i = 0; i < dirs.length; i++) {
                // mkdir returns false for a folder that already exists, so only new ones are
                // recorded; adding at index 0 keeps the list deepest first for the cleanup.
                if (new File(dirs[i]).mkdir()) made.add(0, new File(dirs[i]));
            }
            datasources.getParentFile().mkdirs();
            // APPEND keeps entries already in the file; this line is the one the job must remove.
            Files.write(datasources.toPath(), "Tst Cell\t1.0\n".getBytes("UTF-8"), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
            try {
                new AntJobs().run("remove-loader", job);
                fail("removed a loader without its files");
            } catch (BuildException expected) {
                // The failed run must leave the datasource entry in place.
                assertTrue(Files.readAllLines(datasources.toPath()).contains("Tst Cell\t1.0"));
            }
            for (int i = 0; i < files.length; i++) {
                Files.write(files[i].toPath(), "x=1\n".getBytes("UTF-8"));
            }
            new AntJobs().run("remove-loader", job);
            assertFalse(Files.readAllLines(datasources.toPath()).contains("Tst Cell\t1.0"));
            for (int i = 0; i < files.length; i++) {
                assertFalse(files[i].getPath(), files[i].exists());
            }
            // Polls up to 50 times at 100 ms, about 5 seconds, until the log grows past the
            // baseline, since the restart line may be written after the job returns.
            for (int i = 0; i < 50 && !(sapmgr.exists() && Files.readAllLines(sapmgr.toPath()).size() > restarts); i++) {
                Thread.sleep(100);
            }
            // Exactly one restart: with a baseline of 3 lines the log must now have 4.
            assertEquals(restarts + 1, Files.readAllLines(sapmgr.toPath()).size());
        } finally {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            // Deepest first, because File.delete does not remove a folder that still has entries.
            for (int i = 0; i < made.size(); i++) {
                ((File) made.get(i)).delete();
            }
        }
    }
}
