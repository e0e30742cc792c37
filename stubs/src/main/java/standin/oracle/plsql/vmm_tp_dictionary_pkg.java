/*
 * Stands in for the Oracle server's PL/SQL package vmm_tp_dictionary_pkg: the data dictionary
 * of the tech packs (descriminators, field groups, tables, summary tables, fields, secondary keys)
 * in the wmd_* and vmm_tp_*_mapping tables.
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.StringTokenizer;

import standin.oracle.Plsql;

public class vmm_tp_dictionary_pkg {

    /** The field's row as retrieve_kpi_by_name* return it (18 values). */
    private static final String KPI = "SELECT n.name, m.uuid, f.field_id, f.classifier, f.field_aggregator,"
        + " f.datasource, f.datatype, f.description, f.field_access, e.entity_name, g.field_group_short,"
        + " COALESCE(m.tp_id, s.tp_id), v.vendor_name, n.name, f.calc_source, f.report_header,"
        + " f.report_header2, f.field_type"
        + " FROM wmd_dict_name n JOIN wmd_field_def f ON f.field_id = n.field_id"
        + " JOIN wmn_entity e ON e.entity_id = f.entity_id"
        + " LEFT JOIN wmd_field_group g ON g.field_group_id = f.field_group_id"
        + " LEFT JOIN vmm_tp_field_mapping m ON m.field_id = f.field_id"
        + " LEFT JOIN vmm_tp_std_field_mapping s ON s.field_id = f.field_id"
        + " LEFT JOIN wm_vendor v ON v.vendor_id = f.vendor_id"
        + " WHERE UPPER(e.entity_name) = UPPER(?) AND n.name = ?";

    /** The rows that hang on a field, deleted with it (mappings last). */
    private static final String[] FIELD_ROWS = {"wmd_summary_column WHERE ? IN (source_field_id, target_field_id)",
        "wmd_field_tech WHERE field_id = ?", "wmd_col_def WHERE field_id = ?", "wmd_dict_name WHERE field_id = ?",
        "wmd_field_def WHERE field_id = ?", "vmm_tp_field_mapping WHERE field_id = ?",
        "vmm_tp_std_field_mapping WHERE field_id = ?"};

    /** The rows that hang on a dictionary table, deleted with it. */
    private static final String[] TABLE_ROWS = {"wmd_summary_column WHERE table_id = ?",
        "wmd_summary_dep WHERE ? IN (summary_table_id, table_id)", "wmd_summary_table WHERE table_id = ?",
        "wmd_dict_table_secondary_keys WHERE table_id = ?",
        "wml_load_tables WHERE table_name = (SELECT table_name FROM wmd_dict_table WHERE table_id = ?)",
        "wmd_dict_table WHERE table_id = ?"};

    // ---------------------------------------------------------------- descriminators and groups

    /** (name, short name, description) into wm_vendor, wmd_technology, ... unless the name is there. */
    private static Object addDescriminator(Connection conn, String table, String prefix, Object[] args)
        throws SQLException {
        if (VmmSql.id(conn, "SELECT 1 FROM " + table + " WHERE " + prefix + "_name = ?", args) == null) {
            Plsql.update(conn, "INSERT INTO " + table + " (" + prefix + "_name, " + prefix + "_short_name, description)"
                + " VALUES (?, ?, ?)", args);
        }
        return null;
    }

    public static Object insert_vendor_definition(Connection conn, Object[] args) throws SQLException {
        return addDescriminator(conn, "wm_vendor", "vendor", args);
    }

    public static Object insert_technology_definition(Connection conn, Object[] args) throws SQLException {
        return addDescriminator(conn, "wmd_technology", "tech", args);
    }

    public static Object insert_subsystem_definition(Connection conn, Object[] args) throws SQLException {
        return addDescriminator(conn, "wmd_subsystem", "subsystem", args);
    }

    public static Object insert_qualifier_definition(Connection conn, Object[] args) throws SQLException {
        return addDescriminator(conn, "wmd_qualifier", "qualifier", args);
    }

    /** (tp_id): the technologies the tech pack's catalog entry names, once no field uses them. */
    public static Object delete_technology_definition(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM wmd_technology t WHERE NOT EXISTS"
            + " (SELECT 1 FROM wmd_field_tech ft WHERE ft.tech_id = t.tech_id) AND EXISTS (SELECT 1 FROM vmm_catalog c"
            + " WHERE c.tp_id = ? AND ',' || REPLACE(c.technologies, ' ', '') || ',' LIKE '%,' || t.tech_name || ',%')",
            args);
        return null;
    }

    /** Function: the technology's id, -1 when unknown. */
    public static Object find_technology(Connection conn, Object[] args) throws SQLException {
        return VmmSql.orMinusOne(VmmSql.id(conn, "SELECT tech_id FROM wmd_technology WHERE UPPER(tech_name) = UPPER(?)",
            args));
    }

    /** (short name, full name) */
    public static Object insert_field_group_definition(Connection conn, Object[] args) throws SQLException {
        if (VmmSql.groupId(conn, args[0]) == null) {
            Plsql.update(conn, "INSERT INTO wmd_field_group (field_group_short, field_group_name) VALUES (?, ?)", args);
        }
        return null;
    }

    // ---------------------------------------------------------------- tables

    /**
     * (tp_id, name, file type, entity, time series Y/N, option, frequency, MO class, activate
     * scenario); a table already in the dictionary stays as it is.
     */
    public static Object insert_table_definition(Connection conn, Object[] args) throws SQLException {
        if (VmmSql.tableId(conn, args[1]) == null) {
            Object[] row = (Object[]) args.clone();
            row[3] = VmmSql.entityId(conn, args[3]);
            Plsql.update(conn, "INSERT INTO wmd_dict_table (tp_id, table_name, file_type, entity_id, time_series,"
                + " table_option, frequency, mo_class, activate_scenario) VALUES (?, UPPER(?), ?, ?, ?, ?, ?, ?, ?)", row);
        }
        return null;
    }

    /** Function: the table's id, -1 when unknown. */
    public static Object find_table(Connection conn, Object[] args) throws SQLException {
        return VmmSql.orMinusOne(VmmSql.tableId(conn, args[0]));
    }

    /** (tp_id, summary table, traffic table, trunc code) */
    public static Object insert_summary_table(Connection conn, Object[] args) throws SQLException {
        Integer source = VmmSql.need(VmmSql.tableId(conn, args[2]), args[2]);
        return addSummary(conn, args[0], args[1], null, null, args[3], source, args[2]);
    }

    /** (tp_id, summary table, source summary table, traffic table, trunc code) */
    public static Object insert_summary_table_from_sum(Connection conn, Object[] args) throws SQLException {
        Integer source = VmmSql.need(VmmSql.tableId(conn, args[2]), args[2]);
        return addSummary(conn, args[0], args[1], null, null, args[4], source, args[3]);
    }

    /** (tp_id, entity, summary table, instance column, trunc code) */
    public static Object insert_userdef_summary_table(Connection conn, Object[] args) throws SQLException {
        return addSummary(conn, args[0], args[2], VmmSql.entityId(conn, args[1]), args[3], args[4], null, null);
    }

    /**
     * The summary table's dictionary row (entity taken from its source when there is one), its
     * wmd_summary_table row (instance column taken from the traffic table when not given) and its
     * dependency on the source.
     */
    private static Object addSummary(Connection conn, Object tp, Object name, Integer entity, Object instance,
        Object trunc, Integer source, Object traffic) throws SQLException {
        if (source != null) {
            entity = VmmSql.id(conn, "SELECT entity_id FROM wmd_dict_table WHERE table_id = ?", new Object[] {source});
            ResultSet rs = VmmSql.query(conn, "SELECT l.primary_key FROM wml_load_tables l WHERE l.table_name = UPPER(?)"
                + " UNION ALL SELECT s.instance_column FROM wmd_summary_table s WHERE s.table_id = ?",
                VmmSql.args(traffic, source));
            instance = rs.next() ? rs.getString(1) : null;
        }
        Integer table = VmmSql.tableId(conn, name);
        if (table == null) {
            table = new Integer(Plsql.nextval(conn, "wmd_table_seq").intValue());
            Plsql.update(conn, "INSERT INTO wmd_dict_table (table_id, table_name, entity_id, tp_id, time_series,"
                + " table_option) VALUES (?, UPPER(?), ?, ?, 'Y', 0)", new Object[] {table, name, entity, tp});
        }
        Plsql.update(conn, "DELETE FROM wmd_summary_table WHERE table_id = ?", new Object[] {table});
        Plsql.update(conn, "INSERT INTO wmd_summary_table (table_id, trunccode, instance_column) VALUES (?, ?, ?)",
            new Object[] {table, trunc, instance});
        if (source != null) {
            Plsql.update(conn, "DELETE FROM wmd_summary_dep WHERE summary_table_id = ? AND table_id = ?",
                VmmSql.args(table, source));
            Plsql.update(conn, "INSERT INTO wmd_summary_dep (summary_table_id, table_id) VALUES (?, ?)",
                VmmSql.args(table, source));
        }
        return null;
    }

    /** (tp_id): every table of the tech pack, with its file types. */
    public static Object delete_tables(Connection conn, Object[] args) throws SQLException {
        Iterator it = VmmSql.list(conn, "SELECT table_id FROM wmd_dict_table WHERE tp_id = ?", args).iterator();
        while (it.hasNext()) {
            delete_table_definition(conn, new Object[] {it.next()});
        }
        Plsql.update(conn, "DELETE FROM wml_file_type_table WHERE file_type IN"
            + " (SELECT file_type FROM wml_file_type WHERE tp_id = ?)", args);
        Plsql.update(conn, "DELETE FROM wml_file_type WHERE tp_id = ?", args);
        return null;
    }

    /** (table_id) */
    public static Object delete_table_definition(Connection conn, Object[] args) throws SQLException {
        for (int i = 0; i < TABLE_ROWS.length; i++) {
            Plsql.update(conn, "DELETE FROM " + TABLE_ROWS[i], args);
        }
        return null;
    }

    /** (table name, field order, key name, entity name, data type, length) */
    public static Object insert_secondary_key_defn(Connection conn, Object[] args) throws SQLException {
        Object[] row = (Object[]) args.clone();
        row[0] = VmmSql.need(VmmSql.tableId(conn, args[0]), args[0]);
        Plsql.update(conn, "INSERT INTO wmd_dict_table_secondary_keys (table_id, secondary_field_order, field_name,"
            + " entity_name, data_type, key_length) VALUES (?, ?, ?, ?, ?, ?)", row);
        return null;
    }

    /** Cursor: (table, entity, length, data type, key name) in key order. */
    public static Object retrieve_secondary_key_defn(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT t.table_name, s.entity_name, s.key_length, s.data_type, s.field_name"
            + " FROM wmd_dict_table_secondary_keys s JOIN wmd_dict_table t ON t.table_id = s.table_id"
            + " WHERE t.table_name = UPPER(?) ORDER BY s.secondary_field_order", args);
    }

    /**
     * Cursor: (primary key, MO class, name, entity, tp_id, tablespace, length of the primary key
     * column) of a table.
     */
    public static Object retrieve_traffic_table(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT k.pk, t.mo_class, t.table_name, e.entity_name, t.tp_id, p.tablespace_name,"
            + " (SELECT COALESCE(MAX(c.CHARACTER_MAXIMUM_LENGTH), MAX(c.NUMERIC_PRECISION))"
            + " FROM INFORMATION_SCHEMA.COLUMNS c WHERE c.TABLE_SCHEMA = CURRENT_SCHEMA"
            + " AND c.TABLE_NAME = t.table_name AND c.COLUMN_NAME = UPPER(k.pk))"
            + " FROM wmd_dict_table t JOIN (SELECT d.table_id, COALESCE(l.primary_key, s.instance_column) pk"
            + " FROM wmd_dict_table d LEFT JOIN wml_load_tables l ON l.table_name = d.table_name"
            + " LEFT JOIN wmd_summary_table s ON s.table_id = d.table_id) k ON k.table_id = t.table_id"
            + " LEFT JOIN wmn_entity e ON e.entity_id = t.entity_id"
            + " LEFT JOIN part_tables p ON p.table_name = t.table_name WHERE t.table_name = UPPER(?)", args);
    }

    /** Cursor: the length of the primary key column of the entity's traffic tables. */
    public static Object retrieve_entity_id_col_length(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT COALESCE(MAX(c.CHARACTER_MAXIMUM_LENGTH), MAX(c.NUMERIC_PRECISION))"
            + " FROM wmd_dict_table t JOIN wmn_entity e ON e.entity_id = t.entity_id"
            + " JOIN wml_load_tables l ON l.table_name = t.table_name"
            + " JOIN INFORMATION_SCHEMA.COLUMNS c ON c.TABLE_SCHEMA = CURRENT_SCHEMA AND c.TABLE_NAME = t.table_name"
            + " AND c.COLUMN_NAME = UPPER(l.primary_key) WHERE UPPER(e.entity_name) = UPPER(?)", args);
    }

    /** Function: how many columns of the table have the aggregator. */
    public static Object count_cols_with_aggregator(Connection conn, Object[] args) throws SQLException {
        return VmmSql.id(conn, "SELECT COUNT(*) FROM wmd_col_def c JOIN wmd_field_def f ON f.field_id = c.field_id"
            + " JOIN wmd_dict_table t ON t.table_id = c.table_id WHERE t.table_name = UPPER(?) AND f.field_aggregator = ?",
            args);
    }

    // ---------------------------------------------------------------- fields

    /**
     * Function (tp_id, uuid, '&' name, entity, data type, access, description, aggregator,
     * data source, option, group, weight field, header, header2, colour, font style, vendor_id,
     * physical column, logical column, table, ref entity, precision, length, read only, null ok,
     * default, units, frozen, field order, min, max): the new column's field_id, or -1 when the
     * table already has this column.
     */
    public static Object insert_column_definition(Connection conn, Object[] args) throws SQLException {
        Integer entity = VmmSql.need(VmmSql.entityId(conn, args[3]), args[3]);
        Integer table = VmmSql.tableId(conn, args[19]);
        if (VmmSql.id(conn, "SELECT n.field_id FROM wmd_dict_name n JOIN wmd_field_def f ON f.field_id = n.field_id"
            + " JOIN wmd_col_def c ON c.field_id = n.field_id WHERE n.name = ? AND n.entity_id = ? AND f.field_type = 'C'"
            + " AND c.table_id = ?", new Object[] {args[2], entity, table}) != null) {
            return new Integer(-1);
        }
        Integer field = addField(conn, args, "C", entity, null, args[19], args[18]);
        Plsql.update(conn, "INSERT INTO wmd_col_def (field_id, table_id, col_name, logical_name, data_precision,"
            + " data_length, is_read_only, is_null_ok, default_value, units, is_frozen, field_order, min_value, max_value)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {field, table, args[17], args[18],
            args[21], args[22], args[23], args[24], args[25], args[26], args[27], args[28], args[29], args[30]});
        return field;
    }

    /**
     * Function (tp_id, uuid, name, entity ... vendor_id as in insert_column_definition, calculation
     * source, table): the expression's field_id; an expression of that name on the entity is kept.
     */
    public static Object insert_expr_definition(Connection conn, Object[] args) throws SQLException {
        Integer entity = VmmSql.need(VmmSql.entityId(conn, args[3]), args[3]);
        Integer field = VmmSql.id(conn, "SELECT n.field_id FROM wmd_dict_name n JOIN wmd_field_def f"
            + " ON f.field_id = n.field_id WHERE n.name = ? AND n.entity_id = ? AND f.field_type = 'E'",
            VmmSql.args(args[2], entity));
        return field != null ? field : addField(conn, args, "E", entity, args[17], args[18], null);
    }

    /** The wmd_field_def, wmd_dict_name and tech-pack mapping rows of a new field. */
    private static Integer addField(Connection conn, Object[] a, String type, Integer entity, Object calc,
        Object table, Object logical) throws SQLException {
        Integer field = new Integer(Plsql.nextval(conn, "wmd_field_seq").intValue());
        Integer group = VmmSql.need(VmmSql.groupId(conn, a[10]), a[10]);
        Integer ref = "C".equals(type) ? VmmSql.entityId(conn, a[20]) : null;
        Plsql.update(conn, "INSERT INTO wmd_field_def (field_id, entity_id, field_type, field_group_id, field_aggregator,"
            + " vendor_id, datatype, field_access, description, datasource, field_option, weight_field_id, report_header,"
            + " report_header2, colour, font_style, ref_entity_id, classifier, calc_source)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {field, entity, type, group,
            a[7], a[16], a[4], a[5], a[6], a[8], a[9], a[11], a[12], a[13], a[14], a[15], ref, classifier(a[2]), calc});
        Plsql.update(conn, "INSERT INTO wmd_dict_name (field_id, entity_id, name) VALUES (?, ?, ?)",
            new Object[] {field, entity, a[2]});
        if (a[1] != null) {
            Plsql.update(conn, "INSERT INTO vmm_tp_field_mapping (field_id, tp_id, field_group_id, uuid, field_type,"
                + " logical_column_name) VALUES (?, ?, ?, UPPER(?), ?, ?)",
                new Object[] {field, a[0], group, a[1], type, logical});
        } else {
            Plsql.update(conn, "INSERT INTO vmm_tp_std_field_mapping (field_id, tp_id, field_group_id, tablename,"
                + " field_type) VALUES (?, ?, ?, UPPER(?), ?)", new Object[] {field, a[0], group, table, type});
        }
        return field;
    }

    /** The classifier of a dotted field name vendor.classifier...name: its second token. */
    private static String classifier(Object name) {
        StringTokenizer tokens = new StringTokenizer(String.valueOf(name), ".");
        if (tokens.countTokens() < 3) {
            return null;
        }
        tokens.nextToken();
        return tokens.nextToken();
    }

    /** (field_id, technology_id) */
    public static Object insert_field_tech_mapping(Connection conn, Object[] args) throws SQLException {
        Plsql.update(conn, "DELETE FROM wmd_field_tech WHERE field_id = ? AND tech_id = ?", args);
        Plsql.update(conn, "INSERT INTO wmd_field_tech (field_id, tech_id) VALUES (?, ?)", args);
        return null;
    }

    /** Cursor: the names of the field's technologies. */
    public static Object retrieve_field_tech_mappings(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, "SELECT t.tech_name FROM wmd_field_tech ft JOIN wmd_technology t ON t.tech_id = ft.tech_id"
            + " WHERE ft.field_id = ? ORDER BY t.tech_name", args);
    }

    /**
     * (summary table_id, entity_id, source peg name, summary peg name, summary peg field_id): the
     * source peg is looked up by name, preferring the summary's source tables and its entity.
     */
    public static Object insert_summary_peg(Connection conn, Object[] args) throws SQLException {
        String source = String.valueOf(args[2]);
        Integer sourceId = VmmSql.need(VmmSql.id(conn, "SELECT n.field_id FROM wmd_dict_name n"
            + " JOIN wmd_col_def c ON c.field_id = n.field_id WHERE n.name = ? ORDER BY CASE WHEN c.table_id IN"
            + " (SELECT table_id FROM wmd_summary_dep WHERE summary_table_id = ?) THEN 0 ELSE 1 END,"
            + " CASE WHEN n.entity_id = ? THEN 0 ELSE 1 END, n.field_id",
            new Object[] {source.startsWith("&") ? source : "&" + source, args[0], args[1]}), source);
        Plsql.update(conn, "INSERT INTO wmd_summary_column (table_id, source_field_id, target_field_id) VALUES (?, ?, ?)",
            new Object[] {args[0], sourceId, args[4]});
        return null;
    }

    /** Cursor: the field of that name on the entity (an expression before a column). */
    public static Object retrieve_kpi_by_name(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, KPI + " ORDER BY f.field_type DESC, f.field_id", args);
    }

    /** Cursor: as retrieve_kpi_by_name, for the field with that UUID. */
    public static Object retrieve_kpi_by_name_and_uuid(Connection conn, Object[] args) throws SQLException {
        return VmmSql.query(conn, KPI + " AND m.uuid = UPPER(?) ORDER BY f.field_type DESC, f.field_id", args);
    }

    /**
     * Function (name, entity, type, description, label, aggregator, data source, group, header,
     * header2, uuid, table): patches the columns with that UUID (or, without one, that name) on
     * the entity's table; returns how many.
     */
    public static Object update_field_definition(Connection conn, Object[] a) throws SQLException {
        return patch(conn, a[0], a[1], a[10], a[11], a[2], new Object[] {a[3], a[4], a[5], a[6], a[7], a[8], a[9], null});
    }

    /**
     * Function (uuid, name, entity, description, label, aggregator, data source, group, header,
     * header2, calculation source, table): patches the expression; returns how many.
     */
    public static Object update_expression_definition(Connection conn, Object[] a) throws SQLException {
        return patch(conn, a[1], a[2], a[0], null, "E", new Object[] {a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10]});
    }

    /**
     * Finds the fields by UUID, or by name when there is none, in the given group (the summary
     * fields of a peg share its UUID in their own groups), and sets their definition
     * (description, label, aggregator, data source, group, header, header2, calculation source)
     * and the last part of their dotted name.
     */
    private static Object patch(Connection conn, Object name, Object entity, Object uuid, Object table, Object type,
        Object[] values) throws SQLException {
        ResultSet fields = VmmSql.query(conn, "SELECT f.field_id, n.name FROM wmd_field_def f"
            + " JOIN wmd_dict_name n ON n.field_id = f.field_id JOIN wmn_entity e ON e.entity_id = f.entity_id"
            + " LEFT JOIN vmm_tp_field_mapping m ON m.field_id = f.field_id"
            + " LEFT JOIN wmd_field_group g ON g.field_group_id = COALESCE(m.field_group_id, f.field_group_id)"
            + " LEFT JOIN wmd_col_def c ON c.field_id = f.field_id LEFT JOIN wmd_dict_table t ON t.table_id = c.table_id"
            + " WHERE UPPER(e.entity_name) = UPPER(?) AND f.field_type = UPPER(COALESCE(?, f.field_type))"
            + " AND COALESCE(t.table_name, '-') = COALESCE(UPPER(?), t.table_name, '-')"
            + " AND COALESCE(g.field_group_short, '-') = COALESCE(?, g.field_group_short, '-')"
            + (uuid != null ? " AND m.uuid = UPPER(?)" : " AND (n.name LIKE '%.' || ? OR LTRIM(n.name, '&') = ?)"),
            new Object[] {entity, type, table, values[4], uuid != null ? uuid : name, name});
        int count = 0;
        while (fields.next()) {
            Object[] row = new Object[values.length + 2];
            System.arraycopy(values, 0, row, 0, values.length);
            row[values.length] = fields.getObject(1);
            row[values.length + 1] = row[values.length];
            Plsql.update(conn, "UPDATE wmd_field_def SET description = ?, label = ?, field_aggregator = ?,"
                + " datasource = ?, field_group_id = COALESCE((SELECT field_group_id FROM wmd_field_group"
                + " WHERE field_group_short = ?), field_group_id), report_header = ?, report_header2 = ?,"
                + " calc_source = COALESCE(?, calc_source) WHERE field_id = ?", row);
            if (name != null) {
                String old = fields.getString(2);
                int dot = old.lastIndexOf('.');
                String prefix = dot >= 0 ? old.substring(0, dot + 1) : old.startsWith("&") ? "&" : "";
                Plsql.update(conn, "UPDATE wmd_dict_name SET name = ? WHERE field_id = ?",
                    VmmSql.args(prefix + name, fields.getObject(1)));
            }
            count++;
        }
        return new Integer(count);
    }

    /** (tp_id): every field of the tech pack. */
    public static Object delete_fields(Connection conn, Object[] args) throws SQLException {
        return deleteFields(conn, "SELECT field_id FROM vmm_tp_field_mapping WHERE tp_id = ?"
            + " UNION SELECT field_id FROM vmm_tp_std_field_mapping WHERE tp_id = ?", VmmSql.args(args[0], args[0]));
    }

    /** (summary table, group): the table's columns and the expressions of the group named after them. */
    public static Object delete_summary_fields(Connection conn, Object[] args) throws SQLException {
        String columns = "SELECT c.field_id FROM wmd_col_def c JOIN wmd_dict_table t ON t.table_id = c.table_id"
            + " WHERE t.table_name = UPPER(?)";
        return deleteFields(conn, columns + " UNION SELECT f.field_id FROM wmd_field_def f"
            + " JOIN wmd_dict_name n ON n.field_id = f.field_id JOIN wmd_field_group g ON g.field_group_id = f.field_group_id"
            + " JOIN wmd_dict_name cn ON cn.entity_id = n.entity_id AND cn.name = '&' || n.name"
            + " WHERE f.field_type = 'E' AND g.field_group_short = ? AND cn.field_id IN (" + columns + ")",
            new Object[] {args[0], args[1], args[0]});
    }

    private static Object deleteFields(Connection conn, String ids, Object[] args) throws SQLException {
        Iterator it = VmmSql.list(conn, ids, args).iterator();
        while (it.hasNext()) {
            Object[] field = {it.next()};
            for (int i = 0; i < FIELD_ROWS.length; i++) {
                Plsql.update(conn, "DELETE FROM " + FIELD_ROWS[i], field);
            }
        }
        return null;
    }
}
