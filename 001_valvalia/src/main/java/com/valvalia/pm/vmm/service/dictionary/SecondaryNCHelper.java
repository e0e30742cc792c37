/*
 * Calls a stored database function for one pair of ids and turns each returned (column name, data
 * type) pair into a typed column on the relation given at construction. The function result must
 * hold one or two pairs. The helper only keeps references to the connection and the relation, and
 * it never closes the connection.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.vmm.dbservice.object.Column;
import com.valvalia.vmm.dbservice.object.DateColumn;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.StringColumn;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 * Helper class used to add 2nd attributes for NC entities.
 *  
 */
public class SecondaryNCHelper
{
	private Connection connection = null;

	private Relation rel = null;

	public SecondaryNCHelper(Connection conn, Relation rel)
	{
		connection = conn;
		this.rel = rel;
	}

	public void process(String vmmId, String tpId)
	{
		CallableStatement stmt = null;
		try
		{
			Array result = null;
			String func = "{? = call pkg_tpdeploy.get_nc_secondary_data(?, ?)}";
			stmt = connection.prepareCall(func);
			// Parameter 1 is the function's return value. It is registered as an array of the
			// COLUMNARRAY SQL type, so getArray can read it back after execute.
			stmt.registerOutParameter(1, 2003, "COLUMNARRAY");
			stmt.setString(2, vmmId);
			stmt.setString(3, tpId);
			stmt.execute();
			result = stmt.getArray(1);
			String[] values = (String[]) (String[]) result.getArray();
			// The array is read as flat pairs: 2 elements give one column and 4 give two, so
			// {"ID","NUMBER","TS","DATE"} adds a numeric column and a date column; any other
			// length, including 0, throws.
			if (values.length == 2 || values.length == 4)
			{
				addColumn(values[0], values[1]);
				if (values.length == 4)
					addColumn(values[2], values[3]);
			}
			else
			{
				throw new RuntimeException(
						"Incorrect data returned from secondary NC query");
			}
			stmt.close();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{

			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{

				}
			}
		}

	}

	private void addColumn(String colName, String dataType)
	{
		Column c = null;
		// Type names must match exactly, case included; any other type name, such as "date",
		// throws.
		if (dataType.equals("DATE"))
		{ // date
			c = new DateColumn(rel);

		}
		else if (dataType.equals("CHAR") || dataType.equals("VARCHAR2"))
		{ // char and varchar2
			c = new StringColumn(rel);

		}
		else if (dataType.equals("NUMBER"))
		{ // number
			c = new NumericColumn(rel);

		}
		else
		{
			throw new RuntimeException("Unable to create column for data type "
					+ dataType);
		}
		c.setName(colName);
		c.getDDL();
	}

}
