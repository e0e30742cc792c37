/*
 * Wraps an SQLException raised while adding a report folder, together with the folder data. Its
 * message is localised text number 15, filled with that data and the underlying message.
 */
package com.valvalia.pm.vmm.service.spi.pm.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.pm.transfer.AddReportFolderData;

import java.sql.SQLException;

public class AddReportFolderException extends CommandException {

	private static final long serialVersionUID = -9043607713359608514L;
	private AddReportFolderData data;

	public AddReportFolderException(SQLException e, AddReportFolderData data) 
	{
		super(e);
		this.data = data;
	}

	@Override
	public String getMessage() 
	{
		return logger.localise(15, new Object[] { data, super.getMessage() });
	}
}
