/*
 * Drops database sequences, views and tables by name over one DDL connection, by building and
 * running a DROP statement for each. The collection methods read each element as ArchiveData and
 * drop it by name in iteration order. The first failure ends the loop, and earlier drops stay
 * done. An error that translates to NOT_FOUND is only logged as a warning, so a missing object
 * does not fail a drop. Tables whose names begin with NC_ first have their LC_REHOMING_ATTRIBUTES
 * rows deleted through a statement prepared in the constructor, so closePreparedStatements belongs
 * after the last table drop.
 */
package com.valvalia.vmm.dbservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveData;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.valvalia.vmm.dbservice.object.DBObjectType;
import com.valvalia.vmm.dbservice.translator.DBErrorCode;
import com.valvalia.vmm.dbservice.translator.OracleCodeTranslator;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

public class DBCleanService
{
    /**
     * Shared by the prepared cleanup statement and by every Statement that dropObject creates;
     * this class never closes it.
     */
    private Connection      ddlConnection = null;
    private static CTLogger ctlogger      = LoggingManager.getLogger ( DBCleanService.class );

    /**
     * UPPER on both sides makes the match ignore case, so "nc_abc" removes a row stored as
     * "NC_ABC".
     */
    private static final String SQL_CLEAN_UP_LC_REHOMING_ATTRIBUTES =
        "DELETE FROM LC_REHOMING_ATTRIBUTES WHERE UPPER(TABLE_NAME) = UPPER(?)";

    private PreparedStatement _psCleanUpLC_REHOMING_ATTRIBUTES = null;

    /**
     * Preparing here means a connection that cannot prepare fails at construction, not at the
     * first dropTable.
     */
    public DBCleanService ( Connection ddlConnection ) throws SQLException
    {
        this.ddlConnection = ddlConnection;
        _psCleanUpLC_REHOMING_ATTRIBUTES = this.ddlConnection.prepareStatement ( SQL_CLEAN_UP_LC_REHOMING_ATTRIBUTES );
    }

    /**
     * Only the prepared statement is closed; the connection stays open for its owner.
     */
    public void closePreparedStatements () throws SQLException
    {
        if ( _psCleanUpLC_REHOMING_ATTRIBUTES != null )
        {
            _psCleanUpLC_REHOMING_ATTRIBUTES.close();
        }
    }

    public void dropSequence ( String sequenceName ) throws DBServiceException
   {
        ctlogger.debug1 ( "dropSequence() " + sequenceName );

        dropObject ( DBObjectType.SEQUENCE, sequenceName );
    }

    /**
     * Any element that is not an ArchiveData throws ClassCastException partway through the loop.
     */
    public void dropSequences ( Collection sequenceList ) throws DBServiceException
    {
        for ( Iterator i = sequenceList.iterator(); i.hasNext(); )
        {
            ArchiveData archiveData = ( ArchiveData ) i.next();
            dropSequence ( archiveData.getName() );
        }
    }

    public void dropView ( String viewName ) throws DBServiceException
    {
        ctlogger.debug1 ( "dropView() " + viewName );

        dropObject ( DBObjectType.VIEW, viewName );
    }

    public void dropViews ( Collection viewList ) throws DBServiceException
    {
        for ( Iterator i = viewList.iterator(); i.hasNext(); )
        {
            ArchiveData archiveData = ( ArchiveData ) i.next();
            dropView ( archiveData.getName() );
        }
    }

    public void dropTable ( String tableName ) throws DBServiceException
    {
        ctlogger.debug1 ( "dropTable() " + tableName );

        // The name is uppercased before the prefix test, so "nc_", "Nc_" and "NC_" all trigger the
        // cleanup.
        if ( tableName.toUpperCase().startsWith ( "NC_" ) )
        {
            try
            {
                // The name is bound exactly as given, because the SQL compares both sides in upper
                // case.
                _psCleanUpLC_REHOMING_ATTRIBUTES.setString ( 1, tableName );
                _psCleanUpLC_REHOMING_ATTRIBUTES.executeQuery();
            }
            catch ( SQLException e )
            {
                // If the cleanup fails, the exception is rethrown and the table is not dropped.
                ctlogger.error ( MessageCodes.SQL_EXCEPTION_CODE,
                                 new Object[] { new Integer ( e.getErrorCode() ), e.getMessage(),
                                 SQL_CLEAN_UP_LC_REHOMING_ATTRIBUTES, tableName } );
                throw new DBServiceException ( e );
            }
        }
        // Tables without the prefix skip straight to this drop.
        dropObject ( DBObjectType.TABLE, tableName );
    }

    public void dropTables ( Collection tableList ) throws DBServiceException
    {
        for ( Iterator i = tableList.iterator(); i.hasNext(); )
        {
            ArchiveData archiveData = ( ArchiveData ) i.next();
            dropTable ( archiveData.getName() );
        }
    }


    private void dropObject ( DBObjectType dbType, String name ) throws DBServiceException
    {
        Statement statement = null;
        // The name is joined into the SQL text as is, so it must already be a valid identifier for
        // the database.
        String sql = "DROP " + dbType + " " + name;

        try
        {
            statement = ddlConnection.createStatement();
            statement.execute ( sql );
        }
        catch ( SQLException e )
        {
            // A NOT_FOUND error returns normally, so dropping an object that is already gone
            // succeeds with a warning.
            if ( OracleCodeTranslator.translate ( e ) == DBErrorCode.NOT_FOUND )
            {
                ctlogger.warn ( MessageCodes.SQL_NOT_FOUND_CODE, new Object[] { name } );
            }
            else
            {
                ctlogger.error ( MessageCodes.SQL_EXCEPTION_CODE,
                                 new Object[] { new Integer ( e.getErrorCode() ), e.getMessage(), sql, name } );
                throw new DBServiceException ( e );
            }
        }
        finally
        {
            // The finally block runs on success, on a swallowed NOT_FOUND and on a rethrow, so the
            // statement is always handed back.
            WmSqlUtil.close ( statement );
        }
    }// End of method

}// End of class
