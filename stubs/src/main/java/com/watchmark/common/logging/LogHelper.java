/*
 * Stand-in for the Watchmark logging helper (outside code, not shipped with this project).
 */
package com.watchmark.common.logging;

import org.apache.log4j.Logger;

public class LogHelper {

    public static Logger getLogger(Class c) {
        return Logger.getLogger(c);
    }
}
