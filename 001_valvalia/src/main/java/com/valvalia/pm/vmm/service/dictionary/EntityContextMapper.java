/*
 * Calls the database function vmm_tp_network_pkg.get_entity_context_hierarchy with an entity name
 * and a context name, and copies the returned SQL array into a list. Any SQLException is logged
 * with its error code, message, call text and parameters, then rethrown wrapped in a VMMException.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class EntityContextMapper {

    private Connection connection = null;
    private static CTLogger ctlogger = LoggingManager.getLogger(EntityContextMapper.class);

    /**
     * Only statements are closed here; the connection stays open for the caller.
     */
    public EntityContextMapper(Connection connection) {
        this.connection = connection;
    }

    public List getHierarchy(String entityName, String contextName) throws VMMException  {

        List hierarchy = null;
        String func = "{? = call vmm_tp_network_pkg.get_entity_context_hierarchy(?, ?)}";
        CallableStatement stmt = null;
        try {
            hierarchy = new ArrayList();
            stmt = this.connection.prepareCall(func);			

            // Slot 1 is the function's return value and must be registered as the ENTITYARRAY
            // array type before execute.
            stmt.registerOutParameter(1, Types.ARRAY, "ENTITYARRAY");
            stmt.setString(2, entityName);
            stmt.setString(3, contextName);
            stmt.execute();

            Array result = stmt.getArray(1);
            stmt.close();

            // Elements are kept as plain Objects in the order returned; an empty array gives an
            // empty list.
            Object[] values = (Object[]) result.getArray();
            for (int i = 0; i < values.length; i++) {
                hierarchy.add(values[i]);
            }
        } catch (SQLException e) {
            // For entity "A" and context "B" the log shows "A, B".
            String params = entityName + ", " + contextName;
            ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), func, params });
            throw new VMMException(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        return hierarchy;
    }

}
