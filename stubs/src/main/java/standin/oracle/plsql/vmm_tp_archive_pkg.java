/*
 * Stands in for the Oracle server's PL/SQL package vmm_tp_archive_pkg: which tables, triggers,
 * sequences and views belong to a tech pack (vmm_tp_table, vmm_tp_trigger, vmm_tp_sequence,
 * vmm_tp_view), so that deleting the tech pack can drop them.
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import standin.oracle.Plsql;

public class vmm_tp_archive_pkg {

    private static final String[] KINDS = {"table", "trigger", "sequence", "view"};

    /** The objects of the schema as (object they hang on, name), per kind. */
    private static final String[] OBJECTS = {
        "SELECT TABLE_NAME o, TABLE_NAME n FROM INFORMATION_SCHEMA.TABLES"
            + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE <> 'VIEW'",
        "SELECT EVENT_OBJECT_TABLE o, TRIGGER_NAME n FROM INFORMATION_SCHEMA.TRIGGERS"
            + " WHERE TRIGGER_SCHEMA = CURRENT_SCHEMA",
        "SELECT SEQUENCE_NAME o, SEQUENCE_NAME n FROM INFORMATION_SCHEMA.SEQUENCES"
            + " WHERE SEQUENCE_SCHEMA = CURRENT_SCHEMA",
        "SELECT TABLE_NAME o, TABLE_NAME n FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = CURRENT_SCHEMA"};

    private static Object insert(Connection conn, String kind, Object[] args) throws SQLException {
        Plsql.update(conn, "INSERT INTO vmm_tp_" + kind + " (tp_id, last_update, " + kind + "_name) VALUES (?, ?, UPPER(?))",
            new Object[] {args[0], new Long(System.currentTimeMillis()), args[1]});
        return null;
    }

    /** The object moves to the given tech pack. */
    private static Object update(Connection conn, String kind, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM vmm_tp_" + kind + " WHERE " + kind + "_name = UPPER(?)", new Object[] {args[1]});
        return insert(conn, kind, args);
    }

    private static Object delete(Connection conn, String kind, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM vmm_tp_" + kind + " WHERE tp_id = ?", args);
        return null;
    }

    /** Cursor: (tp_id, last update, name). */
    private static Object select(Connection conn, String kind, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT tp_id, last_update, " + kind + "_name FROM vmm_tp_" + kind
            + " WHERE tp_id = ? ORDER BY " + kind + "_name", args);
    }

    static void deleteAll(Connection conn, Object[] args) throws SQLException {
        for (int k = 0; k < KINDS.length; k++) {
            delete(conn, KINDS[k], args);
        }
    }

    /**
     * Records anew what exists of the tech pack's dictionary tables: each table (and its loader
     * temp table _LTM, or its NC_ table for an EI_ entity table), its triggers, its sequence _SEQ
     * and its view _V.
     */
    public static Object update_archive_details(Connection conn, Object[] args) throws SQLException {
        deleteAll(conn, args);
        ResultSet tables = VmmSql.query(conn, "SELECT UPPER(table_name) FROM wmd_dict_table WHERE tp_id = ?", args);
        while (tables.next()) {
            String table = tables.getString(1);
            String[] owners = {table, table.startsWith("EI_") ? "NC_" + table.substring(3) : table + "_LTM"};
            for (int i = 0; i < owners.length; i++) {
                String[] names = {owners[i], owners[i], owners[i] + "_SEQ", owners[i] + "_V"};
                for (int k = 0; k < KINDS.length; k++) {
                    Iterator it = VmmSql.list(conn, "SELECT n FROM (" + OBJECTS[k] + ") WHERE o = ? AND n NOT IN"
                        + " (SELECT " + KINDS[k] + "_name FROM vmm_tp_" + KINDS[k] + " WHERE tp_id = ?)",
                        VmmSql.args(names[k], args[0])).iterator();
                    while (it.hasNext()) {
                        insert(conn, KINDS[k], VmmSql.args(args[0], it.next()));
                    }
                }
            }
        }
        return null;
    }

    public static Object insert_vmm_tp_table(Connection conn, Object[] args) throws SQLException {
        return insert(conn, "table", args);
    }

    public static Object insert_vmm_tp_trigger(Connection conn, Object[] args) throws SQLException {
        return insert(conn, "trigger", args);
    }

    public static Object insert_vmm_tp_sequence(Connection conn, Object[] args) throws SQLException {
        return insert(conn, "sequence", args);
    }

    public static Object insert_vmm_tp_view(Connection conn, Object[] args) throws SQLException {
        return insert(conn, "view", args);
    }

    public static Object update_vmm_tp_table(Connection conn, Object[] args) throws SQLException {
        return update(conn, "table", args);
    }

    public static Object update_vmm_tp_trigger(Connection conn, Object[] args) throws SQLException {
        return update(conn, "trigger", args);
    }

    public static Object update_vmm_tp_sequence(Connection conn, Object[] args) throws SQLException {
        return update(conn, "sequence", args);
    }

    public static Object update_vmm_tp_view(Connection conn, Object[] args) throws SQLException {
        return update(conn, "view", args);
    }

    public static Object delete_vmm_tp_table(Connection conn, Object[] args) throws SQLException {
        return delete(conn, "table", args);
    }

    public static Object delete_vmm_tp_trigger(Connection conn, Object[] args) throws SQLException {
        return delete(conn, "trigger", args);
    }

    public static Object delete_vmm_tp_sequence(Connection conn, Object[] args) throws SQLException {
        return delete(conn, "sequence", args);
    }

    public static Object delete_vmm_tp_view(Connection conn, Object[] args) throws SQLException {
        return delete(conn, "view", args);
    }

    public static Object select_vmm_tp_table(Connection conn, Object[] args) throws SQLException {
        return select(conn, "table", args);
    }

    public static Object select_vmm_tp_trigger(Connection conn, Object[] args) throws SQLException {
        return select(conn, "trigger", args);
    }

    public static Object select_vmm_tp_sequence(Connection conn, Object[] args) throws SQLException {
        return select(conn, "sequence", args);
    }

    public static Object select_vmm_tp_view(Connection conn, Object[] args) throws SQLException {
        return select(conn, "view", args);
    }
}
