package com.valvalia.vmm.dbservice.translator;

import java.sql.SQLException;

/**
 * Translates the vendor error code of an Oracle SQLException into a DBErrorCode.
 */
public class OracleCodeTranslator
{
	/**
	 * ORA-00942 table or view does not exist, ORA-01418 specified index does not exist, ORA-02289
	 * sequence does not exist, ORA-04043 object does not exist, ORA-04080 trigger does not exist.
	 */
	private static final int[] NOT_FOUND_CODES = { 942, 1418, 2289, 4043, 4080 };

	private OracleCodeTranslator()
	{
	}

	/**
	 * @return NOT_FOUND for the "does not exist" errors, UNKNOWN for every other error
	 */
	public static DBErrorCode translate(SQLException e)
	{
		// The vendor code is the number without its ORA- prefix, e.g. 942 for ORA-00942.
		int code = e.getErrorCode();

		for (int i = 0; i < NOT_FOUND_CODES.length; i++)
		{
			if (NOT_FOUND_CODES[i] == code)
			{
				return DBErrorCode.NOT_FOUND;
			}
		}
		// Any code not listed, including 0, gives UNKNOWN.
		return DBErrorCode.UNKNOWN;
	}
}
