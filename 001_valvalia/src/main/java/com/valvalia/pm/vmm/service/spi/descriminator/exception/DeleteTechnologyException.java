package com.valvalia.pm.vmm.service.spi.descriminator.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Raised when the technologies of a tech pack cannot be deleted.
 */
public class DeleteTechnologyException extends CommandException {

    public DeleteTechnologyException(SQLException cause) {
        // Wraps the SQL failure of the technology delete as its cause.
        super(cause);
    }
}
