package com.valvalia.util.uuid.impl;

import com.valvalia.util.uuid.UUIDGenerator;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Makes random UUIDs of 19 characters: 'U' and 18 upper-case base-36 digits (90 random bits).
 * They are valid Oracle identifiers and leave room for a prefix such as "AVG_" within 30
 * characters, since UUIDs also name physical columns.
 */
public class RandomKeyGeneratorImpl implements UUIDGenerator
{
	private static final int DIGITS = 18;

	private static final SecureRandom random = new SecureRandom();

	public String generateUUID()
	{
		// 2^90 is below 36^18, so there are never more than 18 digits. toString(36) gives lower
		// case, hence the upper-casing.
		String digits = new BigInteger(90, random).toString(36).toUpperCase();

		StringBuffer buffer = new StringBuffer("U");
		// Left-pads with '0' so every UUID has 19 characters, e.g. the value 35 gives
		// "U00000000000000000Z".
		for (int i = digits.length(); i < DIGITS; i++)
		{
			buffer.append('0');
		}
		return buffer.append(digits).toString();
	}
}
