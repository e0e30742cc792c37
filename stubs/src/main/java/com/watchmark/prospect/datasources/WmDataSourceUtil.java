/*
 * Stand-in for the Watchmark data source utility (outside code, not shipped with this project):
 * a new connection to the configured product database, from the configuration
 * <config root>/dbconnection/vtdb.properties (keys com.comnitel.dbconnection.host, port, sid,
 * user, password) as jdbc:oracle:thin:@host:port:sid through DriverManager and the database
 * stand-in's oracle.jdbc.OracleDriver. The caller closes it.
 */
package com.watchmark.prospect.datasources;

import java.sql.Connection;
import java.util.Properties;

import com.comnitel.config.ConfigurationManagerFactory;
import com.comnitel.config.url.DefaultPropertyDecoder;
import com.comnitel.config.url.URLPropertiesConfiguration;
import com.watchmark.common.util.DbConnectionUtil;

public class WmDataSourceUtil {

    public static final String CONNECTION_NAME = "vtdb";

    private static final String PREFIX = "com.comnitel.dbconnection.";

    public static Connection getConnection() throws Exception {
        URLPropertiesConfiguration config = (URLPropertiesConfiguration)
                ConfigurationManagerFactory.getInstance().lookup("dbconnection", CONNECTION_NAME);
        if (config == null) {
            throw new IllegalStateException("No dbconnection configuration " + CONNECTION_NAME);
        }
        Properties p = config.getProperties();
        DefaultPropertyDecoder decoder = new DefaultPropertyDecoder();
        String url = "jdbc:oracle:thin:@" + p.getProperty(PREFIX + "host") + ":"
                + p.getProperty(PREFIX + "port") + ":" + p.getProperty(PREFIX + "sid");
        return DbConnectionUtil.getConnection(url,
                decoder.decode(PREFIX + "user", p.getProperty(PREFIX + "user")),
                decoder.decode(PREFIX + "password", p.getProperty(PREFIX + "password")));
    }
}
