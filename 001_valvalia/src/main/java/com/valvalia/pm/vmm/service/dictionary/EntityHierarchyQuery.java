package com.valvalia.pm.vmm.service.dictionary;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: EntityHierarchyQuery</p>
 * 
 * <p>Description: A utility class that calls a PL/SQL stored procedure
 * in order to determine the hierarchy of the provided entity name
 * and context name.</p>
 *
 */
public class EntityHierarchyQuery {
	
	/**
	 * The SQL connection to the database.
	 */
	private Connection connection = null;
	
	/**
	 * Creates a query that uses the given connection.
	 */
	public EntityHierarchyQuery(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Gets a list containing all of the entities that are ancestors (according to the
	 * specified context) of the specified entity.
	 * 
	 * @param entityName the name of the entity
	 * @param contextName the name of the context
	 * 
	 * @return a list containing all of the entities that are ancestors
	 * (according to the specified context) of the specified entity.
	 */
	public List getHierarchy(String entityName, String contextName) { 
		// Unlike EntityContextMapper, this version adds the entity itself at the end and wraps SQL
		// errors in RuntimeException.
		List hierarchy = null;
		CallableStatement stmt = null;

		try 
		{
			Array result = null;
			hierarchy = new ArrayList();
			
			/*
			 * Call the stored procedure to determine the hierarchy.
			 */
			String func = "{? = call vmm_tp_network_pkg.get_entity_context_hierarchy(?, ?)}";
			stmt = this.connection.prepareCall(func);			
			stmt.registerOutParameter(1, Types.ARRAY, "ENTITYARRAY");
			stmt.setString(2, entityName);
			stmt.setString(3, contextName);
			stmt.execute();
			result = stmt.getArray(1);

			/*
			 * Parse the result into the list, in the order returned
			 * by the procedure.
			 */
			String[] values = (String[]) result.getArray();
			for (int i = 0; i < values.length; i++) 
			{
				hierarchy.add(values[i]);					
			}

			/*
			 * Finally, add the leaf entity (i.e. the entity for
			 * which we determined the hierarchy to start with. 
			 */
			hierarchy.add(entityName);
			stmt.close();
		} 
		catch (SQLException e) 
		{
			throw new RuntimeException(e);
		} 
		finally 
		{
			try 
			{
				if (stmt != null) 
				{
					stmt.close();
				}
			} 
			catch (Exception e) 
			{
				// Ignore
			}
		}

		return hierarchy;
	}
}
