/*
 * Unchecked VMMSummaryException subtype built from a message, optionally with the underlying
 * exception kept as cause.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMInvalidTablespaceException extends VMMSummaryException {

	public VMMInvalidTablespaceException(String message) {
		super(message);
	}

	public VMMInvalidTablespaceException(String message, Exception e) {
		super(message, e);
	}
}
