package com.valvalia.pm.vmm.service.summary.exceptions;

/**
 * Generic runtime exception
 *
 */
public class VMMSummaryException extends RuntimeException {

	public VMMSummaryException() {
		super();
	}

	/**
	 * Simple exception with a cause
	 * @param messgae
	 * @param cause
	 */
	public VMMSummaryException(String messgae, Throwable cause) {
		super(messgae, cause);
	}

	/**
	 * Simple exception
	 * @param messgae
	 */
	public VMMSummaryException(String messgae) {
		super(messgae);
	}

}
