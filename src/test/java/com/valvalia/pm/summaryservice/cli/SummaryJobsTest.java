/*
 * Runs each summary job through its Ant target and checks the database afterwards. setUp reloads
 * the traffic script before every test, so each test starts from the same tables. The tests check
 * dictionary rows, views, partition tables, the stored XML definitions and summary history. The
 * helpers run a target, capture the message of a failing target, and turn query results into flat
 * strings that assertions compare exactly.
 */
package com.valvalia.pm.summaryservice.cli;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

import standin.oracle.StandIn;
import testsupport.AntJobs;

import com.valvalia.pm.summaryservice.cli.agent.AgentAdminHandler;

/**
 * The summary jobs from their Ant targets, on a fresh stand-in database holding the small tech
 * pack of summaryservice/traffic.sql (traffic table TST_CELL_TAB of entity Cell, a UDC).
 */
public class SummaryJobsTest extends TestCase {

    /**
     * Summaries file that create-summaries turns into the TST_CELL and CELL_KPI summaries, as the
     * assertions below expect.
     */
    private static final String XML = "src/test/resources/summaryservice/cell_summaries.xml";

    /**
     * Runs Ant targets. Its dir receives generated XML files and its configRoot holds the agent
     * configuration.
     */
    private AntJobs jobs;

    /**
     * Opened in setUp and closed in tearDown. Used to seed traffic rows and to read back what the
     * jobs wrote.
     */
    private Connection db;

    protected void setUp() throws Exception {
        jobs = new AntJobs();
        db = StandIn.connect("jdbc:oracle:thin:@localhost:1521:VTDB");
        // Rebuilds the tech-pack tables from the classpath script, so assertions on table lists
        // and counts do not depend on earlier tests.
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/summaryservice/traffic.sql'");
    }

    protected void tearDown() throws Exception {
        db.close();
    }

    /** Runs the target with "name value ..." properties. */
    private String run(String target, String properties) {
        // Properties are name/value words in order, e.g. "f cells.xml" becomes {"f", "cells.xml"}.
        // An empty string passes null because "".split(" ") would give one empty word. Values
        // containing spaces cannot go through here.
        return jobs.run(target, properties.length() == 0 ? null : properties.split(" "));
    }

    /** The message of the failing target. */
    private String fails(String target, String properties) {
        // A BuildException is the only failure that counts. Any other exception propagates out of
        // the test.
        try {
            run(target, properties);
        } catch (BuildException e) {
            return e.getMessage();
        }
        fail(target + " did not fail");
        // Never reached, because fail throws. It is there only so the method compiles.
        return null;
    }

