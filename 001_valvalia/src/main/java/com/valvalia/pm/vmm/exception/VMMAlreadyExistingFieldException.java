package com.valvalia.pm.vmm.exception;

/**
 * Exception thrown for VMM processing errors.
 *
 */
public class VMMAlreadyExistingFieldException extends VMMException {

	/**
	 * This value is the same serialVersionUID that VMMException uses.
	 */
	static final long serialVersionUID = 1171662422924701153L;
	public VMMAlreadyExistingFieldException() {
		super();
	}

	/**
	 * Constructs a VMMAlreadyExistingFieldException with given text message.
	 * @param msg Text message.
	 */
	public VMMAlreadyExistingFieldException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying exception as the cause so its stack trace is not lost.
	 */
	public VMMAlreadyExistingFieldException(String message, Exception e) {
		super(message, e);
	}

 }
