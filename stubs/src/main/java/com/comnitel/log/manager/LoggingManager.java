/*
 * Stand-in for the Comnitel logging manager (outside code, not shipped with this project).
 * Hands every call on to log4j 1.2: debug1 is DEBUG, debug2..4 are TRACE.
 * No message catalogue ships, so a localised message is the code followed by its arguments.
 */
package com.comnitel.log.manager;

import org.apache.log4j.Logger;

import com.comnitel.log.spi.CTLogger;

public class LoggingManager {

    public static CTLogger getLogger(Class c) {
        return new Log4jCTLogger(Logger.getLogger(c == null ? "comnitel" : c.getName()));
    }

    static class Log4jCTLogger implements CTLogger {
        private final Logger log;

        Log4jCTLogger(Logger log) {
            this.log = log;
        }

        public void debug1(Object msg) { log.debug(msg); }
        public void debug2(Object msg) { log.trace(msg); }
        public void debug3(Object msg) { log.trace(msg); }
        public void debug4(Object msg) { log.trace(msg); }
        public void debug1(Object msg, Throwable t) { log.debug(msg, t); }
        public void debug2(Object msg, Throwable t) { log.trace(msg, t); }
        public void debug3(Object msg, Throwable t) { log.trace(msg, t); }
        public void debug4(Object msg, Throwable t) { log.trace(msg, t); }
        public boolean isDebug1On() { return log.isDebugEnabled(); }
        public boolean isDebug2On() { return log.isTraceEnabled(); }
        public boolean isDebug3On() { return log.isTraceEnabled(); }
        public boolean isDebug4On() { return log.isTraceEnabled(); }
        public void error(Throwable t) { log.error(String.valueOf(t), t); }
        public void error(int code) { error(code, null); }
        public void error(int code, Object[] args) { log.error(localise(code, args)); }
        public void warn(String msg) { log.warn(msg); }
        public void warn(int code, Object[] args) { log.warn(localise(code, args)); }

        public String localise(int code, Object[] args) {
            StringBuffer sb = new StringBuffer().append(code);
            for (int i = 0; args != null && i < args.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(args[i]);
            }
            return sb.toString();
        }
    }
}
