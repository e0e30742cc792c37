/*
 * Holds the numeric message codes shared by the summary services, one public static int for each
 * kind of error. Only 1 and 43 through 53 are defined here, and the class does nothing beyond
 * holding them.
 */
package com.valvalia.pm.summaryservice.common;

/**
 * Entity MessageCodes
 */
public class MessageCodes {
	//places to store messages codes for all summary services
	public static int SQL_EXCEPTION_CODE						=1;
	public static int SQL_NOT_FOUND_CODE						=43;		
	public static int NO_PRIMARY_KEY_CODE						=44;	
	public static int NO_FROZEN_COLUMNS_CODE					=45;	
	public static int TABLE_NAME_TOO_LONG_CODE 					=46;	
	public static int NO_TABLE_COLUMNS_CODE   					=47;	
	public static int CANNOT_COMPUTE_PK_CODE  					=48;	
	public static int NULL_UUID_CODE    						=49;	
	public static int DUPLICATE_FIELD_CODE 						=50;	
	public static int VERIFY_FAILED_NO_SIGNATURE_FILE 			=51;	
	public static int VERIFY_FAILED_CORRUPTED_FILE				=52;	
	public static int UNINSTALL_FAILED_REASON_DEPENDENCY		=53;

    public MessageCodes() {
    }
}
