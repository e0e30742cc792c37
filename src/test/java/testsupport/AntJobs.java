/*
 * Gives each test a temporary folder holding a copy of config, and points two JVM-wide system
 * properties into it. It runs a named target of ant/build.xml with the given user properties and
 * returns the log captured at INFO level. System properties are shared, so the last AntJobs built
 * decides where later jobs and connections look.
 */
package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DemuxOutputStream;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the jobs the way users start them: a target of ant/build.xml, on a fresh stand-in database
 * and a copy of the example configuration root, both in a temporary folder.
 */
public class AntJobs {

    /**
     * A new temporary folder for each instance.
     */
    public final File dir;
    public final File configRoot;

    public AntJobs() throws IOException {
        dir = Files.createTempDirectory("pmjob").toFile();
        configRoot = new File(dir, "config");
        copy(new File("config").toPath(), configRoot.toPath());
        // Set in the constructor, so it must run before any connection the test opens.
        System.setProperty("oracle.standin.dir", new File(dir, "oradata").getPath());
        System.setProperty("com.watchmark.prospect.agentActivityFile",
                new File(configRoot, "agent/activities.txt").getPath());
    }

    /** Runs the target with properties name, value, name, value ...; returns what was logged. */
    public String run(String target, String[] properties) {
        Project project = new Project();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so nothing logged stays buffered when the target ends.
        PrintStream print = new PrintStream(out, true);
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(print);
        logger.setErrorPrintStream(print);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        // Set before the caller's pairs, which are applied in order, so a pair named config.root
        // replaces it.
        project.setUserProperty("config.root", configRoot.getPath());
        // Pairs run name, value; null means none, and an odd count throws on the missing value.
        for (int i = 0; properties != null && i < properties.length; i += 2) {
            project.setUserProperty(properties[i], properties[i + 1]);
        }
        // init must come before configureProject, which reads build.xml into the project.
        project.init();
        ProjectHelper.configureProject(project, new File("ant/build.xml"));
        PrintStream stdout = System.out;
        // Task output printed to System.out is routed into the project log, and so into out; false
        // marks it as normal output, not error output.
        System.setOut(new PrintStream(new DemuxOutputStream(project, false), true));
        try {
            project.executeTarget(target);
        } finally {
            // Restored even when the target fails, and the captured log is echoed so a failing
            // test still shows it.
            System.setOut(stdout);
            System.out.print(out);
        }
        // Reached only on success; a failing target throws BuildException, which tests catch to
        // check its message.
        return out.toString();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.walk visits a folder before its contents, so each folder exists before its
                // files are copied; the first path is the root itself, which creates configRoot.
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
