/*
 * Stand-in for the Watchmark JDBC connection utility (outside code, not shipped with this
 * project): a DriverManager connection. For jdbc:oracle: URLs the driver class
 * oracle.jdbc.OracleDriver (the database stand-in) is loaded first so that it is registered.
 */
package com.watchmark.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbConnectionUtil {

    public static Connection getConnection(String url, String user, String password)
            throws SQLException {
        if (url != null && url.startsWith("jdbc:oracle:")) {
            try {
                Class.forName("oracle.jdbc.OracleDriver");
            } catch (ClassNotFoundException e) {
                throw new SQLException("No driver for " + url + ": " + e);
            }
        }
        return user == null ? DriverManager.getConnection(url)
                : DriverManager.getConnection(url, user, password == null ? "" : password);
    }
}
