/*
 * Summary whose query model comes from SimpleAggregatorsQueryLoader; everything else is inherited
 * from SimpleSummary.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.sql.Connection;

public class PEGBasedComplexSummary extends SimpleSummary {

	public PEGBasedComplexSummary(Connection dmlConnection,
								  Connection ddlConnection,
								  SummaryConfiguration config)
	{
		super(dmlConnection,ddlConnection,config);
		
	}

	/**
	 * The loader is built over the DDL connection and finishes its whole query during
	 * construction, so its model can be returned at once.
	 */
	@Override
	protected SimpleQueryModel getSimpleQueryModel() throws SummaryServiceException
	{
		SimpleAggregatorsQueryLoader queryLoader = new SimpleAggregatorsQueryLoader(_summaryConfig,_ddlconnection);
				
		return queryLoader.getQueryModel();
	}

	
	
}
