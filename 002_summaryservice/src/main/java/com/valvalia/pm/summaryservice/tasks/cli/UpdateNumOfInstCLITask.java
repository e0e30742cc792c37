/*
 * Checks a request to change a summary's number of instances, then passes the task to the shared
 * SummaryServiceManager. validate requires a count from 1 to 24 and a parameter name equal,
 * ignoring case, to "noin". Each failure throws a SummaryServiceException that is marked as an Ant
 * error and carries a message key plus parameters rather than text.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AUpdateNumOfInstTask;

import org.apache.tools.ant.BuildException;

public class UpdateNumOfInstCLITask extends AUpdateNumOfInstTask{
  
  
  /*****************************************************************
   * data members
   *****************************************************************/
  
  /**
   * The logger used for the class
   */
  protected static CTLogger _logger = 
      LoggingManager.getLogger(UpdateNumOfInstCLITask.class);

  /*****************************************************************
   * methods
   *****************************************************************/
  
  /**
   * @exception SummaryServiceException
   * @exception UserMessageException
   */
  public void execute() throws SummaryServiceException, UserMessageException {
        
    // validate sits outside the try, so its failures reach the caller as SummaryServiceException.
    // Failures from the manager are instead turned into a BuildException with no message or cause
    // attached.
    validate();
    SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
    try  {
     
       _serviceManager.execute(this);
    } catch (SummaryServiceException e) {
        throw new BuildException();
    }       
  }
  
  /**
   * @exception SummaryServiceException
   */
  public void validate() throws SummaryServiceException { 	
    SummaryServiceException slsexp;
      
	/*-----check number of instances-----*/        
    if(super.getNumOfInstances() < 1 || super.getNumOfInstances() > 24 ) {		
      _logger.debug4("validate(): number of instances is not within range (1 - 24)");
      Integer numOfInstances = new Integer(super.getNumOfInstances());
      slsexp = new SummaryServiceException();
      slsexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.value.is.not.supported");
      slsexp.setLocalisedMessageParams(new Object[]{numOfInstances});
      slsexp.setIsAntError(true);
      throw slsexp;
    }
                 
    /*-----check noin-----*/
    // check for an empty value for noin
    if( super.getNoin() == null || super.getNoin().length()==0) {     
      _logger.debug4("validate(): parameter name is not set");
      slsexp = new SummaryServiceException();
      slsexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.name.is.not.set");
      slsexp.setLocalisedMessageParams(new Object[0]);
      slsexp.setIsAntError(true);
      throw slsexp;
    }     
    //checking the name of the parameter
    if(!super.getNoin().equalsIgnoreCase("noin")){    
      _logger.debug4("validate(): parameter name is not supported ");
      slsexp = new SummaryServiceException();
      slsexp.setLocalisedMessageKey("summary.error.task.update.summary.parameter.is.not.supported");
      // The given name is echoed in the message. For example, "NOIN" passes, while "inst" fails
      // and appears in the reported text.
      slsexp.setLocalisedMessageParams(new Object[]{super.getNoin()});
      slsexp.setIsAntError(true);
      throw slsexp;
    }
  }

}
