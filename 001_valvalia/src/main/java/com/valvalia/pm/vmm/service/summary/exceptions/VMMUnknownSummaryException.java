/*
 * Unchecked exception that only forwards its message to VMMSummaryException.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMUnknownSummaryException extends VMMSummaryException {

	public VMMUnknownSummaryException(String message) {
		super(message);
	}

}
