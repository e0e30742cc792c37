package com.valvalia.pm.summaryservice.exception;

/**
 * Raised by a summary task factory asked for a task it does not provide.
 */
public class NotSupportedException extends Exception {

    /**
     * Constructor Function
     * @param message
     */
    public NotSupportedException(String message) {
        // Checked, so callers of a factory must catch or declare it.
        super(message);
    }

}
