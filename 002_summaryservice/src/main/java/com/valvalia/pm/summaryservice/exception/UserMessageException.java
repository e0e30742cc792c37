package com.valvalia.pm.summaryservice.exception;

/**
 * UserMessageException extends from java.lang.Exception. This class has augmented to support
 * localised message. User could set appropriate resource bundle key before throwing this
 * exception. This class support message key with parameters for those message key which need
 * parameters.
 * 
 * The <b>isAntError </b> indicated cases that class of the task would be called in Ant.
 * UserMessageException defaults it to false; constructors and setters allow setting it to
 * whatever value true or false.
 * 
 */

public class UserMessageException extends Exception {
    /**
     * Both stay null until set, and null means there is no localised message.
     */
    private String localisedKey = null;

    private Object[] parameters = null;

    protected boolean isAntError = false;

    /**
     * setAntError method set status of <a>isAntError </a>
     * 
     * @param value value.
     */
    protected void setAntError(boolean value) {
        isAntError = value;
    }

    /**
     * The msg, cause and no-argument constructors leave isAntError false. Only the boolean
     * constructors or the setters change it.
     */
    public UserMessageException() {
        super();
    }

    /**
     * Constructor Function. Construct UserMessageException with status isAntError. Initially set
     * UserMessageException to be false, sub-classes could override it.
     * 
     * @param isAntError status.
     */
    public UserMessageException(boolean isAntError) {
        super();

        this.isAntError = isAntError;
    }

    public UserMessageException(String msg) {
        super(msg);
    }

    /**
     * Constructor Function. Construct UserMessageException by an error message <i>msg </i> and a
     * <i>cause </i> of this exception, which is set as false.
     * 
     * @param msg message for this exception
     * @param cause cause of this exception
     */
    public UserMessageException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructor Function. Construct UserMessageException by an error message <i>msg </i> and a
     * <i>cause </i> of this exception. Specify status of <i>isAntError </i> message.
     * 
     * @param msg message for this exception.
     * @param cause cause of this exception.
     * @param isAntError is the status for indicating will be invoked by Ant task.
     */
    public UserMessageException(String msg, Throwable cause, boolean isAntError) {
        super(msg, cause);

        this.isAntError = isAntError;
    }

    /**
     * Constructor Function for constructing a exception with a <i>cause </i>.
     * 
     * @param cause cause of this exception.
     */
    public UserMessageException(Throwable cause) {
        super(cause);
    }

    /**
     * The method <a>setLocalisedMessageKey()</a> for setting a key of a message in a resource
     * bundle for locliazable error message.
     * 
     * @param key resource bundle key.
     */
    public void setLocalisedMessageKey(String key) {
        localisedKey = key;
    }

    /**
     * The method <a>getLocalisedMessageKey()</a> for retrieving the key in a resource bundle.
     * 
     */
    public String getLocalisedMessageKey() {
        return localisedKey;
    }

    /**
     * The method <a>setLocalisedMessageParams()</a> for setting parameters for the localised
     * message key. If the key has no parameters then this should be omitted.
     * 
     * @param params message parameters
     */
    public void setLocalisedMessageParams(Object[] params) {
        // Keeps a reference to the caller's array, so later changes to that array show through the
        // getter.
        parameters = params;
    }

    /**
     * The method <a>getLocalisedMessageParams()</a> for retrieving the parameters of the localised
     * message
     * 
     */
    public Object[] getLocalisedMessageParams() {
        return parameters;
    }

    /**
     * Sets the isAntError status.
     * 
     * @param error status.
     */
    public void setIsAntError(boolean error) {
        // A public twin of setAntError that lets code outside the hierarchy change the flag.
        isAntError = error;
    }

    public boolean isAntError() {
        return isAntError;
    }

}
