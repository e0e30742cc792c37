package com.valvalia.util.uuid.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.util.uuid.UUIDCache;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * UUID cache of the KPIs of some entities, for summary provisioning.
 * <p>
 * It is filled from the table vmm_kpi_uuid, where the cache keeps the UUIDs it hands out (also
 * those of KPIs used only as seeds, table "n/a"), and then from the dictionary: the provisioned
 * fields with a UUID (vmm_tp_field_mapping.uuid) and, for columns, their table and column. flush()
 * writes new and changed entries to vmm_kpi_uuid through the given connection, in the caller's
 * transaction. Entity names are compared ignoring case, KPI names exactly.
 */
public class SummariesUUIDCache implements UUIDCache
{
	private static final CTLogger logger = LoggingManager.getLogger(SummariesUUIDCache.class);

	private static final String SELECT_CACHED = "SELECT entity_name, ref_entity_name, kpi_name, table_name, column_name, uuid "
			+ "FROM vmm_kpi_uuid WHERE entity_name = ?";

	/** Dictionary field names of columns start with '&', which is not part of the KPI name. */
	private static final String SELECT_PROVISIONED = "SELECT d.name, t.table_name, c.col_name, fm.uuid "
			+ "FROM wmn_entity e JOIN wmd_field_def fd ON fd.entity_id = e.entity_id "
			+ "JOIN wmd_dict_name d ON d.field_id = fd.field_id "
			+ "JOIN vmm_tp_field_mapping fm ON fm.field_id = fd.field_id "
			+ "LEFT JOIN wmd_col_def c ON c.field_id = fd.field_id "
			+ "LEFT JOIN wmd_dict_table t ON t.table_id = c.table_id "
			+ "WHERE upper(e.entity_name) = ? AND fm.uuid IS NOT NULL";

	private static final String UPDATE_ENTRY = "UPDATE vmm_kpi_uuid SET table_name = ?, column_name = ?, uuid = ? "
			+ "WHERE entity_name = ? AND ref_entity_name = ? AND kpi_name = ?";

	private static final String INSERT_ENTRY = "INSERT INTO vmm_kpi_uuid "
			+ "(table_name, column_name, uuid, entity_name, ref_entity_name, kpi_name) VALUES (?, ?, ?, ?, ?, ?)";

	/** One KPI; entity names upper-cased. */
	private static class Entry
	{
		/**
		 * entity and refEntity are upper-cased while kpi keeps its case. key() is built from these
		 * same values.
		 */
		final String entity, refEntity, kpi;
		String table, column, uuid;
		/**
		 * flush() writes only dirty entries, and loaded entries start clean.
		 */
		boolean dirty = false;

		Entry(String entity, String refEntity, String kpi, String table, String column, String uuid)
		{
			this.entity = upper(entity);
			this.refEntity = upper(refEntity);
			this.kpi = kpi;
			this.table = table;
			this.column = column;
			this.uuid = uuid;
		}
	}

	/**
	 * Owned by the caller: it is never committed or closed here.
	 */
	private final Connection connection;

	/** key (see key()) to Entry */
	private final Map entries = new HashMap();

