/*
 * Query loader that takes its column mappings from SummaryHelper and ComplexQueryHelper instead of
 * the dictionary field queries. The superclass constructor runs buildQuery, so the overrides here
 * execute during construction. The helpers are created first, then the summary's entity id is
 * read. The source table name comes from SummaryHelper, and the source and target column arrays
 * come straight from ComplexQueryHelper.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.core.query.helper.ComplexQueryHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryHelper;

import java.sql.Connection;

public class SimpleAggregatorsQueryLoader extends SimpleQueryLoader  {

	public SimpleAggregatorsQueryLoader( SummaryConfiguration config  , Connection c) throws SummaryServiceException
	{
		super(config,c);
		
	}

	private ComplexQueryHelper queryHelper = null;
	private SummaryHelper summaryHelper= null;
	
			
	/**
	 * The helpers must exist before super.buildQuery runs, because its updateSourceTableName and
	 * loadQueryModel steps call into them.
	 */
	protected void buildQuery() throws SummaryServiceException
	{
		buildSourceAndTargetColumnMappings();
		super.buildQuery();
	}

	
	private final void buildSourceAndTargetColumnMappings()
	{
		Summary summary =  _summaryConfig.getSummaryDef(); 
		String targetInterval = _summaryConfig.getDTScopeConf().get_intervalRequired();	
		summaryHelper = new SummaryHelper(summary,targetInterval,_connection);
		queryHelper = new ComplexQueryHelper();
		queryHelper.setColumnMappings(summaryHelper.getSummaryColumns());
	}
	
	/**
	 * Loads only the entity id and reads no dictionary fields. That is why both column array
	 * methods below are overridden as well.
	 */
	@Override
	protected void loadColumns() throws SummaryServiceException 
	{
		_entityID = getEntityID(_summaryConfig.get_fullSummaryName());
	}

	@Override
	protected void updateSourceTableName()  
	{
		_fullSourceTableName = summaryHelper.getSourceTable();
	}
	
	@Override
	protected String[] getAggregationType() 
	{
		return queryHelper.getSourceColumns();
	}
	
	@Override
	protected String[] getTargetTableColNames() 
	{
		return queryHelper.getTargetColumns();
	}
}
