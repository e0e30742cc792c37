/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): a temporary
 * CLOB, held in memory until it is bound to a call (standin.oracle.Call reads it as text).
 */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Keeps the CLOB's text in memory in a StringBuffer. Unlike Oracle's CLOB, createTemporary ignores
 * its connection, cache and duration arguments and makes no LOB in the database. Its open and
 * close do nothing, and getAsciiStream and setAsciiStream throw SQLFeatureNotSupportedException
 * instead of giving streams.
 */
public class CLOB implements Clob {

    public static final int DURATION_SESSION = 10;
    public static final int MODE_READWRITE = 1;

    private StringBuffer text = new StringBuffer();

    public static CLOB createTemporary(Connection conn, boolean cache, int duration)
            throws SQLException {
        return new CLOB();
    }

    public void open(int mode) throws SQLException {
    }

    public void close() throws SQLException {
    }

    public void freeTemporary() throws SQLException {
        free();
    }

    public void free() {
        text = null;
    }

    /** A writer that puts its characters at position pos (1-based), replacing what is there. */
    public Writer setCharacterStream(final long pos) throws SQLException {
        return new Writer() {
            long at = pos;
            public void write(char[] c, int off, int len) throws java.io.IOException {
                try {
                    setString(at, new String(c, off, len));
                } catch (SQLException e) {
                    throw new java.io.IOException(e.getMessage());
                }
                at += len;
            }
            public void flush() {
            }
            public void close() {
            }
        };
    }

    public Writer getCharacterOutputStream() throws SQLException {
        return setCharacterStream(1L);
    }

    public long length() throws SQLException {
        return live().length();
    }

    public String getSubString(long pos, int length) throws SQLException {
        int from = (int) pos - 1;
        return live().substring(from, Math.min(live().length(), from + length));
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader(live().toString());
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int) length));
    }

    public long position(String search, long start) throws SQLException {
        int i = live().indexOf(search, (int) start - 1);
        return i < 0 ? -1 : i + 1;
    }

    public long position(Clob search, long start) throws SQLException {
        return position(search.getSubString(1, (int) search.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        int from = (int) pos - 1;
        live().replace(from, Math.min(live().length(), from + str.length()), str);
        return str.length();
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        return setString(pos, str.substring(offset, offset + len));
    }

    public void truncate(long len) throws SQLException {
        live().setLength((int) len);
    }

    public InputStream getAsciiStream() throws SQLException {
        throw new SQLFeatureNotSupportedException("getAsciiStream");
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream");
    }

    public String toString() {
        return text == null ? null : text.toString();
    }

    private StringBuffer live() throws SQLException {
        if (text == null) {
            throw new SQLException("ORA-22922: nonexistent LOB value", "99999", 22922);
        }
        return text;
    }
}
