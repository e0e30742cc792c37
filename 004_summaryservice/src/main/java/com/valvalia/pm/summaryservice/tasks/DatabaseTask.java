/*
 * Ant task base that hands out Oracle JDBC connections and closes them when asked. The first
 * getConnection builds one OracleDataSource, either from a raw jdbc: URL or from a named
 * dbconnection entry in the configuration manager, and each later call opens a new connection from
 * it. Every connection is recorded so that closeConnections can close them all together. Failures
 * reach Ant as BuildException.
 */
package com.valvalia.pm.summaryservice.tasks;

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

/**
 * An superclass for database backed Ant task. Will handle connection
 * lifecycle and obtaining a database connection.
 * Subclasses should simply override the execute method.
 *
 */
public abstract class DatabaseTask extends CTTask {
    
	private String dbConnection = null;
	private OracleDataSource dataSource = null;
	/**
	 * Keeps every connection that getConnection hands out so that closeConnections can close them
	 * in one pass.
	 */
	private List connections = new ArrayList();
	
	public void init() {
	}
    
	public void setDbConnection(String dbConnection) {
		this.dbConnection = dbConnection;
	}
    
	public void setUsername(String username) {
	
	}
    
	public void setPassword(String password) {
		
	}
    
	/**
	 * Each call opens a separate connection; an SQLException becomes a BuildException that keeps
	 * only the message text.
	 */
	public Connection getConnection()
	{
		Connection connection = null;
        
		try {
			setupDataSource();  // initializes DataSource if needed
			connection =  dataSource.getConnection();
			connections.add(connection);
			return connection;
		} catch (SQLException ex) {
			throw new BuildException("Unable to get a connection:" +
									 ex.getMessage());
		}
	}
    
	/**
	 * A failed close is ignored, so the remaining connections in the list still get closed.
	 */
	protected void closeConnections()
	{
		Iterator iter = connections.iterator();
        
		Connection connection = null;
        
		while ( iter.hasNext() ) {
			connection = (Connection)iter.next();
			try {
				connection.close();
			} catch (SQLException ex) {
				/* nothing we can do about it at this point. if somewhere
				   in our process we rolled back or commited the changes,
				   then its lost anyway. */
			}
		}
        
	}
    
	private void setupDataSource()
		throws SQLException
	{
        
		// The data source is built once per task; changing dbConnection after the first
		// getConnection does not rebuild it.
		if ( dataSource != null ) {
			return;
		}
        
		Properties props = null;
		ConfigurationManager cm = ConfigurationManagerFactory.getInstance();
		URLPropertiesConfiguration conf = null;
		String url = null;
		String user = null;
		String password = null;
        
		// A value starting with jdbc: is used as the full URL, and user and password stay null, so
		// the null checks below skip setting them.
		if (dbConnection.startsWith("jdbc:")) {
			url = dbConnection;
		} else {
        
			try {
				// Otherwise the value names a dbconnection entry; any lookup failure, including a
				// failed cast, is wrapped in a BuildException.
				conf = (URLPropertiesConfiguration)
					cm.lookup("dbconnection", dbConnection);
				props = conf.getProperties();
			} catch ( Exception e ) {
				throw new BuildException("Error accessing dbconnection \""
										 + dbConnection + "\"" , e);
			}
            
			if ( conf == null ) {
				throw new BuildException("Could not find dbconnection \""
										 + dbConnection + "\"");
			}
            
			// Builds a thin-driver URL from host, port and SID, for example host db1, port 1521
			// and sid ORCL give jdbc:oracle:thin:@db1:1521:ORCL; missing properties become empty
			// strings.
			url = "jdbc:oracle:thin:@" +
				props.getProperty("com.comnitel.dbconnection.host", "") + ":" +
				props.getProperty("com.comnitel.dbconnection.port", "") + ":" +
				props.getProperty("com.comnitel.dbconnection.sid", "");
            		
			// Missing user or password default to empty strings, not null, so in this branch both
			// are always set on the data source.
			user =
				props.getProperty("com.comnitel.dbconnection.user", "");
            
			password =
				props.getProperty("com.comnitel.dbconnection.password", "");
		}
        
		dataSource = new OracleDataSource();
		dataSource.setURL(url);
               
		if (user != null) {
			dataSource.setUser(user);
			}
		if (password != null) {
			dataSource.setPassword(password);
		}

	}    
    
}
