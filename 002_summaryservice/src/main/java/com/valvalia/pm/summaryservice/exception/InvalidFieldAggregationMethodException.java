package com.valvalia.pm.summaryservice.exception;

/**
 * Raised for an invalid field aggregation method. It inherits the ant error flag, which is always
 * true, from SummaryServiceException.
 */
public class InvalidFieldAggregationMethodException extends SummaryServiceException {

    /**
     * Constructor Function
     */
    public InvalidFieldAggregationMethodException() {
    }

    /**
     * Constructor Function
     * @param message
     */
    public InvalidFieldAggregationMethodException(String message) {
        super(message);
    }

    /**
     * Constructor Function
     * @param message
     * @param cause
     */
    public InvalidFieldAggregationMethodException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor Function
     * @param cause
     */
    public InvalidFieldAggregationMethodException(Throwable cause) {
        super(cause);
    }

}
