/*
 * Wraps the SQLException raised while patching one AttributeData. When the data is present the
 * message is localised from message 14 with the data and the inherited text; otherwise the cause's
 * own message is used.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;

import java.sql.SQLException;

/**
 * An exception when patching attribute data.
 * 
 */
public class PatchAttributeException extends CommandException
{
	private static final long serialVersionUID = -1427921380796701676L;
	private AttributeData data = null;
	private String msg;

	public PatchAttributeException(SQLException e, AttributeData d)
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
