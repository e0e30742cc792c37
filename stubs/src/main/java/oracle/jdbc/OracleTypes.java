/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): the type codes
 * the project registers OUT parameters with. Calls run on the H2 stand-in (standin.oracle).
 */
package oracle.jdbc;

public class OracleTypes {

    /** A REF CURSOR OUT parameter, read with getObject as an OracleResultSet. */
    public static final int CURSOR = -10;

    public static final int INTEGER = java.sql.Types.INTEGER;
}
