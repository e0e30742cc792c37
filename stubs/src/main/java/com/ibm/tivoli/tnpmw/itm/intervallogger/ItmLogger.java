/*
 * Stand-in for the Tivoli ITM interval logger (a host: the ITM monitor; outside code, not
 * shipped with this project). Run in its own thread, it appends the provider's statistic to the
 * log file every interval, and once more when shut down, so that the last line shows the end.
 */
package com.ibm.tivoli.tnpmw.itm.intervallogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;

public class ItmLogger implements Runnable {

    private static final Logger logger = Logger.getLogger(ItmLogger.class);

    private final File logFile;
    private final long interval;
    private ItmStatisticProvider provider;
    private boolean shutDown;

    public ItmLogger(File logFile, long interval) {
        this.logFile = logFile;
        this.interval = interval;
    }

    public synchronized void setStatProvider(ItmStatisticProvider provider) {
        this.provider = provider;
    }

    public synchronized void shutDown() {
        shutDown = true;
        notifyAll();
    }

    public void run() {
        long start = System.currentTimeMillis();
        boolean last = false;
        while (!last) {
            ItmStatisticProvider current;
            synchronized (this) {
                try {
                    if (!shutDown) {
                        wait(Math.max(1, interval));
                    }
                } catch (InterruptedException e) {
                    shutDown = true;
                }
                last = shutDown;
                current = provider;
            }
            if (current != null && logFile != null) {
                append(current.getStatistic(start, interval));
            }
        }
    }

    private void append(String line) {
        try {
            logFile.getAbsoluteFile().getParentFile().mkdirs();
            Writer out = new FileWriter(logFile, true);
            try {
                out.write(line);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            logger.error("Cannot write ITM statistic to " + logFile, e);
        }
    }
}
