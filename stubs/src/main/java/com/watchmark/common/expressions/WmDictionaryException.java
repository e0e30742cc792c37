/*
 * Stand-in for the Watchmark dictionary exception (outside code, not shipped with this project).
 */
package com.watchmark.common.expressions;

import com.watchmark.common.exception.LocalizedException;

public class WmDictionaryException extends LocalizedException {

    public WmDictionaryException(String message) {
        super(message);
    }

    public WmDictionaryException(String key, Object arg) {
        super(key, arg);
    }
}
