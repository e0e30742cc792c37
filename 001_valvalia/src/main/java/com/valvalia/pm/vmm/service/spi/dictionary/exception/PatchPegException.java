/*
 * Wraps the SQLException raised while patching one PegData. When the peg is present the message is
 * localised from message 14 with it and the inherited text; otherwise the cause's message is used.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;

import java.sql.SQLException;

/**
 * An exception when patching peg data.
 * 
 */
public class PatchPegException extends CommandException
{
	private static final long serialVersionUID = -3427921380796701676L;
	private PegData data = null;
	private String msg;

	public PatchPegException(SQLException e, PegData d)
	{
		super(e);
		data = d;
	}

	public String getMessage()
	{
		// Data is null only when the constructor was given null.
		if (data != null) 
		{
			return logger.localise(14, new Object[] { data, super.getMessage() });
		}
		else
		{
			return (msg == null ? getCause().getMessage() : msg);
		}
	}
}
