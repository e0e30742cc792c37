/*
 * Stand-in for the Tivoli ITM helper (a host: the ITM monitor; outside code, not shipped with
 * this project). Settings come from <config root>/itm/itm.properties:
 *   itm.enabled                       true to write summary completion statistics (default false)
 *   itm.summary.completion.log        completion log file (default <config root>/itm/summary_completion.log)
 *   itm.summary.completion.interval   seconds between completion lines (default 60)
 *   itm.summary.exec.log              per-summary log file (default <config root>/itm/summary_exec.log)
 * Without a config root or that file, ITM is disabled. Relative file names are taken from the
 * config root. Times are written in the ITM format CYYMMDDHHMMSSmmm (C: 0 for 19xx, 1 for 20xx).
 */
package com.ibm.tivoli.tnpmw.itm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class ItmHelper {

    private final Properties settings = new Properties();
    private final File root;

    /** A disabled helper, for times only. */
    public ItmHelper() {
        root = null;
    }

    public ItmHelper(String configRootPath) throws IOException {
        root = new File(configRootPath);
        File file = new File(root, "itm/itm.properties");
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        }
    }

    public boolean isEnabled() {
        return root != null && Boolean.valueOf(settings.getProperty("itm.enabled")).booleanValue();
    }

    public File getSummaryCompletionLogFile() {
        return file("itm.summary.completion.log", "itm/summary_completion.log");
    }

    /** Milliseconds between two completion lines. */
    public long getSummaryCompletionInterval() {
        return 1000L * Long.parseLong(settings.getProperty("itm.summary.completion.interval", "60").trim());
    }

    public File getSummaryExecLogFile() {
        return file("itm.summary.exec.log", "itm/summary_exec.log");
    }

    private File file(String key, String defaultName) {
        if (root == null) {
            return null;
        }
        File file = new File(settings.getProperty(key, defaultName).trim());
        return file.isAbsolute() ? file : new File(root, file.getPath());
    }

    public String getITMDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return (c.get(Calendar.YEAR) / 100 - 19) + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date(millis));
    }

    public void appendLogFile(File file, String line) throws IOException {
        if (file == null) {
            throw new IOException("No ITM log file configured");
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Writer out = new FileWriter(file, true);
        try {
            out.write(line);
        } finally {
            out.close();
        }
    }
}
