/*
 * Separately catchable SummaryServiceException; each constructor forwards to its matching
 * superclass constructor, which sets the Ant-error flag and copies localised key and parameters
 * from a SummaryServiceException cause.
 */
package com.valvalia.pm.summaryservice.exception;

public class InvalidSummaryAggregationMethodException extends SummaryServiceException
{
    public InvalidSummaryAggregationMethodException()
    {
        super();
    }

    public InvalidSummaryAggregationMethodException(String message)
    {
        super(message);
    }

    public InvalidSummaryAggregationMethodException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidSummaryAggregationMethodException(Throwable cause)
    {
        super(cause);
    }
}
