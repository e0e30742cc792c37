/*
 * Stands in for the Oracle server: helpers shared by the VMM's PL/SQL packages, which the
 * database stand-in runs as Java on the caller's connection (schema: sql/vmm.sql).
 */
package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

import standin.oracle.Plsql;

public final class VmmSql {

    private VmmSql() {
    }

    /**
     * Runs a query (bound as Plsql.prepare binds) and returns its rows as a cursor that stays
     * readable once the statement is closed.
     */
    static ResultSet query(Connection conn, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = Plsql.prepare(conn, sql, args);
        try {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            SimpleResultSet rows = new SimpleResultSet();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                rows.addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
            }
            while (rs.next()) {
                Object[] row = new Object[meta.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.addRow(row);
            }
            return rows;
        } finally {
            ps.close();
        }
    }

    /** The first column of every row. */
    static List list(Connection conn, String sql, Object[] args) throws SQLException {
        List values = new ArrayList();
        ResultSet rs = query(conn, sql, args);
        while (rs.next()) {
            values.add(rs.getObject(1));
        }
        return values;
    }

    /** The first column of the first row as an Integer, null when there is none. */
    static Integer id(Connection conn, String sql, Object[] args) throws SQLException {
        List values = list(conn, sql, args);
        // More than one row is not an error here; the first is taken, where an Oracle SELECT INTO
        // raises ORA-01422.
        return values.isEmpty() || values.get(0) == null ? null : new Integer(((Number) values.get(0)).intValue());
    }

    /** A value a routine cannot do without: failing as a SELECT INTO that finds no row. */
    static Integer need(Integer value, Object what) throws SQLException {
        if (value == null) {
            throw new SQLException("ORA-01403: no data found: " + what, "02000", 1403);
        }
        return value;
    }

    /** -1 stands for "not found" in the find_* functions. */
    static Integer orMinusOne(Integer value) {
        return value == null ? new Integer(-1) : value;
    }

    static Integer entityId(Connection conn, Object name) throws SQLException {
        return id(conn, "SELECT entity_id FROM wmn_entity WHERE UPPER(entity_name) = UPPER(?) ORDER BY entity_id",
            new Object[] {name});
    }

    static Integer tableId(Connection conn, Object name) throws SQLException {
        return id(conn, "SELECT table_id FROM wmd_dict_table WHERE table_name = UPPER(?)", new Object[] {name});
    }

    static Integer groupId(Connection conn, Object shortName) throws SQLException {
        return id(conn, "SELECT field_group_id FROM wmd_field_group WHERE field_group_short = ?",
            new Object[] {shortName});
    }

    static Object[] args(Object a, Object b) {
        return new Object[] {a, b};
    }
}
