package com.valvalia.pm.vmm.service.spi.dictionary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw traffic table. Its name must end with _TAB, case-sensitive.
 */
public class TrafficTableData extends TableData
{
  public static final String TRAFFIC_DATASOURCE = "Traffic";
	public static final String TAB_SUFFIX = "_TAB";
  // rate of data arrival
  private String frequency = null;
  
  private List secondaryTableKeyData = new ArrayList(0);
  
	public void setName(String name)
	{
    // A null name throws NullPointerException instead of IllegalArgumentException.
    if (!name.endsWith(TAB_SUFFIX)) {
      throw new IllegalArgumentException("Traffic table name \"" + name + "\" should end with \"" + TAB_SUFFIX + "\"");
    }
		super.setName(name);
	}


  public void setTablespace(String ts) throws NullPointerException
  {
    if (ts == null  ||  ts.length() == 0)
    {
      throw new NullPointerException(this.getClass() + "#setTablespace: the specified tablespace is not valid:" + ts);
    }
    super.setTablespace(ts);
  }
  

	public void setFrequency(String frequency)
	{
		this.frequency = frequency;
	}


	public String getFrequency()
	{
		return frequency;
	}


  public boolean isTimeSeries()
  {
    return true;
  }
	

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("(frequency, " + this.frequency + ") ");
    buffer.append("(tablespace, " + this.getTablespace() + ") ");
		return buffer.toString();
	}


	/**
	 * Matches "Traffic" ignoring case. Null gives false.
	 */
	public static boolean isCompatiableDataSource(String dataSource) {
    return TRAFFIC_DATASOURCE.equalsIgnoreCase(dataSource);
	}


	/**
	 * Replaces old suffix by a new
	 * @param str - srcString
	 * @param replace - old suffix to replace
	 * @param with - new suffix
	 * @return String with a new suffix.
	 */
	private static String replaceSuffix(String str, String replace, String with)
	{
		// If the suffix does not match, the new suffix is appended to the whole string.
		int ndx = str.length();
		if (str.endsWith(replace))
		{
			ndx -= replace.length();
		}
		return new StringBuffer().append(str.substring(0, ndx)).append(with).toString();
	}
	
	
  /**
   * Replaces old suffix by a new
   * @param str - traffic table
   * @param with - new suffix
   * @return new table name.
   */
  public static String replaceSuffix(String str, String with)
  {
    return replaceSuffix(str, TAB_SUFFIX, with);
  }



  public List getSecondaryTableKeyData() {
    return secondaryTableKeyData;
  }


  public void setSecondaryTableKeyData(List secondaryTableKeyData) {
    this.secondaryTableKeyData = secondaryTableKeyData;
  }
}
