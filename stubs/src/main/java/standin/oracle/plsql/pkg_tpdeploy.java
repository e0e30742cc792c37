/*
 * Stands in for the Oracle server's PL/SQL package pkg_tpdeploy: load tables, file types,
 * partition maintenance entries and the secondary data of NC tables.
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import standin.oracle.Plsql;

public class pkg_tpdeploy {

    /** (table, primary key, four Y/N switches) */
    public static Object update_wml_load_tables(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM wml_load_tables WHERE table_name = UPPER(?)", args);
        Plsql.update(conn, "INSERT INTO wml_load_tables (table_name, primary_key, load_flag, summary_flag, purge_flag,"
            + " availability_flag) VALUES (UPPER(?), ?, ?, ?, ?, ?)", args);
        return null;
    }

    /**
     * (name, frequency, description, entity, vendor, option1, option2, module, extension,
     * generate loader, activate scenario, tp_id)
     */
    public static Object insert_file_type(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM wml_file_type WHERE file_type = ?", args);
        Plsql.update(conn, "INSERT INTO wml_file_type (file_type, frequency, description, entity_name, vendor, option1,"
            + " option2, module_name, file_extension, generate_loader, activate_scenario, tp_id)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
        return null;
    }

    /** (file type, table) */
    public static Object add_filetype_table_map(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM wml_file_type_table WHERE file_type = ? AND table_name = UPPER(?)", args);
        Plsql.update(conn, "INSERT INTO wml_file_type_table (file_type, table_name) VALUES (?, UPPER(?))", args);
        return null;
    }

    /**
     * (table, tablespace, period, data parts, past parts, future parts, analyze mask, maintenance
     * procedure, table type)
     */
    public static Object insert_part_maint(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM part_tables WHERE table_name = UPPER(?)", args);
        Plsql.update(conn, "INSERT INTO part_tables (table_name, tablespace_name, part_period, data_parts, past_parts,"
            + " future_parts, analyze_mask, maint_proc, table_type) VALUES (UPPER(?), ?, ?, ?, ?, ?, ?, ?, ?)", args);
        return null;
    }

    /**
     * Function (entity, tp_id): name/type pairs of the first two secondary keys of the tech
     * pack's tables of that entity.
     */
    public static Object get_nc_secondary_data(Connection conn, Object[] args) throws SQLException {
        ResultSet keys = VmmSql.query(conn, "SELECT s.field_name, s.data_type, MIN(s.secondary_field_order) o"
            + " FROM wmd_dict_table_secondary_keys s JOIN wmd_dict_table t ON t.table_id = s.table_id"
            + " JOIN wmn_entity e ON e.entity_id = t.entity_id WHERE UPPER(e.entity_name) = UPPER(?)"
            + " AND t.tp_id = CAST(? AS INT) GROUP BY s.field_name, s.data_type ORDER BY o, s.field_name", args);
        List values = new ArrayList();
        while (values.size() < 4 && keys.next()) {
            values.add(keys.getString(1));
            values.add(keys.getString(2));
        }
        return values.toArray(new String[values.size()]);
    }
}
