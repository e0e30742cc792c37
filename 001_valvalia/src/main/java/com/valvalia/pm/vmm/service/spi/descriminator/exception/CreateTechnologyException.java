/*
 * Unlike the other creation exceptions here, it extends CommandException directly, while still
 * wrapping an SQLException with the DescriminatorData involved.
 */
package com.valvalia.pm.vmm.service.spi.descriminator.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;

import java.sql.SQLException;

public class CreateTechnologyException extends CommandException {

	private static final long serialVersionUID = 1127258476688472205L;
	/**
	 * Final, so the data reported in the message is fixed at construction.
	 */
	private final DescriminatorData data;

	public CreateTechnologyException(SQLException cause, DescriminatorData data) {
		super(cause);
		this.data = data;
	}

	public String getMessage() {		
		return logger.localise( 20,
							new Object[] {data, super.getMessage()});
	}
}
