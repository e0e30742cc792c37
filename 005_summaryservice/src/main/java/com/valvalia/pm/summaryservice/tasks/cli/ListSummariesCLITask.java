/*
 * Ant task that lists stored summary definitions: execute first runs validate, which decides from
 * the summary name whether every definition is listed, then hands the task itself to the shared
 * SummaryServiceManager, which can read the name and isListAll through the getters. A
 * SummaryServiceException from the manager is rethrown wrapped in an Ant BuildException. The main
 * method builds a task with an empty name, so it lists all, and gives it a connection from
 * getNewConnection.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AListSummariesTask;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.tools.ant.BuildException;

/**
 * Ant task used to list the summary definitions defined earlier. When no summary name is provided
 * all the summary definitions are listed.
 */
public class ListSummariesCLITask extends AListSummariesTask
{
    private String _summaryName = null;
    /**
     * _listAll is only meaningful after validate has run; it stays false until then, even when no
     * name is set.
     */
    public boolean _listAll = false;
    protected static CTLogger _logger = LoggingManager.getLogger(ListSummariesCLITask.class);

    public ListSummariesCLITask()
    {
    }

    public void execute() throws SummaryServiceException, UserMessageException
    {
        // validate must run before the manager call because isListAll depends on it; a null or
        // empty name sets it to true, and any non-empty name sets it to false.
        validate();
        SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
        try
        {            
            _serviceManager.execute(this);
        }
        catch (SummaryServiceException e)
        {
            throw new BuildException(e);
        }
    }

    public void validate() throws SummaryServiceException
    {
        // List all summaries when no summary name has been given
        if(_summaryName == null || _summaryName.length() == 0)
            _listAll = true;
        else
            _listAll = false;
    }

    public String get_summaryName()
    {
        return _summaryName;
    }

    public void set_summaryName(String name)
    {
        _summaryName = name;
    }

    public boolean isListAll()
    {
        return _listAll;
    }

    /**
     * Builds a connection from the three com.valvalia.test.sbh.db system properties; auto-commit is
     * turned off, so the caller must commit or roll back.
     */
    public static Connection getNewConnection() throws SQLException
    {
        Connection connection = null;    
        
        OracleDataSource ods = new OracleDataSource();
        String url = System.getProperty("com.valvalia.test.sbh.db.url");
        String userName = System.getProperty("com.valvalia.test.sbh.db.username"); 
        String password = System.getProperty("com.valvalia.test.sbh.db.password");
        
        ods.setURL(url);
        ods.setUser(userName);
        ods.setPassword(password);
        connection = ods.getConnection();
        connection.setAutoCommit(false);
        
        return connection;
    }
    
    public static void main(String[] args)
    {

        ListSummariesCLITask task = new ListSummariesCLITask();
        task.set_summaryName("");    
               
        try
        {
            // If the connection cannot be made, the stack trace is printed and execute still runs,
            // with no connection set.
            task.setConnection(getNewConnection());
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        try
        {
            task.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
