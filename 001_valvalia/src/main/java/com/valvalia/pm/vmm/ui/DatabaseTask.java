package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.CTTask;
import com.comnitel.config.ConfigurationManagerFactory;
import com.comnitel.config.spi.ConfigurationManager;
import com.comnitel.config.url.URLPropertiesConfiguration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 *
 * Base class of all database tasks. 
 */
public abstract class DatabaseTask extends CTTask {
    private String dbConnection = null;

    private OracleDataSource dataSource = null;

    /** Connections handed out by getConnection, closed by closeConnections. */
    private List connections = new ArrayList();

    /**
     * Creates a new DatabaseTask object.
     */
    public DatabaseTask() {
        super();
    }


    public void init() {
    }

    /**
     * Set the connection name as configured in the configuration file, or a full JDBC URL
     *
     * @param value connection name or JDBC URL
     */
    public void setDbConnection(String value) {
        dbConnection = value;
    }

    /**
     * Not used.
     */
    public void setUsername(String value) {
    }

    /**
     * Not used.
     */
    public void setPassword(String value) {
    }

    /**
     * Opens a new connection and remembers it for closeConnections.
     *
     * @return the opened connection
     */
    protected Connection getConnection() {
        Connection connection = null;

        // Each call opens a new connection; callers must call closeConnections to release them.
        try {
            setupDataSource();
            connection = dataSource.getConnection();
            // The connection is recorded so that closeConnections can close it later.
            connections.add(connection);
        } catch (SQLException ex) {
            // Only the message is kept; the SQLException itself is not attached as the cause.
            throw new BuildException("Unable to get a connection:" +
                ex.getMessage());
        }

        return connection;
    }

    /**
     * Closes all connections opened by getConnection, ignoring errors.
     */
    protected void closeConnections() {
        // The list is not cleared, so a second call closes the same connections again, and errors
        // are ignored.
        for (Iterator iter = connections.iterator(); iter.hasNext();) {
            Connection connection = (Connection) iter.next();

            try {
                connection.close();
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Creates the data source on first use.
     *
     * @throws SQLException if the data source cannot be set up
     */
    private void setupDataSource() throws SQLException {
        // no need to do it twice

        if (dataSource != null) {
            return;
        }

        Properties props = null;
        ConfigurationManager cm = ConfigurationManagerFactory.getInstance();
        URLPropertiesConfiguration conf = null;
        log("read configuration", Project.MSG_DEBUG);

        String url = null;
        String user = null;
        String password = null;

        // dbConnection must be set before the first connection, since a null value fails here.
        if (dbConnection.startsWith("jdbc:")) { // a JDBC URL is used as is,
                                                // otherwise it is constructed
                                                // from the config files

            url = dbConnection;
        } else {
            try {
                conf = (URLPropertiesConfiguration) cm.lookup("dbconnection",
                        dbConnection);
                props = conf.getProperties();
            } catch (Exception e) {
                throw new BuildException("Error accessing dbconnection \"" +
                    dbConnection + "\"", e);
            }

            // A failed lookup without an exception would leave conf null, so this is reported
            // separately from access errors.
            if (conf == null) {
                throw new BuildException("Could not find dbconnection \"" +
                    dbConnection + "\"");
            }

            // Missing properties become empty strings, for example host db1, port 1521 and sid
            // ORCL give "jdbc:oracle:thin:@db1:1521:ORCL".
            url = "jdbc:oracle:thin:@" +
                props.getProperty("com.comnitel.dbconnection.host", "") + ":" +
                props.getProperty("com.comnitel.dbconnection.port", "") + ":" +
                props.getProperty("com.comnitel.dbconnection.sid", "");

            user = props.getProperty("com.comnitel.dbconnection.user", "");
            password = props.getProperty("com.comnitel.dbconnection.password",
                    "");
        }

        log("connect to oracle", Project.MSG_DEBUG);
        dataSource = new OracleDataSource();
        dataSource.setURL(url);

        // For a direct JDBC URL, user and password stay null, so the data source is left without
        // credentials.
        if (user != null) {
            dataSource.setUser(user);
        }

        if (password != null) {
            dataSource.setPassword(password);
        }
    }
}
