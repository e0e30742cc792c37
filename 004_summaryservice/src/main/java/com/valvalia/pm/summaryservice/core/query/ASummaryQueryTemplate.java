/*
 * Builds fragments of Oracle SQL text for summary queries. These are tstamp range conditions from
 * DateInterval values, a TRUNC date code for each summary level, a comma-joined secondary key
 * list, and table-qualified tstamp references. Nothing here touches a database.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.DateInterval;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Implements helper methods used to generate summary query strings.
 * </p>
 * 
 */
public abstract class ASummaryQueryTemplate {

    /**
     * The Java pattern matches the SQL mask DD-MM-YYYY HH24:MI:SS, so formatted dates parse back
     * exactly. SimpleDateFormat is not thread-safe, so an instance should not be shared across
     * threads.
     */
    private final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");



    public String getDailyFormatedTimestamp(DateInterval[] datesData) {

        StringBuffer tstamp = new StringBuffer();
        tstamp.append("tstamp BETWEEN TO_DATE('");
        tstamp.append(_simpleDateFormat.format(datesData[0].getStart()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
        tstamp.append(_simpleDateFormat.format(datesData[0].getEnd()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");

        // The first interval is written bare and each later one is wrapped in OR ( ... ). For
        // example, two intervals give tstamp BETWEEN a AND b OR (tstamp BETWEEN c AND d), and an
        // empty array fails on datesData[0].
        for (int i = 1; i < datesData.length; i++) {
            tstamp.append(" OR ( \n");
            tstamp.append("tstamp BETWEEN TO_DATE('");
            tstamp.append(_simpleDateFormat.format(datesData[i].getStart()));
            tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
            tstamp.append(_simpleDateFormat.format(datesData[i].getEnd()));
            tstamp.append("', 'DD-MM-YYYY HH24:MI:SS')) \n");
        }

        return tstamp.toString();
    }

    public String getWeeklyFormatedTimestamp(DateInterval dateInterval) {

        StringBuffer tstamp = new StringBuffer();
        tstamp.append("tstamp BETWEEN TO_DATE('");
        tstamp.append(_simpleDateFormat.format(dateInterval.getStart()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
        tstamp.append(_simpleDateFormat.format(dateInterval.getEnd()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");

        return tstamp.toString();
    }

    /**
     * Monthly ranges produce the same single BETWEEN condition as weekly ones.
     */
    public String getMonthlyFomratedTimestamp(DateInterval dateInterval) {

        return getWeeklyFormatedTimestamp(dateInterval);
    }

    /**
     * 
     * Returns truncation code (date trunc) to be generated in queries.
     * 
     * @param interval summary level
     * 
     * @return trunc code
     */
    public String getTruncCode(String interval) {

        if (interval == null || interval.length() == 0) {
            throw new IllegalArgumentException("interval param is null or empty");
        }

        // Only daily, weekly and monthly, in any letter case, map to a code; IW is Oracle's
        // ISO-week truncation. Any other non-empty value returns null.
        String truncCode = null;
        if (interval.equalsIgnoreCase("daily")) {
            truncCode = "DD";
        }
        if (interval.equalsIgnoreCase("weekly")) {
            truncCode = "IW";
        }

        if (interval.equalsIgnoreCase("monthly")) {
            truncCode = "MM";
        }

        return truncCode;
    }

    /**
     * Assembles secondary keys into SQL-friendly string. Any secondary keys are separated by comma.
     * 
     * @param secondaryKeys list of secondary keys specified at configuration.
     * 
     * @return secondary keys seperated by comma.
     */
    public String getSecondaryKeyString(ArrayList secondaryKeys) {

        StringBuffer buf = new StringBuffer();
        if (secondaryKeys != null) {
            for (int i = 0; i < secondaryKeys.size(); i++) {
                buf.append((String) secondaryKeys.get(i));
                // The separator is skipped after the last key, so [a, b] gives "a, b"; a null or
                // empty list gives an empty string.
                if ((i + 1) != secondaryKeys.size()) {
                    buf.append(", ");
                }

            }
        }
        return buf.toString();
    }

    /**
     * Prefixes every (case-insensitive) occurrence of tstamp with the given table abbreviation.
     */
    public String getTstampTargetAbrv(String sqlStatement, String tableAbrv) {

        String str = "tstamp";
        Pattern pattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(sqlStatement);

        // Every match becomes lower-case tstamp, so TSTAMP with abbreviation t becomes t.tstamp;
        // column names that merely contain tstamp are prefixed too.
        String result = matcher.replaceAll(tableAbrv + "." + "tstamp");

        return result;
    }

    public boolean hasSecondaryKeys(ArrayList list) {
        // true exactly when the joined string is non-empty: false for null, for an empty list or
        // for a single empty key.
        if ((getSecondaryKeyString(list) != null) && (getSecondaryKeyString(list).length() > 0)) {
            return true;
        }
        return false;
    }

}
