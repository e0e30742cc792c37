/*
 * Describes entity (time-independent) tables. Names are supplied with an "NC_" prefix and stored
 * as "EI_" names, unless a static NC mode set by initMode keeps them unchanged. getNCTableName
 * maps back the other way. Only the "Client" data source is compatible.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

public class EntityTableData extends TableData
{
   public final static String CLIENT_DATASOURCE = "Client";

   /**
    * Static, so one initMode call changes name mapping for every caller. False means "NC_" is
    * mapped to "EI_".
    */
   private static boolean ncMode = false;

   public void setName(String name)
   {
      // A name that does not start with "NC_" is rejected before it is converted and stored.
      if ( !name.startsWith("NC_") )
      {
	  throw new IllegalArgumentException("NC table name invalid for entity "
					     + entity +". Must begin with \"NC_\"");
      }
      super.setName(getEntityTableName(name));
      if (logger.isDebug1On()) logger.debug1("instantiated entity table data with name=" + getName());
   }

    
    public void setTablespace(String ts) throws NullPointerException
    {
	// A null or blank tablespace is ignored, so the previous value is kept.
	if(ts != null && ts.trim().length()>0){
	    super.setTablespace(ts);
	}
    }
	
	
   public static String getEntityTableName(String ncName)
   {
      if ( !ncName.startsWith("NC_") )
      {
	  throw new IllegalArgumentException("Table name must begin with \"NC_\". Got " + ncName);
      }
      // "NC_CELL" gives "EI_CELL" by replacing the first three characters; in NC mode the name is
      // returned as is.
      return ncMode? ncName : "EI_" + ncName.substring(3);
   }

   // time independent
   public String getFrequency()
   {
      return null;
   }

   public boolean isTimeSeries()
   {
      return false;
   }

   public static String getNCTableName (String tableName)
   {
      if (ncMode)
      {
	  return tableName;
      }
      else
      {
	  // The inverse of getEntityTableName: "EI_CELL" gives "NC_CELL". Names without "EI_" throw
	  // unless NC mode is on.
	  if ( !tableName.startsWith("EI_") )
	  {
	      throw new IllegalArgumentException("Table name must begin with \"EI_\". Got " + tableName);
	  }
	  return "NC_"+ tableName.substring(3);
      }
   }

	public static boolean isCompatiableDataSource( String dataSource )
	{
		return CLIENT_DATASOURCE.equalsIgnoreCase( dataSource );
	}

   public static void initMode(boolean mode)
   {
      ncMode = mode;
   }

   public static boolean isICMode()
   {
      return !ncMode;
   }
}
