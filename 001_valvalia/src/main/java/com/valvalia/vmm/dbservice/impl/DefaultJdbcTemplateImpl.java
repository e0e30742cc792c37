package com.valvalia.vmm.dbservice.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.spi.dictionary.DictionaryService;
import com.valvalia.vmm.dbservice.JdbcTemplate;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 
 * The default implementation of the {@link JdbcTemplate} interface.
 * 
 */
public class DefaultJdbcTemplateImpl implements JdbcTemplate
{    
    /**
     * Global logger.
     */
    protected static  CTLogger logger = LoggingManager.getLogger(DictionaryService.class);

    /**
     * Null until setConnection is called; every query method dereferences it, so an instance must
     * be created through JdbcTemplateFactory or have a connection set first.
     */
    private java.sql.Connection connection = null;

    /**
     * Constructor.
     */
    public DefaultJdbcTemplateImpl()
    {
    }

    /**
     * 
     * Sets the connection to be used by this template for performing database
     * queries and updates.
     * 
     * @param conn Connection use for queries.
     */
    public void setConnection(Connection conn)
    {
        this.connection = conn;
    }
    
    /**
     * Returns the number of rows that are resolved by the specified sql expression.
     * 
     * @param sql - sql expression to execute.
     * @return - count value, if sql is a select count(*) expression.
     * @throws SQLException - if an error occurs while attempting to execute the statement.
     */
    public int count(String sql) throws SQLException
    {
        return count(sql, null);
    }

    /**
     * As count(String), with the values bound to the ? of the sql expression in order.
     */
    public int count(String sql, Object[] values) throws SQLException
    {
        // Both are declared outside the try so the finally block can close whatever was actually
        // opened.
        ResultSet result = null;
        PreparedStatement stmt = null;

        int count = 0;

        try
        {
            stmt = connection.prepareStatement(sql);
            for (int i = 0; values != null && i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            result = stmt.executeQuery();
                
            // Only the first column of the first row is read; a query that returns no rows yields
            // 0 rather than failing.
            if (result.next())
                count = result.getInt(1);
        }
        catch (Exception e)
        {
            String msg = "Unable to execute query: " + sql + ". Reason: " + e.getMessage();
            logger.debug4(msg, e);

            // The original exception is logged but not chained, so callers see only the message
            // text.
            throw new SQLException(msg);
        }
        finally
        {
            // Always close the result set.
            if (result != null)
            {
                try
                {
                    // Closed separately before the statement so a failure closing the result set
                    // is swallowed and cannot skip the statement close.
                    result.close();
                }
                catch (Exception ex)
                {
                    // Silently ignore
                }
            }            

            // Close the statement. Note that this will close the associated ResultSet object.
            WmSqlUtil.closeStatement(stmt);
        }

        return count;
    }

    /**
     * Executes a non-query statement such as  INSERT, UPDATE, DELETE or DROP.
     * 
     * @param statement - statement to execute.
     * @throws SQLException - if an error occurs while attempting to execute the statement.
     */
    private void executeStatement(String statement) throws SQLException
    {
        // Plain Statement rather than PreparedStatement: the text runs once and takes no bind
        // parameters.
        Statement stmt = null;

        try
        {
            stmt = connection.createStatement();

            stmt.execute(statement);
        }
        catch (Exception e)
        {
            String msg = "Unable to execute statement: " + statement + ". Reason: " + e.getMessage();

            logger.debug4(msg, e);

            throw new SQLException(msg);
        }
        finally
        {
            WmSqlUtil.closeStatement(stmt);
        }
        
    }

    /**
     * Executes a DROP TABLE statement.
     * 
     * @param table - table name to execute.
     * @throws SQLException - if an error occurs while attempting to execute the statement.
     */
    public void dropTable(String table) throws SQLException
    {
        // An empty name is rejected as well as null, since "DROP TABLE " alone would reach the
        // database as broken SQL.
        if (table == null || table.length() == 0)
        {
            throw new IllegalArgumentException(this.getClass() + "#dropTable: " +
        "the specified table name cannot be null");
        }

        StringBuffer buf = new StringBuffer();
        buf.append("DROP TABLE ");
        // The name is appended verbatim, not quoted or escaped, so it must already be a valid
        // identifier.
        buf.append(table);

        executeStatement(buf.toString());
    }

   
    /**
     * The name is compared exactly against all_tables, which stores unquoted names in upper case,
     * so the caller must supply the stored case. A null name becomes the literal text 'null'. Only
     * a count of exactly 1 means true; a name visible in two schemas counts 2 and returns false.
     */
    public boolean tableExists(String table) throws SQLException
    {
        StringBuffer buf = new StringBuffer(100);
        // Quotes are doubled so the name stays inside the SQL literal.
        buf.append("SELECT COUNT(*) FROM all_tables WHERE table_name  = '")
                .append(table == null ? null : table.replace("'", "''")).append("'");

        String sql = buf.toString();

        try
        {
            int count = count(sql);

            // Exactly one match is required, so duplicates across schemas read as "not found".
            return count == 1;
        }
        catch (Exception e)
        {
            String msg = this.getClass() + "#tableExists: unable to check if physical table exists: " +
        table + ". Reason: " + e.getMessage();

            logger.debug4(msg, e);
            throw new SQLException(msg);
        }
    }    

   /**
     * Executes a DROP VIEW statement.
     * 
     * @param view - view name to execute.
     * @throws SQLException - if an error occurs while attempting to execute the statement.
     */
    public void dropView(String view) throws SQLException
    {
       if (view == null || view.length() == 0)
        {
            throw new IllegalArgumentException(this.getClass() + "#dropView: " +
        "the specified view name cannot be null");
        }

        StringBuffer buf = new StringBuffer();
        buf.append("DROP VIEW ");
        buf.append(view);

        executeStatement(buf.toString());
    }

    /**
     * Same rules as tableExists, applied to all_views: exact case, and only a single match counts
     * as present.
     */
    public boolean viewExists(String view) throws SQLException
    {
        StringBuffer buf = new StringBuffer(100);
        // Quotes are doubled so the name stays inside the SQL literal.
        buf.append("SELECT COUNT(*) FROM all_views WHERE view_name  = '")
                .append(view == null ? null : view.replace("'", "''")).append("'");

        String sql = buf.toString();

        try
        {
            int count = count(sql);

            return count == 1;
        }
        catch (Exception e)
        {
            // The message names tableExists although this is the view check; search logs
            // accordingly.
            String msg = this.getClass() + "#tableExists: unable to check if physical view exists: " +
        view + ". Reason: " + e.getMessage();

            logger.debug4(msg, e);
            throw new SQLException(msg);
        }
    }

    /**
     * 
     * Queries the database using the specified sql expression and returns the String value.
     * 
     * @param sql - The sql query to execute.
     * @return The resulting String value of the query.
     * 
     * @throws SQLException If an error occurs executing the query or retrieving the resulting value.
     * @throws IllegalArgumentException if the specified sql value is null or of zero length.
     */
    public String queryForString(String sql) throws SQLException, IllegalArgumentException
    {
        // Checked before touching the connection so an empty query fails with
        // IllegalArgumentException, not SQLException.
        if (sql == null || sql.length() == 0)
        {
            throw new IllegalArgumentException(this.getClass() + "#queryForString: " +
        "the specified sql query cannot be null or empty");
        }

        ResultSet rs = null;
        PreparedStatement stmt = null;
        String result = null;

        try
        {
            stmt = connection.prepareStatement(sql);
            rs = stmt.executeQuery();

            // No row leaves the result null; a SQL NULL in the first column also gives null.
            if (rs.next())
            {
                result = rs.getString(1);
            }
        }
        catch (Exception e)
        {
            String msg = this.getClass() + "#queryForString: unable to execute query: " +
        sql + ". Reason: " + e.getMessage();

            logger.debug4(msg, e);

            throw new SQLException(msg);
        }
        finally
        {
            // Always close the result set.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex)
                {
                    // Silent close.
                }
            }            

            // Close the statement. Note that this will close the associated ResultSet object.
            WmSqlUtil.closeStatement(stmt);
        }

        return result;
    }
    

