/*
 * Wraps a SQL error raised while creating an entity table, keeping that table's data to report.
 */
package com.valvalia.pm.vmm.service.spi.network.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;

import java.sql.SQLException;

public class EntityTableCreationException extends CommandException {
	private static final long serialVersionUID = 6195325322989175586L;

	private EntityTableData data;
	
	public EntityTableCreationException(SQLException cause, EntityTableData data) {
		super(cause);
		this.data = data;
	}

	/**
	 * The text comes from localise number 23 applied to the table data and the base message.
	 */
	public String getMessage() {
		return logger.localise(23, new Object[] { data, super.getMessage() });
	}

}
