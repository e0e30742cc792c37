/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): the type of
 * every statement that prepareStatement hands out, with Oracle update batching
 * (see standin.oracle.Jdbc).
 */
package oracle.jdbc.driver;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface OraclePreparedStatement extends PreparedStatement {

    /**
     * From now on executeUpdate() queues its row and returns 0 until rows rows are queued; then it
     * sends them and returns their update count.
     */
    void setExecuteBatch(int rows) throws SQLException;

    /** Sends the queued rows; returns their update count. */
    int sendBatch() throws SQLException;
}
