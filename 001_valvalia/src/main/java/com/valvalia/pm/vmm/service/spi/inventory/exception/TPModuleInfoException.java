/*
 * Reports a failed inventory update for a module record, keeping that record so the built message
 * can name it.
 */
package com.valvalia.pm.vmm.service.spi.inventory.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;

import java.sql.SQLException;

public class TPModuleInfoException extends CommandException {
	private static final long serialVersionUID = 0L;

	private final TPModuleInfo data;
	
	public TPModuleInfoException(SQLException cause, TPModuleInfo data) {
		super(cause);
		this.data = data;
	}

	public TPModuleInfoException(String msg, TPModuleInfo data) {
		super(msg);
		this.data = data;
	}
	
	public TPModuleInfoException(TPModuleInfo data){
		super("Error updating inventory");
		this.data = data;
	}

	/**
	 * Passes the record and the superclass message to the logger's localise with number 25, so the
	 * text from each of the three constructors is built the same way.
	 */
	public String getMessage() {
		return logger.localise(25, new Object[] { data, super.getMessage() });
	}

}
