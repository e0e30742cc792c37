/*
 * Stands in for the Oracle server: a jdbc:oracle: URL opens an H2 database in Oracle mode, which
 * gets the product schema when it is new; H2's errors get the Oracle error codes the code tests.
 */
package standin.oracle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.h2.jdbc.JdbcException;
import org.h2.util.ScriptReader;

public final class StandIn {

    /** The setting naming the folder of the databases (default: oradata in the working folder). */
    public static final String DIR = "oracle.standin.dir";

    /** Run in this order on a database without tables; a missing file is skipped. */
    private static final String[] SCHEMA = { "/sql/vmm.sql", "/sql/summaryservice.sql",
            "/standin/oracle/dictionary.sql" };

    /** Pairs of H2 error code and the Oracle error code of the same failure. */
    private static final int[] CODES = { 42102, 942, 90037, 942, 90036, 2289, 90042, 4080,
            42112, 1418, 42111, 1408, 42101, 955, 90035, 955, 23505, 1, 23502, 1400, 23506, 2291,
            23503, 2292, 42122, 904, 22001, 12899, 50200, 54 };

    private StandIn() {
    }

    /**
     * A connection to the database the URL names: jdbc:oracle:thin:@host:port:SID (or
     * @//host:port/SID) opens the H2 database SID in the folder of the setting; a jdbc:h2: URL is
     * used as it is. User and password are not checked.
     */
    public static Connection connect(String url) throws SQLException {
        if (url == null) {
            throw new SQLException("no database URL");
        }
        String h2 = url;
        if (url.startsWith("jdbc:oracle:")) {
            // Host and port are ignored, unlike Oracle's thin driver: only the text after the last
            // ':' or '/' is used, so @db1:1521:ORCL opens oradata/ORCL.
            String sid = url.substring(Math.max(url.lastIndexOf(':'), url.lastIndexOf('/')) + 1);
            File db = new File(System.getProperty(DIR, "oradata"), sid);
            h2 = "jdbc:h2:" + db.getAbsolutePath() + ";MODE=Oracle;AUTO_SERVER=TRUE";
        }
        Properties info = new Properties();
        info.setProperty("user", "sa");
        info.setProperty("password", "");
        Connection raw = org.h2.Driver.load().connect(h2, info);
        if (raw == null) {
            throw new SQLException("not a database URL: " + url);
        }
        try {
            createSchema(raw);
        } catch (SQLException e) {
            raw.close();
            throw e;
        }
        return Jdbc.connection(raw);
    }

    private static synchronized void createSchema(Connection raw) throws SQLException {
        Statement s = raw.createStatement();
        String file = null;
        try {
            ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
                    + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE'");
            rs.next();
            if (rs.getInt(1) > 0) {
                return;
            }
            for (int i = 0; i < SCHEMA.length; i++) {
                file = SCHEMA[i];
                InputStream in = StandIn.class.getResourceAsStream(file);
                if (in == null) {
                    continue;
                }
                ScriptReader script = new ScriptReader(new InputStreamReader(in, "UTF-8"));
                script.setSkipRemarks(true);
                for (String sql = script.readStatement(); sql != null;
                        sql = script.readStatement()) {
                    if (sql.trim().length() > 0) {
                        s.execute(sql);
                    }
                }
                script.close();
            }
        } catch (SQLException e) {
            throw new SQLException(file + ": " + e.getMessage(), e.getSQLState(), e.getErrorCode(),
                    e);
        } catch (IOException e) {
            throw new SQLException(file + ": " + e);
        } finally {
            s.close();
        }
    }

    /** The error with the Oracle code of the same failure (ORA-nnnnn), when H2 raised it. */
    static SQLException oracle(SQLException e) {
        if (e instanceof JdbcException) {
            for (int i = 0; i < CODES.length; i += 2) {
                if (CODES[i] == e.getErrorCode()) {
                    String ora = "ORA-" + String.valueOf(100000 + CODES[i + 1]).substring(1) + ": ";
                    return new SQLException(ora + e.getMessage(), e.getSQLState(), CODES[i + 1], e);
                }
            }
        }
        // H2 errors not in CODES keep H2's code and message, with no ORA- prefix.
        return e;
    }
}
