/*
 * Stand-in for the Watchmark null cancelable (outside code, not shipped with this project):
 * an operation handle that is never cancelled.
 */
package com.watchmark.common.util;

public class WmNullCancelable {

    private static final WmNullCancelable SINGLETON = new WmNullCancelable();

    private WmNullCancelable() {
    }

    public static WmNullCancelable singleton() {
        return SINGLETON;
    }
}
