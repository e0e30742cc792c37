/*
 * Checked exception for summary parsing failures, whose four constructors pass any message and
 * cause straight to Exception.
 */
package com.valvalia.pm.summaryservice.utils;

/**
 * Exception raised by the summary parser.
 */
public class SummaryParserException extends Exception {

	public SummaryParserException(){
		super();
	}
	
	public SummaryParserException( String message ){
		super( message );	
	}
	
	public SummaryParserException( String message, Throwable cause ){
		super( message, cause );	
	}
	   public SummaryParserException( Throwable cause ){
		super( cause );	
	}

}
