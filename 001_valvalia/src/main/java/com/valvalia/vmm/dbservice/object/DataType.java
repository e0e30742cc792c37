/*
 * Fixed set of type codes, each instance numbered in creation order from one: INT 1, FLOAT 2,
 * STRING 3, ENUM 4, DATE 5. resolveDataType maps a code case-insensitively to one of these
 * constants.
 */
package com.valvalia.vmm.dbservice.object;

public class DataType implements com.valvalia.pm.vmm.service.summary.DataType
{
	/**
	 * Must stay above the constants: static initializers run in textual order, so moving it below
	 * would number INT from zero.
	 */
	private static int enumCount = 1; // enum count.
	private int enumVal;
	private String name;
	
	public static final DataType INT = new DataType("I");
	public static final DataType FLOAT = new DataType("F");
	public static final DataType STRING = new DataType("S");
	public static final DataType ENUM = new DataType("E");
	public static final DataType DATE = new DataType("D");
	
	private DataType(String code)
	{
		name = code;
		enumVal = enumCount;
		enumCount++;
	}
	
	public String getCode()
	{
		return name;
	}
	
	public boolean equals(DataType type)
	{
		if (enumVal == type.enumVal)
		{
			return true;
		}
		
		return false;
	}
	
	static public DataType resolveDataType(String dataType)
	{
		if (dataType.equalsIgnoreCase("I"))
		{
			return DataType.INT;
		}
		else if (dataType.equalsIgnoreCase("F"))
		{
			return DataType.FLOAT;
		}
		else if (dataType.equalsIgnoreCase("S"))
		{
			return DataType.STRING;
		}
		else if (dataType.equalsIgnoreCase("E"))
		{
			return DataType.ENUM;
		}
		else if (dataType.equalsIgnoreCase("D"))
		{
			return DataType.DATE;
		}

		// Any other code yields a fresh instance with the next number, so two unknown results
		// never compare equal.
		return new DataType("UNKNOWN");
	}
	
	public String toString()
	{
		return name;
	}

	public int toInt()
	{
		return enumVal;
	}	
}
