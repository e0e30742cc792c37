/*
 * Exports summary definitions to an XML file from the command line. validate requires a file name
 * and checks the optional interval and summary type against fixed word lists. It records which of
 * interval, type and name were given, rejects any two together, and confirms that the connection
 * is open. getExportRequired turns those recorded flags into a mode number, and execute hands the
 * task to the SummaryServiceManager singleton, rethrowing its errors as Ant BuildException.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.controller.SummaryServiceManager;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.tasks.AExportSummaryTask;

import java.sql.SQLException;

import org.apache.tools.ant.BuildException;

/**
 * @stereotype cli-task
 */
public class ExportSummaryCLITask extends AExportSummaryTask {
	protected static CTLogger _logger = LoggingManager.getLogger(ExportSummaryCLITask.class);

    /**
     * Only validate sets these to true; getExportRequired reads them to pick the export mode.
     */
    boolean isSummaryTypeProvided = false;
    boolean isSummaryIntervalProvided = false;
    boolean isSummaryNameProvided = false;
    
    public void execute() throws SummaryServiceException, UserMessageException {
        validate();
        
        SummaryServiceManager _serviceManager = SummaryServiceManager.getInstance();
        // Only the manager call is wrapped. A SummaryServiceException from validate still leaves
        // execute as that checked type, while BuildException is unchecked because it extends
        // RuntimeException.
        try {
            _serviceManager.execute(this);
        } catch (SummaryServiceException e) {
            // wrap in a build exception since Ant expects BuildExceptions.
            throw new BuildException(e);
        }
        
    }
    
    public void validate() throws SummaryServiceException {

        String errMsg = "validate(): xml file name is not set";

        if ((this.getFileName() == null) || (super.getFileName().length() == 0)) {
            _logger.debug4(errMsg);
            throw new SummaryServiceException(errMsg);
        }  
       
        if (null != super.getIntervalRequired() && getIntervalRequired().length() > 0){
            // Matching ignores case, so "Weekly" or "DAILY" pass. Any other non-empty value fails
            // with a localised message that carries the given text.
            if ( !( "daily".equalsIgnoreCase( super.getIntervalRequired()) ||
                    "weekly".equalsIgnoreCase( super.getIntervalRequired()) || 
                    "monthly".equalsIgnoreCase( super.getIntervalRequired())
                  ) ) {
                errMsg = "validate(): interval required is not valid";
                _logger.debug4(errMsg);
                SummaryServiceException ssexp = new SummaryServiceException();
                ssexp.setLocalisedMessageKey("summary.error.task.export.summary.interval.is.not.supported");
                ssexp.setLocalisedMessageParams(new Object[] {super.getIntervalRequired()});
                ssexp.setIsAntError(true);
                throw ssexp;
            }
            if ( _logger.isDebug4On() ) {
                _logger.debug4("Interval to export is : " + super.getIntervalRequired());
            }
            isSummaryIntervalProvided = true;
        }
        
        if (null != super.get_summaryType() && super.get_summaryType().length() > 0) {
            // Accepted types are "tech pack" (with its space), "user" and "standard", in any case.
            if(!("tech pack".equalsIgnoreCase( super.get_summaryType() ) || 
                 "user".equalsIgnoreCase( super.get_summaryType() ) || 
                 "standard".equalsIgnoreCase( super.get_summaryType() )
                )) {
                errMsg = "validate(): summary type is not valid";
                _logger.debug4(errMsg);
                
                SummaryServiceException ssexp = new SummaryServiceException();
                ssexp.setLocalisedMessageKey("summary.error.task.export.summary.type.is.not.supported");
                ssexp.setLocalisedMessageParams(new Object[] {super.get_summaryType()});
                ssexp.setIsAntError(true);
                throw ssexp;
            }
            if (_logger.isDebug4On() ){
                _logger.debug4("Summary type to export is : " + super.get_summaryType());
            }
            isSummaryTypeProvided = true;
        }
        
        if (null != super.get_summaryName() && super.get_summaryName().length() > 0) {
            isSummaryNameProvided = true;
        }
        
        // At most one of type, interval and name may be given. For example, a name with an
        // interval is rejected, while a name alone or no option at all passes.
        if( (isSummaryTypeProvided && isSummaryIntervalProvided ) || 
            (isSummaryTypeProvided && isSummaryNameProvided) ||
            (isSummaryIntervalProvided && isSummaryNameProvided)) {
                throw new SummaryServiceException("Invalid option: If summary name is specified then type or interval "
                        	+ "may not be; type and interval options are also mutually"
                        	+ " exclusive.");
            }
        
        if(this.getConnection() == null){
            _logger.debug4("validate(): _connection is null");
            throw new SummaryServiceException("connection is null");
        } else {
            try {
                // A closed connection is reported with the same "connection is null" text as a
                // missing one. An SQLException from isClosed is rethrown carrying only its
                // message.
                if (this.getConnection().isClosed()) {
                    _logger.debug4("validate(): _connection is null");
                    throw new SummaryServiceException("connection is null");
                }
            } catch (SQLException e) {
                _logger.debug4("validate(): "+ e.getMessage());
                throw new com.valvalia.pm.summaryservice.exception.SummaryServiceException(e.getMessage());
        }
    }   
}

	/**
	 * Determines and returns the export mode: by type (2), by interval (4),
	 * by name (3) or default (1).
	 * 
	 * @return the export mode
	 * @throws SummaryServiceException
	 */
		public int getExportRequired() throws SummaryServiceException
		{
			// Type is checked before interval, then name. After validate at most one flag is set,
			// so for example a lone type "User" gives 2 and no options give 1.
			if (isSummaryTypeProvided)
				return 2;
			if (isSummaryIntervalProvided)
				return 4;
			if (isSummaryNameProvided)
				return 3;
			else
				return 1;
		}
}
