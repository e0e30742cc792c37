package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

public class AddTrafficTableData extends AddTableData
{
	public static final String TRAFFIC_DATASOURCE = "Traffic";

	/** Do not allow adding traffic tables that do not follow
	  * following naming convention.
	  */
	public static final String TAB_SUFFIX = "_TAB";
	/** Frequency of the file arrival
	 */
	private String  frequency = null;

	/**
	 * Specifies which tablespace to be used instead of the default.
	 */
	private String tablespace = null;
	
	/** A mutator method for the traffic table name
	  * @param name traffic table name
	  */
	public void setName(String name) { 
		// Rejects names without the _TAB suffix so replaceSuffix can derive summary names from
		// them; a null name throws NullPointerException.
		if (!name.endsWith(TAB_SUFFIX)) {
			throw new IllegalArgumentException("Traffic table name \""+name+"\" should end with \""+TAB_SUFFIX+"\"");
		}
		super.setName(name);
	}
	
	/**
	 * Specifies which tablespace to be used instead of the default.
	 */
	public void setTablespace( String ts ) {
		this.tablespace = ts;
	}

	/**
	 * Returns the tablespace setting if any. Might return null
	 */
	public String getTablespace() {
		return this.tablespace;
	}

	public String getFrequency() {return frequency;}

	public void setFrequency(String frequency) { this.frequency = frequency;}

    /**
     * Traffic tables always hold time-series data.
     */
    public boolean isTimeSeries() { return true; }

	public String toString()
	{
		// Appends after the parent's closing bracket, so frequency and tablespace fall outside it.
		StringBuffer sbuff = new StringBuffer(super.toString());
		sbuff.append("(frequency, "+this.frequency+") ");
		sbuff.append("(tablespace, "+this.tablespace+") ");

		return sbuff.toString();
	}

	public static boolean isCompatiableDataSource( String dataSourceName )
	{
		boolean isCompatible = false;
		// Matches Traffic in any letter case; null gives false.
		if( TRAFFIC_DATASOURCE.equalsIgnoreCase(dataSourceName) )
			isCompatible = true;
		else
			isCompatible = false;
		return isCompatible;
	}

	private static String replaceSuffix( String str, String replace, String with )
	{
		int ndx = str.length();
		// Strips replace only when it is the exact ending. With _TAB, SITE_TAB and _HR gives
		// SITE_HR, while SITE gives SITE_HR too.
		if( str.endsWith(replace) )
			ndx -= replace.length();
		return str.substring(0, ndx) + with;
	}

	public static String replaceSuffix( String str, String with )
	{
		return replaceSuffix(str, TAB_SUFFIX, with );
	}

} // AddTrafficTableData
