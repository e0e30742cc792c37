/*
 * Creates, drops and inspects the database objects behind a summary. Its collaborators are
 * injected through setters before use, as the factory in this document does. createSummaryTable
 * turns a summary definition and its KPI collection into a table through the table manager. It
 * processes that table over the shared connection and then registers a summary view for it.
 * deleteSummaryTable removes the view and then the table, but only when schema drop is enabled;
 * the existence, tablespace and validity checks all go through the JDBC template, and database
 * failures are rethrown as VMMSummaryException with the cause kept.
 */
package com.valvalia.pm.vmm.service.summary.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.dictionary.SummaryTable;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.summary.SchemaItemDAO;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.tablemapper.TableMapper;
import com.valvalia.vmm.dbservice.DBServiceManager;
import com.valvalia.vmm.dbservice.JdbcTemplate;

import java.sql.Connection;
import java.util.Collection;

public class SchemaItemDAOImpl implements SchemaItemDAO
{
    protected static CTLogger logger =
            LoggingManager
                    .getLogger(SchemaItemDAOImpl.class);

    /**
     * Off by default, so deleteSummaryTable does nothing until a caller turns this on.
     */
    private boolean enableSchemaDrop = false;

    private JdbcTemplate jdbcTemplate = null;

    /**
     * Defaults to true; it is passed to convertToSummaryTable and echoed in the table-creation
     * error message.
     */
    private boolean useUUIDsAsColumnNames = true;

    /**
     * Used only by tableManager.process during table creation; every other query in this class
     * goes through jdbcTemplate instead.
     */
    private Connection connection = null;

    private DBServiceManager dbServiceManager = null;

    /**
     * createSummaryTable dereferences this without a check, so it must be set before that method
     * is called.
     */
    public
    TableManager tableManager = null;

    /**
     * Fallback tablespace name; setDefaultTableSpace can only replace it with a non-empty value.
     */
    private String defaultTableSpace = "traffic_large";

    public
    void
    setEnableSchemaDrop ( boolean enable )
    {
        this.enableSchemaDrop = enable;
    }

    public
    boolean
    isSchemaDropEnabled ()
    {
        return this.enableSchemaDrop;
    }

    public
    void
    setJdbcTemplate ( JdbcTemplate jdbc )
    {
        this.jdbcTemplate = jdbc;
    }

    public
    void
    setUseUUIDsAsColumnNames ( boolean value )
    {
        this.useUUIDsAsColumnNames = value;
    }

    public
    void
    setConnection ( Connection connection )
    {
        this.connection = connection;
    }

    public
    void
    setDBServiceManager ( DBServiceManager dbServiceManager )
    {
        this.dbServiceManager = dbServiceManager;
    }

    public
    void
    setTableManager ( TableManager tableManager )
    {
        this.tableManager = tableManager;
    }

    public
    String
    getDefaultTableSpace ()
    {
        return this.defaultTableSpace;
    }

    public
    void
    setDefaultTableSpace ( String name )
            throws NullPointerException
    {
        // Both null and "" are rejected with a NullPointerException, so this setter can never
        // leave the field empty.
        if ( name == null || name.length () == 0 )
        {
            throw new NullPointerException ( this.getClass () + "#setDefaultTableSpace: the specified tableSpace is null or empty" );
        }

        this.defaultTableSpace = name;
    }

    public
    void
    createSummaryTable (
            SummaryDefinition definition,
            Collection kpis,
            TableMapper tableMapper
    )
            throws VMMSummaryException
    {
        if ( definition == null )
        {
            throw new VMMSummaryException ( this.getClass () + "#createSummaryTable: the specified definition value is null" );
        }

        // A summary with no KPIs would give a table with no columns, so an empty collection is
        // refused before anything touches the database.
        if ( kpis == null || kpis.size () == 0 )
        {
            throw new VMMSummaryException (
                    this.getClass () + "#createSummaryTable: attempting to create a summary table with name " + definition.getName () + " and no columns! " );
        }

        try
        {
            // The cast requires the definition to also be a SummaryTableData; if it is not, the
            // ClassCastException is caught below and rethrown as VMMSummaryException.
            SummaryTable summaryTable = this.tableManager.convertToSummaryTable (
                    ( SummaryTableData ) definition,
                    kpis,
                    this.useUUIDsAsColumnNames );

            // The view is added only after table processing returns without throwing; a failure in
            // either step reaches the same catch block.
            this.tableManager.process ( this.dbServiceManager, this.connection, summaryTable, tableMapper );
            this.dbServiceManager.getDbViewService ().addSummaryView ( summaryTable, kpis );
        }
        catch ( Exception e )
        {
            // Any exception, checked or runtime, ends up here and is wrapped with the definition
            // and the UUID column setting in the message.
            String errorMessage = "Unable to create summary table for  " + definition +
                    ", useUUIDs=" + this.useUUIDsAsColumnNames +
                    ". Reason:" + e.getMessage ();

            throw new VMMSummaryException ( errorMessage, e );
        }
    }

