/*
 * Stand-in for the Watchmark entity hierarchy mode lookup (outside code, not shipped with this
 * project). The mode is the system value "EntityHierarchyType" of wm_system_values_v: "NC"
 * (network configuration hierarchy) gives true; any other value, or none, the instance/context
 * hierarchy (false).
 */
package com.watchmark.common.expressions.dictionary;

import java.sql.Connection;
import java.sql.SQLException;

import com.watchmark.common.util.WmNullCancelable;
import com.watchmark.prospect.common.dao.GetSystemValueStringDAO;

public class EntityHierarchyTypeDAO {

    public static final String SYSTEM_VALUE = "EntityHierarchyType";

    public static boolean getHierarchyMode(Connection conn) throws SQLException {
        String mode = GetSystemValueStringDAO.execute(conn, WmNullCancelable.singleton(), SYSTEM_VALUE);
        return "NC".equalsIgnoreCase(mode == null ? null : mode.trim());
    }
}
