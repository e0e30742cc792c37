/*
 * Stands in for the Oracle client: the connections, statements and cursors handed out, each
 * forwarding to its H2 counterpart. SQL is rewritten on its way in (Sql), prepareCall of a call
 * runs the PL/SQL stand-in (Call), executeQuery of a DELETE/UPDATE/INSERT/MERGE runs it and gives
 * an empty result, prepared statements do Oracle update batching, cursors give getOPAQUE, the
 * metadata names the connection's schema as its user, and errors get Oracle's codes
 * (StandIn.oracle).
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.driver.OraclePreparedStatement;
import oracle.sql.OPAQUE;

import org.h2.tools.SimpleResultSet;

final class Jdbc implements InvocationHandler {

    /** The H2 connection, statement or result set. */
    private final Object target;

    /** The handler of the connection (this one, for a connection). */
    private final Jdbc conn;

    /** The proxy handed out for target. */
    private Object proxy;

    /** The SQL of a prepared statement. */
    private final String sql;

    /** Oracle update batching: the rows per batch and the rows queued. */
    private int batchRows = 1;
    private int queued;

    /** A cursor, once closed (the call closes it again when it is closed itself). */
    private boolean closed;

    private Jdbc(Object target, Jdbc conn, String sql, Class type) {
        this.target = target;
        this.conn = conn == null ? this : conn;
        this.sql = sql;
        this.proxy = Proxy.newProxyInstance(Jdbc.class.getClassLoader(), new Class[] { type },
                this);
    }

    static Connection connection(Connection raw) {
        return (Connection) new Jdbc(raw, null, null, Connection.class).proxy;
    }

    /** A cursor handed back by a call, over the result of the routine's query. */
    static OracleResultSet cursor(ResultSet rs) {
        return (OracleResultSet) new Jdbc(rs, null, null, OracleResultSet.class).proxy;
    }

    /** The H2 connection of a connection handed out. */
    Connection raw() {
        return (Connection) conn.target;
    }

    /** The connection handed out. */
    Connection connection() {
        return (Connection) conn.proxy;
    }

    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
        String n = m.getName();
        try {
            if (target instanceof Connection) {
                if (n.equals("prepareCall")) {
                    Call call = Call.parse((String) a[0], this);
                    if (call != null) {
                        return call.proxy;
                    }
                    a[0] = Sql.rewrite((String) a[0]);
                    return new Jdbc(m.invoke(target, a), this, (String) a[0],
                            OracleCallableStatement.class).proxy;
                }
                if (n.equals("prepareStatement")) {
                    a[0] = Sql.rewrite((String) a[0]);
                    return new Jdbc(m.invoke(target, a), this, (String) a[0],
                            OraclePreparedStatement.class).proxy;
                }
                // The statement handed out is a plain Statement; the Oracle client hands out an
                // OracleStatement, so a cast to that type fails here.
                if (n.equals("createStatement")) {
                    return new Jdbc(m.invoke(target, a), this, null, Statement.class).proxy;
                }
                if (n.equals("getMetaData")) {
                    return new Jdbc(m.invoke(target, a), this, null, DatabaseMetaData.class).proxy;
                }
            } else if (target instanceof ResultSet) {
                if (n.equals("getOPAQUE")) {
                    String text = ((ResultSet) target).getString(((Integer) a[0]).intValue());
                    return text == null ? null : new OPAQUE(text);
                }
                if (n.equals("close")) {
                    if (closed) {
                        return null;
                    }
                    closed = true;
                    Statement s = ((ResultSet) target).getStatement();
                    ((ResultSet) target).close();
                    if (s != null) {
                        s.close();
                    }
                    return null;
                }
            } else if (n.equals("getConnection")) {
                return conn.proxy;
            } else if (n.equals("getUserName")) {
                // Oracle keeps a user's tables in the schema named by the user; here that is the
                // schema the connection works in.
                return raw().getSchema();
            } else if (n.equals("setExecuteBatch")) {
                batchRows = ((Integer) a[0]).intValue();
                return null;
            } else if (n.equals("sendBatch")) {
                return new Integer(sendBatch());
            } else if (n.equals("executeUpdate") && a == null && batchRows > 1) {
                ((PreparedStatement) target).addBatch();
                return new Integer(++queued < batchRows ? 0 : sendBatch());
            } else if (n.equals("close")) {
                sendBatch();
            } else if (a != null && a.length > 0 && a[0] instanceof String
                    && (n.startsWith("execute") || n.equals("addBatch"))) {
                a[0] = Sql.rewrite((String) a[0]);
                if (n.equals("executeQuery") && Sql.isDml((String) a[0])) {
                    ((Statement) target).executeUpdate((String) a[0]);
                    return new SimpleResultSet();
                }
            } else if (n.equals("executeQuery") && Sql.isDml(sql)) {
                ((PreparedStatement) target).executeUpdate();
                return new SimpleResultSet();
            }
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof SQLException ? StandIn.oracle((SQLException) t) : t;
        } catch (SQLException e) {
            throw StandIn.oracle(e);
        }
    }

    /** Sends the queued rows; their update count. */
    private int sendBatch() throws SQLException {
        int rows = 0;
        if (queued > 0) {
            queued = 0;
            int[] counts = ((PreparedStatement) target).executeBatch();
            for (int i = 0; i < counts.length; i++) {
                rows += counts[i];
            }
        }
        return rows;
    }
}
