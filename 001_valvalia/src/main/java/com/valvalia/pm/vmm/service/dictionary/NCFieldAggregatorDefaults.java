package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.NCFieldAggregatorDefaultsException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Chooses a default field aggregator code for a column name by trying regex patterns in the order
 * they were added.
 */
public class NCFieldAggregatorDefaults {
	/**
	 * CTLogger instance for logging within this class.
	 */
	protected static CTLogger ctlogger = LoggingManager.getLogger(NCFieldAggregatorDefaults.class);

	/**
	 * LinkedHashMap<Pattern, String> is a mapping from a regular expressions to 
	 * field aggregator codes, stored in the insertion order. 
	 * 
	 * Patterns are used to match against the column names. The 
	 * order is important because the first match will be used.
	 */
	private LinkedHashMap fieldAggregatorDefaultsMap = new LinkedHashMap();

	/**
	 * Field Aggregator names and Field Aggregator functions.
	 */
	private Properties fieldAggregators;

	/**
	 * Initialises an instance of this class with the given field aggregator
	 * names and field aggregator functions.
	 */
	public NCFieldAggregatorDefaults(Properties fieldAggregators) throws NCFieldAggregatorDefaultsException {
		
		/* Store legal field aggregator names and field aggregator functions */
		this.fieldAggregators = fieldAggregators;
	}

	/**
	 * Add a column name pattern (regular expression)/field aggregator mapping.
	 * 
	 * <p>The mapping is added to the end of the current list. So its important for
	 * the order in which you call this method. You could put specific mappings first
	 * and general ones last.</p>
	 *
	 * <p>This method validates that the field aggregator name exists in either a key in the
	 * field aggregator properties or as a value there. The
	 * field aggregator <code>String</code> that is passed can either be the key or the value. 
	 * It will be stored in the defaults map as the code(i.e. value).</p>
	 * 
	 * <p>A <code>NCFieldAggregatorDefaultsException</code> is thrown if any of the following
	 * errors occur:
	 * <ul>
	 * <li>If the pattern or the field aggregator is null or blank.
	 * <li>If the column pattern is not a valid reg-ex (<code>PatternSyntaxException</code>).
	 * <li>If the field aggregator is not a valid one(i.e. it is not in the 
	 * field aggregator properties as either a key or value).
	 * </ul>
	 *
	 * @param fieldNamePattern the field name pattern that will be matched to field names.
	 * @param fieldAggregator the field aggregator that will be used when the field name pattern matches 
	 * a field name.
	 * @throws NCFieldAggregatorDefaultsException If the column pattern is not a valid
	 * regular expression
	 * @throws NCFieldAggregatorDefaultsException If the field aggregator is not a valid format.
	 */
	protected void addMapping(String fieldNamePattern, String fieldAggregator) throws NCFieldAggregatorDefaultsException {

		ctlogger.debug1("addMapping() - adding RE " + fieldNamePattern + " mapping to fieldAggregator " + fieldAggregator);

		/* Check for null entries */
		if ((fieldNamePattern != null) && (fieldNamePattern.trim().length() != 0) &&
				(fieldAggregator != null) && (fieldAggregator.trim().length() != 0)) {
			/* Check pattern is a valid reg-ex, is so then add it */
			Pattern pattern = null;
			try {
				/* This compiles the pattern and handles PatternSyntaxException */
				pattern = Pattern.compile(completePattern(fieldNamePattern.trim()));
			}
			catch (PatternSyntaxException pse) {
				/* Error added as an invalid reg-ex pattern */
				String localisedErrorMsg = ctlogger.localise(MessageCodes.NC_FIELD_AGG_DEFS_REG_EX_SYNTAX_ERROR, new String[] {fieldNamePattern});
				ctlogger.debug1(localisedErrorMsg);
				throw new NCFieldAggregatorDefaultsException(localisedErrorMsg);
			}

			/* Check that the field aggregator is valid */
			fieldAggregator = fieldAggregator.trim();

			// A key in the properties is stored as its value (the code); a value is stored as it
			// is; anything else is rejected.
			String fieldAggregatorCode = fieldAggregators.getProperty(fieldAggregator);
			if (fieldAggregatorCode != null) {
				/* This is the name and we can get the value... field aggregator is valid 
				* so put this code in the map as they will want this when they use it... 
				*/
				fieldAggregatorDefaultsMap.put(pattern, fieldAggregatorCode);
			}
			else {
				/* This is not the name of a fieldAggregator, but could be the code. Make sure its One! */
				if (fieldAggregators.containsValue(fieldAggregator)) {
					/* Field Aggregator is valid but it is already in the code format */
					fieldAggregatorDefaultsMap.put(pattern, fieldAggregator);
				}
				else {
					/* Field aggregator is neither a known name nor a known code */
					String localisedErrorMsg = ctlogger.localise(MessageCodes.NC_FIELD_AGG_DEFS_UNKNOWN_AGGREGATOR_ERROR, new String[] {fieldAggregator});
					ctlogger.debug1(localisedErrorMsg);
					throw new NCFieldAggregatorDefaultsException(localisedErrorMsg);
				}
			}
		}
		else {
			/* No mapping args were provided */
			String localisedErrorMsg = ctlogger.localise(MessageCodes.NC_FIELD_AGG_DEFS_MAPPING_SYNTAX_ERROR, new String[] {});
			ctlogger.debug1(localisedErrorMsg);
			throw new NCFieldAggregatorDefaultsException(localisedErrorMsg);
		}
	}

