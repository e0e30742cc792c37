/*
 * Loads dependencies.sql, then runs user-dependencies three times and checks the CSV files
 * written. The runs cover a tech pack used by UDCs and reports, one with no users, and a missing
 * output folder.
 */
package com.valvalia.pm.vmm.ui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;
import oracle.jdbc.pool.OracleDataSource;
import org.apache.tools.ant.BuildException;
import testsupport.AntJobs;

public class UserDependenciesJobTest extends TestCase {

    public void testWritesTheUdcsAndReportsUsingTheTechPack() throws Exception {
        AntJobs jobs = new AntJobs();
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@localhost:1521:VTDB");
        Connection conn = ds.getConnection();
        Statement s = conn.createStatement();
        // Strips each -- to the end of its line and splits on ";\n", so a -- inside a quoted SQL
        // string would be cut as well.
        String[] sql = read("src/test/resources/vmmtools/dependencies.sql").replaceAll("--.*", "").split(";\n");
        for (int i = 0; i < sql.length; i++) {
            s.execute(sql[i]);
        }
        conn.close();

        String dir = jobs.dir.getPath();
        // The space and hyphen in "Cell Pack-R1" become underscores in the file names, giving
        // Cell_Pack_R1_udcs.csv.
        jobs.run("user-dependencies", new String[] {"techPackName", "Cell Pack-R1", "dirName", dir});
        // Compares exact text, so row order and the trailing newline both matter.
        assertEquals("Focal Entity Name,UDC Name,Entity Name,Field Name\nNetwork,CallsPlusOne,Cell,Call_Attempts\n"
            + "Network,DoubleAttempts,Cell,Attempts\n", read(dir + "/Cell_Pack_R1_udcs.csv"));
        assertEquals("User Name,Report Name,Field Name\nann,Busy hour,Attempts\n", read(dir + "/Cell_Pack_R1_reports.csv"));

        jobs.run("user-dependencies", new String[] {"techPackName", "Edge", "dirName", dir});
        // With no users of the pack, the reports file holds only its header line.
        assertEquals("User Name,Report Name,Field Name\n", read(dir + "/Edge_reports.csv"));
        try {
            jobs.run("user-dependencies", new String[] {"techPackName", "Edge", "dirName", dir + "/none"});
            fail("ran without its directory");
        } catch (BuildException expected) {
            // A missing dirName folder makes the job fail without creating that folder.
            assertFalse(new File(dir, "none").exists());
        }
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }
}
