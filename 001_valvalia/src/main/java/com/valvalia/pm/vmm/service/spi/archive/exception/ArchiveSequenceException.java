package com.valvalia.pm.vmm.service.spi.archive.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when the archive record of a sequence cannot be written.
 */
public class ArchiveSequenceException extends CommandException {

    /**
     * Wraps the SQL failure that stopped the sequence record as its cause.
     */
    public ArchiveSequenceException(SQLException cause) {
        super(cause);
    }
}
