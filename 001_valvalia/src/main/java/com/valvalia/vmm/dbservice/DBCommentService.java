/*
 * Writes database comments on a table and on each of its columns, recording the name, techpack,
 * version and id of the owning module. addComments builds the module tag once with createComment,
 * adds the table comment, then adds one column comment per column in sorted order. Each statement
 * runs on a new Statement over the shared DDL connection. The first SQLException ends the run as a
 * DBServiceException, and comments already written stay in place.
 */
package com.valvalia.vmm.dbservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.dictionary.PMTable;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Iterator;

public class DBCommentService
{
    private Connection ddlConnection = null;
    /**
     * When true, a column whose field is not marked non-UUID is addressed by its UUID in the SQL.
     * All other columns use their column name.
     */
    private boolean useFieldIdsForColumns;

    private static CTLogger ctlogger = LoggingManager.getLogger ( DBCommentService.class );

    /**
     * Shared by all instances; {0} is the table, {1} the column and {2} the quoted comment.
     */
    private static MessageFormat addTableMessageFormat  = new MessageFormat ( "COMMENT ON TABLE {0} IS {1}" );
    private static MessageFormat addColumnMessageFormat = new MessageFormat ( "COMMENT ON COLUMN {0}.{1} IS {2}" );

    public DBCommentService ( Connection ddlConnection, boolean useFieldIdsForColumns )
    {
        this.ddlConnection = ddlConnection;
        this.useFieldIdsForColumns = useFieldIdsForColumns;
    }

    public void addComments ( TPModuleInfo moduleInfo, PMTable pmTable ) throws DBServiceException
    {
        String tableName = pmTable.getName();

        ctlogger.debug1 ( "addComments() for table " + tableName );

        // The tag is built once and reused as the prefix of every column comment.
        String tpModuleString = createComment ( moduleInfo );
        addTableComment ( tableName, tpModuleString );

        for ( Iterator i = pmTable.getSortedColumnDataList().iterator(); i.hasNext(); )
        {
            ColumnData column = ( ColumnData ) i.next();

            String columnName = null;
            // Example: with the flag on and a UUID field, the statement targets TABLE.<uuid>. The
            // comment text still records getColumn(), so the plain name stays readable.
            if ( useFieldIdsForColumns && !column.isNonUUIDField() )
            {
                columnName = column.getUUID();
            }
            else
            {
                columnName = column.getColumn();
            }
            String type = column.getDataType().toString();

            // Example result: "[TP_NAME=M], [TECHPACK=T], [VERSION=1], [TP_ID=7], [COLUMN=C1],
            // [DATATYPE=X]", where X is the data type's toString.
            StringBuffer commentBuffer = new StringBuffer ( tpModuleString );
            commentBuffer.append ( ", [COLUMN=" );
            commentBuffer.append ( column.getColumn() );
            commentBuffer.append ( "], [DATATYPE=" ).append ( type ).append ( "]" );
            addColumnComment ( tableName, columnName, commentBuffer.toString() );
        }// End of for
    }// End of method

    private void addTableComment ( String tableName, String tpModuleString ) throws DBServiceException
    {
        Statement statement = null;
        // single quotes are doubled so the comment stays one SQL string literal
        String sql = addTableMessageFormat.format ( new String[] { tableName, "'" + tpModuleString.replace ( "'", "''" ) + "'" } );

        // The guard skips building the log string when debug4 is off.
        if ( ctlogger.isDebug4On() )
        {
            ctlogger.debug4 ( "addTableComment() table " + tableName + " comment: " + tpModuleString );
        }

        try
        {
            statement = ddlConnection.createStatement();
            statement.execute ( sql );
        }
        catch ( SQLException ex )
        {
            // The rethrow ends addComments, so columns after this one get no comment.
            ctlogger.error ( ex );
            ctlogger.debug1 ( "addTableComment() exception while generating comment " + ex.getErrorCode() );

            throw new DBServiceException ( ex );
        }
        finally
        {
            WmSqlUtil.close ( statement );
        }
    }// End of method

    /**
     * Same pattern as addTableComment, with the column name added as a second identifier.
     */
    private void addColumnComment ( String tableName, String columnName, String commentString ) throws DBServiceException
    {
        Statement statement = null;

        if ( ctlogger.isDebug4On() )
        {
            ctlogger.debug4 ( "addColumnComment() table.column " + tableName + "." + columnName + " comment: " + commentString );
        }

        // single quotes are doubled so the comment stays one SQL string literal
        String sql = addColumnMessageFormat.format ( new String[] { tableName, columnName, "'" + commentString.replace ( "'", "''" ) + "'" } );

        try
        {
            statement = ddlConnection.createStatement();
            statement.execute ( sql );
        }
        catch ( SQLException ex )
        {
            // A failed column leaves the table comment and any earlier column comments in place.
            ctlogger.error ( ex );
            ctlogger.debug1 ( "addTableComment() exception while generating comment " + ex.getErrorCode() );
            throw new DBServiceException ( ex );
        }
        finally
        {
            WmSqlUtil.close ( statement );
        }
    }// End of method

    /**
     * Fields are joined with string concatenation, so a null name, techpack or version appears as
     * the text "null", for example "[TP_NAME=null]".
     */
    private String createComment ( TPModuleInfo moduleInfo )
    {
        StringBuffer tpComment = new StringBuffer ( "[TP_NAME=" );

        tpComment.append ( moduleInfo.getName() + "], [TECHPACK=" );
        tpComment.append ( moduleInfo.getTechpack() + "], [VERSION=" );
        tpComment.append ( moduleInfo.getVersion() + "], [TP_ID=" );
        tpComment.append ( moduleInfo.getID() );
        tpComment.append ( "]" );

        return ( tpComment.toString() );
    }// End of method

}// End of class
