package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

/**
 * AddEntityTableData is base class of NC tables.
 * <p>
 * This class has methods to do conversion between Enterprise table and VMM EI
 * table names.
 * </p>
 * 
 */
public class AddEntityTableData extends AddTableData
{

    public static final String CLIENT_DATASOURCE = "Client";
   
    /**
     * Static, so one setting applies to every table name conversion in the process.
     */
    private static boolean ncMode = false; // Flag to control whether NC table names
                                           // are kept instead of EI table names.
    
    /**
     * Changes name by replacing "NC_" with "EI_" unless in NC mode.
     */
    @Override
    public void setName(String name)
    {
        // Rejects names without the "NC_" prefix before conversion; a null name throws
        // NullPointerException.
        if (!name.startsWith("NC_"))
          throw new IllegalArgumentException(
              "NC table name invalid for entity " + entity + ". Must begin with \"NC_\"");

        super.setName(getEntityTableName(name));
    }
    
    /**
     * Converts a NC name into an EI name
     * 
     * @param ncName
     * @return EI_ name
     */
    public static String getEntityTableName(String ncName)
    {
        if (!ncName.startsWith("NC_"))
          throw new IllegalArgumentException("Table name must begin with \"NC_\". Got "
              + ncName);

        // "NC_CELL" becomes "EI_CELL" outside NC mode; in NC mode the name is returned as given.
        return ncMode ? ncName : ( "EI_" + ncName.substring(3));
    }

    @Override
    public String getFrequency()
    {
        return null;
    }

    @Override
    public boolean isTimeSeries()
    {
        return false;
    }
   
    /**
     * Return the NC table name based on the passed in name and NC mode.
     * @param tableName
     * @return
     */
    public static String getNCTableName(String tableName)
    {
        // Inverse of getEntityTableName: "EI_CELL" becomes "NC_CELL"; in NC mode the name passes
        // through with no prefix check.
        if (ncMode)
        {
            return tableName;
        }
        else
        {
            if (!tableName.startsWith("EI_"))
              throw new IllegalArgumentException("Table name must begin with \"EI_\". Got "
                  + tableName);
            return "NC_" + tableName.substring(3);
        }
    }

    public static boolean isCompatiableDataSource(String dataSource)
    {
        return CLIENT_DATASOURCE.equalsIgnoreCase(dataSource);
    }
    
    public static void initMode(boolean ncMode)
    {
        AddEntityTableData.ncMode = ncMode;
    }

    /**
     * True whenever NC mode is off.
     */
    public static boolean isICMode()
    {
        return !ncMode;
    }

}
