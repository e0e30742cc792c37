/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): a data source
 * whose connections go to the H2 stand-in of the Oracle server (standin.oracle.StandIn).
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import standin.oracle.StandIn;

public class OracleDataSource implements DataSource {

    private String url;
    private int loginTimeout;

    public OracleDataSource() throws SQLException {
    }

    /** jdbc:oracle:thin:@host:port:SID, or a jdbc:h2: URL. */
    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /** The stand-in has no database users: every connection opens the same schema. */
    public void setUser(String user) {
    }

    public void setPassword(String password) {
    }

    public Connection getConnection() throws SQLException {
        return StandIn.connect(url);
    }

    /**
     * The user and password are ignored here as well; the real data source logs in as that user.
     */
    public Connection getConnection(String user, String password) throws SQLException {
        return StandIn.connect(url);
    }

    public PrintWriter getLogWriter() {
        return null;
    }

    public void setLogWriter(PrintWriter out) {
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) {
            return this;
        }
        throw new SQLException("not a wrapper for " + iface);
    }

    public boolean isWrapperFor(Class iface) {
        return iface.isInstance(this);
    }
}
