/*
 * Builds Oracle SQL fragments for summary queries: tstamp range conditions written with TO_DATE, a
 * date format code for an interval name, comma-joined key lists and a table prefix for tstamp. The
 * range methods share one SimpleDateFormat whose pattern matches the 'DD-MM-YYYY HH24:MI:SS' mask
 * written into the SQL, so each formatted string parses back to the same instant.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.DateInterval;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ASummaryQueryTemplate {
    private final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public String getDailyFormatedTimestamp(DateInterval[] datesData)
    {
        // datesData must hold at least one interval. For two intervals the result reads "tstamp
        // BETWEEN TO_DATE(s0) AND TO_DATE(e0) OR (tstamp BETWEEN TO_DATE(s1) AND TO_DATE(e1))". It
        // has no outer parentheses, and SQL binds AND tighter than OR, so a caller joining it with
        // other conditions must enclose it.
        final StringBuffer tstamp = new StringBuffer();
        
        tstamp.append("tstamp BETWEEN TO_DATE('");
        tstamp.append(_simpleDateFormat.format(datesData[0].getStart()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
        tstamp.append(_simpleDateFormat.format(datesData[0].getEnd()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");                
        for(int i = 1; i<datesData.length; i++)
        {
            tstamp.append(" OR ( \n");
            tstamp.append("tstamp BETWEEN TO_DATE('");
            tstamp.append(_simpleDateFormat.format(datesData[i].getStart()));
            tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
            tstamp.append(_simpleDateFormat.format(datesData[i].getEnd()));
            tstamp.append("', 'DD-MM-YYYY HH24:MI:SS')) \n");
        }            
        return tstamp.toString();
    }
        
    
    public String getWeeklyFormatedTimestamp(DateInterval dateInterval)
    {
        final StringBuffer tstamp = new StringBuffer();
        
        tstamp.append("tstamp BETWEEN TO_DATE('");
        tstamp.append(_simpleDateFormat.format(dateInterval.getStart()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
        tstamp.append(_simpleDateFormat.format(dateInterval.getEnd()));
        tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");        
        return tstamp.toString();
    }   
    
    public String getMonthlyFomratedTimestamp(DateInterval dateInterval)
    {        
        // Monthly ranges use the same single BETWEEN as weekly ones.
        return this.getWeeklyFormatedTimestamp(dateInterval);             
    }
    
    public String getTruncCode(String interval)
    {
        if(interval == null || interval.length() == 0)
            throw new IllegalArgumentException("interval param is null or empty");
            
        String truncCode = null;
        // Names match ignoring case; any other non-empty name falls through and returns null.
        if(interval.equalsIgnoreCase("daily"))
            truncCode = "DD";        
        if(interval.equalsIgnoreCase("weekly"))
            truncCode = "IW";
        if(interval.equalsIgnoreCase("monthly"))
            truncCode = "MM";
        return truncCode;
    }
    
    /**
     * returns a string consisting of comma seperated secondary key names  
     * list is the container which contains the names
     */
    public String getSecondaryKeyString(ArrayList list)
    {        
        StringBuffer buf = new StringBuffer();
        
        if(list != null)
        {
            // For example, ["a","b","c"] gives "a, b, c"; a null or empty list gives "". A
            // non-String element throws ClassCastException.
            for(int i = 0; i<list.size();i++)
            {
                buf.append((String)list.get(i))  ;
                if((i+1) != list.size())
                    buf.append(", ");
            }
        }
        
        return buf.toString();
    }
    
    /**
     * replaces tstamp with a tableName.tstamp. it is designed to replace the word tstamp
     * in delete clause where delete query does not support table alias name
     * example -> from (tstamp >= sysdate -7 ) will return
     * from (tableName.tstamp >= sysdate -7 )
     * 
     * 
     */    
    public String getTstampTargetAbrv(String tstamp, String tableAbrv)
    {        
        String str="tstamp";
        // Matches ignoring case anywhere, even inside longer words, and every match becomes
        // lowercase tstamp with the prefix. For example, "TSTAMP >= sysdate - 7" with "t" gives
        // "t.tstamp >= sysdate - 7". tableAbrv is a replaceAll replacement string, so a '$' or '\'
        // in it is read as a group reference or escape.
        Pattern pattern=Pattern.compile(str,Pattern.CASE_INSENSITIVE);
        Matcher matcher=pattern.matcher(tstamp);
        return matcher.replaceAll(tableAbrv + "." + "tstamp");        
    }    
    
    public boolean hasSecondaryKeys(ArrayList list)
    {
        // The list counts as having keys when the joined text is non-empty. For example, [""]
        // gives false, but ["",""] joins to ", " and gives true.
        if(getSecondaryKeyString(list) == null || getSecondaryKeyString(list).length() <= 0)
            return false;
        
        return true;
    }
}
