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
 * DatabaseTask manages the general operations of database/connections required by sub classes
 */
public abstract class DatabaseTask extends CTTask
{
	/** The name of the dbconnection we are connecting to */
	private String dbConnection = null;
	/** Our connection pool */
	private OracleDataSource dataSource = null;
	/** A list of connections returned to the caller - they must be closed manually (we keep track) */
	private List connections = new ArrayList();

	/**
	 * DatabaseTask constructor
	 */
	public DatabaseTask()
	{
		super();
	}

	/**
	 * Empty stub for subclasses to use as they see fit
	 */
	public void init() {}

	/**
	 * Set the dbconnection we will use
	 * @param name dbconnection name
	 */
	public void setDbConnection(String name)
	{
		dbConnection = name;
	}

	/**
	 * Stubbed out with empty method - username is in db connection
	 * @param username
	 */
	public void setUsername(String username) {}

	/**
	 * Stubbed out with empty method - password is in db connection
	 * @param password
	 */
	public void setPassword(String password) {}

	/**
	 * Get a connection from the dbconnection we have been given
	 * @return an sql connection that must be closed by the caller
	 */
	public Connection getConnection()
	{
		Connection connection = null;

		try
		{
			setupDataSource();
			// Each call opens a new connection from the shared data source and records it so
			// closeConnections can close it later.
			connection = dataSource.getConnection();
			connections.add(connection);
		}
		catch (SQLException ex)
		{
			// SQL failures are rethrown as Ant build errors so the build stops with the message.
			throw new BuildException("Unable to get a connection:" + ex.getMessage());
		}

		return connection;
	}

	/**
	 * Close any connections we are still keeping track of
	 */
	protected void closeConnections()
	{
		// Closed connections stay in the list, so a second call closes them again; errors from
		// that are ignored.
		Iterator iter = connections.iterator();
		while (iter.hasNext())
		{
			Connection connection = (Connection) iter.next();
			try
			{
				connection.close();
			}
			catch (SQLException ex)
			{ // not interested in this exception while closing - we may have closed it manually
			}
		}
	}

	/**
	 * Setup the connection pool we will use
	 * @throws SQLException if connection pool cannot be established for all connections
	 */
	private void setupDataSource() throws SQLException
	{
		// The data source is built once and reused by every later getConnection call.
		if (dataSource != null)
		{
			return;
		}

		Properties props = null;
		ConfigurationManager cm = ConfigurationManagerFactory.getInstance();
		URLPropertiesConfiguration conf = null;
		String url = null;
		String user = null;
		String password = null;

		// A value beginning with jdbc: is used directly as the URL, with no user or password set;
		// any other value is looked up as a named dbconnection. A null name throws here.
		if (dbConnection.startsWith("jdbc:"))
			url = dbConnection;
		else
		{
			try
			{
				conf = (URLPropertiesConfiguration) cm.lookup("dbconnection", dbConnection);
				props = conf.getProperties();
			}
			catch (Exception e)
			{

				throw new BuildException("Error accessing dbconnection \"" + dbConnection + "\"", e);
			}

			// Handles a lookup that returns null instead of throwing.
			if (conf == null)
			{
				throw new BuildException("Could not find dbconnection \"" + dbConnection + "\"");
			}

			// Builds a thin URL from host, port and sid, for example host db1, port 1521 and sid
			// ORCL give jdbc:oracle:thin:@db1:1521:ORCL. A missing property becomes an empty part.
			url =
				"jdbc:oracle:thin:@" + props.getProperty("com.comnitel.dbconnection.host", "") + ":"
					+ props.getProperty("com.comnitel.dbconnection.port", "") + ":"
					+ props.getProperty("com.comnitel.dbconnection.sid", "");
			user = props.getProperty("com.comnitel.dbconnection.user", "");
			password = props.getProperty("com.comnitel.dbconnection.password", "");
		}

		dataSource = new OracleDataSource();
		dataSource.setURL(url);
		// The user and password stay null only on the direct jdbc: path.
		if (user != null)
			dataSource.setUser(user);
		if (password != null)
			dataSource.setPassword(password);
	}
}
