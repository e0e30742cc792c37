/*
 * Stand-in for the Watchmark report engine (a host; outside code, not shipped with this
 * project). It computes reports of stored fields: each field is read from the column and table
 * that store it in the dictionary (wmd_dict_name '&' + name, wmd_col_def, wmd_dict_table), whose
 * rows are keyed by the FDN attribute of the field's entity (wmn_entity), TSTAMP and
 * INSTANCE_ID. The rows of the context's intervals [start, end) are rolled up per key and per
 * hour, day, week (from Monday, as the summary weeks and TRUNC(date, 'IW'), whatever day the
 * database counts first) or month, and each field is aggregated by its aggregator (sum, avg,
 * min, max, count, first, last; no value for others). When the context names a target table,
 * the engine then runs the delete query and inserts the rows there: the focal entity's FDN
 * attribute, TSTAMP, SUMMARY_ID, INSTANCE_ID (the lowest of the rolled-up rows) and the target
 * columns, skipping rows without any value. A calculated field (a UDC, an expression) is computed
 * for each row from its calc_source, each {field} the value of that field (all columns in one
 * table), by the database in the select, and then aggregated like a stored field.
 */
package com.watchmark.prospect.enterpriseRP.impl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.expressions.WmCalcField;
import com.watchmark.common.expressions.WmDictionaryException;
import com.watchmark.common.expressions.WmEntity;
import com.watchmark.common.expressions.WmField;
import com.watchmark.common.expressions.WmStoredField;
import com.watchmark.common.expressions.dictionary.WmProspectDictionary;
import com.watchmark.common.util.WmSqlUtil;
import com.watchmark.prospect.enterprise.api.reportDefClient.WmReportField;
import com.watchmark.prospect.enterpriseRP.api.ReportContext;
import com.watchmark.prospect.enterpriseRP.api.ReportResult;
import com.watchmark.prospect.enterpriseRP.api.ReportService;

public class ReportServiceImpl implements ReportService {

    public static final String TSTAMP = "TSTAMP";
    public static final String INSTANCE_ID = "INSTANCE_ID";

    public ReportContext getNewReportContext(Connection connection, String focalEntity,
            String intervalCode, int dbFirstDayOfWeek) throws Exception {
        new WmProspectDictionary(connection).findEntity(focalEntity);
        return new ReportContextImpl(connection, focalEntity, intervalCode, dbFirstDayOfWeek);
    }

    public ReportResult run(ReportContext context) throws Exception {
        ReportContextImpl ctx = (ReportContextImpl) context;
        Connection conn = ctx.getConnection();
        WmProspectDictionary dictionary = new WmProspectDictionary(conn);
        WmEntity focal = dictionary.findEntity(ctx.getFocalEntity());
        if (focal.getFdnAttr() == null) {
            throw new IllegalStateException("Entity " + focal + " has no FDN attribute");
        }
        List fields = ctx.getFields();
        List labels = ctx.getTargetColumns();
        if (labels == null && ctx.getTargetTable() == null) {
            labels = new ArrayList();
            for (int i = 0; i < fields.size(); i++) {
                labels.add(((WmReportField) fields.get(i)).getFieldName());
            }
        }
        if (labels == null || labels.size() != fields.size()) {
            throw new IllegalArgumentException("The target columns " + labels + " do not match the "
                    + fields.size() + " fields of the report");
        }
        Map rows = new LinkedHashMap();
        for (int f = 0; f < fields.size(); f++) {
            read(dictionary, ctx, f, rows);
        }
        int stored = rows.size();
        if (ctx.getTargetTable() != null) {
            stored = store(ctx, focal.getFdnAttr(), labels, rows);
        }
        return new ReportResultImpl(focal, labels, rows(focal.getFdnAttr(), labels, rows), stored);
    }

