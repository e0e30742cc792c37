/*
 * Query loader that takes its source table and its source and target columns from the summary
 * definition's column mappings instead of reading them itself. buildQuery first builds a
 * SummaryHelper and a ComplexQueryHelper from those mappings, then hands over to the superclass,
 * and the overridden hooks read from these two helpers.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.core.query.helper.ComplexQueryHelper;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryHelper;

import java.sql.Connection;

public class SimpleAggregatorsQueryLoader extends SimpleQueryLoader{

     
    public SimpleAggregatorsQueryLoader(SummaryConfiguration config,Connection c) throws SummaryServiceException {
		super(config, c);
	}
	/**
	 * These explicit null initializers run after super(config, c) returns, so any value assigned
	 * during the superclass constructor is cleared.
	 */
	private ComplexQueryHelper queryHelper=null;
    private SummaryHelper summaryHelper=null;
   
  
   
    /**
     * The mappings must be built first, because the hooks below dereference the helpers, which are
     * null until then.
     */
    protected void buildQuery() throws SummaryServiceException{

    	buildSourceAndTargetColumnMappings();
    	
    	//Rest of the boring JDBC stuff.
    	super.buildQuery();
    }

    
	private final void buildSourceAndTargetColumnMappings(){

		Summary summary=_summaryConfig.getSummaryDef();
		String targetInterval = _summaryConfig.getDTScopeConf().get_intervalRequired();
		
		//Some summaries are column function aggregator based (COMPLEX),
		//some are peg based (SIMPLE).
		//the source columns are queried using source_entity as a hint 
		summaryHelper =new SummaryHelper(summary,targetInterval,_connection);
		
		queryHelper=new ComplexQueryHelper();
		queryHelper.setColumnMappings(summaryHelper.getSummaryColumns());
	}
	
	/**
	 * Sets only the entity ID, looked up from the full summary name; the column lists come from
	 * queryHelper.
	 */
	protected void loadColumns() throws SummaryServiceException{
		//get entity ID
		_entityID = getEntityID(_summaryConfig.get_fullSummaryName());
	}



	protected void updateSourceTableName(){
		// The source table comes from the summary helper, not from the config.
		_fullSourceTableName=summaryHelper.getSourceTable();

	}


	/**
	 * The aggregation types returned are the mapped source columns.
	 */
	protected String[] getAggregationType() {	       
		return queryHelper.getSourceColumns();
	}

	protected String[] getTargetTableColNames() {
		return queryHelper.getTargetColumns();
	} 

}
