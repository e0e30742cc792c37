/*
 * Oracle NUMBER column whose type DDL carries precision and scale only when precision differs from
 * 38. The stored default value is copied between relations but not emitted, because getDefault
 * returns null, and format returns null as well.
 */
package com.valvalia.vmm.dbservice.object;

/**
 * Represents a numeric column in an Oracle relation (i.e. table or view).
 * <br/>
 */
public class NumericColumn extends Column
{
    private int precision = 38;
    private int scale = 0;
    private Number defaultValue = null;

    public NumericColumn(Relation relation)
    {
        super(relation);
    }
        

    public void setDefaultValue(Number value)
    {
        this.defaultValue = value;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }


    protected String getTypeDDL()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("NUMBER");

        // Precision 10 with scale 2 gives NUMBER(10,2), and with scale 0 gives NUMBER(10);
        // precision 38 gives plain NUMBER and drops any scale.
        if (precision != 38)
        {
            buf.append("(").append(precision);
                
            if (scale != 0) 
            {
                buf.append(",").append(scale);
            }
                
            buf.append(")");        
        }
        
        return buf.toString();
    }


    protected String getDefault()
    {
        return null;
    }


    public String format(Object o)
    {
        return null;
    }

    Column copyToRelation(Relation relation)
    {
        // Creating the column registers it in the target relation before its settings are copied.
        NumericColumn column = new NumericColumn(relation);
        column.defaultValue = defaultValue;
        column.scale = scale;
        column.precision = precision;
        
        return super.copyCommon(column);
    }
    
}
