/*
 * Stands in for the Oracle server's PL/SQL package vmm_tp_inventory_pkg: the module inventory
 * (vmm_catalog, vmm_tp_dependency) and the columns of the dictionary tables.
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class vmm_tp_inventory_pkg {

    /** Function: a new catalog row; returns its tp_id. */
    public static Object add_vmm_catalog_entry(Connection conn, Object[] args) throws SQLException {
        Object[] row = new Object[args.length + 1];
        row[0] = new Integer(Plsql.nextval(conn, "vmm_catalog_seq").intValue());
        System.arraycopy(args, 0, row, 1, args.length);
        Plsql.update(conn, "INSERT INTO vmm_catalog (tp_id, tpmname, valvalia_release, valvalia_compatible_release,"
            + " vendor, vendor_short_name, techpack, tpmrelease, tpmversion, technologies, subsystem, install_time,"
            + " last_update, drop_file, customised_flag, patch_time, patch_flag)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
        return row[0];
    }

    public static Object add_required_tpm(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "INSERT INTO vmm_tp_dependency (tp_id, required_tp_id, required_release) VALUES (?, ?, ?)", args);
        return null;
    }

    /** Cursor: the tech packs the given one requires (id, name, required release, compatible release). */
    public static Object get_required_tpms(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT c.tp_id, c.tpmname, d.required_release, c.valvalia_compatible_release"
            + " FROM vmm_tp_dependency d JOIN vmm_catalog c ON c.tp_id = d.required_tp_id"
            + " WHERE d.tp_id = ? ORDER BY c.tp_id", args);
    }

    /** Cursor: the installed tech packs that require the given one. */
    public static Object get_dependent_tpms(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT c.tp_id, c.tpmname, c.valvalia_release, c.valvalia_compatible_release"
            + " FROM vmm_tp_dependency d JOIN vmm_catalog c ON c.tp_id = d.tp_id"
            + " WHERE d.required_tp_id = ? AND c.uninstalled_flag = 'N' ORDER BY c.tp_id", args);
    }

    /** (tp_id, release, time): the release only names the row the caller read. */
    public static Object uninstall_tpm(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "UPDATE vmm_catalog SET uninstalled_flag = 'Y', last_update = ? WHERE tp_id = ?",
            VmmSql.args(args[2], args[0]));
        return null;
    }

    /** (tp_id, version, time) */
    public static Object patch_tpm(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "UPDATE vmm_catalog SET patch_flag = 'Y', tpmversion = ?, patch_time = ?, last_update = ?"
            + " WHERE tp_id = ?", new Object[] {args[1], args[2], args[2], args[0]});
        return null;
    }

    /** Removes the tech pack from the inventory with its dependencies and archive entries. */
    public static Object delete_tpm(Connection conn, Object[] args) throws SQLException {
        Object[] tp = VmmSql.args(args[0], args[0]);
        Plsql.update(conn, "DELETE FROM vmm_tp_dependency WHERE tp_id = ? OR required_tp_id = ?", tp);
        vmm_tp_archive_pkg.deleteAll(conn, args);
        Plsql.update(conn, "DELETE FROM vmm_catalog WHERE tp_id = ?", args);
        return null;
    }

    /** Cursor: every column of a table, 26 values as DictionaryServiceImpl reads them. */
    public static Object get_table_fields(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT t.table_name, COALESCE(c.logical_name, c.col_name), m.uuid, f.field_id,"
            + " f.classifier, f.field_aggregator, f.datasource, f.datatype, f.description, f.field_access,"
            + " c.data_precision, e.entity_name, g.field_group_short, COALESCE(m.tp_id, s.tp_id), c.min_value,"
            + " c.max_value, c.default_value, c.field_order, c.is_frozen, c.is_read_only, c.is_null_ok, c.units,"
            + " v.vendor_name, n.name, f.report_header, f.report_header2"
            + " FROM wmd_dict_table t JOIN wmd_col_def c ON c.table_id = t.table_id"
            + " JOIN wmd_field_def f ON f.field_id = c.field_id JOIN wmd_dict_name n ON n.field_id = f.field_id"
            + " JOIN wmn_entity e ON e.entity_id = f.entity_id"
            + " LEFT JOIN wmd_field_group g ON g.field_group_id = f.field_group_id"
            + " LEFT JOIN vmm_tp_field_mapping m ON m.field_id = f.field_id"
            + " LEFT JOIN vmm_tp_std_field_mapping s ON s.field_id = f.field_id"
            + " LEFT JOIN wm_vendor v ON v.vendor_id = f.vendor_id"
            + " WHERE t.table_name = UPPER(?) ORDER BY f.field_id", args);
    }

    /** Cursor: (logical column name, physical column name, field_id) of a table, for its view. */
    public static Object get_table_columns(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT COALESCE(c.logical_name, c.col_name), c.col_name, c.field_id"
            + " FROM wmd_col_def c JOIN wmd_dict_table t ON t.table_id = c.table_id"
            + " WHERE t.table_name = UPPER(?) ORDER BY c.field_id", args);
    }
}
