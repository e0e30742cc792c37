/*
 * Stand-in for the Comnitel property decoder (outside code, not shipped with this project).
 * The example configuration stores plain values, which pass through unchanged.
 */
package com.comnitel.config.url;

public class DefaultPropertyDecoder {

    public String decode(String key, String value) {
        return value;
    }
}