	/**
	 * Gets the default field aggregator for a column name.
	 *
	 * <p>Matches each regular expression in order, using {@link java.util.regex.Matcher#matches}. Returns the field aggregator
	 * for the first pattern that matches.</p>
	 * 
	 * @param fieldName 
	 * @return the default field aggregator for fieldName.
	 * @throws NCFieldAggregatorDefaultsException if no pattern matches the field name.
	 */
	public String getDefaultFieldAggregator(String fieldName) throws NCFieldAggregatorDefaultsException {

		// A null name skips the loop and ends in the no-match exception instead of a
		// NullPointerException.
		if (fieldName != null) {
			fieldName = fieldName.trim();
		}
		
		ctlogger.debug1("Get default field aggregator for " + fieldName );
		if (fieldName != null) {
			Iterator fieldAggregatorDefaultsItr = fieldAggregatorDefaultsMap.entrySet().iterator();

			while (fieldAggregatorDefaultsItr.hasNext()) {
				Map.Entry entry = (Map.Entry) fieldAggregatorDefaultsItr.next();
	
				/* Get Key as Pattern and Value as fieldAggregator from the Map */
				Pattern p = (Pattern) entry.getKey();

				// matches() needs the whole name to match; anchoring makes this sure even when the
				// pattern text is used elsewhere.
				if (p.matcher(fieldName).matches()) {
					/* The value is the fieldAggregator namne */
					String fieldAggregator = (String) entry.getValue();

					String fieldAggregatorCode = fieldAggregators.getProperty(fieldAggregator);
					if (fieldAggregatorCode == null) {
						ctlogger.debug1("Setting default field aggregator [" + fieldAggregator + "] for Field [" + fieldName + "]");
					}
					return fieldAggregator;
				}
			}
		}

		/* No match found in the list, cannot set default field aggregator, throw exception */
		ctlogger.error(MessageCodes.NC_FIELD_AGG_DEFS_NO_MATCH_ERROR, new String [] {fieldName});
		throw new NCFieldAggregatorDefaultsException(ctlogger.localise(MessageCodes.NC_FIELD_AGG_DEFS_NO_MATCH_ERROR,
				new String[] {fieldName}));
	}

	
	/* Helper method to print out the NCFieldAggregatorDefaults object */
	public String toString()	{
		StringBuffer buffer = new StringBuffer("Length: " + fieldAggregatorDefaultsMap.size() + " entries: \n");
		
		Iterator fieldAggregatorDefaultsItr = fieldAggregatorDefaultsMap.entrySet().iterator();
		while (fieldAggregatorDefaultsItr.hasNext()) {
			/* Get the Key(pattern) and Value(fieldAggregator) from the Map */
			Map.Entry entry = (Map.Entry) fieldAggregatorDefaultsItr.next();
			Pattern p = (Pattern) entry.getKey();

			buffer.append("pattern: " + p.pattern() + ", fieldAggregator: " + entry.getValue() + "\n");
		}

		return buffer.toString();
	}

	/**
	 * Example: "*" alone gives "^\w+$"; "*_CNT" gives "^\w*_CNT$", so a leading * means any word
	 * characters; "ABC" gives "^ABC$".
	 */
	protected static String completePattern(String pattern)
	{
		if ("*".equals(pattern))
		{
			return "^\\w+$";
		}
		
		StringBuffer sb = new StringBuffer();

		if (! pattern.startsWith("^"))
			sb.append("^");

		if (pattern.startsWith("*"))
			sb.append("\\w");
		
		sb.append(pattern);
		
		if (! pattern.endsWith("$"))
			sb.append("$");

		return sb.toString();
	}
}
