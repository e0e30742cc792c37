/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): the type of
 * the cursors that calls hand back (made by standin.oracle.Jdbc.cursor).
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.OPAQUE;

public interface OracleResultSet extends ResultSet {

    /** The column as an opaque value (an XMLType column); null for SQL NULL. */
    OPAQUE getOPAQUE(int column) throws SQLException;
}
