package com.valvalia.pm.vmm.service.spi.archive.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when the archive record of a view cannot be written.
 */
public class ArchiveViewException extends CommandException {

    /**
     * Wraps the SQL failure that stopped the view record as its cause.
     */
    public ArchiveViewException(SQLException cause) {
        super(cause);
    }
}
