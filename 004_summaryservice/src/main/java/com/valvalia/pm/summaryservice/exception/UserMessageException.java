package com.valvalia.pm.summaryservice.exception;

import com.watchmark.common.util.WmStringUtil;

/**
 * Exception that just defines generic keys and parameters so that descendent
 * classes can get some support for handling user messages.
 */
public class UserMessageException extends Exception {
	
	/**
	 * Both localisation fields stay null unless they are set. SummaryServiceException.getMessage
	 * treats null here as "no localised message".
	 */
	private String localisedKey = null;
	private Object[] parameters = null;
	/**
	 * Indicates whether this exception is reported as an error by Ant.
	 *
	 * @see    <code>setAntError</code>, <code>isAntError</code>
	 */
	protected boolean isAntError = false;
	
	/**
	 * See <code>isAntError</code>
	 *
	 * @see  <code>isAntError</code>, <code>isAntError</code>
	 */
	protected void setAntError(boolean value) {
		isAntError = value;
	}
	
	/**
	 * Constructs a UserMessageException
	 */
	public UserMessageException() {
		super();
	}
	
	/**
	 * Constructs a UserMessageException with the isAntError flag set
	 */
	public UserMessageException(boolean isAntError) {
		super();
		this.isAntError = isAntError;
	}
	
	/**
	 * Constructs a UserMessageException with the specified detail
	 * message. A detail message is a String that describes this
	 * particular exception.
	 * @param s the String containing a detail message
	 */
	public UserMessageException(String s) {
		super(s);
	}
	
	/**
	 * Constructs a UserMessageException with the specified detail
	 * message and cause.  <p>Note that the detail message associated
	 * with <code>cause</code> is <i>not</i> automatically incorporated into
	 * this exception's detail message.
	 *
	 * @param  message the detail message (which is saved for later retrieval
	 *         by the <code>getMessage()</code> method).
	 * @param  cause the cause (which is saved for later retrieval by the
	 *         <code>getCause()</code> method).  (A null value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
	 */
	public UserMessageException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Constructs a UserMessageException with the specified detail
	 * message and cause.  <p>Note that the detail message associated
	 * with <code>cause</code> is <i>not</i> automatically incorporated into
	 * this exception's detail message.
	 *
	 * @param  message the detail message (which is saved for later retrieval
	 *         by the <code>getMessage()</code> method).
	 * @param  cause the cause (which is saved for later retrieval by the
	 *         <code>getCause()</code> method).  (A null value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
	 * @param  isAntError true if this should be reported as an error to Ant
	 */
	public UserMessageException(String message, Throwable cause, boolean isAntError) {
		super(message, cause);
		this.isAntError = isAntError;
	}
	
	/**
	 * Constructs a UserMessageException with the specified cause and no
	 * detail message.
	 * @param cause the Throwable that caused this exception to be thrown
	 */
	public UserMessageException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Set the localised key for looking up the message
	 * for this exception
	 *
	 * @param key A 'key' value used by a LocalizeableProperties object
	 */
	public void setLocalisedMessageKey(String key) {
		localisedKey = key;
	}
	
	/**
	 * Get the localised key for looking up the message
	 * for this exception
	 *
	 * @return A 'key' value used to get a message from LocalizeableProperties.
	 */
	public String getLocalisedMessageKey() {
		return localisedKey;
	}
	
	/**
	 * Set the parameters to be used in conjunction with the message
	 * from LocalisableProperties
	 *
	 * @param params An array of parameters to be used with a Locatizeable Properties message
	 */
	public void setLocalisedMessageParams(Object[] params) {
		// The array is stored by reference, so later changes by the caller show through.
		parameters = params;
	}
	
	/**
	 * Get the parameters to be used in conjunction with the message
	 * from LocalisableProperties
	 *
	 * @return An array of parameters to be used with a Locatizeable Properties message
	 */
	public Object[] getLocalisedMessageParams() {
		return parameters;
	}
	
	/**
	 * Sets whether the exception is reported by Ant as an error.
	 *
	 * <p>The default value is false.</p>
	 *
	 * @see          <code>setAntError</code>
	 *
	 * @param error
	 */
	public void setIsAntError(boolean error) {
		isAntError = error;
	}
	
	/**
	 * Gets whether the exception is reported by Ant as an error.
	 *
	 * @see          <code>setAntError</code>
	 */
	public boolean isAntError() {
		return this.isAntError;
	}
	
	/**
	 * @return the message localised from the key and parameters
	 */
	public String getLocalizedUserMessage() {
		// Delegates to the shared utility using the current key and parameters, whether or not
		// they have been set.
		return WmStringUtil.getLocalizedMessage(localisedKey, parameters);
	}
}
