package com.valvalia.vmm.dbservice.object;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A rate class that allows for incrementing over different rates.
 * 
 */
public class Rate
{
  /** Hourly rate */
  public static Rate hourly = new Rate('H', Calendar.HOUR_OF_DAY);

  /** Daily rate */
  public static Rate daily = new Rate('D', Calendar.DAY_OF_WEEK);

  /** Weekly rate */
  public static Rate weekly = new Rate('W', Calendar.WEEK_OF_YEAR);

  /** Monthly rate */
  public static Rate monthly = new Rate('M', Calendar.MONTH);

  /** Yearly rate */
  public static Rate yearly = new Rate('Y', Calendar.YEAR);

  // ----------------------------------------------------------------------
  // member data
  // ----------------------------------------------------------------------
  
  /** The rate these objects represent */
  private final int field;

  /** A public calendar */
  private final Calendar calendar;

  /** The rate code */
  private final char code;

  // ----------------------------------------------------------------------
  // constructor, initializer, setters and getters
  // ----------------------------------------------------------------------
  
  /** Hidden constructor */
  private Rate(char code, int field)
  {
    this.code = code;
    this.field = field;
    // Each rate owns one calendar, and getCalendar hands out that same instance.
    this.calendar = GregorianCalendar.getInstance();
  }

  /** Increment the specified calendar by the rate of this object */
  public void increment(Calendar cal)
  {
    // The calendar passed in is changed in place by one unit of this rate. Example: daily moves
    // 23:00 on the 1st to 23:00 on the 2nd.
    cal.add(field, 1);
  }

  /** Returns a rate object given a string */
  public static Rate getRate(String rateStr)
  {
    // Only the first letter is checked, so "Daily" and "d" both give daily. M and Y return null,
    // and a null rateStr throws a NullPointerException.
    String rate = rateStr.toUpperCase();
    if (rate.startsWith("H"))
    {
      return Rate.hourly;
    }
    else if (rate.startsWith("D"))
    {
      return Rate.daily;
    }
    else if (rate.startsWith("W"))
    {
      return Rate.weekly;
    }
    else
      return null;

  }

  // ----------------------------------------------------------------------
  // convenience methods
  // ----------------------------------------------------------------------
  
  /** Returns a string representation of this rate object */
  public String toString()
  {
    return new String(new char[] { code });
  }

  /** Return calendar */
  public Calendar getCalendar()
  {
    return calendar;
  }
}
