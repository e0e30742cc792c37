/*
 * Reports a failure while creating an entity context, holding the request data and wrapping either
 * a SQL error or a fixed default message.
 */
package com.valvalia.pm.vmm.service.spi.network.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityContextData;

import java.sql.SQLException;

public class ContextCreationException extends CommandException {
	private static final long serialVersionUID = 8035027657770422464L;

	private final CreateEntityContextData data;
	
	public ContextCreationException(SQLException cause, CreateEntityContextData data) {
		super(cause);
		this.data = data;
	}

	public ContextCreationException(CreateEntityContextData data){
		super("Error creating EntityContext");
		this.data = data;
	}

	/**
	 * Builds the text through localise number 19 from the request data and the base message.
	 */
	public String getMessage() {
		return logger.localise(19, new Object[] { data, super.getMessage() });
	}


}
