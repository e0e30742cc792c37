package com.valvalia.pm.vmm.xml;

/**
 * Raised when the XML files of a tech pack module cannot be processed.
 */
public class ProcessingException extends Exception {

    public ProcessingException() {
        super();
    }

    /**
     * The message becomes the cause's toString(), and the cause is kept.
     */
    public ProcessingException(Exception cause) {
        super(cause);
    }
}
