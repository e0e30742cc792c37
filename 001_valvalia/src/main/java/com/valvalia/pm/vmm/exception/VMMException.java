package com.valvalia.pm.vmm.exception;

import java.sql.SQLException;

/**
 * Exception thrown for VMM processing errors.
 *
 */
public class VMMException extends Exception {

	static final long serialVersionUID = 1171662422924701153L;
	public VMMException() {
		super();
	}
	/**
	 * Wraps a database failure directly; the message comes from the cause.
	 */
	public VMMException(SQLException cause) {
		super(cause);
	}

	/**
	 * Constructs a VMMException with given text message.
	 * @param msg Text message.
	 */
	public VMMException(String msg) {
		super(msg);
	}

	public VMMException(String message, Exception e) {
		super(message, e);
	}
	public VMMException(Exception cause) {
		super(cause);
	}

 }
