package com.valvalia.pm.vmm.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.stream.Stream;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.tools.ant.Project;

import testsupport.AntJobs;

/**
 * A platform root (WMCROOT) for the VMM jobs beside AntJobs' fresh database: admin/tp holds the
 * test tech packs (src/test/resources/vmm/tp), bin links the platform program stand-ins, conf/vmm
 * the tablespace mappings and NC field aggregator defaults, var/agent the agent tasks.
 */
public class WmcRoot {

    /**
     * Same database as AntJobs and the other job tests.
     */
    public static final String DB = "jdbc:oracle:thin:@localhost:1521:VTDB";

    public final AntJobs jobs;
    public final File root;
    public final File tp;

    public WmcRoot() throws IOException {
        jobs = new AntJobs();
        root = new File(jobs.dir, "wmc");
        tp = new File(root, "admin/tp");
        Path from = new File("src/test/resources/vmm/tp").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a folder before its contents, so each directory exists before files
            // are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = tp.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        // Links use absolute targets so they resolve from any working directory; the file system
        // must support symbolic links.
        File[] programs = new File("stubs/bin").listFiles();
        new File(root, "bin").mkdirs();
        for (int i = 0; i < programs.length; i++) {
            Files.createSymbolicLink(new File(root, "bin/" + programs[i].getName()).toPath(),
                    programs[i].getAbsoluteFile().toPath());
        }
        new File(root, "conf/vmm").mkdirs();
        // Regular expressions to tablespace; "(NC_)?" lets NC_ACME_CELL match as well as the ACME_
        // tables.
        write("conf/vmm/tablespace_ACME_RADIO_1.0.properties", "(NC_)?ACME_.*,TRAFFIC_SMALL\n");
        write("conf/vmm/tablespace_ACME_EXT_1.0.properties", "ACME_.*,TRAFFIC_SMALL\n");
        // E.g. CELL_ID matches "*_ID" and gets Last; BAND only matches "*" and gets Maximum.
        write("conf/vmm/nc_field_aggregator_defaults.properties", "*_ID=Last\n*=Maximum\n");
        // agent_admin's task file: $WM_AGENT_ACTIVITY_FILE, else this one, which the JNDI host reads too
        File agent = new File(root, "var/agent/activities.txt");
        agent.getParentFile().mkdirs();
        write("var/agent/activities.txt", "1\tDICTIONARY\trunnable\n");
        System.setProperty("com.watchmark.prospect.agentActivityFile", agent.getPath());
    }

    /** The task, in a project of its own, on the jobs' database. */
    public MultiUserLockingTask task(MultiUserLockingTask task) {
        // A project of its own per task, so tasks share no properties or references.
        Project project = new Project();
        project.init();
        task.setProject(project);
        task.setDbConnection(DB);
        return task;
    }

    /** Installs a module ("ACME_RADIO 1.0") behind the signature check, as apply-techpacks would. */
    public void install(String module) throws Exception {
        ApplyTechpacksTask task = (ApplyTechpacksTask) task(new ApplyTechpacksTask());
        task.setTPRoot(tp.getPath());
        task.setLcmAdmin(new File(root, "bin/lcm_admin").getPath());
        task.setSummarize("DWM");
        task.processModules(Collections.singletonList(module));
    }

    /** The first column of the first row of the query, or null. */
    public String query(String sql) throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL(DB);
        Connection conn = ds.getConnection();
        try {
            PreparedStatement s = conn.prepareStatement(sql);
            ResultSet rs = s.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            conn.close();
        }
    }

    /** How many of the named objects the database has (INFORMATION_SCHEMA.TABLES or SEQUENCES). */
    public String objects(String kind, String names) throws Exception {
        return query("SELECT COUNT(*) FROM INFORMATION_SCHEMA." + kind + "S WHERE " + kind + "_NAME IN (" + names + ")");
    }

    private void write(String file, String text) throws IOException {
        Files.write(new File(root, file).toPath(), text.getBytes("UTF-8"));
    }
}
