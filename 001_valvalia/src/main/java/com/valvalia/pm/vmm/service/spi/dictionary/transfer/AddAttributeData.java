/*
 * Describes one attribute column of an entity table and builds four fixed attribute columns
 * (vendor, vendor ID, technology ID and a data-availability flag) through static factories. Each
 * factory fills the inherited field and column settings in one pass and stores the table through
 * setEntityTable, so the table name is kept exactly as passed. Instances report their plain name
 * as the full name, and report the Client data source whatever was stored through setDataSource.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;

/**
 * Column data for an entity attribute.
 * 
 */
public class AddAttributeData extends AddColumnData
{

    public static final String CLIENT_DATASOURCE = "Client";

    public static final String VENDOR = "Vendor";

    public static final String VENDOR_ID = "Vendor_ID";

    public static final String TECH_ID = "Tech_ID";

    public static final String DA_SHOW = "DA_Show";

    private String refEntity = null;

    /**
     * The table name passed in is the NC object name. This method
     * converts it to entity table name.
     */
    @Override
    public void setTable(String table)
    {
        // The name given here goes through EntityTableData.getEntityTableName before it is stored;
        // callers holding a name that must be stored unchanged use setEntityTable instead.
        super.setTable(EntityTableData.getEntityTableName(table));
    }
    
    public void setEntityTable(String table)
    {
        // Stores the name with no conversion; every factory below uses this path.
        super.setTable(table);
    }

    /**
     * Returns the plain name.
     */
    public String getFullName()
    {
        // Skips the inherited vendor and classifier prefixing, so an attribute named Vendor
        // reports just Vendor.
        return name;
    }

    public String getDataSource()
    {
        return CLIENT_DATASOURCE;
    }

    /**
     * Text column of length 50, nullable and editable, in group EXT; the column name VENDOR stays
     * under the 30-character limit that setColumn enforces.
     */
    public static AddAttributeData getVendorColumn(String entity, String table)
    {
        AddAttributeData data = new AddAttributeData();
        data.setEntity(entity);
        data.setName(VENDOR);
        data.setHeader(VENDOR);
        data.setDescription("Manufacturer of the " + entity);
        data.setEmitsAggregator(false);
        data.setGroup("EXT");
        data.setEntityTable(table);
        data.setColumn(VENDOR.toUpperCase());
        data.setDataType("S");
        data.setLength(new Integer(50));
        data.setReadonly(false);
        data.setNullOk(true);
        data.setFrozen(false);
        return data;
    }

    public static AddAttributeData getTechIDColumn(String entity, String table)
    {
        AddAttributeData data = new AddAttributeData();
        data.setEntity(entity);
        data.setName(TECH_ID);
        data.setHeader("Technology");
        data.setDescription("Technology of the " + entity);
        data.setEmitsAggregator(false);
        data.setGroup("EXT");
        data.setEntityTable(table);
        data.setColumn(TECH_ID.toUpperCase());
        data.setDataType("I");
        data.setLength(new Integer(10));
        data.setReadonly(false);
        data.setNullOk(true);
        data.setFrozen(false);
        return data;
    }

    /**
     * Shares the Vendor header and description with getVendorColumn but stores an integer column
     * VENDOR_ID. Unlike the other factories it sets precision rather than length, so the inherited
     * getMaxValue builds its bound from ten nines with no decimal point.
     */
    public static AddAttributeData getVendorIDColumn(String entity, String table)
    {
        AddAttributeData data = new AddAttributeData();
        data.setEntity(entity);
        data.setName(VENDOR_ID);
        data.setHeader(VENDOR);
        data.setDescription("Manufacturer of the " + entity);
        data.setEmitsAggregator(false);
        data.setGroup("EXT");
        data.setEntityTable(table);
        data.setColumn(VENDOR_ID.toUpperCase());
        data.setDataType("I");
        data.setPrecision(new Integer(10));
        data.setReadonly(false);
        data.setNullOk(true);
        data.setFrozen(false);
        return data;
    }

    /**
     * Text column in the same EXT group, sized like the vendor column.
     */
    public static AddAttributeData getDAShowColumn(String entity, String table)
    {
        AddAttributeData data = new AddAttributeData();
        data.setEntity(entity);
        data.setName(DA_SHOW);
        data.setHeader("Show data availability");
        data.setDescription("Show Data Availability? (Y/N)");
        data.setEmitsAggregator(false);
        data.setGroup("EXT");
        data.setEntityTable(table);
        data.setColumn(DA_SHOW.toUpperCase());
        data.setDataType("S");
        data.setLength(new Integer(50));
        data.setReadonly(false);
        data.setNullOk(true);
        data.setFrozen(false);
        return data;
    } 

    public static boolean isStandardAttribute(String field)
    {
        // Matches the four factory names ignoring case, so vendor_id counts; a null field throws
        // NullPointerException.
        return field.equalsIgnoreCase(AddAttributeData.VENDOR)
                || field.equalsIgnoreCase(AddAttributeData.VENDOR_ID)
                || field.equalsIgnoreCase(AddAttributeData.TECH_ID)
                || field.equalsIgnoreCase(AddAttributeData.DA_SHOW);
    }

    public void setRefEntity(String refEntity)
    {
        this.refEntity = refEntity;
        
    }
    
    public String getRefEntity()
    {
        return this.refEntity;
    }
}