    /** The rows of the query, "a,b;c,d;". */
    private String rows(String sql) throws Exception {
        // Each row's columns are joined by commas and each row ends in ';', so a query with no
        // rows gives "". A NULL column is appended as the text "null".
        ResultSet rs = db.createStatement().executeQuery(sql);
        StringBuffer rows = new StringBuffer();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                rows.append(i > 1 ? "," : "").append(rs.getString(i));
            }
            rows.append(';');
        }
        return rows.toString();
    }

    private String definition(String name) throws Exception {
        // Gives the stored XML followed by ';', or "" when the summary is gone. That is why
        // presence checks use indexOf > 0 and the deletion check compares with "".
        return rows("SELECT definition FROM summary_definition WHERE summary_name = '" + name + "'");
    }

    public void testCreateFromFileAndListThem() throws Exception {
        run("create-summaries", "f " + XML);
        // The row with table_id 10 is left out, so only the summary tables remain. CELL_KPI gets
        // daily, monthly and weekly tables, and TST_CELL gets a daily one.
        assertEquals("CELL_KPI_DSM;CELL_KPI_MSM;CELL_KPI_WSM;TST_CELL_DSM;", rows("SELECT table_name FROM"
                + " wmd_dict_table WHERE table_id <> 10 ORDER BY 1"));
        // LISTAGG folds the column names of TST_CELL_DSM into one alphabetically ordered row, so
        // the whole column set is compared at once.
        assertEquals("ATTEMPTS,DROPS,USERS;", rows("SELECT LISTAGG(col_name, ',') WITHIN GROUP (ORDER BY col_name)"
                + " FROM wmd_col_def c JOIN wmd_dict_table t ON t.table_id = c.table_id"
                + " WHERE table_name = 'TST_CELL_DSM'"));
        // One view per summary table, four in all, named with the SM_V ending.
        assertEquals("4;", rows("SELECT COUNT(*) FROM information_schema.views WHERE table_name LIKE '%SM_V'"));
        assertTrue(definition("CELL_KPI").indexOf("<interval type=\"monthly\" source=\"raw\"/>") > 0);
        String all = run("list-summaries", "");
        assertTrue(all, all.indexOf("Summary: TST_CELL") > 0 && all.indexOf("Summary: CELL_KPI") > 0);
        // Filtering by l must show only the named summary, so the other summary's name must not
        // appear.
        String one = run("list-summary", "l CELL_KPI");
        assertTrue(one, one.indexOf("Summary: CELL_KPI") > 0 && one.indexOf("TST_CELL") < 0);
    }

    public void testCreateFromSourceTable() throws Exception {
        // Intervals and their sources pair up by position: daily from raw and weekly from raw.
        // Both tables must land in the TRAFFIC_SMALL tablespace.
        run("create-summary", "source TST_CELL ir daily,weekly sir raw,raw ts TRAFFIC_SMALL");
        assertEquals("TST_CELL_DSM,TRAFFIC_SMALL;TST_CELL_WSM,TRAFFIC_SMALL;", rows("SELECT table_name,"
                + " tablespace_name FROM part_tables WHERE table_name LIKE '%SM' ORDER BY 1"));
        assertTrue(definition("TST_CELL").indexOf("<interval type=\"weekly\" source=\"raw\"/>") > 0);
    }

    public void testAddAndDeleteUdc() throws Exception {
        run("create-summaries", "f " + XML);
        run("add-udc", "source CELL_KPI udc Cell.drop_rate");
        // The UDC becomes a DROP_RATE column of CELL_KPI_DSM, registered under a dictionary name
        // for the daily group.
        assertEquals("&Neutral.DSM.drop_rate,DROP_RATE;", rows("SELECT n.name, c.col_name FROM wmd_dict_name n"
                + " JOIN wmd_col_def c ON c.field_id = n.field_id JOIN wmd_dict_table t ON t.table_id = c.table_id"
                + " WHERE t.table_name = 'CELL_KPI_DSM' AND n.name LIKE '%drop_rate'"));
        assertTrue(definition("CELL_KPI").indexOf("drop_rate") > 0);
        run("delete-udc", "name CELL_KPI udc Cell.drop_rate");
        // After delete-udc only the plain drop_rate name is left, so the summary-specific name row
        // was removed along with the column and the definition entry.
        assertEquals("drop_rate;", rows("SELECT name FROM wmd_dict_name WHERE name LIKE '%drop_rate'"));
        assertTrue(definition("CELL_KPI").indexOf("drop_rate") < 0);
    }

    public void testUdcSummaryWithAggregatorsRunAndDeleted() throws Exception {
        // One more c1 row in the ten o'clock hour, so the hourly summary has two rows of one cell
        // to combine.
        db.createStatement().execute("INSERT INTO TST_CELL_TAB VALUES ('c1', TIMESTAMP '2024-01-08 10:30:00', 1, 3, 10, 1)");
        // Creates the generic UDC summary of the Cell entity with aggregators S and X. The
        // run-summary calls below refer to it as Generic_Cell_UDC#.
        run("create-udc-summaries", "entity Cell aggregators S,X");
        run("run-summary", "name Generic_Cell_UDC# ir raw fr 08-01-2024 er 09-01-2024");
        // The raw run must come first: the hourly results below combine the raw rows per hour.
        run("run-summary", "name Generic_Cell_UDC# ir hourly fr 08-01-2024 er 09-01-2024");
        // drop_rate = drops / attempts of each row, then its sum and maximum per cell and hour
        String drops = "SELECT cell_id, TO_CHAR(tstamp, 'HH24:MI'), CAST(sum_drop_rate AS DECIMAL(5, 3)),"
                + " CAST(max_drop_rate AS DECIMAL(5, 3)) FROM \"GENERIC_CELL_UDC#_";
        // Raw rows keep each timestamp. c1 has separate rows at 10:00 and 10:30, and the sum
        // equals the maximum for each.
        assertEquals("c1,10:00,0.2,0.2;c1,10:30,0.3,0.3;c1,11:00,0.133,0.133;c2,10:00,0.15,0.15;",
                rows(drops + "RSM\" ORDER BY 1, 2"));
        // Hourly rows join c1's two ten o'clock rows: the sum is 0.2 + 0.3 = 0.5 and the maximum
        // is 0.3. Single-row hours are unchanged.
        assertEquals("c1,10:00,0.5,0.3;c1,11:00,0.133,0.133;c2,10:00,0.15,0.15;", rows(drops + "HSM\" ORDER BY 1, 2"));
        run("delete-udc", "name Generic_Cell_UDC# udc Cell.drop_rate");
        assertEquals("drop_rate;", rows("SELECT name FROM wmd_dict_name WHERE name LIKE '%drop_rate'"));
    }

    /** A summaries file of one summary of the drops of Cell, with the intervals' XML. */
    private File summaryOfDrops(String name, String intervals) throws Exception {
        // The file is written into the job directory under the summary's name. Its one field sums
        // Neutral.TST.drops of Cell, and the intervals XML is inserted as given.
        File xml = new File(jobs.dir, name + ".xml");
        FileWriter w = new FileWriter(xml);
        w.write("<summaries><summary enabled=\"true\" priority=\"1\"><summary-attributes summary-type=\"user\">"
                + "<intervals-required>" + intervals + "</intervals-required>"
                + "</summary-attributes><name>" + name + "</name><source><entity>Cell</entity><field-list><field>"
                + "<source-field><entity>Cell</entity><field-name>Neutral.TST.drops</field-name></source-field>"
                + "<aggregators><field-aggregator>S</field-aggregator></aggregators></field></field-list></source>"
                + "</summary></summaries>");
        w.close();
        return xml;
    }

    public void testHourlySummaryFromXml() throws Exception {
        db.createStatement().execute("INSERT INTO TST_CELL_TAB VALUES ('c1', TIMESTAMP '2024-01-08 10:30:00', 1, 3, 10, 1)");
        run("create-summaries", "f " + summaryOfDrops("CELL_HOUR", "<interval type=\"hourly\" source=\"raw\"/>"));
        run("run-summary", "name CELL_HOUR ir hourly fr 08-01-2024 er 09-01-2024");
        // The timestamp filter keeps only the first day's hours. Each hour of each cell gives one
        // summed drops value.
        assertEquals("c1,2024-01-08 10:00:00,5;c1,2024-01-08 11:00:00,4;c2,2024-01-08 10:00:00,3;",
                rows("SELECT cell_id, tstamp, sum_drops FROM CELL_HOUR_HSM WHERE tstamp < DATE '2024-01-09' ORDER BY 1, 2"));
    }

    public void testDeleteIntervalAndSummary() throws Exception {
        run("create-summaries", "f " + XML);
        // Deleting the weekly interval removes it from the stored definition while the rest of
        // CELL_KPI stays.
        run("delete-summary-interval", "name CELL_KPI ir weekly");
        assertTrue(definition("CELL_KPI").indexOf("weekly") < 0);
        run("delete-summary", "name TST_CELL");
        assertEquals("", definition("TST_CELL"));
        // Deleting TST_CELL also drops its daily table, leaving only CELL_KPI's daily and monthly
        // tables.
        assertEquals("CELL_KPI_DSM;CELL_KPI_MSM;", rows("SELECT table_name FROM wmd_dict_table"
                + " WHERE table_id <> 10 ORDER BY 1"));
    }

    public void testDeleteDailyIntervalTakesOnlyTheIntervalsBuiltFromIt() throws Exception {
        // Weekly and monthly are built from daily, while raw and hourly come from raw data.
        run("create-summaries", "f " + summaryOfDrops("CELL_ALL", "<interval type=\"raw\" source=\"raw\"/>"
                + "<interval type=\"hourly\" source=\"raw\"/><interval type=\"daily\" source=\"raw\"/>"
                + "<interval type=\"weekly\" source=\"daily\"/><interval type=\"monthly\" source=\"daily\"/>"));
        // Deleting daily must also take the weekly and monthly intervals built from it, but not
        // raw or hourly.
        run("delete-summary-interval", "name CELL_ALL ir daily");
        // The remaining intervals are expected hourly first, although the file lists raw first.
        assertTrue(definition("CELL_ALL").indexOf("<interval type=\"hourly\" source=\"raw\"/><interval type=\"raw\"") > 0);
        assertTrue(definition("CELL_ALL").indexOf("daily") < 0);
        assertEquals("CELL_ALL_HSM;CELL_ALL_RSM;", rows("SELECT table_name FROM wmd_dict_table"
                + " WHERE table_name LIKE 'CELL_ALL%' ORDER BY 1"));
    }

    public void testRunForDateRange() throws Exception {
        run("create-summaries", "f " + XML);
        // Runs only the daily interval over two days. Cells with rows on both days get one row per
        // day.
        run("run-summary", "name TST_CELL ir daily fr 08-01-2024 er 09-01-2024");
        // drops summed, attempts averaged, users maximum per cell and day
        assertEquals("c1,2024-01-08 00:00:00,6,20,7;c1,2024-01-09 00:00:00,1,5,3;c2,2024-01-08 00:00:00,3,20,9;",
                rows("SELECT cell_id, tstamp, drops, CAST(attempts AS INT), users FROM TST_CELL_DSM ORDER BY 1, 2"));
        run("run-summary", "name CELL_KPI ir weekly fr 08-01-2024 er 09-01-2024");
        // The weekly CELL_KPI run gives c1 a single row starting on the week's first day, with
        // four aggregates of two fields.
        assertEquals("c1,2024-01-08 00:00:00,7,4,15,5;", rows("SELECT cell_id, tstamp, sum_drops, max_drops,"
                + " CAST(avg_attempts AS INT), min_attempts FROM CELL_KPI_WSM WHERE cell_id = 'c1'"));
        // One history row per run in run order, keyed by interval letter, each with a last run
        // result of 1.
        assertEquals("TST_CELL,D,1;CELL_KPI,W,1;", rows("SELECT d.summary_name, h.summary_interval,"
                + " h.last_run_result FROM summary_history h JOIN summary_definition d ON d.summary_id = h.summary_id"
                + " ORDER BY h.summary_history_id"));
    }

    public void testExportAndCreateAgainInFreshDatabase() throws Exception {
        run("create-summaries", "f " + XML);
        File export = new File(jobs.dir, "export.xml");
        run("export-summaries", "f " + export);
        // tearDown then setUp reopens the database and reloads the script before the export is
        // used.
        tearDown();
        setUp();
        run("create-summaries", "f " + export);
        // Creating from the export restores both summaries in their original order.
        assertEquals("TST_CELL;CELL_KPI;", rows("SELECT summary_name FROM summary_definition ORDER BY summary_id"));
        // Five dictionary tables: the four summary tables checked earlier plus the row with id 10.
        assertEquals("5;", rows("SELECT COUNT(*) FROM wmd_dict_table"));
    }

    public void testSetInstancesAndSummaryParameter() throws Exception {
        run("create-summaries", "f " + XML);
        run("set-instances", "v 3");
        // The single row of summary_engine_param holds the instance count.
        assertEquals("3;", rows("SELECT var_value FROM summary_engine_param"));
        run("set-summary-parameter", "name CELL_KPI paramType priority paramValue 5");
        run("set-summary-parameter", "name TST_CELL paramType enable paramValue false");
        // Both parameters are written into the stored XML as the priority and enabled attributes.
        assertTrue(definition("CELL_KPI").indexOf("priority=\"5\"") > 0);
        assertTrue(definition("TST_CELL").indexOf("enabled=\"false\"") > 0);
    }

    public void testSyncHandsReaggregatedKpisToTheKpiMapping() throws Exception {
        run("create-summaries", "f " + XML);
        run("sync-summaries", "");
        // Each reaggregated KPI gets one field_id and aggregator row in kpi_aggregation.
        assertEquals("200,X;201,M;", rows("SELECT field_id, aggregator FROM kpi_aggregation ORDER BY 1"));
        // the max of drops is a new aggregation of a KPI whose expression no longer compiles
        db.createStatement().execute("UPDATE wmd_field_def SET calc_source = '{&gone}' WHERE field_id = 200");
        // The failure comes back as the BuildException message, found by its key.
        assertTrue(fails("sync-summaries", "").indexOf("kpi.mapping.aggregators.failed") >= 0);
    }

    public void testScheduledRunOfEnabledSummaries() throws Exception {
        run("create-summaries", "f " + XML);
        run("set-summary-parameter", "name TST_CELL paramType enable paramValue false");
        run("run-all-summaries", "");
        // The disabled TST_CELL is skipped, so its daily table stays empty.
        assertEquals("", rows("SELECT * FROM TST_CELL_DSM"));
        assertEquals("3;2;2;", rows("SELECT COUNT(*) FROM CELL_KPI_DSM UNION ALL SELECT COUNT(*) FROM CELL_KPI_WSM"
                + " UNION ALL SELECT COUNT(*) FROM CELL_KPI_MSM"));
        // Only CELL_KPI's three intervals appear in the history, each successful.
        assertEquals("D,1;W,1;M,1;", rows("SELECT summary_interval, last_run_result FROM summary_history"
                + " ORDER BY summary_history_id"));
    }

    public void testScheduledRunWithNothingToDoEnds() throws Exception {
        run("create-summary", "source TST_CELL ir daily");
        run("set-summary-parameter", "name TST_CELL paramType enable paramValue false");
        // A separate thread lets the test stop waiting if the run never ends. Inside an anonymous
        // Thread the name run resolves to Thread's methods, so the outer helper needs the
        // SummaryJobsTest.this qualifier.
        Thread agent = new Thread() {
            public void run() {
                SummaryJobsTest.this.run("run-all-summaries", "");
            }
        };
        // As a daemon, a thread left running does not keep the JVM alive after the suite.
        agent.setDaemon(true);
        agent.start();
        // Waits at most 30 seconds. isAlive then tells whether the run ended within that time.
        agent.join(30000);
        assertFalse("the scheduled run did not end", agent.isAlive());
        assertEquals("", rows("SELECT * FROM TST_CELL_DSM"));
    }

    public void testAgentStateTellsWhetherSummariesAreScheduled() throws Exception {
        File tasks = new File(jobs.configRoot, "agent/activities.txt");
        // With the unchanged agent configuration, summaries are reported as scheduled.
        assertTrue(AgentAdminHandler.getInstance().isSummaryScheduledToRun("admin", "admin"));
        // FileWriter replaces the whole activities file with one SUMMARY line marked disabled,
        // which turns the answer to false.
        FileWriter w = new FileWriter(tasks);
        w.write("2\tSUMMARY\tdisabled\n");
        w.close();
        assertFalse(AgentAdminHandler.getInstance().isSummaryScheduledToRun("admin", "admin"));
    }

    public void testErrorPaths() throws Exception {
        // Each error is matched by a message key or the file name, not by full text.
        assertTrue(fails("create-summaries", "f missing.xml").indexOf("missing.xml") >= 0);
        assertTrue(fails("export-summaries", "").indexOf("xml file name is not set") > 0);
        assertTrue(fails("create-summary", "source TST_CELL ir yearly").indexOf("interval.not.supported") > 0);
        assertTrue(fails("create-summary", "source TST_CELL ir weekly sir daily").indexOf("interval.does.not.exist") > 0);
        assertTrue(fails("create-summary", "source TST_CELL ir daily fr 31-04-2024").indexOf("date.format.is.incorrect") > 0);
        run("create-summaries", "f " + XML);
        // a weekly summary of the daily one would average the averaged attempts again
        assertTrue(fails("create-summary", "source TST_CELL ir weekly sir daily").indexOf("avg.of.avg") > 0);
        // Creating the same file twice is refused because its intervals already exist.
        assertTrue(fails("create-summaries", "f " + XML).indexOf("interval.already.exists") > 0);
        assertTrue(fails("run-summary", "name NOPE ir daily fr 08-01-2024 er 09-01-2024").indexOf("run.summary.does.not.exist") > 0);
        // a day the month does not have, and a date with a time beside one without
        assertTrue(fails("run-summary", "name TST_CELL ir daily fr 31-04-2024 er 02-05-2024").indexOf("date.format.not.recognised") > 0);
        try {
            // The helper would split the date and its time at the space, so the words are passed
            // directly.
            jobs.run("run-summary", new String[] {"name", "TST_CELL", "ir", "daily", "fr", "01-01-2024", "er", "02-01-2024 12:00"});
            fail("run over dates of two formats");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("date.format.not.recognised") > 0);
        }
        // Unknown summaries are reported with their name appended to the key.
        assertTrue(fails("list-summary", "l NOPE").indexOf("does.not.exist: NOPE") > 0);
        assertTrue(fails("delete-summary", "name NOPE").indexOf("does.not.exist: NOPE") > 0);
    }
}
