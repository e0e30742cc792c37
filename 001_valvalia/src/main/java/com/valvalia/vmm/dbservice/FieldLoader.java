package com.valvalia.vmm.dbservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.vmm.dbservice.exception.DBServiceException;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Loads the column meta data of one table.
 */
public class FieldLoader
{
	private static CTLogger ctlogger = LoggingManager.getLogger(FieldLoader.class);

	private final String table;

	public FieldLoader(String table)
	{
		this.table = table;
	}

	/**
	 * Lists the columns of the table, one row per column (getColumnName). As with
	 * MetaDataService.loadTableMetaData the name is a pattern and the search is not limited to
	 * one schema.
	 */
	public MetaDataResults loadMetaData(DatabaseMetaData metaData) throws DBServiceException
	{
		try
		{
			// Null catalog and schema with a null column pattern list every column of every table
			// whose name matches. The results hold an open ResultSet, which the caller closes
			// through MetaDataResults.close.
			return new MetaDataResults(metaData.getColumns(null, null, table, null));
		}
		catch (SQLException e)
		{
			// The vendor error code is logged with the table name before the exception is wrapped
			// and thrown on.
			ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[] { new Integer(e.getErrorCode()), e.getMessage(), " getColumns meta data", table });
			throw new DBServiceException(e);
		}
	}
}
