package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.DateInterval;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ASummaryQueryTemplate {

    /**
     * SimpleDateFormat is not thread safe, so one template instance must not format from several
     * threads at once.
     */
    private final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Generates the Formated Timestamp for the daily interval
     * 
     * @param datesData
     *            the dateData to be formatted
     * @return String the formatted time stamp
     */

    public String getDailyFormatedTimestamp(DateInterval[] datesData) {

	// Assumes at least one interval; an empty array throws ArrayIndexOutOfBoundsException. The
	// Java pattern dd-MM-yyyy HH:mm:ss matches the SQL mask DD-MM-YYYY HH24:MI:SS.
	StringBuffer tstamp = new StringBuffer();

	tstamp.append("tstamp BETWEEN TO_DATE('");
	tstamp.append(_simpleDateFormat.format(datesData[0].getStart()));
	tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
	tstamp.append(_simpleDateFormat.format(datesData[0].getEnd()));
	tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");

	// if there are more than one interval we need to create the among query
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

    /**
     * Generates the Formated Timestamp for the weekly interval
     * 
     * @param dateInterval
     *            the dateData to be formatted
     * @return String the formatted time stamp
     */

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
     * Generates the Formated Timestamp for the monhtly interval
     * 
     * @param dateInterval
     *            the dateData to be formatted
     * @return String the formatted time stamp
     */

    public String getMonthlyFomratedTimestamp(DateInterval dateInterval) {

	return getWeeklyFormatedTimestamp(dateInterval);

    }

    /**
     * Generates the Formated Timestamp for the hourly interval
     * 
     * @param datesData
     *            the dateData to be formatted
     * @return String the formatted time stamp
     */

    public String getHourlyFormatedTimestamp(DateInterval[] datesData) {

	StringBuffer tstamp = new StringBuffer();

	tstamp.append("tstamp BETWEEN TO_DATE('");
	tstamp.append(_simpleDateFormat.format(datesData[0].getStart()));
	tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
	tstamp.append(_simpleDateFormat.format(datesData[0].getEnd()));
	tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");

	// if there are more than one interval we need to create the among query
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

    /**
     * Generates the Formated Timestamp for the raw interval
     * 
     * @param datesData
     *            the dateData to be formatted
     * @return String the formatted time stamp
     */

    public String getRawFormatedTimestamp(DateInterval[] datesData) {

	StringBuffer tstamp = new StringBuffer();

	tstamp.append("tstamp BETWEEN TO_DATE('");
	tstamp.append(_simpleDateFormat.format(datesData[0].getStart()));
	tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
	tstamp.append(_simpleDateFormat.format(datesData[0].getEnd()));
	tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");

	// if there are more than one interval we need to create the among query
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

    /**
     * Returns the trunc parameter code depending on the interval
     * 
     * @param interval
     *            the specific interval
     * @return String the trunc code
     */

    public String getTruncCode(String interval) {

	// An unmatched interval name falls through every branch, so null is returned.
	if (interval == null || interval.length() == 0) {
	    throw new IllegalArgumentException("interval param is null or empty");
	}

	String truncCode = null;

	// The values are Oracle TRUNC format codes, for example IW is the ISO week.
	if (interval.equalsIgnoreCase("daily")) {
	    truncCode = "DD";
	}

	if (interval.equalsIgnoreCase("weekly")) {
	    truncCode = "IW";
	}

	if (interval.equalsIgnoreCase("monthly")) {
	    truncCode = "MM";
	}

	if (interval.equalsIgnoreCase("hourly")) {
	    truncCode = "HH";
	}

	if (interval.equalsIgnoreCase("raw")) {
	    truncCode = "MI";
	}

	return truncCode;
    }

    /**
     * Returns a String with a list of secondary keys separated by ','
     * 
     * @param secondaryKeys
     *            the secondary keys
     * @return String of comma separated list of secondary keys
     */

    public String getSecondaryKeyString(ArrayList secondaryKeys) {

	StringBuffer buf = new StringBuffer();

	if (secondaryKeys != null) {

	    for (int i = 0; i < secondaryKeys.size(); i++) {

		buf.append((String) secondaryKeys.get(i));

		// No separator after the last key, for example ["a","b"] gives "a, b".
		if (i + 1 != secondaryKeys.size()) {
		    buf.append(", ");
		}
	    }
	}

	return buf.toString();

    }

    /**
     * Prefixes every (case-insensitive) occurrence of tstamp with the given alias
     * 
     * @param tstamp
     *            the timestamp condition
     * @param abrv
     *            the table alias
     */

    public String getTstampTargetAbrv(String tstamp, String abrv) {

	String str = "tstamp";

	// Every case-insensitive occurrence is replaced, including ones inside longer words, for
	// example with alias t, "TSTAMP" becomes "t.tstamp".
	Pattern pattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
	Matcher matcher = pattern.matcher(tstamp);
	return matcher.replaceAll(abrv + "." + "tstamp");
    }

    /**
     * @param list
     *            the secondaryKeyData
     * @return boolean true if the secondary key data exist
     */

    public boolean hasSecondaryKeys(ArrayList list) {
	// True only for a non-null list with at least one key; an empty list or null gives "", so
	// false.
	if (this.getSecondaryKeyString(list) != null && this.getSecondaryKeyString(list).length() > 0) {
	    return true;
	} else {
	    return false;
	}

    }
}
