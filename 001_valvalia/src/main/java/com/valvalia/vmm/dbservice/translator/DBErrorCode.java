package com.valvalia.vmm.dbservice.translator;

/**
 * Database independent classification of a database error.
 */
public class DBErrorCode
{
	/** The object (table, view, sequence, trigger, index ...) does not exist. */
	public static final DBErrorCode NOT_FOUND = new DBErrorCode("NOT_FOUND");

	/** Any other error. */
	public static final DBErrorCode UNKNOWN = new DBErrorCode("UNKNOWN");

	private final String name;

	/**
	 * Private, so the two constants are the only instances and can be compared with ==.
	 */
	private DBErrorCode(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
