package com.valvalia.pm.vmm.service;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Base of the VMM services: holds the connection the service works on (never committed or
 * closed here) and the helpers that bind and run stored procedure calls.
 */
public abstract class ServiceImpl {

    /** Logger of the concrete service class. */
    protected CTLogger logger = LoggingManager.getLogger(getClass());

    /** The connection the service works on. */
    protected Connection conn = null;

    /**
     * ServiceManager gives every service the same connection; set it before any call.
     */
    public void setConnection(Connection connection) {
        this.conn = connection;
    }

    public Connection getConnection() {
        return conn;
    }

    /**
     * Runs the prepared call.
     */
    protected void executeStatement(CallableStatement stmt) throws SQLException {
        // All stored procedure calls of a service run through here.
        stmt.execute();
    }

    /**
     * Binds a string parameter; a null value is bound as a VARCHAR null.
     */
    protected void setParameter(CallableStatement stmt, int index, String name, String value)
            throws SQLException {
        // The guard keeps the log string from being built unless debug4 is on.
        if (logger.isDebug4On())
            logger.debug4("parameter " + index + " " + name + "=" + value);
        // An explicit VARCHAR null keeps the parameter type known to the driver.
        if (value == null)
            stmt.setNull(index, Types.VARCHAR);
        else
            stmt.setString(index, value);
    }

    /**
     * Binds an integer parameter.
     */
    protected void setParameter(CallableStatement stmt, int index, String name, int value)
            throws SQLException {
        if (logger.isDebug4On())
            logger.debug4("parameter " + index + " " + name + "=" + value);
        // An int cannot be null; binding a nullable value needs the other overload or setNull.
        stmt.setInt(index, value);
    }
}
