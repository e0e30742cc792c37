package com.valvalia.pm.vmm.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.stream.Stream;

import org.apache.tools.ant.Project;

import testsupport.AntJobs;

/**
 * A platform root for the VMM jobs, beside AntJobs' fresh database: admin/tp holds the test tech
 * packs (src/test/resources/vmm/tp), bin links the platform program stand-ins, conf/vmm the
 * tablespace mapping and NC aggregator defaults, and the agent task file has the DICTIONARY task.
 */
class WmcRoot {

    static final String DB = "jdbc:oracle:thin:@localhost:1521:VTDB";

    final AntJobs jobs;
    final File root;
    final File tp;
    final File agentFile;

    WmcRoot() throws IOException {
        jobs = new AntJobs();
        root = new File(jobs.dir, "wmc");
        tp = new File(root, "admin/tp");
        Path from = new File("src/test/resources/vmm/tp").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = tp.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        File bin = new File(root, "bin");
        bin.mkdirs();
        File[] programs = new File("stubs/bin").listFiles();
        for (int i = 0; i < programs.length; i++) {
            Files.createSymbolicLink(new File(bin, programs[i].getName()).toPath(), programs[i].getAbsoluteFile().toPath());
        }
        File vmm = new File(root, "conf/vmm");
        vmm.mkdirs();
        new File(root, "conf/loader").mkdirs();
        new File(root, "conf/processes").mkdirs();
        write(new File(vmm, "tablespace_ACME_RADIO_1.0.properties"), "(NC_)?ACME_.*,TRAFFIC_SMALL\n");
        write(new File(vmm, "nc_field_aggregator_defaults.properties"), "*=Sum\n");
        String env = System.getenv("WM_AGENT_ACTIVITY_FILE");
        agentFile = env != null ? new File(env) : new File(root, "var/agent/activities.txt");
        agentFile.getParentFile().mkdirs();
        write(agentFile, "1\tDICTIONARY\trunnable\n2\tSUMMARY\trunnable\n");
        System.setProperty("com.watchmark.prospect.agentActivityFile", agentFile.getPath());
    }

    /** A task of the jobs, set up as its Ant target does. */
    MultiUserLockingTask task(MultiUserLockingTask task) {
        Project project = new Project();
        project.init();
        task.setProject(project);
        task.setDbConnection(DB);
        return task;
    }

    /** The first column of the first row of a query on the jobs' database. */
    String query(String sql, Object[] args) throws SQLException {
        oracle.jdbc.pool.OracleDataSource ds = new oracle.jdbc.pool.OracleDataSource();
        ds.setURL(DB);
        Connection conn = ds.getConnection();
        try {
            PreparedStatement s = conn.prepareStatement(sql);
            for (int i = 0; args != null && i < args.length; i++) s.setObject(i + 1, args[i]);
            ResultSet rs = s.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            conn.close();
        }
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