    /**
     * A missing row or NULL value makes parseInt fail, which surfaces as SQLException, never as
     * the -1 default. Text such as "3.0" also fails because parseInt accepts no decimal point.
     */
    public int queryForInt(String sql) throws SQLException, IllegalArgumentException
    {
        String resultAsString = queryForString(sql);

        int result = -1;

        try
        {
            result = Integer.parseInt(resultAsString);
        }
        catch (Exception e)
        {
            String msg = "Unable to retrieve int value from query: " +
            sql + ". Reason: " + e.getMessage();

            logger.debug4(msg, e);

            throw new SQLException(msg);
        }

        return result;
    }

 
    /**
     * As with queryForInt, an empty or NULL result throws SQLException; the -1 default is never
     * returned.
     */
    public float queryForFloat(String sql) throws SQLException, IllegalArgumentException
    {
        String resultAsString = queryForString(sql);

        float result = -1f;

        try
        {
            result = Float.parseFloat(resultAsString);
        }
        catch (Exception e)
        {
            String msg = "Unable to retrieve float value from query: " +
            sql + ". Reason: " + e.getMessage();

            logger.debug4(msg, e);

            throw new SQLException(msg);
        }    
        
        return result;
    }


    /**
     * Needs read access to dba_tablespaces; without it the query fails and this throws
     * SQLException instead of returning false.
     */
    public boolean isValidTablespace(String tablespace) throws SQLException
    {
        if (tablespace == null || tablespace.length() == 0)
        {
            throw new IllegalArgumentException(this.getClass() + "#isValidTablespace: " +
        "the specified tablespace name cannot be null or empty");
        }

        boolean isValid = false;

        StringBuffer buf = new StringBuffer(100);
        // Quotes are doubled so the name stays inside the SQL literal.
        buf.append("SELECT count( * ) FROM dba_tablespaces WHERE TABLESPACE_NAME = UPPER('")
                .append(tablespace.replace("'", "''")).append("') ");

        String sql = buf.toString();

        try
        {
            int count = count(sql);

            isValid = count == 1;
        }
        catch (Exception e)
        {
            String msg = "Unable to check validity of tablespace: " +
            tablespace + ", sql= " + sql + ". Reason:" + e.getMessage();

            logger.debug4(msg, e);

            throw new SQLException(msg);
        }

        return isValid;
    }
    
    /**
     * Executes the specified insert statement using the underlying connection.
     * 
     * @param sql - The insert statement.
     * 
     * @throws SQLException - If an error occurs while attempting to execute the statement.
     */
    public void insert(String sql) throws SQLException
    {
        // Runs any statement text, not only INSERT; the name documents intent only.
        executeStatement(sql);
    }
    
    /**
     * Executes the specified delete statement using the underlying connection.
     * 
     * @param sql - The delete statement.
     * 
     * @throws SQLException - If an error occurs while attempting to execute the statement.
     */
    public void delete(String sql) throws SQLException
    {
        executeStatement(sql);
    }   
}
