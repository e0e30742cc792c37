package com.valvalia.pm.summaryservice.utils;

/**
 * Hook run once all summaries have been generated.
 */
public interface SummariesPostProcessor
{
    /**
     * callback that allows for doing any additional processing. For example, once all summaries have been generated
     * user may want to generate views or assign ids to kpis
     */
    void postProcess();
}
