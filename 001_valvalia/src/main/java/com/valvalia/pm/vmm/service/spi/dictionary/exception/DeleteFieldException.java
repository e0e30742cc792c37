package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when dictionary fields cannot be deleted.
 */
public class DeleteFieldException extends CommandException {

    public DeleteFieldException(SQLException cause) {
        // Wraps the SQL failure of the field delete as its cause.
        super(cause);
    }
}
