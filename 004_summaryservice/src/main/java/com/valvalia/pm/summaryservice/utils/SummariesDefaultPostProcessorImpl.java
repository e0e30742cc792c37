/*
 * Implements the post-processing callback: the constructor builds a helper from two database
 * connections, and postProcess asks that helper to compile expressions.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.sql.Connection;

public class SummariesDefaultPostProcessorImpl implements SummariesPostProcessor
{	
	private DefaultVMMHelperImpl vmm = null;
	
	public SummariesDefaultPostProcessorImpl(Connection dml, Connection ddl) throws SummaryServiceException
	{
		this.vmm = new DefaultVMMHelperImpl(dml,ddl);
	}
	
	
	@Override
	public void postProcess() 
	{
		// compile expressions
		vmm.compileExpressions();
	}
}
