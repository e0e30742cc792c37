/*
 * Stand-in for the Comnitel logging interface (outside code, not shipped with this project).
 * Only the members the project calls.
 */
package com.comnitel.log.spi;

public interface CTLogger {
    void debug1(Object msg);
    void debug2(Object msg);
    void debug3(Object msg);
    void debug4(Object msg);
    void debug1(Object msg, Throwable t);
    void debug2(Object msg, Throwable t);
    void debug3(Object msg, Throwable t);
    void debug4(Object msg, Throwable t);
    boolean isDebug1On();
    boolean isDebug2On();
    boolean isDebug3On();
    boolean isDebug4On();
    void error(Throwable t);
    void error(int code);
    void error(int code, Object[] args);
    void warn(String msg);
    void warn(int code, Object[] args);
    String localise(int code, Object[] args);
}
