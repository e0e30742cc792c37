/*
 * Wraps a SQL error raised while creating a traffic table, keeping that table's data to report.
 */
package com.valvalia.pm.vmm.service.spi.network.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficTableData;

import java.sql.SQLException;

public class TrafficTableCreationException extends CommandException {
	private static final long serialVersionUID = 7470449566993829518L;

	private TrafficTableData data;

	public TrafficTableCreationException(SQLException cause, TrafficTableData data) {
		super(cause);
		this.data = data;
	}

	/**
	 * The text comes from localise number 24 applied to the traffic table data and the base
	 * message.
	 */
	public String getMessage() {
		return logger.localise(24, new Object[] { data, super.getMessage() });
	}
}
