/*
 * Exercises the VMM tech pack jobs against a fresh WmcRoot fixture in each test, which supplies a
 * tech pack tree (tp), a jobs runner and SQL helpers over the resulting database. The first test
 * makes apply-techpacks fail verification, then installs the same module through install and
 * checks the catalog, dictionary and schema rows it writes. The second walks the module error
 * cases in an order where each depends on the one before. The third holds the VMM lock from a
 * child JVM and checks that a lock-guarded job is refused.
 */
package com.valvalia.pm.vmm.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

import com.valvalia.pm.vmm.common.MessageCodes;

public class ApplyTechpacksJobTest extends TestCase {

    public void testRefusedAtSignatureCheckThenInstalledBehindIt() throws Exception {
        WmcRoot wmc = new WmcRoot();
        File metalayer = new File(wmc.tp, "ACME_RADIO/1.0/metalayer");
        // The metalayer is listed before any write, so the loop never signs a .signature file it
        // has just made.
        String[] files = metalayer.list();
        for (int i = 0; i < files.length; i++) {
            Files.write(new File(metalayer, files[i] + ".signature").toPath(), "signed?".getBytes());
        }
        // The verification message code is printed to stdout rather than carried by the exception,
        // so stdout is captured; the finally restores it whether or not the job throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            wmc.jobs.run("apply-techpacks", new String[] {"TPRoot", wmc.tp.getPath(),
                "newTechpacks", "new_techpacks", "lcmAdmin", new File(wmc.root, "bin/lcm_admin").getPath()});
            fail("installed without a valid signature");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("failed verification") >= 0);
        } finally {
            System.setOut(out);
        }
        // past the signature files, the verifier refuses them: it has no key
        assertTrue(log.toString(), log.toString().indexOf(MessageCodes.VERIFY_FAILED_CORRUPTED_FILE + ": ACME_RADIO 1.0") > 0);
        // After the refused run the catalog holds one row.
        assertEquals("1", wmc.query("SELECT COUNT(*) FROM vmm_catalog"));

        // The assertions that follow check what install wrote: the catalog technologies, the
        // entity's table, a peg column, a calculated expression, and the counts of tables, views
        // and sequences.
        wmc.install("ACME_RADIO 1.0");
        assertEquals("GSM", wmc.query("SELECT technologies FROM vmm_catalog WHERE tpmname = 'ACME_RADIO'"));
        assertEquals("NC_ACME_CELL", wmc.query("SELECT entity_table FROM wmn_entity WHERE entity_name = 'Cell'"));
        assertEquals("CALLS", wmc.query("SELECT c.col_name FROM wmd_col_def c JOIN wmd_dict_name n"
            + " ON n.field_id = c.field_id WHERE n.name = '&Acme.Radio.CALLS'"));
        assertEquals("100 * DROPS / CALLS", wmc.query("SELECT calc_source FROM wmd_field_def WHERE field_id ="
            + " (SELECT field_id FROM wmd_dict_name WHERE name = 'Acme.Radio.DROP_RATE')"));
        assertEquals("8", wmc.query("SELECT COUNT(*) FROM vmm_tp_table"));
        assertEquals("4", wmc.query("SELECT COUNT(*) FROM vmm_tp_view"));
        assertEquals("NC_ACME_CELL_SEQ", wmc.query("SELECT sequence_name FROM vmm_tp_sequence"));
        // objects counts the schema objects of a type among a quoted, comma-separated name list,
        // so 4 means all four listed tables exist.
        assertEquals("4", wmc.objects("TABLE", "'NC_ACME_CELL', 'ACME_CELL_TAB', 'ACME_CELL_TAB_V', 'ACME_CELL_DSM'"));
        assertEquals("1", wmc.objects("SEQUENCE", "'NC_ACME_CELL_SEQ'"));
        // the audit entry counts its 8 tables and the 10 columns of its fields in them
        assertTrue(wmc.query("SELECT MAX(message) FROM vmm_audit_log").startsWith(
            MessageCodes.INSTALL_TECHPACK_INFO + ": ACME_RADIO, 8, 10, "));
    }

    /**
     * The order matters: the extension fails before ACME_RADIO is in, a second install of
     * ACME_RADIO fails once it is in, and only then does the extension install and record its
     * dependency. install wraps the job's error, so its cause is checked.
     */
    public void testModuleErrors() throws Exception {
        WmcRoot wmc = new WmcRoot();
        try {
            wmc.install("ACME_RADIO 2.0");
            fail("installed a missing module");
        } catch (BuildException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Could not find directory"));
        }
        try {
            wmc.install("ACME_EXT 1.0");
            fail("installed without its required module");
        } catch (BuildException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().indexOf("must be applied first: ACME_RADIO") > 0);
        }
        wmc.install("ACME_RADIO 1.0");
        try {
            wmc.install("ACME_RADIO 1.0");
            fail("installed twice");
        } catch (BuildException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().indexOf("already applied") > 0);
        }
        wmc.install("ACME_EXT 1.0");
        assertEquals("ACME_RADIO", wmc.query("SELECT c.tpmname FROM vmm_tp_dependency d JOIN vmm_catalog c"
            + " ON c.tp_id = d.required_tp_id"));
        // its peg extends ACME_RADIO's traffic table and the tables made from it
        assertEquals("ACME_CELL_DBH ACME_CELL_DSM ACME_CELL_LTM ACME_CELL_MBH ACME_CELL_MSM ACME_CELL_TAB ACME_CELL_WBH"
            + " ACME_CELL_WSM", wmc.query("SELECT LISTAGG(table_name, ' ') WITHIN GROUP (ORDER BY table_name)"
            + " FROM INFORMATION_SCHEMA.COLUMNS WHERE column_name = 'HANDOVERS' AND table_name NOT LIKE '%_V'"));
    }

    /** Another process holds the VMM lock: the tasks are refused it, and fail, until it is released. */
    public void testLockHeldElsewhere() throws Exception {
        WmcRoot wmc = new WmcRoot();
        MultiUserLockingTask task = wmc.task(new DeleteTechpackTask());
        ((DeleteTechpackTask) task).setTPRoot(wmc.tp.getPath());
        // The lock path comes from the task's var directory, so the child locks the very file the
        // task tries.
        File lock = new File(task.getVMMVarDir(), "vmm.lock");
        // A file lock belongs to the process, so a second JVM on the same class path is needed to
        // make the lock held elsewhere.
        Process holder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), LockHolder.class.getName(), lock.getPath()).start();
        try {
            // The child prints 'L' only after lock() returns, so this read keeps the assertions
            // from racing it.
            assertEquals('L', holder.getInputStream().read());
            assertFalse(task.acquireLock());
            try {
                wmc.jobs.run("delete-techpack", new String[] {"techPackName", "ACME_RADIO", "TPRoot", wmc.tp.getPath()});
                fail("deleted while the lock is held elsewhere");
            } catch (BuildException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(String.valueOf(MessageCodes.UNABLE_TO_ACQUIRE_LOCK)));
            }
        } finally {
            // waitFor makes sure the child has exited, and its lock is gone, before the task
            // reacquires it.
            holder.destroy();
            holder.waitFor();
        }
        assertTrue(task.acquireLock());
        task.releaseLock();
    }

    public static class LockHolder {
        public static void main(String[] args) throws Exception {
            new java.io.RandomAccessFile(args[0], "rw").getChannel().lock();
            System.out.print('L');
            System.out.flush();
            // The 60 s sleep keeps the lock well past the test's checks; if destroy is never
            // reached the child still ends.
            Thread.sleep(60000);
        }
    }
}
