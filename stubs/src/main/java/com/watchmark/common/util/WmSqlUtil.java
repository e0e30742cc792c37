/*
 * Stand-in for the Watchmark JDBC utilities (outside code, not shipped with this project).
 * Every method is null-safe and quiet: called in finally and catch blocks.
 */
package com.watchmark.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class WmSqlUtil {

    public static void close(ResultSet rs) {
        closeResultSet(rs);
    }

    public static void close(Statement stmt) {
        closeStatement(stmt);
    }

    public static void close(ResultSet rs, Statement stmt) {
        closeResultSet(rs);
        closeStatement(stmt);
    }

    public static void close(Statement stmt, ResultSet rs) {
        close(rs, stmt);
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
        }
    }

    public static void rollback(Connection conn) {
        try {
            if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (Exception e) {
        }
    }

    public static void rollbackAndClose(Connection conn) {
        rollback(conn);
        closeConnection(conn);
    }
}
