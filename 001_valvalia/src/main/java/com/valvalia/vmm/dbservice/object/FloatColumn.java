package com.valvalia.vmm.dbservice.object;

/**
 * Represents an Numeric Float column in an Oracle relation (i.e. table or view).
 * <br/>
 */
public class FloatColumn extends NumericColumn
{
    public FloatColumn(Relation relation)
    {
        super(relation);
    }

    /**
     * Returns the vanilla numeric column type DDL statement component.
     * @return the vanilla numeric column type DDL statement component.
     */
    protected String getTypeDDL()
    {
        // Always plain NUMBER, ignoring precision and scale set on the parent class.
        StringBuffer buf = new StringBuffer();
        buf.append("NUMBER");
        
        return buf.toString();
    }
}
