/*
 * Stand-in for the Watchmark string utilities (outside code, not shipped with this project).
 * No message bundle ships, so a localized message is the key followed by its parameters.
 */
package com.watchmark.common.util;

public class WmStringUtil {

    public static String getLocalizedMessage(String key) {
        return getLocalizedMessage(key, null);
    }

    public static String getLocalizedMessage(String key, Object[] params) {
        StringBuffer sb = new StringBuffer(String.valueOf(key));
        for (int i = 0; params != null && i < params.length; i++) {
            sb.append(i == 0 ? ": " : ", ").append(params[i]);
        }
        return sb.toString();
    }
}
