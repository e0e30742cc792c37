package com.valvalia.pm.summaryservice.exception;

/**
 * The SummaryServiceException is a general exception that is thrown by the SummaryService.
 */
public class SummaryServiceException extends UserMessageException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a SummaryServiceException with no detail message.
	 */
	public SummaryServiceException() {
		super();
		// Every constructor of this class marks the exception as an Ant error, whichever
		// superclass constructor it calls.
		setAntError(true); // set as error for Ant
	}
	
	/**
	 * Constructs a SummaryServiceException with the specified detail
	 * message. A detail message is a String that describes this
	 * particular exception.
	 * @param s the String containing a detail message
	 */
	public SummaryServiceException(String s) {
		super(s);
		setAntError(true); // set as error for Ant
	}
	
	/**
	 * Constructs a SummaryServiceException with the specified detail
	 * message and nested exception.
	 * @param message the String that contains a detailed message
	 * @param cause the Throwable that caused this exception to be thrown
	 */
	public SummaryServiceException(String message, Throwable cause) {
		super(message, cause);
		setAntError(true); // set as error for Ant
		// Runs after super so that a wrapped SummaryServiceException passes its localisation key
		// and parameters up to this one.
		initFromCause(cause);
	}
	
	/**
	 * Constructs a SummaryServiceException with the specified cause
	 * and no detail message.
	 * @param cause the Throwable that caused this exception to be thrown
	 */
	public SummaryServiceException(Throwable cause) {
		super(cause);
		setAntError(true); // set as error for Ant
		initFromCause(cause);
	}
	
	private void initFromCause(Throwable cause) {
		// The explicit null check is redundant, since instanceof is already false for null.
		if ((cause != null) && (cause instanceof SummaryServiceException)) {
			SummaryServiceException ssexp = (SummaryServiceException)cause;
			setLocalisedMessageKey(ssexp.getLocalisedMessageKey());
			setLocalisedMessageParams(ssexp.getLocalisedMessageParams());
		}
	}
	
	/**
	 * Uses the localised text only when both key and parameters are non-null. Otherwise it returns
	 * the plain message, or the cause's message when that is null or empty. The result can still
	 * be null.
	 */
	public String getMessage() {
		String msg = null;
		
		// Prefer the localised message when both key and parameters are set
		if ((getLocalisedMessageParams() != null) && (getLocalisedMessageKey() != null)) {
			msg = super.getLocalizedUserMessage();
		} else {
			msg = super.getMessage();
			if (((msg == null) || (msg.length() == 0)) && (getCause() != null)) {
				msg = getCause().getMessage();
			}
		}
		
		return msg;
	}
}
