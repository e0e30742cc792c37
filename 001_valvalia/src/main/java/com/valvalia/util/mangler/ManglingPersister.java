package com.valvalia.util.mangler;

import java.util.Map;

/**
 * Stores the name to alias maps of the mangling contexts.
 */
public interface ManglingPersister
{
	/**
	 * @return the stored aliases of the context (name to alias), empty when there are none
	 */
	Map load(String context) throws PersistenceException;

	/**
	 * Stores the given aliases (name to alias) for the context, replacing stored aliases of the
	 * same names.
	 */
	void save(String context, Map aliases) throws PersistenceException;
}
