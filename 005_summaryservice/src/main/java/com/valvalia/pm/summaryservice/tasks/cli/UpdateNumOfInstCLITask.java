/*
 * Ant task that changes a summary's number of instances: execute validates the count and parameter
 * name inherited from AUpdateNumOfInstTask, then passes the task to SummaryServiceManager.
 * Validation failures leave as a SummaryServiceException flagged as an Ant error, while a
 * SummaryServiceException from the manager is replaced by a plain BuildException.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AUpdateNumOfInstTask;

import org.apache.tools.ant.BuildException;

public class UpdateNumOfInstCLITask extends AUpdateNumOfInstTask
{
    protected static CTLogger _logger = LoggingManager.getLogger(UpdateNumOfInstCLITask.class);
    
    public void execute() throws SummaryServiceException, UserMessageException
    {
        validate();
        SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();             
        
        try
        {            
            _serviceManager.execute(this);
        }
        catch (SummaryServiceException e)
        {
            throw new BuildException();
        }
    }

    
    /**
     * Validate summary definition task input..
     * Check if the parameter name and value are in the supported range
     * 
     * @exception SummaryServiceException
     */
    public void validate() throws SummaryServiceException
    {
        // The count must lie in 1 to 24 inclusive, so 0 and 25 both fail; this check runs before
        // the name check, so a bad count is reported even when the name is also wrong.
        if (super.getNumOfInstances()<1 || super.getNumOfInstances()>24){
            _logger.debug4("validate(): number of instances is not within range (1 - 24)");
            
            // The count is boxed so it can fill the message parameter.
            Integer numOfInstances = new Integer(super.getNumOfInstances());
            SummaryServiceException ssexp = new SummaryServiceException();
            ssexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.value.is.not.supported");
            ssexp.setLocalisedMessageParams(new Object[]
            { numOfInstances });
            ssexp.setIsAntError(true);
            throw ssexp;      
                       
        }
        // The parameter name must be present and, ignoring case, equal to noin, so NOIN passes,
        // while an empty name and any other word each get their own message key.
        if (super.getNoin() == null || super.getNoin().length() == 0){
            _logger.debug4("validate(): parameter name is not set");
            SummaryServiceException ssexp = new SummaryServiceException();
            ssexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.name.is.not.set");
            ssexp.setLocalisedMessageParams(new Object[0]);
            ssexp.setIsAntError(true);
            throw ssexp;
        }else if (!super.getNoin().equalsIgnoreCase("noin")){
            _logger.debug4("validate(): parameter name is not supported ");
            SummaryServiceException ssexp = new SummaryServiceException();
            ssexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.is.not.supported");
            ssexp.setLocalisedMessageParams(new Object[]
            { super.getNoin() });
            ssexp.setIsAntError(true);
            throw ssexp;
        }
    }
}
