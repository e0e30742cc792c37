package com.valvalia.pm.summaryservice.resources;

import java.util.Locale;

/**
 * This Class is use to get the locale message
 * 
 */
public class ResourceMessaging implements IResourceMessaging {

	/**
	 * @param messageKey
	 * @param details
	 * @return String
	 */
	public String getResourceAsString(int messageKey, String [] details){
		
		// Every overload returns null whatever key, details or locale it is given, so callers have
		// to cope with a null message.
		return null;
	}

	/**
	 * @param messageKey
	 * @param details
	 * @param locale
	 * @return String
	 */
	public String getResourceAsString(int messageKey, String [] details, Locale locale){
		
		// Returns null whatever the key, details or locale.
		return null;
	}
	
	/**
	 * @param messageKey
	 * @return String
	 */
	public String getResourceAsString(int messageKey){
				
		return null;
	}
	
	/**
	 * @param messageKey
	 * @param locale
	 * @return String
	 */
	public String getResourceAsString(int messageKey, Locale locale){
		
		return null;
	}
}
