package com.valvalia.util.mangler;

/**
 * Thrown when mangled names cannot be loaded or saved.
 */
public class PersistenceException extends Exception
{
	static final long serialVersionUID = 4470358806513317014L;

	/**
	 * Keeps the cause, e.g. the SQLException caught in DefaultSQLPersister.
	 */
	public PersistenceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
