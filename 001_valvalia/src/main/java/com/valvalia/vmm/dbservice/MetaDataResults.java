package com.valvalia.vmm.dbservice;

import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of a JDBC DatabaseMetaData result (getTables or getColumns).
 */
public class MetaDataResults
{
	private final ResultSet results;

	public MetaDataResults(ResultSet results)
	{
		this.results = results;
	}

	public boolean next() throws DBServiceException
	{
		try
		{
			// Must return true before the first getter call. Each call moves one row on, and false
			// means no rows are left.
			return results.next();
		}
		catch (SQLException e)
		{
			throw new DBServiceException(e);
		}
	}

	public String getTableName() throws DBServiceException
	{
		return getString("TABLE_NAME");
	}

	/**
	 * Only present in the results of DatabaseMetaData.getColumns.
	 */
	public String getColumnName() throws DBServiceException
	{
		return getString("COLUMN_NAME");
	}

	private String getString(String label) throws DBServiceException
	{
		try
		{
			// Read by column label. A label absent from this kind of result raises SQLException,
			// which is wrapped like any other failure. SQL NULL gives null.
			return results.getString(label);
		}
		catch (SQLException e)
		{
			throw new DBServiceException(e);
		}
	}

	/**
	 * Closes the underlying result set; errors on close are ignored.
	 */
	public void close()
	{
		WmSqlUtil.close(results);
	}
}
