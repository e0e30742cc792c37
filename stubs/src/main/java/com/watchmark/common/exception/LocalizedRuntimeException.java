/*
 * Stand-in for the Watchmark localized unchecked exception (outside code, not shipped with this
 * project). No message bundle ships, so the message is the key followed by its arguments.
 */
package com.watchmark.common.exception;

public class LocalizedRuntimeException extends RuntimeException {

    public LocalizedRuntimeException(String key, Object[] args) {
        super(format(key, args));
    }

    static String format(String key, Object[] args) {
        StringBuffer sb = new StringBuffer(String.valueOf(key));
        for (int i = 0; args != null && i < args.length; i++) {
            sb.append(i == 0 ? ": " : ", ").append(args[i]);
        }
        return sb.toString();
    }
}
