package com.valvalia.pm.summaryservice.exception;

/**
 * Raised when a summary field cannot be resolved to a valid KPI field. Like the other summary
 * exceptions it carries the localised message key and parameters for the user.
 */
public class InvalidFieldException extends SummaryServiceException {

    /**
     * Constructor Function
     */
    public InvalidFieldException() {
    }

    /**
     * Constructor Function
     * @param message
     * @param cause
     */
    public InvalidFieldException(String message, Throwable cause) {
        // The cause is kept so that getCause() tells why the field could not be resolved.
        super(message, cause);
    }

}
