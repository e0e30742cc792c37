/*
 * Wraps an SQL or other exception raised while creating a summary table, keeping the
 * SummaryTableData involved. getMessage builds its text from logger's localised message with that
 * data and the cause message.
 */
package com.valvalia.pm.vmm.service.spi.network.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;

import java.sql.SQLException;

public class SummaryTableCreationException extends CommandException
{
	private static final long serialVersionUID = 7470449566993829518L;
	private SummaryTableData data;
	
	public SummaryTableCreationException(SQLException se, SummaryTableData data)
	{
		super(se);
		this.data = data;
	}
	
	public SummaryTableCreationException(Exception e, SummaryTableData data)
	{
		super(e);
		this.data = data;
	}
	
	public String getMessage()
	{
		// localised message 29, filled with the table data and the cause message
		return logger.localise(
			29, new Object[] {data, super.getMessage()}); 
	}
}
