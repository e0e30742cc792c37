/*
 * Builds a Summaries model holding a single summary for one source table, then fills that
 * summary's required intervals from target and source interval names. The two-argument constructor
 * creates the skeleton: a summary named after the table, with an empty interval set and empty
 * database attributes. The four-argument constructor then calls buildIntervalsRequired, which
 * takes one of three paths: paired comma-separated lists, a single target/source pair, or a
 * default set. Names are looked up lowercased in two static maps. A daily target is accepted only
 * with a raw source, and rejected names raise a UserMessageException carrying a localised message
 * key.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.DatabaseAttributes;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Source;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.SummaryAttributes;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;
import com.valvalia.pm.summaryservice.model.types.SummaryType;

import java.util.HashMap;
import java.util.Map;

public class SimpleSummaryModel
{
    /**
     * Created once in the constructor and always holding exactly one summary, which getSummary
     * reads at index 0.
     */
    private Summaries summaries;

    public Summary getSummary()                                 { return summaries.getSummary(0); }
    public Summaries getSummaries()                             { return summaries; }

    /**
     * Instantiates a new default summary model and the interval to populate the specified summary.
     * @param table the source table, also used as the summary name
     * @param type either STANDARD or TECH_PACK
     */
    public SimpleSummaryModel(String table, SummaryType type)
    {
        super();
        // The table is both the summary name and the source table, so null or empty is rejected
        // before anything is built.
        if (table == null || table.length() == 0)
            throw new IllegalArgumentException("the specified table cannot be null or empty");
        
        // Only STANDARD and TECH_PACK pass; any other SummaryType is rejected here.
        if (type.equals(SummaryType.STANDARD) == false && type.equals(SummaryType.TECH_PACK) == false)
            throw new IllegalArgumentException("the specified type "+type+" is not supported in a simple summary");
        
        // Create summary skeleton
        Summary summary = new Summary();
        summary.setName(table);
        Source source = new Source();
        source.setTable(table);
        summary.setSource(source);
        SummaryAttributes attrib = new SummaryAttributes();
        attrib.setSummaryType(type);
        attrib.setCalculateLateData(true);
        summary.setSummaryAttributes(attrib);
        summary.setEnabled(true);
        
        // Create intervals skeleton
        summary.getSummaryAttributes().setIntervalsRequired(new IntervalsRequired());
        // The empty IntervalsRequired set just above is the object the four-argument constructor
        // later fills; the database attributes start empty.
        summary.getSummaryAttributes().setDatabaseAttributes(new DatabaseAttributes());
        
        // Add summary skeleton to list of summaries
        summaries = new Summaries();
        summaries.addSummary(summary);
    }   
    
    /**
     * Instantiates a default summary model the specified summary and the interval to populate the specified summary.
     * @param table the source table, also used as the summary name
     * @param type either STANDARD or TECH_PACK
     * @param targetIntervals any of daily, weekly, monthly
     * @param sourceIntervals any of raw, daily
     */
    public SimpleSummaryModel(String table, SummaryType type, String targetIntervals, String sourceIntervals)
    throws UserMessageException
    {
        // Delegating first ensures the IntervalsRequired object exists before
        // buildIntervalsRequired adds to it.
        this(table, type);
        buildIntervalsRequired(getSummary().getSummaryAttributes().getIntervalsRequired(), targetIntervals, sourceIntervals);
    }

    protected void buildIntervalsRequired(IntervalsRequired intervals, String targetIntervals, String sourceIntervals) 
    throws UserMessageException
    {
        // The order of checks matters. Target "weekly" with source null takes the single path with
        // a raw source, and a null or empty target gives the defaults whatever the source. Target
        // "daily,weekly" with a null source is not treated as a list: it reaches the single path
        // and is rejected as an unsupported target name.
        if(hasMultipleIntervalsRequired(targetIntervals, sourceIntervals))
        {
            handleMultipleIntervals(intervals, targetIntervals, sourceIntervals);
        }
        else if(targetIntervals!=null && targetIntervals.length()!=0)
        {
            handleOneInterval(intervals, targetIntervals, sourceIntervals)  ;
        }
        else 
        {
            handleDefaultIntervals(intervals);
        }
    }

    protected boolean hasMultipleIntervalsRequired(String targetIntervals, String sourceIntervals) {
        // Both strings must be non-null, but a comma in either one is enough; target
        // "daily,weekly" with source "raw" selects this path and then fails the count check.
        return targetIntervals != null && sourceIntervals != null
                && (targetIntervals.indexOf(",") != -1 || sourceIntervals.indexOf(",") != -1);

    }

    protected String[][] extractMultipleIntervals(String targetIntervals, String sourceIntervals) throws SummaryServiceException
    {
        // String.split drops trailing empty entries, so "daily,weekly," yields two names, while
        // "raw,,daily" yields an empty middle entry, which the source lookup turns into raw.
        String[] target = targetIntervals.split(",");
        String[] source = sourceIntervals.split(",");
        // Entries are paired by position, so the counts must match; "daily,weekly" against "raw"
        // is 2 versus 1 and throws.
        if (target.length != source.length) {
            throw new SummaryServiceException("invalid target and source intervals: target=" + targetIntervals + ", source=" + sourceIntervals);
        }
        return new String[][] { target, source };
    }

    protected void handleMultipleIntervals(IntervalsRequired intervals,
                                           String targetIntervals,
                                           String sourceIntervals) throws UserMessageException {
        String[][] multipleIntervals = extractMultipleIntervals(targetIntervals, sourceIntervals);
        String[] target = multipleIntervals[0];
        String[] source = multipleIntervals[1];
        // As in the single-interval path, names are trimmed and resolved case-insensitively; an
        // unknown name raises a user message exception.
        for (int i = 0; i < source.length; i++)
        {
            // Each pair is validated just before it is added, so a bad pair stops the loop but
            // leaves the intervals already added from earlier pairs in place.
            Interval inter = new Interval();
            inter.setSource(resolveSourceInterval(source[i].trim()));
            inter.setType(resolveTargetInterval(target[i].trim()));

            validateSourceInterval(inter);

            intervals.addInterval(inter);
        }
    }

    protected void validateSourceInterval(Interval interval) throws UserMessageException
    {
        // A daily target needs a raw source; daily from daily is rejected, while weekly or monthly
        // from daily is accepted.
        if (interval.getType().equals(IntervalType.DAILY) && !interval.getSource().equals(IntervalSrcType.RAW))
        {
            UserMessageException e =  new UserMessageException();
            e.setLocalisedMessageKey("summary.message.task.create.invalid_interval.options");
            e.setLocalisedMessageParams(new Object[] {});
            e.setIsAntError(true);
            throw e;
        }
    }

    /**
     * Used when no target is given: daily, weekly and monthly, each built from raw data.
     */
    protected void handleDefaultIntervals(IntervalsRequired intervals)
    {
        // defaulting to generate daily, weekly and monthly intervals
        Interval inter = new Interval();
        inter.setSource(IntervalSrcType.RAW);
        inter.setType(IntervalType.DAILY);
        intervals.addInterval(inter);
        inter = new Interval();
        inter.setSource(IntervalSrcType.RAW);
        inter.setType(IntervalType.WEEKLY);
        intervals.addInterval(inter);
        inter = new Interval();
        inter.setSource(IntervalSrcType.RAW);
        inter.setType(IntervalType.MONTHLY);
        intervals.addInterval(inter);
    }

    /**
     * Keys are lowercase and every lookup lowercases its input, so "RAW" and "Raw" both resolve;
     * the capacities are only initial sizes.
     */
    protected static   final  Map<String,IntervalSrcType>   sourceIntervals = new HashMap<String,IntervalSrcType>(4);
    protected static   final  Map<String,IntervalType>      targetIntervals = new HashMap<String,IntervalType>(3);
    
    static {
        sourceIntervals.put("raw",      IntervalSrcType.RAW);
        sourceIntervals.put("daily",    IntervalSrcType.DAILY);

        targetIntervals.put("daily",    IntervalType.DAILY);
        targetIntervals.put("weekly",   IntervalType.WEEKLY);
        targetIntervals.put("monthly",  IntervalType.MONTHLY);
    }
    
    protected static IntervalSrcType resolveSourceInterval(String v) throws UserMessageException {
        IntervalSrcType type = null;
        // A null or empty source defaults to raw; an unknown name such as "hourly" gets no match
        // and throws with no message parameters.
        if(v!=null && v.length()!=0)    {
            type = sourceIntervals.get(v.toLowerCase());
        } else {
            type = sourceIntervals.get("raw");
        }
        if(type==null)
        {
            UserMessageException e =  new UserMessageException();
            e.setLocalisedMessageKey("summary.message.task.create.invalid_interval.options");
            e.setLocalisedMessageParams(new Object[] {});
            e.setIsAntError(true);
            throw e;
        }
        return type;
    }
    
    protected static IntervalType resolveTargetInterval(String v)  throws UserMessageException   {
        IntervalType type = null;
        // Unlike the source, the target has no default: null, empty or unknown names all leave
        // type null and throw, passing the given value as the message parameter.
        if(v!=null && v.length()!=0)
            type = targetIntervals.get(v.toLowerCase());
        if(type==null)
        {
            UserMessageException e =  new UserMessageException();
            e.setLocalisedMessageKey("summary.error.task.create.summary.interval.not.supported");
            e.setLocalisedMessageParams(new Object[] {v});
            e.setIsAntError(true);
            throw e;
        }
        return type;
    }
    
    protected void  handleOneInterval(IntervalsRequired intervals, String targetIntervals, String sourceIntervals) throws  UserMessageException  {
        // generate the specified interval using the specified source
        Interval interval = new Interval();
        // The source is resolved before the target, so when both are bad the invalid-options
        // message is the one reported. Unlike the list path, names here are not trimmed, so "
        // weekly" fails the lookup.
        interval.setSource(resolveSourceInterval(sourceIntervals));
        interval.setType(resolveTargetInterval(targetIntervals));

        validateSourceInterval(interval);
        
        intervals.addInterval(interval);
    }

}
