package com.valvalia.pm.vmm.service.spi.archive.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when the archive records of a tech pack cannot be read, refreshed or deleted.
 */
public class ArchiveDetailsException extends CommandException {

    /**
     * Wraps the SQL failure as its cause; there is no message-only constructor.
     */
    public ArchiveDetailsException(SQLException cause) {
        super(cause);
    }
}
