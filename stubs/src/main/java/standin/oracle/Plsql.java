/*
 * Stands in for the Oracle server's PL/SQL: what the Java stand-ins of the packages
 * (standin.oracle.plsql) share. They run on the caller's H2 connection and neither commit nor
 * close it.
 */
package standin.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Plsql {

    private Plsql() {
    }

    /** OPEN cursor FOR sql: the rows, open until the caller closes the cursor. */
    public static ResultSet query(Connection conn, String sql, Object[] values)
            throws SQLException {
        PreparedStatement s = prepare(conn, sql, values);
        try {
            return s.executeQuery();
        } catch (SQLException e) {
            s.close();
            throw e;
        }
    }

    /** The number of rows sql changed. */
    public static int update(Connection conn, String sql, Object[] values) throws SQLException {
        PreparedStatement s = prepare(conn, sql, values);
        try {
            return s.executeUpdate();
        } finally {
            s.close();
        }
    }

    /** sequence.NEXTVAL */
    public static Long nextval(Connection conn, String sequence) throws SQLException {
        ResultSet rs = query(conn, "SELECT " + sequence + ".NEXTVAL FROM DUAL", new Object[0]);
        try {
            rs.next();
            return new Long(rs.getLong(1));
        } finally {
            rs.getStatement().close();
        }
    }

    /**
     * The statement with the values bound to its placeholders in order; values past the last
     * placeholder (the OUT slots of a call) are left out.
     */
    public static PreparedStatement prepare(Connection conn, String sql, Object[] values)
            throws SQLException {
        PreparedStatement s = conn.prepareStatement(sql);
        try {
            int count = s.getParameterMetaData().getParameterCount();
            for (int i = 0; i < count; i++) {
                s.setObject(i + 1, values[i]);
            }
        } catch (SQLException e) {
            s.close();
            throw e;
        }
        return s;
    }
}
