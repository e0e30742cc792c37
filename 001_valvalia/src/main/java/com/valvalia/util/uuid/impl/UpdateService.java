package com.valvalia.util.uuid.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.util.uuid.UUIDCache;
import com.valvalia.util.uuid.UUIDGenerator;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives a UUID to the tech-pack fields (vmm_tp_field_mapping) that have none.
 * <p>
 * Only fields without a physical column (expressions) are given one: the UUID of a column field
 * names its physical column (PMTable, DBViewService), so a column field without a UUID keeps its
 * column named by its logical name. A field takes the UUID the KPI UUID cache has for its entity
 * and name, or a new random one, which the cache then keeps (table "n/a"). Nothing is committed.
 */
public class UpdateService
{
	private static final CTLogger logger = LoggingManager.getLogger(UpdateService.class);

	private static final String NOT_APPLICABLE = "n/a";

	private static final String SELECT_FIELDS_WITHOUT_UUID = "SELECT fm.field_id, e.entity_name, d.name "
			+ "FROM vmm_tp_field_mapping fm JOIN wmd_field_def fd ON fd.field_id = fm.field_id "
			+ "JOIN wmd_dict_name d ON d.field_id = fm.field_id "
			+ "JOIN wmn_entity e ON e.entity_id = fd.entity_id "
			+ "WHERE fm.uuid IS NULL AND NOT EXISTS (SELECT 1 FROM wmd_col_def c WHERE c.field_id = fm.field_id) "
			+ "ORDER BY fm.field_id";

	private static final String UPDATE_UUID = "UPDATE vmm_tp_field_mapping SET uuid = ? WHERE field_id = ?";

	private final Connection connection;

	/**
	 * A new random UUID is drawn only for a field whose entity and name have none in the cache.
	 */
	private final UUIDGenerator generator = new RandomKeyGeneratorImpl();

	public UpdateService(Connection connection)
	{
		this.connection = connection;
	}

	public void updateTechpackUUIDs() throws VMMException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// field id, entity, name of each field without a UUID
			List fields = new ArrayList();
			Set entities = new HashSet();
			ps = connection.prepareStatement(SELECT_FIELDS_WITHOUT_UUID);
			rs = ps.executeQuery();
			while (rs.next())
			{
				String name = rs.getString(3);
				// The '&' is dropped so the name keys the cache the same way loadProvisioned does.
				fields.add(new Object[] { new Integer(rs.getInt(1)), rs.getString(2), name.startsWith("&") ? name.substring(1) : name });
				entities.add(rs.getString(2));
			}
			// All rows are read and the result set is closed before the cache runs its own queries
			// on the connection. rs is set to null so the finally block does not close it again.
			WmSqlUtil.close(ps, rs);
			rs = null;

			if (fields.isEmpty())
			{
				return;
			}

			// Built only from the entities of the fields found, and only when there are fields.
			UUIDCache cache = new SummariesUUIDCache(connection, entities);
			ps = connection.prepareStatement(UPDATE_UUID);
			for (int i = 0; i < fields.size(); i++)
			{
				Object[] field = (Object[]) fields.get(i);
				String entity = (String) field[1];
				String name = (String) field[2];
				// The entity is its own reference entity, as in the cache's dictionary entries.
				String uuid = cache.getUUID(entity, entity, name);
				if (uuid == null)
				{
					// addUUID keeps the new entry, so a second field with the same entity and name
					// gets the same UUID rather than a new one.
					uuid = cache.addUUID(entity, entity, name, NOT_APPLICABLE, NOT_APPLICABLE, generator.generateUUID());
				}
				ps.setString(1, uuid);
				ps.setInt(2, ((Integer) field[0]).intValue());
				ps.executeUpdate();
			}
			// Writes the new "n/a" entries in the same transaction as the field updates.
			cache.flush();
			cache.close();

			if (logger.isDebug1On())
			{
				logger.debug1("UUIDs given to " + fields.size() + " tech-pack fields");
			}
		}
		catch (SQLException e)
		{
			throw new VMMException("Unable to update the UUIDs of the tech-pack fields: " + e.getMessage(), e);
		}
		catch (IllegalStateException e)
		{
			// The cache reports SQL failures as IllegalStateException, so both kinds of failure
			// become a VMMException.
			throw new VMMException("Unable to update the UUIDs of the tech-pack fields: " + e.getMessage(), e);
		}
		finally
		{
			WmSqlUtil.close(ps, rs);
		}
	}
}
