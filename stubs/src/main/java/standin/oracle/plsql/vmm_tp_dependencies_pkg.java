/*
 * Stands in for the Oracle server's PL/SQL package vmm_tp_dependencies_pkg: what users built on
 * a tech pack's fields (user-defined calculations, reports).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

public class vmm_tp_dependencies_pkg {

    /** The fields of the installed tech pack of that name: (field_id, entity_id, name). */
    private static final String TP_FIELDS = "SELECT n.field_id, n.entity_id, n.name FROM vmm_catalog c"
        + " JOIN (SELECT field_id, tp_id FROM vmm_tp_field_mapping UNION SELECT field_id, tp_id FROM vmm_tp_std_field_mapping) m"
        + " ON m.tp_id = c.tp_id JOIN wmd_dict_name n ON n.field_id = m.field_id"
        + " WHERE c.tpmname = ? AND c.uninstalled_flag = 'N'";

    /**
     * Cursor: (entity, tech pack field, user-defined calculation, its entity) for each
     * user-defined calculation whose source names the field (as a whole name, in any case).
     */
    public static Object get_dependent_udcs(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT e.entity_name, tp.name, un.name, ue.entity_name FROM (" + TP_FIELDS + ") tp"
            + " JOIN wmn_entity e ON e.entity_id = tp.entity_id"
            + " JOIN wmd_field_def u ON REGEXP_LIKE(u.calc_source,"
            + " '(^|[^A-Za-z0-9_])\\Q' || LTRIM(tp.name, '&') || '\\E([^A-Za-z0-9_]|$)', 'i')"
            + " JOIN wmd_field_group g ON g.field_group_id = u.field_group_id AND g.field_group_short = 'UDC'"
            + " JOIN wmd_dict_name un ON un.field_id = u.field_id JOIN wmn_entity ue ON ue.entity_id = u.entity_id"
            + " ORDER BY ue.entity_name, un.name, e.entity_name, tp.name", args);
    }

    /** Cursor: (user, report, field) for each report that uses a field of the tech pack. */
    public static Object get_dependent_reports(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT DISTINCT r.user_name, r.report_name, r.field_name FROM report_field_usage r"
            + " JOIN (" + TP_FIELDS + ") tp ON LTRIM(tp.name, '&') = LTRIM(r.field_name, '&')"
            + " JOIN wmn_entity e ON e.entity_id = tp.entity_id AND UPPER(e.entity_name) = UPPER(r.entity_name)"
            + " ORDER BY r.user_name, r.report_name, r.field_name", args);
    }
}
