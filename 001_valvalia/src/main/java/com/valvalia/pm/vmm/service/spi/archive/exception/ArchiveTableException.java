package com.valvalia.pm.vmm.service.spi.archive.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when the archive record of a table cannot be written.
 */
public class ArchiveTableException extends CommandException {

    /**
     * Wraps the SQL failure that stopped the table record as its cause.
     */
    public ArchiveTableException(SQLException cause) {
        super(cause);
    }
}
