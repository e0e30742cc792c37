/*
 * Stands in for the Oracle server's PL/SQL package vmm_tp_audit_pkg: the VMM audit log
 * (vmm_audit_log) and the table, standard field and field counts of a tech pack.
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

import standin.oracle.Plsql;

public class vmm_tp_audit_pkg {

    private static final String SELECT = "SELECT tpmname, valvalia_release, timestamp, message FROM vmm_audit_log";

    /** (tech pack name, release, epoch ms, message) */
    public static Object insert_vmm_audit_log(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "INSERT INTO vmm_audit_log (tpmname, valvalia_release, timestamp, message)"
            + " VALUES (?, ?, ?, ?)", args);
        return null;
    }

    /** (tech pack name, message): rewrites the message of the tech pack's latest entry. */
    public static Object update_vmm_audit_log(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "UPDATE vmm_audit_log SET message = ? WHERE audit_id ="
            + " (SELECT MAX(audit_id) FROM vmm_audit_log WHERE tpmname = ?)", VmmSql.args(args[1], args[0]));
        return null;
    }

    /** (tech pack name) */
    public static Object delete_vmm_audit_log(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM vmm_audit_log WHERE tpmname = ?", args);
        return null;
    }

    public static Object select_vmm_audit_log(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, SELECT + " WHERE tpmname = ? ORDER BY audit_id", args);
    }

    public static Object select_all_vmm_audit_log(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, SELECT + " ORDER BY audit_id", args);
    }

    /** OUT: the number of dictionary tables of the tech pack. */
    public static Object get_tp_table_count(Connection conn, Object[] args) throws SQLException {
        return VmmSql.id(conn, "SELECT COUNT(*) FROM wmd_dict_table WHERE tp_id = ?", args);
    }

    /** OUT: the number of standard fields in the tables of the tech pack. */
    public static Object get_tp_std_field_count(Connection conn, Object[] args) throws SQLException {
        return VmmSql.id(conn, "SELECT COUNT(*) FROM vmm_tp_std_field_mapping WHERE tp_id = ?", args);
    }

    /** OUT: the number of the tech pack's fields that are columns of its tables. */
    public static Object get_tp_field_count(Connection conn, Object[] args) throws SQLException {
        return VmmSql.id(conn, "SELECT COUNT(*) FROM vmm_tp_field_mapping m JOIN wmd_col_def c"
            + " ON c.field_id = m.field_id WHERE m.tp_id = ?", args);
    }
}
