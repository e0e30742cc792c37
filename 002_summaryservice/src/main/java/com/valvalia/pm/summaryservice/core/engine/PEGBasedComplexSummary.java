/*
 * Reuses SimpleSummary unchanged except for how the query model is obtained: getSimpleQueryModel
 * builds it through a SimpleAggregatorsQueryLoader over the current config and the DDL connection.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.sql.Connection;

public class PEGBasedComplexSummary extends SimpleSummary {

	public PEGBasedComplexSummary(Connection dmlConnection,
								  Connection ddlConnection,
								  SummaryConfiguration config) {
		super(dmlConnection, ddlConnection, config);
	}

	/**
	 * Builds the query model with the peg aggregators query loader.
	 */
	protected SimpleQueryModel getSimpleQueryModel() throws SummaryServiceException{
		// A new loader is made on every call, so no model is cached between calls.
		SimpleAggregatorsQueryLoader queryLoader = new SimpleAggregatorsQueryLoader(_summaryConfig,_ddlconnection);

		return queryLoader.getQueryModel();
	}


}
