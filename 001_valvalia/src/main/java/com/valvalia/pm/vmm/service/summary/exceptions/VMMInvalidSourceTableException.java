/*
 * Unchecked VMMSummaryException subtype; the two-argument constructor also keeps the triggering
 * exception as the cause for chaining.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMInvalidSourceTableException extends VMMSummaryException {

	public VMMInvalidSourceTableException(String message) {
		super(message);
	}

	public VMMInvalidSourceTableException(String message, Exception e) {
		super(message, e);
	}
}
