package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.vmm.dbservice.JdbcTemplate;

/**
 * Resolves a possible name clash between a complex summary to be created and an existing object
 * with the same name. In case of a resolvable conflict, the name of the summary is extended (into
 * the given summary).
 */
public class SummaryNameClashResolver {

	private JdbcTemplate jdbc;

	private Summary summary;

	private boolean clashDetected = false;

	private boolean clashResolved = false;

	public SummaryNameClashResolver(JdbcTemplate jdbc, Summary summary) {
		this.jdbc = jdbc;
		this.summary = summary;
	}

	/**
	 * @return true if a table of the data dictionary already has the summary's name
	 */
	public boolean isClashDetected() {
		return clashDetected;
	}

	/**
	 * @return true if a detected clash was resolved by renaming the summary
	 */
	public boolean isClashResolved() {
		return clashResolved;
	}

	/**
	 * Looks for a clash and renames the summary when one is found and the extended name is free.
	 * 
	 * @throws SummaryServiceException if there's an error accessing the database
	 */
	public void resolve() throws SummaryServiceException {
		// Both flags are reset first, so after a second call they describe only that call.
		clashDetected = false;
		clashResolved = false;
		// Names are compared in upper case, so the lookups match regardless of how the summary
		// name was typed.
		String summaryName = summary.getName().toUpperCase();
		// A null field list means a simple summary, which is left untouched and reported as
		// neither clashed nor resolved.
		if (summary.getSource().getFieldList() != null) { //complex summary
			// A field list marks a complex summary; only those are checked against the data
			// dictionary, and simple summaries pass unchanged.
			String nameClashSql = "SELECT count(*) from wmd_dict_table where table_name = ?";
			try {
				// A clash means a dictionary table already exists under the summary name plus
				// "_TAB"; the fix is to append one underscore, e.g. "SALES" becomes "SALES_",
				// which then maps to "SALES__TAB".
				if (jdbc.count(nameClashSql, new Object[] {summaryName + "_TAB"}) != 0) {
					clashDetected = true;
					// The capacity of 26 only sizes the buffer; the length limit is enforced by
					// the check below.
					String newName = new StringBuffer(26).append(summaryName).append("_").toString();
					String summaryClashSql = "SELECT count(*) from summary_definition where summary_name = ?";
					// The extended name must stay under 27 characters and must not already name a
					// summary; otherwise the clash stays unresolved.
					if (newName.length() < 27 && jdbc.count(summaryClashSql, new Object[] {newName}) == 0) {
						// The rename is written into the caller's Summary object, so the later
						// create call uses the new name.
						summary.setName(newName);
						clashResolved = true;
						// The stored name is the upper-cased one, so a rename also changes case,
						// e.g. "Sales" becomes "SALES_".
						System.out.println("INFO: summary " + summaryName + " renamed into " + newName);
					} //else: summary CANNOT be resolved
				}
			} catch (Exception e) {
				// Any exception, runtime ones included, is wrapped so callers handle a single
				// exception type.
				String errorMessage = "Unable to resolve possible name clash for summary " + summaryName + ". Reason:" + e.getMessage();
				throw new SummaryServiceException(errorMessage, e);
			}
		}
	}
}
