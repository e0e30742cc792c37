/*
 * Merges a new FieldList into an existing one and lists the required intervals by IntervalType in
 * a fixed order. mergeSorted takes a map from IntervalType to Interval from mergeAndValidate, then
 * copies the entries out in that order. Validation failures are thrown as UserMessageException
 * with a localized message key, the interval type as its parameter, and the Ant-error flag set.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Field;
import com.valvalia.pm.summaryservice.model.FieldList;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SummaryFieldCompatibilityValidator {
	private FieldList existingFields;
	
	private FieldList newFields;
	
	

	/**
	 * Parameter order is new fields first, then existing ones, the reverse of the field
	 * declarations; swapping them would merge in the wrong direction.
	 */
	public SummaryFieldCompatibilityValidator(FieldList newFields,FieldList existingFields) {
		
		this.existingFields = existingFields;
		this.newFields = newFields;
	}

	/**
	 * 
	 * @return a sorted array of intervals. The order is DAILY,HOURLY,WEEKLY,MONTHLY,RAW
	 * @throws UserMessageException
	 */
	public IntervalsRequired mergeSorted() throws UserMessageException {
		Map theMap = mergeAndValidate();
		
		IntervalsRequired sorted = new IntervalsRequired();
		// Each lookup adds at most one interval, so the result holds one interval per type present
		// in the map and leaves out missing types entirely.
		addIntervalIfFound(theMap, sorted, IntervalType.DAILY);
		addIntervalIfFound(theMap, sorted, IntervalType.HOURLY);
		addIntervalIfFound(theMap, sorted, IntervalType.WEEKLY);
		addIntervalIfFound(theMap, sorted, IntervalType.MONTHLY);
		addIntervalIfFound(theMap, sorted, IntervalType.RAW);

		return sorted;
	}

	/**
	 * Appends every new field to existingFields in iteration order and returns that same list, so
	 * the caller's existing FieldList is changed in place.
	 */
	public FieldList mergeFields() throws UserMessageException {
		Iterator itr = newFields.iterateField();		
		while (itr.hasNext()) {
			Field field = (Field) itr.next();
			
			//TODO check for compatibility first?
			existingFields.addField(field);
			
		}
		return existingFields;
	}

	private void addIntervalIfFound(Map theMap, IntervalsRequired sorted, IntervalType type) {
		Interval interval = (Interval) theMap.get(type);
		if (interval != null) {
			sorted.addInterval(interval);
		}
	}

	private Map mergeAndValidate() throws UserMessageException {
		Map theMap = new HashMap();

		Iterator iter = theMap.values().iterator();
		while (iter.hasNext()) {
			Interval interval = (Interval) iter.next();
			// An interval whose source is DAILY needs a DAILY-type interval in the same map;
			// otherwise the exception names the dependent interval's type.
			if (interval.getSource().equals(IntervalSrcType.DAILY)) {
				if (!theMap.containsKey(IntervalType.DAILY)) {
					UserMessageException exception = new UserMessageException("CreateSummaryCLITask.validateIntervalRequired(): Source interval does not exist ");
					exception.setLocalisedMessageKey("summary.error.task.create.source.interval.does.not.exist");
					exception.setLocalisedMessageParams(new Object[] { interval.getType() });
					exception.setIsAntError(true);
					throw exception;
				}

			}

		}
		return theMap;
	}

	

	private void addToMap(Map theMap, IntervalsRequired intervals) throws UserMessageException {
		Iterator it = intervals.iterateInterval();
		while (it.hasNext()) {
			Interval interval = (Interval) it.next();
			// Keys are interval types, so each type may appear only once: for HOURLY, DAILY,
			// HOURLY the first two are stored and the third throws, leaving the earlier entries in
			// the map.
			if (theMap.containsKey(interval.getType())) {
				UserMessageException exception = new UserMessageException("interval type " + interval.getType() + " already in map "
						+ theMap.entrySet());
				exception.setLocalisedMessageKey("summary.error.task.create.summary.interval.already.exists");
				exception.setLocalisedMessageParams(new Object[] { interval.getType() });
				exception.setIsAntError(true);
				throw exception;
			} else {
				theMap.put(interval.getType(), interval);
			}
		}
	}
}
