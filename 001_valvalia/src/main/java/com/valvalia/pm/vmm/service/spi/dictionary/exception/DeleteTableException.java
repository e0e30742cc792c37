package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when dictionary tables cannot be deleted.
 */
public class DeleteTableException extends CommandException {

    public DeleteTableException(SQLException cause) {
        // Wraps the SQL failure of the table delete as its cause.
        super(cause);
    }
}
