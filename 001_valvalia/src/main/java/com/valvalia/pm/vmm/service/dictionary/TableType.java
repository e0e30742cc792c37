/*
 * Hand-built enumeration of table kinds. Each constant gets its name and a sequence number from a
 * shared static counter, and two static lookups map a table name or a summary rate onto a
 * constant.
 */
package com.valvalia.pm.vmm.service.dictionary;

/**
 * Describes the type of table based on <entity-type, granularity>.
 * For example, this may be NC entity type, the traffic tables tab,
 * dsm, wsm, msm.
 *  
 */
public class TableType
{
	/**
	 * Static fields initialize in textual order, so the counter is 1 when RAW is built. RAW gets
	 * 1, SUMMARY_DAILY gets 2, and so on up to UNKNOWN with 9.
	 */
	private static int enumCount = 1;

	private int enumVal;

	private String name;

	private TableType(String name)
	{
		this.name = name;
		this.enumVal = enumCount;
		enumCount++;
	}

	/**
	 * Takes a TableType rather than Object, so it is an overload; hash-based collections still use
	 * the inherited identity equals.
	 */
	public boolean equals(TableType other)
	{
		return this.enumVal == other.enumVal;
	}

	public static TableType resolve(String name)
	{
		// The check ignores case: "nc_cell" gives ENTITY, while "NC_CELL_DSM", or any name without
		// the NC_ prefix, gives UNKNOWN; a null name throws.
		if (name.toUpperCase().startsWith("NC_")
				&& !name.toUpperCase().endsWith("_DSM")
				&& !name.toUpperCase().endsWith("_WSM")
				&& !name.toUpperCase().endsWith("_MSM"))
		{
			return ENTITY;
		}
		return UNKNOWN;
	}

	public static TableType resolveTableType(Rate r)
	{
		if (r == Rate.daily)
		{
			return SUMMARY_DAILY;
		}
		else if (r == Rate.weekly)
		{
			return SUMMARY_WEEKLY;
		}
		else if (r == Rate.monthly)
		{
			return SUMMARY_MONTHLY;
		}
		else
		{
			return null;
		}
	}

	public String toString()
	{
		return this.name;
	}

	public int toInt()
	{
		return this.enumVal;
	}

	public static final TableType RAW = new TableType("RAW");

	public static final TableType SUMMARY_DAILY = new TableType("SUMMARY_DAILY");

	public static final TableType SUMMARY_WEEKLY = new TableType("SUMMARY_WEEKLY");

	public static final TableType SUMMARY_MONTHLY = new TableType(
			"SUMMARY_MONTHLY");

	public static final TableType ENTITY = new TableType("ENTITY");

	public static final TableType BUSY_HOUR_DAILY = new TableType("BUSY_HOUR_DAILY");

	public static final TableType BUSY_HOUR_WEEKLY = new TableType("BUSY_HOUR_WEEKLY");

	public static final TableType BUSY_HOUR_MONTHLY = new TableType("BUSY_HOUR_MONTHLY");

	public static final TableType UNKNOWN = new TableType("UNKNOWN");
}
