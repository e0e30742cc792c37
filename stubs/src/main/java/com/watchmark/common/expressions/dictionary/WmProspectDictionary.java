/*
 * Stand-in for the Watchmark data dictionary (outside code, not shipped with this project).
 * Reads entities and fields from the dictionary tables at each call, so that what an install
 * has just written is seen: wmn_entity (entity and FDN attribute), wmd_dict_name (field names,
 * '&' + name for stored columns), wmd_field_def (aggregator, vendor), wmd_col_def and
 * wmd_dict_table (the column and table that store a field), wmd_summary_table; a field that no
 * column stores is calculated by its calc_source.
 */
package com.watchmark.common.expressions.dictionary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.expressions.WmCalcField;
import com.watchmark.common.expressions.WmDictionaryException;
import com.watchmark.common.expressions.WmEntity;
import com.watchmark.common.expressions.WmExpDictionary;
import com.watchmark.common.expressions.WmField;
import com.watchmark.common.expressions.WmStoredField;
import com.watchmark.common.expressions.WmTable;
import com.watchmark.common.util.WmSqlUtil;

public class WmProspectDictionary implements WmExpDictionary {

    private static final String ENTITY_SQL =
        "SELECT entity_id, entity_name, fdn_attr FROM wmn_entity WHERE UPPER(entity_name) = UPPER(?)";

    /** The fields of an entity named name or '&' + name; the exact name first. */
    private static final String FIELD_SQL =
        "SELECT n.field_id, n.name, f.field_aggregator, f.vendor_id, c.col_name, t.table_name, "
        + "t.table_id, s.table_id, f.calc_source FROM wmd_dict_name n "
        + "JOIN wmd_field_def f ON f.field_id = n.field_id "
        + "LEFT OUTER JOIN wmd_col_def c ON c.field_id = n.field_id "
        + "LEFT OUTER JOIN wmd_dict_table t ON t.table_id = c.table_id "
        + "LEFT OUTER JOIN wmd_summary_table s ON s.table_id = t.table_id "
        + "WHERE n.entity_id = ? AND (n.name = ? OR n.name = ?) "
        + "ORDER BY CASE WHEN n.name = ? THEN 0 ELSE 1 END, n.field_id";

    /** A field that a calculation uses: {name} */
    public static final Pattern REFERENCE = Pattern.compile("\\{([^{}]+)\\}");

    private Connection connection;

    public WmProspectDictionary(Connection connection) throws WmDictionaryException {
        if (connection == null) {
            throw new WmDictionaryException("dictionary.connection.missing");
        }
        this.connection = connection;
    }

    protected Connection connection() throws WmDictionaryException {
        if (connection == null) {
            throw new WmDictionaryException("dictionary.connection.cleared");
        }
        return connection;
    }

    protected void setConnection(Connection connection) {
        this.connection = connection;
    }

    public WmEntity findEntity(String entityName) throws WmDictionaryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection().prepareStatement(ENTITY_SQL);
            ps.setString(1, entityName);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new WmDictionaryException("dictionary.entity.unknown", entityName);
            }
            return new WmEntity(rs.getInt(1), rs.getString(2), rs.getString(3));
        } catch (SQLException e) {
            throw new WmDictionaryException("dictionary.sql", e.getMessage());
        } finally {
            WmSqlUtil.close(rs, ps);
        }
    }

    /**
     * The field as stored in its table, or a calculated field when no column holds it.
     */
    public WmField findField(String entityName, String fieldName) throws WmDictionaryException {
        WmEntity entity = findEntity(entityName);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection().prepareStatement(FIELD_SQL);
            rs = queryField(entity, fieldName, ps);
            if (!rs.next()) {
                throw new WmDictionaryException("dictionary.field.unknown",
                        entityName + "." + fieldName);
            }
            AggregationType aggregation = AggregationType.make(rs.getString(3));
            if (rs.getString(5) == null) {
                return new WmCalcField(rs.getString(2), entity, rs.getString(9), aggregation, rs.getInt(4));
            }
            WmTable table = new WmTable(rs.getString(6), rs.getObject(8) != null, rs.getInt(7));
            return new WmStoredField(rs.getString(2), entity, aggregation, table, rs.getString(5));
        } catch (SQLException e) {
            throw new WmDictionaryException("dictionary.sql", e.getMessage());
        } finally {
            WmSqlUtil.close(rs, ps);
        }
    }

    /**
     * The names of the tables that store the field; for a calculated field that no table stores,
     * those of the fields its calculation uses.
     */
    public List retrieveTables(String entityName, String fieldFullName) throws WmDictionaryException {
        WmEntity entity = findEntity(entityName);
        List tables = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection().prepareStatement(FIELD_SQL);
            rs = queryField(entity, fieldFullName, ps);
            String expression = null;
            while (rs.next()) {
                String table = rs.getString(6);
                if (table != null && !tables.contains(table)) {
                    tables.add(table);
                }
                if (rs.getRow() == 1) {
                    expression = rs.getString(9);
                }
            }
            if (tables.isEmpty() && expression != null) {
                Matcher m = REFERENCE.matcher(expression);
                while (m.find()) {
                    List used = retrieveTables(entityName, m.group(1).trim());
                    used.removeAll(tables);
                    tables.addAll(used);
                }
            }
            return tables;
        } catch (SQLException e) {
            throw new WmDictionaryException("dictionary.sql", e.getMessage());
        } finally {
            WmSqlUtil.close(rs, ps);
        }
    }

    private static ResultSet queryField(WmEntity entity, String name, PreparedStatement ps)
            throws SQLException {
        String columnName = name != null && name.startsWith("&") ? name : "&" + name;
        ps.setInt(1, entity.getId());
        ps.setString(2, name);
        ps.setString(3, columnName);
        ps.setString(4, name);
        return ps.executeQuery();
    }
}
