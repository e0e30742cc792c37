/*
 * Stands in for the Oracle server's PL/SQL package vmm_tp_common_pkg.
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

public class vmm_tp_common_pkg {

    /** Function: the entity's id, -1 when unknown. */
    public static Object find_entity(Connection conn, Object[] args) throws SQLException {
        return VmmSql.orMinusOne(VmmSql.entityId(conn, args[0]));
    }
}
