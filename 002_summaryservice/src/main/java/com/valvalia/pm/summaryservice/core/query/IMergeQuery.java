/*
 * Marker for queries whose statements MergeQueryExecuter runs.
 */
package com.valvalia.pm.summaryservice.core.query;

public interface IMergeQuery extends ISimpleSummaryQuery {

}
