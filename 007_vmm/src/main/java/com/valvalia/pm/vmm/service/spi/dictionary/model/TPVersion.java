package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;

/**
 * Used to keep track of which versions of VMM are suported by a Tech Pack
 */
public class TPVersion {

	private String valvaliaRelease;
	private String valvaliaCompatibleRelease;
  protected static CTLogger ctlogger = LoggingManager.getLogger(TPVersion.class);

	public TPVersion(String valvaliaCompatibleRelease, String valvaliaRelease)
		throws InvalidVersionStringException {
		if (null == valvaliaCompatibleRelease || valvaliaCompatibleRelease.equals("")) {
			throw new InvalidVersionStringException(
				"Version string is in an invalid format:" + valvaliaCompatibleRelease);
		}
		if (null == valvaliaRelease || valvaliaRelease.equals("")) {
			throw new InvalidVersionStringException(
			"Version string is in an invalid format:" + valvaliaRelease);
		}
		
		this.valvaliaCompatibleRelease = valvaliaCompatibleRelease;
		this.valvaliaRelease = valvaliaRelease;
	}

	/**
	 * Checks if the version is compatible with this instance
	 * @param version
	 * @return true if the version is compatible
	 */
	public boolean isCompatible(final String version){
		if(null == version) return false;
		
		try {
			// The weights only check the three versions' format. An unparseable bound also leads to
			// false, although the logged message names only the version that was checked.
			getWeightedVersion(version);
			getWeightedVersion(this.valvaliaRelease);
			getWeightedVersion(this.valvaliaCompatibleRelease);
		} catch(InvalidVersionStringException ivs){
			ctlogger.error(MessageCodes.INVALID_TP_VERSION_STRING, new Object[]{version});
			return false;
		}
				
		boolean isCompatible = false;
		// A version matches either bound exactly, ignoring case, or falls strictly between them,
		// compared component by component; for example, with bounds 5.0 and 5.2, the version 5.1
		// passes.
		isCompatible = valvaliaRelease.equalsIgnoreCase(version) || valvaliaCompatibleRelease.equalsIgnoreCase(version) || (compareVersions(valvaliaRelease, version)>0 && compareVersions(valvaliaCompatibleRelease, version)<0); 
		return isCompatible;
		
	}

	private int compareVersions(final String a, final String b) {
		String[] ta = a.split("\\.");
		String[] tb = b.split("\\.");
		for(int x=0; x<Math.max(ta.length, tb.length); x++){
			int ca = x<ta.length ? Integer.parseInt(ta[x]) : 0;
			int cb = x<tb.length ? Integer.parseInt(tb[x]) : 0;
			if(ca!=cb) return ca<cb ? -1 : 1;
		}
		return 0;
	}
	
	/**
	 * Assign a numerical value to a version number.
	 * Supports version numbers made of two to four dot-separated numeric components.
	 */
	public int getWeightedVersion(final String version) throws InvalidVersionStringException {
	    String[] tokens = version.split("\\.");
	    int weightedVersion = -1;
	    // Only two to four components are accepted; anything else is rejected before parsing.
	    if(tokens.length<2 || tokens.length>4){
	        throw new InvalidVersionStringException("Version string is in an invalid format:" + version);
	    }	    
	    try {
		    for(int x=0; x<tokens.length; x++){
		        // Weights are 1000, 100, 10 and 1 for each position, so components of 10 or more
		        // overlap, e.g. "1.10" and "2.0" both weigh 2000.
		        if(0==x) weightedVersion = Integer.parseInt(tokens[x])*1000;
		        if(1==x) weightedVersion+=Integer.parseInt(tokens[x])*100;
		        if(2==x) weightedVersion+=Integer.parseInt(tokens[x])*10;
		        if(3==x) weightedVersion+=Integer.parseInt(tokens[x])*1;	         
		    }
	    } catch(NumberFormatException nfe){
		    throw new InvalidVersionStringException("Version string is in an invalid format:" + version);		    	
	    }	    	    	    
	    return weightedVersion; 
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Class:TPVersion");
		buffer.append(" valvaliaRelease=");
		buffer.append(valvaliaRelease);
		buffer.append(" valvaliaCompatibleRelease=");
		buffer.append(valvaliaCompatibleRelease);
		return buffer.toString();
	}
	
	/**
	 * Thrown when an invalid Version string is supplied
	 */
	public class InvalidVersionStringException extends Exception {
	
		public InvalidVersionStringException(String s) {
			super(s);
		}	
	}
}
