/*
 * Message-only VMMSummaryException subtype; it adds no state or behaviour.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMUnknownKPIException extends VMMSummaryException {

	public VMMUnknownKPIException(String message) {
		super(message);
	}

}
