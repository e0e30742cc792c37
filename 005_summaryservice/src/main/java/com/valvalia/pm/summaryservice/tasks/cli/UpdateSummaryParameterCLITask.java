/*
 * Ant task that changes one parameter of an existing summary, either its priority or whether it is
 * enabled. execute first runs validate on paramType and paramValue, then checks through
 * SummaryServiceManager that the named summary exists on the connection, and only then passes
 * itself to the manager, which can read updatePriority, getPriority and getEnabled. A missing
 * summary is reported as a SummaryServiceException flagged as an Ant error, while a
 * SummaryServiceException from the manager becomes a BuildException carrying its message and
 * cause.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.ISummaryTask;

import java.sql.Connection;

import org.apache.tools.ant.BuildException;

public class UpdateSummaryParameterCLITask implements ISummaryTask
{
    protected static CTLogger _logger = LoggingManager.getLogger(UpdateSummaryParameterCLITask.class);

    private String      summaryName;
    private String      paramType;
    private String      paramValue;
    private Connection  connection;
    
    public void setConnection(Connection connection)
    {
        this.connection = connection;
    }
    
    public String getSummaryName()
    {
        return summaryName;
    }


    /**
     * Parsed without a check here; validate has already ensured the value is true or false in any
     * case, so TRUE yields true.
     */
    public Boolean getEnabled()
    {
        return Boolean.parseBoolean(paramValue);
    }


    /**
     * Parses paramValue again; validate has already confirmed it is an integer in 1 to 99 when
     * paramType is priority.
     */
    public int getPriority()
    {
        return Integer.parseInt(paramValue);
    }

    public Connection getDMLConnection()
    {
        return connection;
    }
    
    public void setSummaryName(String summaryName)
    {
        this.summaryName = summaryName;
    }
    
    public void setParamType(String paramType)
    {
        this.paramType = paramType;
    }

    public void setParamValue(String paramValue)
    {
        this.paramValue = paramValue;
    }
    
    /**
     * The comparison is case-sensitive: only the exact word priority selects a priority update,
     * matching validate.
     */
    public boolean updatePriority()
    {
        return paramType.equals("priority");
    }

    public void execute() throws SummaryServiceException, UserMessageException
    {
        validate();
        SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();

        SummaryDefinitionDTO dto = _serviceManager.findSummaryDefinition(summaryName, connection);

        if (dto == null)
        {
            SummaryServiceException ssexp = new SummaryServiceException();
            ssexp.setLocalisedMessageKey("summary.error.task.run.summary.does.not.exist");
            ssexp.setLocalisedMessageParams(new Object[] { summaryName });
            ssexp.setIsAntError(true);
            throw ssexp;
        }
        
        try
        {
            _serviceManager.execute(this);
        }
        catch (SummaryServiceException e)
        {
            throw new BuildException("Exception while attempting to update summary parameter " + e.getMessage(), e);
        }
    }
    
    public void validate() throws SummaryServiceException
    {
        // -1 stays in place when paramValue is not a number, so a value like abc fails the range
        // check below and is reported as priority -1.
        int priority = -1;
        
        if(paramType.equals("priority"))
        {
            try
            {
                priority = Integer.parseInt(paramValue);
            }
            catch(NumberFormatException e)
            {
                //use as invalid number 
            }
            if (priority < 1 || priority > 99)
            {
                SummaryServiceException ssexp = new SummaryServiceException();
                ssexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.invalid.priority");
                ssexp.setLocalisedMessageParams(new Object[] { priority });
                ssexp.setIsAntError(true);
                throw ssexp;
            }            
        }
        else if (paramType.equals("enable"))
        {
            // Enable accepts true or false in any case; values such as yes or 1 are rejected.
            if(false == paramValue.equalsIgnoreCase("true") &&
                    false == paramValue.equalsIgnoreCase("false"))
            {
                SummaryServiceException ssexp = new SummaryServiceException();
                ssexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.invalid.enable");
                ssexp.setLocalisedMessageParams(new Object[] { paramValue });
                ssexp.setIsAntError(true);
                throw ssexp;
            }
        }
        else
        {
            // Any type other than priority or enable, including Priority with a capital letter, is
            // rejected.
            SummaryServiceException ssexp = new SummaryServiceException();
            ssexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.type.invalid");
            ssexp.setLocalisedMessageParams(new Object[] { paramType });
            ssexp.setIsAntError(true);
            throw ssexp;
        }
    }
    
}
