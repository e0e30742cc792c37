/*
 * Adds delete-statement generation to the simple summary query contract.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

public interface IDelInsQuery extends ISimpleSummaryQuery {
	public String[] getDeleteQuery() throws SummaryServiceException;
}
