package com.valvalia.pm.vmm.service.summary;

import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;

import java.util.Properties;

/**
 * This class offers user-helper methods related to the VMM Summary API
 */
public class VMMSummaryHelper 
	{
	
	/**
	 * Suffix added to the base name of a table when the rate is "raw".
	 */
	private static final String TRAFFIC_TABLE_SUFFIX = "_TAB";
	private static final String RAW_INTERVAL = "raw";

	/**
	 * Returns the full name of a summary field that is based on the specified <tt>sourceFullName</tt>.
	 * 
	 * @return The full summary field name.
	 * @param sourceFullName the full name of the data source of this summary field.
	 * @param targetRate the rate of the summary field.
	 * @param overridenProperties a <tt>java.util.Properties</tt> instance that overrides one or more name components 
	 * of <tt>sourceFullName</tt>, or <tt>null</tt>.
	 */
  public static String buildSummaryFieldName(String sourceFullName, String targetRate, Properties overridenProperties)
	  {
		// Both sourceFullName and targetRate must be non-empty; otherwise IllegalArgumentException
		// is thrown.
		if((sourceFullName == null) || (sourceFullName.length() == 0)) throw new IllegalArgumentException(VMMSummaryHelper.class + "#buildSummaryFieldFullName: the specified sourceFullName cannot be null or empty");

		if(targetRate == null || targetRate.length() == 0) throw new IllegalArgumentException(VMMSummaryHelper.class + "#buildSummaryFieldFullName: the specified targetRate cannot be null or empty");

		String[] sourceFullNameTokens = FieldData.extractNameTokens(sourceFullName);
		
		Properties nameComponents = FieldData.resolveNameComponents(sourceFullNameTokens);
		
    //Overload the source field name parts with those provided in <property, value> pairs
    if(overridenProperties != null) 
    {
      // Overrides replace the parsed name parts, key by key, before the aggregator prefix is
      // worked out.
      nameComponents.putAll(overridenProperties);   
      
      // The aggregator prefix is added only for non-raw rates. For example, aggregator "S" with
      // name "calls" gives the name "S_calls".
      if(!targetRate.equals(RAW_INTERVAL)) 
      {
        String aggregationMethod = overridenProperties.getProperty("aggregator");
        if(aggregationMethod != null && aggregationMethod.length() > 0) 
        { // prefix the KPI name with the aggregator
          
          // the new KPI name
          nameComponents.put("name", new StringBuffer(30).append(aggregationMethod).append("_").append(nameComponents.getProperty("name")).toString());
        }    
      }
    }
    
    
    String vendor = nameComponents.getProperty("vendor");

	    if(overridenProperties != null) 
	    {
	    	// If this key holds anything other than a Boolean, a ClassCastException is thrown.
	    	Boolean overridenMustBeVendorNeutral = (Boolean)overridenProperties.get("override_vendor");
	    	// "Neutral" is used only when no vendor survives the overrides and override_vendor is
	    	// true.
	    	if((vendor == null || vendor.length() == 0) && (overridenMustBeVendorNeutral != null && overridenMustBeVendorNeutral.booleanValue())){
	    		vendor = "Neutral";
	    	}
	    }
		
		//Construct the full name
	  	String summaryFieldName = FieldData.getFullName(vendor, nameComponents.getProperty("classifier"), targetRate, nameComponents.getProperty("name"));
	  
	  	return summaryFieldName;
	  }
	 
  /**
   * Builds a summary table name using the specified source table name and the aggregation period.
   * If the period is <tt>raw</tt>, this method appends the standard 
   * source table suffix <tt>_TAB</tt> to the base name of the <tt>sourceTableName</tt> argument.
   * 
   * @param sourceTableName the table name of the source data   
   * @param pRate the aggregation period
   * @return the summary table name
   */
  public static String buildSummaryTableName(String sourceTableName, String pRate) throws IllegalArgumentException
	  {
	  	// The check ignores case, so "RAW" also takes the _TAB path. A null pRate throws
	  	// NullPointerException.
	  	if(pRate.equalsIgnoreCase(RAW_INTERVAL)){
	  		return new StringBuffer(40).append(SummaryTableData.extractBaseName(sourceTableName)).append(TRAFFIC_TABLE_SUFFIX).toString();	  		
	  	}else{	  		
	  		return SummaryTableData.buildSummaryName(sourceTableName, pRate);
	  	}
	  }		 
	}
