/*
 * Stands in for the Oracle server's PL/SQL package vmm_tp_network_pkg: entities (wmn_entity)
 * and their parent/child links per context (wmn_entity_link, wmn_context).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import standin.oracle.Plsql;

public class vmm_tp_network_pkg {

    /** (NC table, FDN attribute): set on the entities of the table. */
    public static Object update_wmnentity_entitytbl(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "UPDATE wmn_entity SET entity_table = UPPER(?), fdn_attr = ? WHERE UPPER(entity_table) = UPPER(?)"
            + " OR entity_id IN (SELECT entity_id FROM wmd_dict_table WHERE table_name = UPPER(?))",
            new Object[] {args[0], args[1], args[0], args[0]});
        return null;
    }

    /**
     * Function (entity, context): the names of the entity's ancestors, the root first, following
     * the links of the context (or those valid in every context).
     */
    public static Object get_entity_context_hierarchy(Connection conn, Object[] args) throws SQLException {
        List names = new ArrayList();
        Object entity = args[0];
        while (entity != null) {
            ResultSet parent = VmmSql.query(conn, "SELECT parent_entity FROM wmn_entity_link"
                + " WHERE UPPER(child_entity) = UPPER(?) AND parent_entity IS NOT NULL"
                + " AND (context_name IS NULL OR UPPER(context_name) = UPPER(?)) ORDER BY context_name NULLS LAST",
                VmmSql.args(entity, args[1]));
            entity = parent.next() && !names.contains(parent.getString(1)) ? parent.getString(1) : null;
            if (entity != null) {
                names.add(0, entity);
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
