package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class for finding an incompatability in a summary xml intervalrequired collection and an intervalrequired element list available in db.
 *
 * 
 */
public class SummaryIntervalCompatibilityValidator {
	/**
	 * The intervals required that already exist for the summary.
	 */
	private IntervalsRequired existingIntervals;
	
	
	/**
	 * A reference to the intervalrequired details from an xml definition being added as part of an update.
	 */
	private IntervalsRequired newIntervals;
	
	
	/**
	 * Class ctor.
	 * @param newIntervals xml intervalsrequired model object
	 * @param existingIntervals the existing summary intervals required, may be null
	 */
	public SummaryIntervalCompatibilityValidator(IntervalsRequired newIntervals, IntervalsRequired existingIntervals){
		this.existingIntervals = existingIntervals;
		this.newIntervals = newIntervals;
	}


	/**
	 * Merge and validate the intervals. A user message exception is thrown if either:
	 * - the combination of new intervals and existing intervals results in a duplicate record being defined for any one time unit; 
	 * - an interval is sourced from daily data but no daily interval is defined
	 * @return the merged intervals ordered daily, hourly, weekly, monthly, raw
	 * @throws UserMessageException 
	 */
	public IntervalsRequired mergeSorted() throws UserMessageException {
		// Throws before anything is sorted if duplicate types exist or a daily-sourced interval
		// has no daily interval.
		Map<IntervalType,Interval> map = mergeAndValidate();
        IntervalsRequired sorted = new IntervalsRequired();
        // The call order fixes the output order; types not listed here are dropped from the
        // result.
        addIntervalIfFound(map, sorted, IntervalType.DAILY);
        addIntervalIfFound(map, sorted, IntervalType.HOURLY);
        addIntervalIfFound(map, sorted, IntervalType.WEEKLY);
        addIntervalIfFound(map, sorted, IntervalType.MONTHLY);
        addIntervalIfFound(map, sorted, IntervalType.RAW);
		return sorted;
	}
    
    
    /**
     * Add the interval to the interval required set if found. 
     * @param map
     * @param intervals
     * @param type
     */
    private void addIntervalIfFound(Map<IntervalType,Interval> map, IntervalsRequired intervals, IntervalType type){
        Interval i = map.get(type);
        if(i != null){
            intervals.addInterval(i);
        }
    }
    
	
	/**
	 * Validate the interval details.
	 * @return map containing the new and old intervals with no duplicates
	 * @throws UserMessageException 
	 */
	private Map mergeAndValidate() throws UserMessageException{
		// add to a hashmap rejecting duplicate 
		Map<IntervalType,Interval> map = new HashMap<IntervalType, Interval>();
		// Existing intervals go in first, so a new interval that repeats an existing type is
		// reported as the duplicate.
		if (existingIntervals != null){
			addToMap(map, existingIntervals);
		}
		addToMap(map, newIntervals);
		
		// check that if a daily source is specified then a daily interval has a corresponding record
		
        Iterator<Interval> intervals = map.values().iterator();
		while(intervals.hasNext()){
			Interval i = intervals.next();
			if(i.getSource().equals(IntervalSrcType.DAILY)){
			    // The check runs on the merged map, so the daily interval may come from either the
			    // existing or the new set.
			    if (!map.containsKey(IntervalType.DAILY)){
					UserMessageException e = new UserMessageException("CreateSummaryCLITask.validateIntervalRequired(): Source interval does not exist ");
		            e.setLocalisedMessageKey("summary.error.task.create.source.interval.does.not.exist");
		            e.setLocalisedMessageParams(new Object[] {i.getType()});
		            e.setIsAntError(true);
		            throw e;
				}
			}
		}
		return map;
	}
	
	
	/**
	 * Add all interval required to interval to the theMap map checking no duplicates exist in map. Note
	 * its important to key the theMap using the interval type so (1) there is always 1 and only 1 of each time unit in 
	 * theMap and (2) theMap key can be used to retrieve the intervals subsequently.
	 * @param theMap map to add to
	 * @param intervals set to add to the map
	 * @throws UserMessageException 
	 */
	private void addToMap(Map<IntervalType,Interval> theMap, IntervalsRequired intervals) throws UserMessageException{
		Iterator<Interval> it = intervals.iterateInterval();
		while(it.hasNext()){
			Interval interval = it.next();
			// A duplicate within a single set is rejected as well as one across the two sets, and
			// an exception thrown part way leaves theMap partly filled.
			if(theMap.containsKey(interval.getType())){
	            UserMessageException e = new UserMessageException("interval type "+ interval.getType() +" already in map "+theMap.entrySet());
	            e.setLocalisedMessageKey("summary.error.task.create.summary.interval.already.exists");
	            e.setLocalisedMessageParams(new Object[] {interval.getType()});
	            e.setIsAntError(true);
	            throw e;
	        }
			theMap.put(interval.getType(), interval); // only one of each type in the map
		}
	}
}
