package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.sql.Connection;

/**
 * Post-processes summaries by compiling expressions through the VMM helper.
 */
public class SummariesDefaultPostProcessorImpl implements SummariesPostProcessor {

	private DefaultVMMHelperImpl vmm = null;

	public SummariesDefaultPostProcessorImpl(Connection dml, Connection ddl)
			throws SummaryServiceException {
		// Building the helper can throw SummaryServiceException, which the constructor passes on
		// to its caller.
		vmm = new DefaultVMMHelperImpl(dml, ddl);
	}

	/**
	 * Compiles the expressions held by the VMM helper
	 */
	public void postProcess() {
		vmm.compileExpressions();
	}

}
