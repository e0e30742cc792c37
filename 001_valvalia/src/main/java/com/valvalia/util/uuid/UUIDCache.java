package com.valvalia.util.uuid;

/**
 * The UUIDs of KPIs, by entity, reference entity and KPI full name, with the table and column
 * each KPI is provisioned in. Changes are kept until flush().
 */
public interface UUIDCache
{
	/**
	 * @return the UUID of the KPI, null if the cache has none
	 */
	String getUUID(String entity, String refEntity, String kpi);

	/**
	 * Adds the KPI unless the cache already has it.
	 *
	 * @return the UUID the cache holds for the KPI: the given one, or the one it already had
	 */
	String addUUID(String entity, String refEntity, String kpi, String table, String column, String uuid);

	/**
	 * Records the KPI in the given table (and column, UUID) when the cache holds it in another
	 * table; adds it when the cache does not hold it.
	 *
	 * @return true when the KPI was moved from another table
	 */
	boolean updateUUIDIfNecessary(String entity, String refEntity, String kpi, String table, String column, String uuid);

	/** Writes the added and changed entries. */
	void flush();

	/** Drops the cached entries; changes not flushed are lost. */
	void close();
}
