package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Summary;

/**
 * Defines utility methods for validation of summary names.<br>
 * The rules for summary name validation are:<br>
 * 
 * 1. summary name must not be null or empty<br>
 * 2. summary name cannot contain more than 24 characters<br>
 * 3. summary names (and hence summary table names) must not be suffixed with:<br>
 * - _tab<br>
 * - _dsm<br>
 * - _wsm<br>
 * - _msm<br>
 * - _hsm<br>
 * - _rsm<br>
 * 4. summary name must match its source table name if one is defined<br>
 * 5. summary name needs to start with a letter<br>
 * 
 */
public class SummaryNameValidator {
    
    /**
     * The summary to validate.
     */
	private Summary summary = null;
    
    
    /**
     * SummaryNameValidator ctor.
     * @param s
     */
    public SummaryNameValidator(final Summary s) {
    	// A null summary is rejected with an unchecked exception rather than a user message, since
    	// it is a caller error.
    	if (s == null) {
    	  final String errorText = "summary parameter is null";
			throw new IllegalArgumentException(errorText);  
    	}
        summary = s;
    }

    
    /**
     * Helper method to run all the summary name validations sequentially.
     * @throws UserMessageException 
     */
    public void validate() throws UserMessageException {
        // Order matters: later checks call length() and charAt(0) on the name and rely on
        // validateMinLength having rejected null and empty names.
        validateMinLength();
        validateMaxLength();
        validateDoesNotContainSuffix();
        validateSummaryAndSourceTableNames();
        validateSummaryNamePrefixAlphaChar();
    }
    
    
    /**
     * Validate that the summary name is not too short.
     * @throws UserMessageException if the summary name is null or empty.
     */
    private void validateMinLength() throws UserMessageException {
        String summaryName = summary.getName();
        if (summaryName == null || summaryName.length() == 0) {
            UserMessageException e = new UserMessageException();
            e.setLocalisedMessageKey("summary.name.too.short");
            e.setLocalisedMessageParams(new Object[] {summaryName });
            throw e;
        }
    }

    
    /**
     * Maximum summary name length
     */
    private static int SUMMARY_NAME_MAX_LENGTH = 24;
    
    /**
     * Validate that the summary name is not too long.  Note its currently hardcoded to 24 
     * @throws UserMessageException if the summary name length exceeds max (24)
     */
    private void validateMaxLength() throws UserMessageException {
        String summaryName = summary.getName();
        // The limit is inclusive; a 24-character name passes and 25 characters fail.
        if (summaryName.length() > SUMMARY_NAME_MAX_LENGTH) {
            UserMessageException e = new UserMessageException();
            e.setLocalisedMessageKey("summary.name.too.long");
            e.setLocalisedMessageParams(new Object[] {summaryName });
            throw e;
        }
    }
    
    
    /**
     * Check that the summary name does not contain the the following restricted suffixes:
     *  "_TAB", "_DSM", "_WSM", "_MSM", "_RSM", "_HSM" 
     * @throws UserMessageException if the summary contains a restricted suffix
     */
    private void validateDoesNotContainSuffix() throws UserMessageException {
        String summaryName = summary.getName();
        String upperCase = summaryName.toUpperCase();
        // Matching is case-insensitive because the name is upper-cased first, so "x_tab" is
        // rejected too.
        if (upperCase.endsWith("_TAB") || upperCase.endsWith("_DSM") || upperCase.endsWith("_WSM") || upperCase.endsWith("_MSM")
                || upperCase.endsWith("_RSM") || upperCase.endsWith("_HSM") ) {
            UserMessageException e = new UserMessageException();
            e.setLocalisedMessageKey("summary.error.task.create.summary.name.invalid");
            e.setLocalisedMessageParams(new Object[] {summaryName });
            throw e;
        }
    }
    
    
    /**
     * Ensure the case insensitive values of the summary source table (if set) and 
     * {@link Summary#getName()} are equal.
     */
    private void validateSummaryAndSourceTableNames() throws UserMessageException{
    	// A missing source is treated as a programming error with IllegalArgumentException, not a
    	// user message.
    	if (summary.getSource() == null) {
    		final String errorText = "summary source is null";
    		throw new IllegalArgumentException(errorText);
    	}
		final String tableName = summary.getSource().getTable();
		final String summaryName = summary.getName();
        final String upperCaseSummaryName = summaryName.toUpperCase();
        // A null table skips the check, but an empty table name is compared, so any non-empty
        // summary name fails against it.
        if (tableName != null) {
            final String upperCaseTableName = tableName.toUpperCase();
        	if (!upperCaseSummaryName.equals(upperCaseTableName)) {
                UserMessageException e = new UserMessageException();
                e.setLocalisedMessageKey("summary.error.task.create.summary.name.different.to.table.name");
                e.setLocalisedMessageParams(new Object[] {summaryName, tableName });
                throw e;
        	}
        }
    }
    
    
    /**
     * Validate that the summary name starts with a-zA-Z character.
     * @throws UserMessageException  if the summary name starts with a non-alpha (a-zA-Z) character
     */
    private void validateSummaryNamePrefixAlphaChar() throws UserMessageException{
        String summaryName = summary.getName();
        // charAt(0) is safe here only because validateMinLength has already rejected empty names.
        boolean result = isAlpha(summaryName.charAt(0));
        if(!result){
            UserMessageException e = new UserMessageException();
            e.setLocalisedMessageKey("summary.error.task.create.summary.name.prefixed.with.non.alpha.char");
            e.setLocalisedMessageParams(new Object[] {summaryName});
            throw e;
        }
    }
    
    
    /**
     * @param c
     * @return boolean
     */
    private boolean isAlpha(char c){
        boolean result = false;
        // Only ASCII letters pass; accented and other Unicode letters are rejected.
        if(c >= 'a' && c <= 'z'){ // a very basic implementation
            result = true;
        } else if ( c >= 'A' && c <= 'Z'){
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
