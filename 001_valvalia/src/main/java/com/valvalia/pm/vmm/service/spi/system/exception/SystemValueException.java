package com.valvalia.pm.vmm.service.spi.system.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.system.model.SystemValueData;

import java.sql.SQLException;

/**
 * Exception to cover all possible system value exceptions
 * 
 */
public class SystemValueException extends CommandException
{

	/**
	 * data stays null when built with the one-argument constructor, and getMessage then prints
	 * "null" for it.
	 */
	private static final long serialVersionUID = 1163880584183702006L;
	private SystemValueData data;

	public SystemValueException( SQLException cause, SystemValueData aData)
	{
		super( cause);
		this.data=aData;
	}


	public SystemValueException( SQLException cause)
	{
		super( cause);

	}

	/** 
	 * get the error message for this exception
	 * @return an error message
	 */
	@Override
	public String getMessage()
	{
		// The message always speaks of creating a system variable, whatever the operation was, and
		// there is no space between the data and "Root cause".
		StringBuffer msg = new StringBuffer();

		msg.append( "Error creating system variable " + data +
				"Root cause :" + getCause());

		return msg.toString();
	}

}
