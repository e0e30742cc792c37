package com.valvalia.vmm.dbservice.exception;

import com.valvalia.pm.vmm.exception.VMMException;

import java.sql.SQLException;

/**
 * Exception thrown by the database services (DDL generation, meta data look-ups and DDL
 * execution). It is a VMMException, so it passes through the VMM service methods unchanged.
 */
public class DBServiceException extends VMMException
{
	static final long serialVersionUID = -3412283049410983455L;

	public DBServiceException(String msg)
	{
		super(msg);
	}

	/**
	 * Wraps a database failure; getCause() returns the SQLException, whose error code the
	 * callers inspect.
	 */
	public DBServiceException(SQLException cause)
	{
		// Keeping the SQLException as the cause leaves its vendor code readable, e.g. by
		// OracleCodeTranslator.translate.
		super(cause);
	}
}