    /** Reads field f of the context into the rolled-up rows. */
    private static void read(WmProspectDictionary dictionary, ReportContextImpl ctx, int f, Map rows)
            throws Exception {
        WmReportField field = (WmReportField) ctx.getFields().get(f);
        WmStoredField[] stored = new WmStoredField[1];
        String value = value(dictionary, field.getEntityName(), field.getFieldName(), stored);
        String key = stored[0].getEntity().getFdnAttr();
        if (key == null) {
            throw new IllegalStateException("Entity " + stored[0].getEntity() + " has no FDN attribute");
        }
        AggregationType aggregation = AggregationType.make(field.getAggregationType());
        String sql = "SELECT " + key + ", " + TSTAMP + ", " + INSTANCE_ID + ", " + value
                + " FROM " + stored[0].getTable().getName() + " WHERE " + TSTAMP + " >= ? AND " + TSTAMP
                + " < ? ORDER BY " + TSTAMP;
        char code = ctx.getIntervalCode() == null || ctx.getIntervalCode().length() == 0 ? 'R'
                : Character.toUpperCase(ctx.getIntervalCode().charAt(0));
        for (Iterator it = ctx.getIntervals().iterator(); it.hasNext();) {
            Date[] interval = (Date[]) it.next();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = ctx.getConnection().prepareStatement(sql);
                ps.setTimestamp(1, new Timestamp(interval[0].getTime()));
                ps.setTimestamp(2, new Timestamp(interval[1].getTime()));
                rs = ps.executeQuery();
                while (rs.next()) {
                    Date time = rollup(rs.getTimestamp(2), code);
                    String rowKey = rs.getString(1) + '\u0000' + time.getTime();
                    Row row = (Row) rows.get(rowKey);
                    if (row == null) {
                        rows.put(rowKey, row = new Row(rs.getString(1), time, ctx.getFields().size()));
                    }
                    int instance = rs.getInt(3);
                    if (!rs.wasNull() && (row.instance == null || instance < row.instance.intValue())) {
                        row.instance = Integer.valueOf(instance);
                    }
                    if (row.values[f] == null) {
                        row.values[f] = new Accumulator(aggregation);
                    }
                    row.values[f].add(rs.getBigDecimal(4));
                }
            } finally {
                WmSqlUtil.close(rs, ps);
            }
        }
    }

    /**
     * The SQL value of a field of an entity: the column that stores it, or its calculation with
     * each {field} replaced by the value of that field. Keeps in stored[0] a field it reads, and
     * refuses a calculation whose columns are not all in that field's table.
     */
    private static String value(WmProspectDictionary dictionary, String entity, String name,
            WmStoredField[] stored) throws Exception {
        WmField found = null;
        try {
            found = dictionary.findField(entity, name.startsWith("&") ? name : "&" + name);
        } catch (WmDictionaryException e) {
            // no column of that name: a calculated field
        }
        if (!(found instanceof WmStoredField)) {
            found = dictionary.findField(entity, name);
        }
        if (found instanceof WmStoredField) {
            WmStoredField column = (WmStoredField) found;
            if (stored[0] != null && !stored[0].getTable().getName().equalsIgnoreCase(column.getTable().getName())) {
                throw new IllegalArgumentException("The fields of " + entity + "." + name
                        + " are stored in more than one table: " + stored[0] + ", " + column);
            }
            stored[0] = column;
            return column.getColumnName();
        }
        String expression = ((WmCalcField) found).getExpression();
        if (expression == null || expression.trim().length() == 0) {
            throw new IllegalArgumentException(entity + "." + name + " has neither a column nor a calculation");
        }
        Matcher m = WmProspectDictionary.REFERENCE.matcher(expression);
        StringBuffer sql = new StringBuffer("(");
        while (m.find()) {
            m.appendReplacement(sql, Matcher.quoteReplacement(value(dictionary, entity, m.group(1).trim(), stored)));
        }
        return m.appendTail(sql).append(")").toString();
    }

    /** The start of the hour, day, week or month of a time; the time itself for other codes. */
    static Date rollup(Date time, char code) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        switch (code) {
        case 'M':
            c.set(Calendar.DAY_OF_MONTH, 1);
        case 'D':
        case 'W':
            c.set(Calendar.HOUR_OF_DAY, 0);
        case 'H':
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            break;
        default:
            return time;
        }
        while (code == 'W' && c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return c.getTime();
    }

    /** Deletes with the context's query and inserts the rows that have a value. */
    private static int store(ReportContextImpl ctx, String keyColumn, List columns, Map rows)
            throws Exception {
        Connection conn = ctx.getConnection();
        if (ctx.getDeleteQuery() != null) {
            Statement delete = conn.createStatement();
            try {
                delete.executeUpdate(ctx.getDeleteQuery());
            } finally {
                WmSqlUtil.close(delete);
            }
        }
        StringBuffer sql = new StringBuffer("INSERT INTO ").append(ctx.getTargetTable()).append(" (")
                .append(keyColumn).append(", ").append(TSTAMP).append(", SUMMARY_ID, ").append(INSTANCE_ID);
        StringBuffer values = new StringBuffer(") VALUES (?, ?, ?, ?");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(", ").append(columns.get(i));
            values.append(", ?");
        }
        int inserted = 0;
        PreparedStatement ps = conn.prepareStatement(sql.append(values).append(")").toString());
        try {
            for (Iterator it = rows.values().iterator(); it.hasNext();) {
                Row row = (Row) it.next();
                if (!row.hasValue()) {
                    continue;
                }
                ps.setString(1, row.key);
                ps.setTimestamp(2, new Timestamp(row.time.getTime()));
                ps.setLong(3, ctx.getSummaryId());
                ps.setObject(4, row.instance);
                for (int i = 0; i < columns.size(); i++) {
                    ps.setBigDecimal(5 + i, row.value(i));
                }
                inserted += ps.executeUpdate();
            }
        } finally {
            WmSqlUtil.close(ps);
        }
        if (!conn.getAutoCommit()) {
            conn.commit();
        }
        return inserted;
    }

    /** The rows as maps: field values as text, the key, the time and the instance id. */
    private static List rows(String keyColumn, List labels, Map rows) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        List result = new ArrayList();
        for (Iterator it = rows.values().iterator(); it.hasNext();) {
            Row row = (Row) it.next();
            Map map = new HashMap();
            for (int i = 0; i < labels.size(); i++) {
                BigDecimal value = row.value(i);
                map.put(labels.get(i), value == null ? null : value.toPlainString());
            }
            map.put(keyColumn, row.key);
            map.put(TSTAMP, format.format(row.time));
            map.put(INSTANCE_ID, row.instance);
            result.add(map);
        }
        return result;
    }

    /** One rolled-up row: key, start of the rollup period, instance id, one value per field. */
    private static class Row {
        final String key;
        final Date time;
        Integer instance;
        final Accumulator[] values;

        Row(String key, Date time, int fields) {
            this.key = key;
            this.time = time;
            this.values = new Accumulator[fields];
        }

        BigDecimal value(int i) {
            return values[i] == null ? null : values[i].result();
        }

        boolean hasValue() {
            for (int i = 0; i < values.length; i++) {
                if (value(i) != null) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The aggregate of the values of one field in one row, taken in time order. */
    static class Accumulator {
        private final AggregationType type;
        private BigDecimal sum, min, max, first, last;
        private int count;

        Accumulator(AggregationType type) {
            this.type = type;
        }

        void add(BigDecimal v) {
            if (v == null) {
                return;
            }
            first = count == 0 ? v : first;
            last = v;
            count++;
            sum = sum == null ? v : sum.add(v);
            min = min == null || v.compareTo(min) < 0 ? v : min;
            max = max == null || v.compareTo(max) > 0 ? v : max;
        }

        BigDecimal result() {
            if (AggregationType.COUNT.equals(type)) {
                return BigDecimal.valueOf(count);
            }
            if (AggregationType.AVERAGE.equals(type)) {
                return count == 0 ? null : sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
            }
            return AggregationType.SUM.equals(type) ? sum : AggregationType.MINIMUM.equals(type) ? min
                    : AggregationType.MAXIMUM.equals(type) ? max : AggregationType.FIRST.equals(type) ? first
                    : AggregationType.LAST.equals(type) ? last : null;
        }
    }
}
