/*
 * Unchecked message-only exception, so callers need not declare it.
 */
package com.valvalia.pm.vmm.service.summary.exceptions;

public class VMMKPINameAndUUIDMismatchException extends VMMSummaryException {

	public VMMKPINameAndUUIDMismatchException(String message) {
		super(message);
	}
}
