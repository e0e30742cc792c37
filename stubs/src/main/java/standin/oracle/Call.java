/*
 * Stands in for the Oracle server's PL/SQL: a call statement ({call p.f(?, ...)},
 * begin p.f(?, ...); end; or {? = call p.f(?, ...)}) runs the Java stand-in of the routine,
 * standin.oracle.plsql.<p>.<f>(Connection, Object[]), with the values bound to its placeholders,
 * as one unit of work (undone when it fails, committed after it in auto-commit), and serves what
 * the routine returns from the OUT placeholder: a cursor, a number or a collection. As on Oracle,
 * a placeholder left unbound fails the call.
 * executeUpdate() gives 1 and executeQuery() an empty result set, as Oracle's do for a call.
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;

import org.h2.tools.SimpleResultSet;

/**
 * Runs a call statement by invoking a Java method through reflection instead of sending PL/SQL to
 * the database, and answers Oracle's callable statement interface through a dynamic proxy. Unlike
 * Oracle's statement, it parses the call text itself, binds placeholders only by index and keeps a
 * single OUT placeholder. It also throws SQLFeatureNotSupportedException for statement methods the
 * real statement supports, such as getFetchSize, getResultSet and getMoreResults.
 */
final class Call implements InvocationHandler {

    private static final Pattern CALL = Pattern.compile(
            "\\{\\s*(\\?\\s*=\\s*)?call\\s+(\\w+)\\.(\\w+)\\s*(?:\\((.*)\\))?\\s*\\}",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern BLOCK = Pattern.compile(
            "begin\\s+(\\?\\s*:=\\s*)?(\\w+)\\.(\\w+)\\s*(?:\\((.*)\\))?\\s*;\\s*end\\s*;?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern XMLTYPE = Pattern.compile("xmltype\\s*\\(\\s*\\?\\s*\\)",
            Pattern.CASE_INSENSITIVE);

    /** package.routine to its Java method. */
    private static final Map ROUTINES = new HashMap();

    final OracleCallableStatement proxy;

    private final Jdbc conn;
    private final String pkg;
    private final String routine;

    /** The placeholder of the first argument: 2 after "? =", else 1. */
    private final int first;

    /** The arguments given as XMLType(?): their value is passed as text. */
    private final boolean[] xml;

    private Map params = new HashMap();
    private final List batch = new ArrayList();
    private int outSlot;
    private Object out;
    private boolean wasNull;
    private boolean closed;

    private Call(Jdbc conn, Matcher call, boolean[] xml) {
        this.conn = conn;
        this.pkg = call.group(2).toLowerCase();
        this.routine = call.group(3).toLowerCase();
        this.first = call.group(1) == null ? 1 : 2;
        this.xml = xml;
        this.proxy = (OracleCallableStatement) Proxy.newProxyInstance(Call.class.getClassLoader(),
                new Class[] { OracleCallableStatement.class }, this);
    }

    /** The call statement of sql, or null when sql is not a call. */
    static Call parse(String sql, Jdbc conn) throws SQLException {
        Matcher call = CALL.matcher(sql.trim());
        if (!call.matches()) {
            call = BLOCK.matcher(sql.trim());
            if (!call.matches()) {
                return null;
            }
        }
        String list = call.group(4) == null ? "" : call.group(4).trim();
        String[] args = list.length() == 0 ? new String[0] : list.split(",");
        boolean[] xml = new boolean[args.length];
        for (int i = 0; i < args.length; i++) {
            xml[i] = XMLTYPE.matcher(args[i].trim()).matches();
            if (!xml[i] && !args[i].trim().equals("?")) {
                // Oracle's statement also takes literals and expressions as call arguments, but
                // this stub rejects anything other than ? and XMLType(?).
                throw new SQLException("the stand-in takes ? and XMLType(?) as arguments: " + sql);
            }
        }
        return new Call(conn, call, xml);
    }

    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
        String n = m.getName();
        if (m.getDeclaringClass() == Object.class) {
            return m.invoke(this, a);
        }
        if (n.equals("close")) {
            closed = true;
            closeOut();
            return null;
        }
        if (n.equals("isClosed")) {
            return Boolean.valueOf(closed);
        }
        if (closed) {
            throw new SQLException("ORA-17009: Closed Statement", "99999", 17009);
        }
        // Only a setter taking an index and a value binds anything. A setter by parameter name, or
        // a one-argument setting such as setFetchSize or setQueryTimeout, reaches no branch and is
        // ignored, while Oracle's statement binds by name and applies those settings.
        if (n.startsWith("set") && a.length >= 2 && a[0] instanceof Integer) {
            params.put(a[0], n.equals("setNull") ? null : a[1]);
        } else if (n.equals("registerOutParameter")) {
            // A later registerOutParameter replaces the earlier one, so only one OUT placeholder
            // is served, while Oracle's statement keeps each one registered.
            outSlot = ((Integer) a[0]).intValue();
        } else if (n.equals("clearParameters")) {
            params.clear();
        } else if (n.equals("execute")) {
            run();
            return Boolean.FALSE;
        } else if (n.equals("executeUpdate")) {
            run();
            return new Integer(1);
        } else if (n.equals("executeQuery")) {
            run();
            return new SimpleResultSet();
        } else if (n.equals("addBatch")) {
            batch.add(new HashMap(params));
        } else if (n.equals("clearBatch")) {
            batch.clear();
        } else if (n.equals("executeBatch")) {
            int[] counts = new int[batch.size()];
            for (int i = 0; i < counts.length; i++) {
                params = (Map) batch.get(i);
                run();
                counts[i] = 1;
            }
            batch.clear();
            return counts;
        } else if (n.equals("wasNull")) {
            return Boolean.valueOf(wasNull);
        } else if (n.startsWith("get") && a != null && a.length == 1 && a[0] instanceof Integer) {
            Object value = a[0].equals(new Integer(outSlot)) ? out : params.get(a[0]);
            wasNull = value == null;
            return convert(value, m.getReturnType());
        } else if (n.equals("getConnection")) {
            return conn.connection();
        } else if (!n.startsWith("set") && !n.endsWith("Warnings")) {
            // statement settings (fetch size, time-out ...) and warnings: nothing to do
            throw new SQLFeatureNotSupportedException(n + " is not done by the stand-in's calls");
        }
        return null;
    }

