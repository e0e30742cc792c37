/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): the type of
 * every statement that prepareCall hands out (see standin.oracle.Call).
 */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement {
}
