/*
 * Contract for building summary SQL from a query model: set the model first, then request the
 * statements.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

public interface ISimpleSummaryQuery {

	public String[] getSimpleSummariesQueries() throws SummaryServiceException;
	public void setQueryModel(SimpleQueryModel queryModel);
	public SimpleQueryModel getQueryModel();
}