    private void run() throws SQLException {
        closeOut();
        for (int i = 1; i < first + xml.length; i++) {
            if (i != outSlot && (i < first || !params.containsKey(new Integer(i)))) {
                throw new SQLException("ORA-17041: Missing IN or OUT parameter at index:: " + i,
                        "99999", 17041);
            }
        }
        Object[] args = new Object[xml.length];
        for (int i = 0; i < args.length; i++) {
            Object value = first + i == outSlot ? null : params.get(new Integer(first + i));
            if (xml[i] && value instanceof Clob) {
                value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
            }
            args[i] = value;
        }
        Method method = lookup(pkg, routine);
        Connection raw = conn.raw();
        boolean auto = raw.getAutoCommit();
        Savepoint start = null;
        if (auto) {
            raw.setAutoCommit(false);
        } else {
            start = raw.setSavepoint();
        }
        try {
            out = method.invoke(null, new Object[] { raw, args });
            if (auto) {
                raw.commit();
            } else {
                raw.releaseSavepoint(start);
            }
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (auto) {
                raw.rollback();
            } else {
                raw.rollback(start);
            }
            if (t instanceof SQLException) {
                throw StandIn.oracle((SQLException) t);
            }
            throw new SQLException(pkg + "." + routine + ": " + t, "65000", 6502, t);
        } finally {
            if (auto) {
                raw.setAutoCommit(true);
            }
        }
        if (out instanceof ResultSet) {
            out = Jdbc.cursor((ResultSet) out);
        } else if (out instanceof String[]) {
            out = array((String[]) out);
        }
    }

    private void closeOut() throws SQLException {
        if (out instanceof ResultSet) {
            ((ResultSet) out).close();
        }
        out = null;
    }

    private static synchronized Method lookup(String pkg, String routine) throws SQLException {
        String name = pkg + "." + routine;
        Method method = (Method) ROUTINES.get(name);
        if (method == null) {
            try {
                method = Class.forName("standin.oracle.plsql." + pkg).getMethod(routine,
                        new Class[] { Connection.class, Object[].class });
            } catch (ClassNotFoundException e) {
                // reported below
            } catch (NoSuchMethodException e) {
                // reported below
            }
            if (method == null) {
                throw new SQLException("ORA-06550: PLS-00201: identifier '" + name.toUpperCase()
                        + "' must be declared", "65000", 6550);
            }
            ROUTINES.put(name, method);
        }
        return method;
    }

    /** An OUT value read with a getter of the given return type. */
    private static Object convert(Object value, Class type) throws SQLException {
        if (type == int.class || type == long.class) {
            Number number = value == null ? new Long(0) : value instanceof Number ? (Number) value
                    : new java.math.BigDecimal(value.toString());
            return type == int.class ? (Object) new Integer(number.intValue())
                    : new Long(number.longValue());
        }
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        throw new SQLException("ORA-17004: Invalid column type: " + value.getClass().getName()
                + " read as " + type.getName(), "99999", 17004);
    }

    /** A collection OUT value: getArray() gives the String[] itself. */
    private static Array array(final String[] values) {
        return (Array) Proxy.newProxyInstance(Call.class.getClassLoader(),
                new Class[] { Array.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws SQLException {
                        if (m.getName().equals("getArray") && a == null) {
                            return values;
                        }
                        if (m.getName().equals("free")) {
                            return null;
                        }
                        throw new SQLFeatureNotSupportedException(m.getName());
                    }
                });
    }
}
