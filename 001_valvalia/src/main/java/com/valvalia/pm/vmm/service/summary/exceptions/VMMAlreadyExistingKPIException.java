/*
 * Message-only exception; unchecked because VMMSummaryException extends RuntimeException.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMAlreadyExistingKPIException extends VMMSummaryException {

	public VMMAlreadyExistingKPIException(String message) {
		super(message);
	}

}
