/*
 * Wraps a SQL error raised while creating an entity link, together with the link request data.
 */
package com.valvalia.pm.vmm.service.spi.network.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityLinkData;

import java.sql.SQLException;

public class CreateEntityLinkException extends CommandException {
	private static final long serialVersionUID = -8263263917503468990L;

	private final CreateEntityLinkData data;

	public CreateEntityLinkException(SQLException cause, CreateEntityLinkData data) {
		super(cause);
		this.data = data;
	}

	/**
	 * The message is rebuilt from the link data and the wrapped error's base message through
	 * localise number 21.
	 */
	public String getMessage() {
		return logger.localise(21, new Object[] { data, super.getMessage() });
	}

}