    public
    void
    deleteSummaryTable ( String name )
            throws VMMSummaryException
    {
        if ( name == null || name.length () == 0 )
        {
            throw new VMMSummaryException ( this.getClass () + "#deleteSummaryTable: the specified name value cannot be null or empty" );
        }

        // With drop disabled the method returns quietly, without checking whether the table or
        // view exist and without raising an error.
        if ( this.enableSchemaDrop == false )
        {
            if ( logger.isDebug1On () == true )
            {
                logger.debug1 ( "Dropping schema tables or views is not enabled. Doing nothin... (enableSchemaDrop=" + enableSchemaDrop + ")" );
            }
            return;
        }

        // A summary's view is its table name plus "_V" (DBViewService), so "SALES" pairs with
        // "SALES_V"; the existence check compares the stored (upper) case exactly.
        String viewName = name + "_V";

        try
        {
            // The view is dropped before the table it is built on, and each drop is guarded by an
            // existence check, so a missing view or table is skipped rather than failing.
            if ( this.jdbcTemplate.viewExists ( viewName ) == true )
            {
                this.jdbcTemplate.dropView ( viewName );
            }

            if ( this.jdbcTemplate.tableExists ( name ) == true )
            {
                this.jdbcTemplate.dropTable ( name );
            }
        }
        catch ( Exception e )
        {
            // A failure in any of the four calls, including one after the view was already
            // dropped, is logged and rethrown, so the schema may be left half removed.
            String error = this.getClass () + "#deleteSummaryTable: unable to delete schema for summary: " + name + ". Reason: " + e.getMessage ();
            logger.debug4 ( error, e );
            throw new VMMSummaryException ( error, e );
        }
    }

    public
    boolean
    summaryTableExists ( SummaryDefinition definition )
            throws VMMSummaryException
    {
        if ( definition == null )
        {
            throw new VMMSummaryException ( this.getClass () +
                    "#summaryTableExists: the specified summary definition cannot be null" );
        }
        // Delegates to the name-based check, so a definition whose name is null or empty fails
        // with that method's message.
        return this.summaryTableExists ( definition.getName () );
    }

    public
    boolean
    summaryTableExists ( String name )
            throws VMMSummaryException
    {
        if ( name == null || name.length () == 0 )
        {
            throw new VMMSummaryException ( this.getClass () +
                    "#summaryTableExists: the specified summary name cannot be null or empty" );
        }

        try
        {
            // Only the table is checked here, not its view.
            return this.jdbcTemplate.tableExists ( name );
        }
        catch ( Exception e )
        {
            String error = this.getClass () + "#summaryTableExists: unable to check if summary table exists: " + name + ". Reason: " + e.getMessage ();
            logger.debug4 ( error, e );
            throw new VMMSummaryException ( error, e );
        }
    }

    public
    String
    retrieveTableSpace ( String summary )
            throws VMMSummaryException
    {
        if ( summary == null || summary.length () == 0 )
        {
            throw new VMMSummaryException ( this.getClass () + "#retrieveTableSpace: the specified summary value cannot be null or empty" );
        }

        String tablespace = null;

        // quotes are doubled so the name stays inside the SQL string literal
        String sql = new StringBuffer ( 100 )
                .append ( "SELECT tablespace_name FROM part_tables WHERE table_name = '" )
                .append ( summary.replace ( "'", "''" ) ).append ( "' " )
                .toString ();

        try
        {
            // The summary name is spliced into the SQL text with single quotes doubled, so a name
            // like O'X is sent as 'O''X' and matched exactly against table_name.
            tablespace = this.jdbcTemplate.queryForString ( sql );
        }
        catch ( Exception e )
        {
            String error =
                    this.getClass () + "#retrieveTableSpace: unable to retrieve the tablespace for summary: " +
                            summary +
                            "(query=" + sql + "). Reason: " + e.getMessage ();
            logger.debug4 ( error, e );
            throw new VMMSummaryException ( error, e );
        }

        if ( logger.isDebug1On () == true )
        {
            logger.debug1 ( "obtained tablespace=" + tablespace + " for summary=" + summary );
        }

        // A null result is turned into an error, so a successful return always yields a non-null
        // tablespace name.
        if ( tablespace == null )
        {
            throw new VMMSummaryException ( this.getClass () +
                    "#retrieveTableSpace: no tablespace found for summary: " + summary + "(query=" + sql + ")" );
        }

        return tablespace;
    }

    public
    boolean
    isValidTableSpace ( String tablespace )
            throws VMMSummaryException
    {
        try
        {
            // The argument is passed to the template without a null or empty check; any exception
            // it raises is logged and wrapped.
            return this.jdbcTemplate.isValidTablespace ( tablespace );
        }
        catch ( Exception e )
        {
            String error = "Unable to check tablespace '" + tablespace + "'. Reason: " + e.getMessage ();
            logger.debug4 ( error, e );
            throw new VMMSummaryException ( error, e );
        }
    }
}
