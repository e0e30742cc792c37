package com.valvalia.pm.summaryservice.resources;

import java.util.Locale;

/**
 * the interface is responsible for accessing localised messages from 
 * the package managers <pkg>.properties them and resolving details if any.
 */
public interface IResourceMessaging
{	
	/**
	 * @param messageKey
	 * @param details
	 * @return
	 */
	public String getResourceAsString(int messageKey, String [] details);

	/**
	 * @param messageKey
	 * @param details
	 * @param locale
	 * @return
	 */
	public String getResourceAsString(int messageKey, String [] details, Locale locale);
	
	/**
	 * @param messageKey
	 * @return
	 */
	public String getResourceAsString(int messageKey);
	
	/**
	 * @param messageKey
	 * @param locale
	 * @return
	 */
	public String getResourceAsString(int messageKey, Locale locale);
}
