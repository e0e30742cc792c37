/*
 * Contract for producing a Summaries model, reporting failure through SummaryServiceException.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summaries;

public interface SummariesUnmarshaller
{
    Summaries unmarshall() throws SummaryServiceException;
}
