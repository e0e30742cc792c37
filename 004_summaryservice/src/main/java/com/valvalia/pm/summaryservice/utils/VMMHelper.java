/*
 * Declares operations for summaries over source KPIs: checking whether a named summary exists,
 * building a complex summary definition, finding destination KPIs for it, and creating complex or
 * simple summaries.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.InvalidFieldAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.InvalidFieldException;
import com.valvalia.pm.summaryservice.exception.InvalidSummaryAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;

import java.util.Collection;

public interface VMMHelper {
	void setSummariesUUIDResolver(final SummariesUUIDResolver summariesUUIDResolver);
	
	void compileExpressions();
	
	boolean summaryExists(String srcKPIUuid, String summaryName);
	
	SummaryDefinition createComplexSummaryDefinition(String summaryCollectionName, String aggregationInterval, String summaryName, String createdByUuid);
	
	/**
	 * Returns a raw Collection, so the element type is not checked at compile time, and declares
	 * checked exceptions for invalid fields, field aggregation methods and general summary service
	 * failures.
	 */
	Collection getDestinationKPIs(SummaryDefinition summaryDefinition, Summary summary, String facetString, String expression, boolean allHierarchies) throws IllegalArgumentException, InvalidFieldAggregationMethodException, InvalidFieldException, SummaryServiceException;
	
	/**
	 * Takes destinationIds as a raw Collection as well.
	 */
	void createSummary(SummaryDefinition summaryDefinition, Collection destinationIds);
	
	/**
	 * Of these methods, only this one declares InvalidSummaryAggregationMethodException, which it
	 * ties to the aggregation argument.
	 */
	void createSimpleSummary(String srcKPIUuid, String summaryName, String destinationId, String aggregation, boolean allHierarchies) throws InvalidSummaryAggregationMethodException;
}
