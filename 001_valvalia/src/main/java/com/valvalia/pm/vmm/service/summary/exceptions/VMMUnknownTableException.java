/*
 * Unchecked VMMSummaryException subtype; one constructor takes a message, the other also chains
 * the causing exception.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMUnknownTableException extends VMMSummaryException {

	public VMMUnknownTableException(String message) {
		super(message);
	}

	public VMMUnknownTableException(String message, Exception e) {
		super(message, e);
	}

}
