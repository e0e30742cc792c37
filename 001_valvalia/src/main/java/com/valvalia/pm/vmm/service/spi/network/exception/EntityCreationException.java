/*
 * Wraps a SQL error raised while creating an entity, keeping the request data for the message.
 */
package com.valvalia.pm.vmm.service.spi.network.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityData;

import java.sql.SQLException;

public class EntityCreationException extends CommandException {
	private static final long serialVersionUID = -6559853496936578231L;

	private CreateEntityData data;
	
	public EntityCreationException(SQLException cause, CreateEntityData data) {
		super(cause);
		this.data = data;
	}

	/**
	 * Formats localise number 22 with the entity data and the base message.
	 */
	public String getMessage() {
		return logger.localise(22, new Object[] { data, super.getMessage() });
	}

}
