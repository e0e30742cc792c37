package com.valvalia.pm.vmm.service.spi.descriminator.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

import java.sql.SQLException;

/**
 * Base of the exceptions raised when a vendor, subsystem or qualifier cannot be created.
 */
public abstract class CreateDescriminatorException extends CommandException {

    /**
     * Protected on an abstract class, so only subclasses per discriminator kind are thrown, each
     * wrapping the SQL cause.
     */
    protected CreateDescriminatorException(SQLException cause) {
        super(cause);
    }
}
