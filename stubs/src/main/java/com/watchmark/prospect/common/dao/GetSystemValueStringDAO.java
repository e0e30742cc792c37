/*
 * Stand-in for the Watchmark system value lookup (outside code, not shipped with this project):
 * the value of a named row of wm_system_values_v, or null when there is none. A failed query
 * is not taken for a missing value: it is thrown unchecked.
 */
package com.watchmark.prospect.common.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.watchmark.common.util.WmNullCancelable;
import com.watchmark.common.util.WmSqlUtil;

public class GetSystemValueStringDAO {

    public static String execute(Connection conn, WmNullCancelable cancelable, String name) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement("SELECT system_value FROM wm_system_values_v WHERE name = ?");
            ps.setString(1, name);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read system value " + name + ": " + e.getMessage(), e);
        } finally {
            WmSqlUtil.close(rs, ps);
        }
    }
}