	/**
	 * @param entities the names (String) of the entities whose KPIs are cached
	 * @throws IllegalStateException if the UUIDs cannot be read
	 */
	public SummariesUUIDCache(Connection connection, Collection entities)
	{
		this.connection = connection;
		try
		{
			for (Iterator it = entities.iterator(); it.hasNext();)
			{
				// Upper-cased before querying, because SELECT_CACHED compares entity_name exactly
				// and flush() stores entity names upper-cased.
				String entity = upper((String) it.next());
				// loadCached must run first: loadProvisioned replaces those entries and reads
				// their table for expression fields.
				loadCached(entity);
				loadProvisioned(entity);
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Unable to load the KPI UUIDs of entities " + entities + ": " + e.getMessage(), e);
		}
		if (logger.isDebug1On())
		{
			logger.debug1("UUID cache loaded " + entries.size() + " KPIs of entities " + entities);
		}
	}

	private void loadCached(String entity) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(SELECT_CACHED);
			ps.setString(1, entity);
			rs = ps.executeQuery();
			while (rs.next())
			{
				put(new Entry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)));
			}
		}
		finally
		{
			WmSqlUtil.close(ps, rs);
		}
	}

	/**
	 * The dictionary tells where a KPI is provisioned now, so its entries replace cached ones.
	 * They are read again on every load, so they are not written to vmm_kpi_uuid unless changed.
	 */
	private void loadProvisioned(String entity) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(SELECT_PROVISIONED);
			ps.setString(1, entity);
			rs = ps.executeQuery();
			while (rs.next())
			{
				String name = rs.getString(1);
				if (name.startsWith("&"))
				{
					name = name.substring(1);
				}
				String table = rs.getString(2);
				String column = rs.getString(3);
				// Dictionary fields are cached with the entity as its own reference entity.
				Entry cached = (Entry) entries.get(key(entity, entity, name));
				// a field without a column (expression) keeps the table the cache has for it
				if (table == null && cached != null)
				{
					table = cached.table;
					column = cached.column;
				}
				put(new Entry(entity, entity, name, table, column, rs.getString(4)));
			}
		}
		finally
		{
			WmSqlUtil.close(ps, rs);
		}
	}

	public String getUUID(String entity, String refEntity, String kpi)
	{
		Entry entry = (Entry) entries.get(key(entity, refEntity, kpi));
		return entry == null ? null : entry.uuid;
	}

	public String addUUID(String entity, String refEntity, String kpi, String table, String column, String uuid)
	{
		// An existing entry wins: its UUID is returned, the given table, column and UUID are
		// ignored, and the entry is not marked dirty.
		Entry entry = (Entry) entries.get(key(entity, refEntity, kpi));
		if (entry == null)
		{
			entry = new Entry(entity, refEntity, kpi, table, column, uuid);
			entry.dirty = true;
			put(entry);
		}
		return entry.uuid;
	}

	public boolean updateUUIDIfNecessary(String entity, String refEntity, String kpi, String table, String column, String uuid)
	{
		Entry entry = (Entry) entries.get(key(entity, refEntity, kpi));
		if (entry == null)
		{
			// Adding counts as no move, so the result is false.
			addUUID(entity, refEntity, kpi, table, column, uuid);
			return false;
		}
		// Tables are compared ignoring case, with null equal only to null. A different column or
		// UUID in the same table changes nothing.
		if (same(entry.table, table))
		{
			return false;
		}
		if (logger.isDebug1On())
		{
			logger.debug1("KPI " + kpi + " of entity " + entity + " moves from table " + entry.table + " to " + table);
		}
		entry.table = table;
		entry.column = column;
		// The UUID is replaced along with the table, and the next flush() writes the entry.
		entry.uuid = uuid;
		entry.dirty = true;
		return true;
	}

	/**
	 * @throws IllegalStateException if the entries cannot be written
	 */
	public void flush()
	{
		PreparedStatement update = null;
		PreparedStatement insert = null;
		try
		{
			update = connection.prepareStatement(UPDATE_ENTRY);
			insert = connection.prepareStatement(INSERT_ENTRY);
			for (Iterator it = entries.values().iterator(); it.hasNext();)
			{
				Entry entry = (Entry) it.next();
				if (!entry.dirty)
				{
					continue;
				}
				// both statements take the same values in the same order
				if (execute(update, entry) == 0)
				{
					execute(insert, entry);
				}
				// Cleared entry by entry after each write. If a later statement fails, the entries
				// still dirty are written by the next flush().
				entry.dirty = false;
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Unable to save the KPI UUIDs: " + e.getMessage(), e);
		}
		finally
		{
			WmSqlUtil.close(update);
			WmSqlUtil.close(insert);
		}
	}

	/**
	 * The parameter order fits both UPDATE_ENTRY and INSERT_ENTRY: table, column, uuid, entity,
	 * ref entity, kpi.
	 */
	private static int execute(PreparedStatement ps, Entry entry) throws SQLException
	{
		ps.setString(1, entry.table);
		ps.setString(2, entry.column);
		ps.setString(3, entry.uuid);
		ps.setString(4, entry.entity);
		ps.setString(5, entry.refEntity);
		ps.setString(6, entry.kpi);
		return ps.executeUpdate();
	}

	public void close()
	{
		// Only the map is cleared; the connection is left to the caller.
		entries.clear();
	}

	private void put(Entry entry)
	{
		entries.put(key(entry.entity, entry.refEntity, entry.kpi), entry);
	}

	private static String key(String entity, String refEntity, String kpi)
	{
		// E.g. ("Cell", "cell", "Drops") gives "CELL\nCELL\nDrops", so entity names ignore case
		// and KPI names do not. The newline keeps the parts apart, so "AB"+"C" differs from
		// "A"+"BC".
		return upper(entity) + "\n" + upper(refEntity) + "\n" + kpi;
	}

	private static String upper(String name)
	{
		// Null stays null, and key() then writes it as "null".
		return name == null ? null : name.toUpperCase();
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
