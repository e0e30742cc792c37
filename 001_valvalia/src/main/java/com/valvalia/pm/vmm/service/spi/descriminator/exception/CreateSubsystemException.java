/*
 * Pairs an SQLException cause with the DescriminatorData in use, so the message can report both.
 */
package com.valvalia.pm.vmm.service.spi.descriminator.exception;

import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;

import java.sql.SQLException;

public class CreateSubsystemException extends CreateDescriminatorException {

	private static final long serialVersionUID = 5638840303412529345L;
	private DescriminatorData data;

	public CreateSubsystemException(SQLException cause, DescriminatorData data) {
		super(cause);
		this.data = data;
	}

	public String getMessage() {		
		// Formats entry 36 through the inherited logger, with the data and then the superclass
		// message as arguments.
		return logger.localise( 36,
							new Object[] {data, super.getMessage()});
	}
}
