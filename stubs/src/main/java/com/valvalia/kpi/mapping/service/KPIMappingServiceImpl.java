/*
 * Stand-in for the KPI mapping service (outside code, not shipped with this project). Its KPI
 * mapping cache holds the dictionary's fields: per entity, the names of wmd_dict_name, and the
 * field ids; sync() reads it again. Compiling a calculated field checks its expression: every
 * field it uses, written {name} ({&name} for a stored column), must be a field of the
 * calculation's entity or another calculation of the same batch and entity. Further aggregations
 * of existing KPIs that compile are kept in kpi_aggregation (field id, aggregator code).
 */
package com.valvalia.kpi.mapping.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.expressions.WmCalcField;
import com.watchmark.common.util.WmSqlUtil;

public class KPIMappingServiceImpl {

    private static final Pattern REFERENCE = Pattern.compile("\\{([^{}]*)\\}");

    private final Connection connection;
    /** upper-case entity name -> Set of field names */
    private final Map fieldsByEntity = new HashMap();
    private final Set fieldIds = new HashSet();

    public KPIMappingServiceImpl(Connection connection) throws LocalizedException {
        if (connection == null) {
            throw new LocalizedException("kpi.mapping.connection.missing");
        }
        this.connection = connection;
    }

    /** Reads the cache again from the dictionary. */
    public void sync() throws LocalizedException {
        fieldsByEntity.clear();
        fieldIds.clear();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement("SELECT e.entity_name, n.name, n.field_id FROM wmd_dict_name n "
                    + "JOIN wmn_entity e ON e.entity_id = n.entity_id");
            rs = ps.executeQuery();
            while (rs.next()) {
                String entity = rs.getString(1).toUpperCase();
                Set names = (Set) fieldsByEntity.get(entity);
                if (names == null) {
                    fieldsByEntity.put(entity, names = new HashSet());
                }
                names.add(rs.getString(2));
                fieldIds.add(Integer.valueOf(rs.getInt(3)));
            }
        } catch (SQLException e) {
            throw new LocalizedException("kpi.mapping.sync.failed", e.getMessage());
        } finally {
            WmSqlUtil.close(rs, ps);
        }
    }

    /**
     * Compiles the calculations against the dictionary as it is now.
     *
     * @return calculation -> error, empty when all compile
     */
    public HashMap load(Connection conn, WmCalcField[] exprs, boolean flag) throws LocalizedException {
        sync();
        HashMap errors = new HashMap();
        for (int i = 0; i < exprs.length; i++) {
            String error = compile(exprs[i], exprs);
            if (error != null) {
                errors.put(exprs[i], error);
            }
        }
        return errors;
    }

    /**
     * Registers further aggregations of existing KPIs: each must name (setFieldId) a field of the
     * dictionary and compile; then all are kept, or none.
     */
    public void addKPIAggregators(KPICacheDictionary dictionary, WmCalcField[] fields)
            throws LocalizedException {
        sync();
        List errors = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            String error = fieldIds.contains(Integer.valueOf(fields[i].getFieldId()))
                    ? compile(fields[i], fields) : "no KPI with field id " + fields[i].getFieldId();
            if (error != null) {
                errors.add(fields[i].descriptiveString() + " = " + error);
            }
        }
        if (!errors.isEmpty()) {
            throw new LocalizedException("kpi.mapping.aggregators.failed", errors.toString());
        }
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("MERGE INTO kpi_aggregation KEY (field_id, aggregator) VALUES (?, ?)");
            for (int i = 0; i < fields.length; i++) {
                ps.setInt(1, fields[i].getFieldId());
                ps.setString(2, fields[i].aggregationType().getCode());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new LocalizedException("kpi.mapping.aggregators.failed", e.getMessage());
        } finally {
            WmSqlUtil.close(ps);
        }
    }

    /** The error of a calculation, or null when it compiles. */
    private String compile(WmCalcField field, WmCalcField[] batch) {
        String expression = field.getExpression();
        if (expression == null || expression.trim().length() == 0) {
            return "no expression";
        }
        if (field.getEntity() == null) {
            return "no entity";
        }
        if (REFERENCE.matcher(expression).replaceAll("").matches(".*[{}].*")) {
            return "unbalanced braces in " + expression;
        }
        String entity = field.getEntity().getName();
        Set known = (Set) fieldsByEntity.get(entity.toUpperCase());
        List unknown = new ArrayList();
        Matcher m = REFERENCE.matcher(expression);
        while (m.find()) {
            String name = m.group(1).trim();
            if ((known == null || !known.contains(name)) && !inBatch(name, entity, batch)
                    && !unknown.contains(name)) {
                unknown.add(name);
            }
        }
        return unknown.isEmpty() ? null : "unknown field(s) of " + entity + ": " + unknown;
    }

    private static boolean inBatch(String name, String entity, WmCalcField[] batch) {
        for (int i = 0; i < batch.length; i++) {
            if (batch[i] != null && name.equals(batch[i].fieldName()) && batch[i].getEntity() != null
                    && entity.equalsIgnoreCase(batch[i].getEntity().getName())) {
                return true;
            }
        }
        return false;
    }
}
