/*
 * Unchecked message-only subtype of VMMSummaryException, catchable apart from its siblings.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMAlreadyExistingSummaryException extends VMMSummaryException {

	public VMMAlreadyExistingSummaryException(String message) {
		super(message);
	}

}
