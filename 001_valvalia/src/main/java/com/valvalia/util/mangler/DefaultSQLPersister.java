/*
 * Reads and writes the name-to-alias map of one context in vmm_field_alias: load builds a fresh
 * HashMap from the rows, and save does an update-then-insert for each entry. Both use the
 * connection given at construction and turn any SQLException into a PersistenceException that
 * names the context.
 */
package com.valvalia.util.mangler;

import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the aliases in the table vmm_field_alias (context, name, alias), through the given
 * connection. Nothing is committed here: the aliases are written in the caller's transaction.
 */
public class DefaultSQLPersister implements ManglingPersister
{
	private static final String SELECT_ALIASES = "SELECT name, alias FROM vmm_field_alias WHERE context = ?";
	private static final String UPDATE_ALIAS = "UPDATE vmm_field_alias SET alias = ? WHERE context = ? AND name = ?";
	private static final String INSERT_ALIAS = "INSERT INTO vmm_field_alias (context, name, alias) VALUES (?, ?, ?)";

	private final Connection connection;

	public DefaultSQLPersister(Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * Returns an empty map when the context has no rows; if a name has several rows in the
	 * context, only one of their aliases is kept.
	 */
	public Map load(String context) throws PersistenceException
	{
		Map aliases = new HashMap();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(SELECT_ALIASES);
			ps.setString(1, context);
			rs = ps.executeQuery();
			while (rs.next())
			{
				aliases.put(rs.getString(1), rs.getString(2));
			}
		}
		catch (SQLException e)
		{
			throw new PersistenceException("Unable to load the aliases of context " + context + ": " + e.getMessage(), e);
		}
		finally
		{
			WmSqlUtil.close(ps, rs);
		}
		return aliases;
	}

	/**
	 * Keys and values must be Strings; e.g. with (ctx, A, X) stored, saving {A=Y, B=Z} updates A
	 * to Y and inserts (ctx, B, Z).
	 */
	public void save(String context, Map aliases) throws PersistenceException
	{
		PreparedStatement update = null;
		PreparedStatement insert = null;
		try
		{
			update = connection.prepareStatement(UPDATE_ALIAS);
			insert = connection.prepareStatement(INSERT_ALIAS);
			for (Iterator it = aliases.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				// The parameter order differs between the two statements: the update takes alias,
				// context, name, and the insert takes context, name, alias.
				update.setString(1, (String) entry.getValue());
				update.setString(2, context);
				update.setString(3, (String) entry.getKey());
				// a name not stored yet is inserted
				if (update.executeUpdate() == 0)
				{
					insert.setString(1, context);
					insert.setString(2, (String) entry.getKey());
					insert.setString(3, (String) entry.getValue());
					insert.executeUpdate();
				}
			}
		}
		catch (SQLException e)
		{
			// Entries written before the failure stay in the caller's transaction, and the caller
			// decides whether to roll them back.
			throw new PersistenceException("Unable to save the aliases of context " + context + ": " + e.getMessage(), e);
		}
		finally
		{
			WmSqlUtil.close(update);
			WmSqlUtil.close(insert);
		}
	}
}
