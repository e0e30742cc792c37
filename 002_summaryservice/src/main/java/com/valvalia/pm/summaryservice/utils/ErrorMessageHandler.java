/*
 * Turns a wrapped UserMessageException into one message text, logs it when debug logging is on,
 * then either throws it as an Ant BuildException or prints it to standard output.
 */
package com.valvalia.pm.summaryservice.utils;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.watchmark.common.util.WmStringUtil;

import org.apache.tools.ant.BuildException;

/**
 * Handles error messages thrown by the Summary Services
 */
public class ErrorMessageHandler {
	private UserMessageException exception = null;
	protected static CTLogger logger =
			LoggingManager.getLogger(ErrorMessageHandler.class);
	
	public ErrorMessageHandler( UserMessageException exp ) {
		exception = exp;
	}
	
	/**
	 * Print out the error message based on what kind of output we are using
	 */
	public void handle() {
		String message = null;
		// Localisation needs both the key and the parameters; if either is null, the exception's
		// own message is used instead.
		if ( exception.getLocalisedMessageKey() != null && 
			 exception.getLocalisedMessageParams() != null ) {
			message = WmStringUtil.getLocalizedMessage(exception.getLocalisedMessageKey(), 
		                                    		   exception.getLocalisedMessageParams());
		} else {
			message = exception.getMessage();
		}
					 
    	if (logger.isDebug1On()) {
    	 		//log the problem
    	 		logger.debug1(message, exception);
		}
		
    	if ( logger.isDebug4On() )
    		logger.debug4( message, exception );
    		
    	// Ant errors end the build through the thrown exception, so nothing is printed for them.
    	if (exception.isAntError()) {
    		throw new BuildException(message);
    	} else {
    		System.out.println(message);
    	}
	}
}
