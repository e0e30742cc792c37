/*
 * Describes a field backed by an SQL table function; on top of the shared field settings it stores
 * a table name, the function text and an alias, each starting null and only set and returned here.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

/**
 * Field data for an SQL table function.
 */

public class AddSQLTableFunctionData extends AddFieldData
{

    private String tableName = null;

    private String funcString = null;

    private AliasData alias = null;

    public AliasData getAlias()
    {
        return alias;
    }

    public void setAlias(AliasData alias)
    {
        this.alias = alias;
    }

    public String getFuncString()
    {
        return funcString;
    }

    public void setFuncString(String funcString)
    {
        this.funcString = funcString;
        
    }

    public String getTableName()
    {
        return tableName;
    }
    
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
 
    /**
     * Wraps the shared field text in brackets and appends the three values; a null alias prints as
     * null through string concatenation.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[ ");
        buffer.append(super.toString());
        buffer.append("(table_name, " + tableName + ") ");
        buffer.append("(func_string, " + funcString + ") ");
        buffer.append("(alias, " + alias + ") ");
        buffer.append(" ] ");
        return buffer.toString();
    }

}
