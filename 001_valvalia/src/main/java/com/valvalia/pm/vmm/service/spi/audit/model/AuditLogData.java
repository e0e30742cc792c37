package com.valvalia.pm.vmm.service.spi.audit.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class AuditLogData {

	  /** The TechPack Name */
	  protected String techPackName;
	  /** The Valvalia Release */
	  protected String valvaliaRelease;
	  /** The timestamp the message was generated */
	  protected long timeStamp;
	  /** The generated message */
	  protected String message;

	  private String datetimeFormat = null;
	  private DateFormat datetimeFormatter = null;
	  
	  public AuditLogData(String pTechPackName, String pValvaliaRelease, long pTimeStamp,
        String pMessage) {
		  this.techPackName = pTechPackName;
		  this.valvaliaRelease = pValvaliaRelease;
		  this.timeStamp = pTimeStamp;
		  this.message = pMessage;
	  }
	  
	  /**
	   * @return java.lang.String representation of the object
	   */
	  public String toString() {
	    return formatAuditLog();
	  }
	  
	  /**
	   * Builds one tab-aligned label line for each field. The message is word-wrapped by
	   * formatString.
	   */
	  public String formatAuditLog() {
		  StringBuffer buf = new StringBuffer();
		  buf.append("\nModule Name:\t\t").append(getTechPackName());
		  buf.append("\nRelease:\t\t\t").append(getValvaliaRelease());
		  buf.append("\nTime Stamp:\t\t").append(getFormattedTimestamp());
		  String message = formatString(getMessage());
		  buf.append("\nMessage:\t\t\t").append(message);
		  
		  return buf.toString();
	  }
	  
	  /**
	   * Wraps the text into lines of at most 80 characters, indenting each
	   * continuation line with tabs.
	   */
	  private String formatString(String format) {
		  // A null or empty message is returned unchanged, so the message line may read "null".
		  if(format != null && format.length() > 0) {
			  int lineLength = 80;
			  int currentLineSize = 0;
			  String newlineTab = "\n\t\t\t\t";
			  
			  // StringTokenizer splits on whitespace, so runs of spaces, tabs and newlines in the
			  // message become single spaces.
			  StringTokenizer tokens = new StringTokenizer(format);
			  StringBuffer temp = new StringBuffer();
			  String token = null;
			  boolean firstPass = true;
			  
			  while(tokens.hasMoreTokens()) {
				  token = tokens.nextToken();
				  
				  // The line limit counts the separator spaces already added. A single word longer
				  // than 80 characters still goes on its own line without being cut.
				  if((currentLineSize + token.length()) > lineLength) {
					  temp.append(newlineTab + token);
					  // A continuation line starts with the word's own length, and the tab indent
					  // is not counted.
					  currentLineSize = token.length();
				  } else {
					  if(firstPass) {
						  temp.append(token);
						  firstPass = false;
					  } else
						  temp.append(" " + token);
					  
					  // One is added for the separator space even after the first word, so the
					  // first line holds one character less than later lines.
					  currentLineSize += 1 + token.length();
				  }
			  }
			  return temp.toString();
		  }
		  return format;
	  }
	  
	  public String getMessage() {
		  return message;
	  }
	  public void setMessage(String message) {
		  this.message = message;
	  }
	  public String  getTechPackName() {
		  return this.techPackName;
	  }
	  public void setTechPackName(String pTechPackName) {
		  this.techPackName = pTechPackName;
	  }
	  public long getTimeStamp() {
		  return this.timeStamp;
	  }
	  public void setTimeStamp(long pTimeStamp) {
		  this.timeStamp = pTimeStamp;
	  }
	  public String  getValvaliaRelease() {
		  return this.valvaliaRelease;
	  }
	  public void setValvaliaRelease(String pValvaliaRelease) {
		  this.valvaliaRelease = pValvaliaRelease;
	  }
	  
	  /**
	   * Set default date format pattern. If null or empty is specified, this means using plain timestamp format.
	   * @param format Date format pattern
	   */
	  public void setDatetimeFormat(String format)
	  {
	    this.datetimeFormat = format;
	    // Giving an invalid pattern makes the SimpleDateFormat constructor throw. A null or empty
	    // pattern makes the timestamp print as the raw long.
	    if(format!=null && format.length()>0)
	      this.datetimeFormatter = new SimpleDateFormat(format);
	    else
	      this.datetimeFormatter = null; //plain
	  }
	  /**
	   * Get default date format pattern
	   * @return Date format pattern
	   */
	  public String getDatetimeFormat()
	  {
	    return this.datetimeFormat;
	  }
	  /**
	   * Get formated timestamp according to the speficied date format pattern
	   * 
	   * @return formatted timestamp
	   */
	  public String getFormattedTimestamp()
	  {
	    // Without a formatter the raw millisecond value is printed. For example, 0 prints "0" and
	    // not a date.
	    if (datetimeFormatter == null)
	      return this.timeStamp + "";
	    else
	      return datetimeFormatter.format(new Date(this.timeStamp));
	  }
}
