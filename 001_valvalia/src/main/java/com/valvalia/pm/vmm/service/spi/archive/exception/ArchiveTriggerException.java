package com.valvalia.pm.vmm.service.spi.archive.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when the archive record of a trigger cannot be written.
 */
public class ArchiveTriggerException extends CommandException {

    /**
     * Wraps the SQL failure that stopped the trigger record as its cause.
     */
    public ArchiveTriggerException(SQLException cause) {
        super(cause);
    }
}
