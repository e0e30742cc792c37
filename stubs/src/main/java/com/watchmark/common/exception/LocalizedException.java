/*
 * Stand-in for the Watchmark localized checked exception (outside code, not shipped with this
 * project). No message bundle ships, so the message is the key followed by its arguments.
 */
package com.watchmark.common.exception;

public class LocalizedException extends Exception {

    private final String key;
    private final Object[] arguments;

    public LocalizedException(String key) {
        this(key, new Object[0]);
    }

    public LocalizedException(String key, Object arg) {
        this(key, new Object[] {arg});
    }

    public LocalizedException(String key, Object[] arguments) {
        super(LocalizedRuntimeException.format(key, arguments));
        this.key = key;
        this.arguments = arguments;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
