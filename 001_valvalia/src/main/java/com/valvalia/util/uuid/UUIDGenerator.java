package com.valvalia.util.uuid;

/**
 * Makes new KPI UUIDs.
 */
public interface UUIDGenerator
{
	/**
	 * RandomKeyGeneratorImpl returns 'U' followed by 18 base-36 digits.
	 */
	String generateUUID();
}
