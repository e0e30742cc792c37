/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): the driver
 * for jdbc:oracle: URLs, whose connections go to the H2 stand-in of the Oracle server
 * (standin.oracle.StandIn). Registered with DriverManager when loaded, and named in
 * META-INF/services/java.sql.Driver so that DriverManager loads it by itself.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import standin.oracle.StandIn;

public class OracleDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // The user and password in info are ignored here; the real driver logs in with them.
        return acceptsURL(url) ? StandIn.connect(url) : null;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
