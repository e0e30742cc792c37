package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.service.summary.Frequency;

import java.util.Calendar;

/**
 * A rate class that allows for incrementing over different rates. The raw, hourly, daily, weekly
 * and monthly rates are the summary rates; each has a code ("D"), a text ("daily"), a group short
 * name ("DSM", also its name) and an Oracle TRUNC format code ("DD"; none for raw). Rates are
 * shared instances, compared with <code>==</code>.
 */
public class Rate implements Frequency
{
  /** Raw rate: the summary keeps the loaded timestamps */
  public static final Rate raw = new Rate("R", "raw", "RSM", null, Calendar.MINUTE);

  /** Hourly rate */
  public static final Rate hourly = new Rate("H", "hourly", "HSM", "HH", Calendar.HOUR_OF_DAY);

  /** Daily rate */
  public static final Rate daily = new Rate("D", "daily", "DSM", "DD", Calendar.DAY_OF_MONTH);

  /** Weekly rate */
  public static final Rate weekly = new Rate("W", "weekly", "WSM", "IW", Calendar.WEEK_OF_YEAR);

  /** Monthly rate */
  public static final Rate monthly = new Rate("M", "monthly", "MSM", "MM", Calendar.MONTH);

  /**
   * getRate searches in this order, and the first match wins.
   */
  private static final Rate[] rates = new Rate[] { raw, hourly, daily, weekly, monthly };

  // ----------------------------------------------------------------------
  // member data
  // ----------------------------------------------------------------------

  /** The rate code */
  private final String code;

  /** The rate text, in lower case */
  private final String text;

  /** The summary group short name */
  private final String group;

  /** The TRUNC format code */
  private final String truncCode;

  /** The calendar field this rate increments */
  private final int field;

  /** Hidden constructor */
  private Rate(String code, String text, String group, String truncCode, int field)
  {
    // Only these five instances exist, because the constructor is private, so comparing with == is
    // enough.
    this.code = code;
    this.text = text;
    this.group = group;
    this.truncCode = truncCode;
    this.field = field;
  }

  /**
   * Returns the rate named by its code ("D"), its text ("daily") or its group short name ("DSM"),
   * in any letter case; null when none matches. The raw summary rate is named by its code or group
   * only: "raw" alone names the unsummarised data of the traffic tables.
   */
  public static Rate getRate(String rateStr)
  {
    // Null gives null; otherwise surrounding blanks are trimmed, so " dsm " gives daily.
    if (rateStr == null)
      return null;
    String rate = rateStr.trim();
    for (int i = 0; i < rates.length; i++)
    {
      // The text "raw" is excluded: "R" or "RSM" gives raw, while "raw" gives null.
      if (rate.equalsIgnoreCase(rates[i].code) || (rate.equalsIgnoreCase(rates[i].text) && rates[i] != raw)
          || rate.equalsIgnoreCase(rates[i].group))
        return rates[i];
    }
    return null;
  }

  /** True when the string names a summary rate */
  public static boolean isSupported(String rateStr)
  {
    return getRate(rateStr) != null;
  }

  /**
   * Returns the summary group short name ("RSM", "HSM", "DSM", "WSM", "MSM") of the named summary
   * rate; any other string is returned unchanged.
   */
  public static String toGroupShortName(String rateStr)
  {
    // "Weekly" gives "WSM", while "raw" or "yearly" come back unchanged.
    if (!isSupported(rateStr))
      return rateStr;
    return getRate(rateStr).group;
  }

  /** Increments the specified calendar, in place, by n units of this rate */
  public void increment(Calendar cal, int n)
  {
    // A negative n moves back. Weekly with n = 2 adds 14 days; raw adds minutes.
    cal.add(field, n);
  }

  /** The name is the summary group short name, e.g. "DSM" */
  public String getName()
  {
    return group;
  }

  /** The rate code, e.g. "D" */
  public String getCode()
  {
    return code;
  }

  /** The rate text, e.g. "daily" */
  public String getText()
  {
    return text;
  }

  /** The rate text with a capital first letter, e.g. "Daily" */
  public String getCapitalizedText()
  {
    // Needs a non-empty text, which all five rates have.
    return Character.toUpperCase(text.charAt(0)) + text.substring(1);
  }

  /** The Oracle TRUNC format code, e.g. "DD" */
  public String getTruncCode()
  {
    // Null for raw.
    return truncCode;
  }

  /** Returns the rate code */
  public String toString()
  {
    return code;
  }
}
