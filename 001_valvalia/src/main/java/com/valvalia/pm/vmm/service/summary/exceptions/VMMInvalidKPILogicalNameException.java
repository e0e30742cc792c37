/*
 * Unchecked exception that passes its message straight to VMMSummaryException.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMInvalidKPILogicalNameException extends VMMSummaryException {

	public VMMInvalidKPILogicalNameException(String message) {
		super(message);
	}
}
