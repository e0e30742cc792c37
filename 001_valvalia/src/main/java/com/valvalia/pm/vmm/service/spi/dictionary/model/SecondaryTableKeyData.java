/*
 * Plain bean for one secondary key column; every field starts null and is filled one at a time
 * through its setter.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

/**
 * A secondary key column of a table: its name, entity, table, data type and length.
 */
public class SecondaryTableKeyData {

    private String secondaryKeyName = null;
    private String entityName = null;
    private String tableName = null;
    private String dataType = null;
    /**
     * Boxed, so an unknown length stays null instead of 0, and getLength may return null.
     */
    private Integer length = null;

    public String getSecondaryKeyName() {
        return secondaryKeyName;
    }

    public void setSecondaryKeyName(String secondaryKeyName) {
        this.secondaryKeyName = secondaryKeyName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    /**
     * Prints every field, null ones as "null"; e.g. name K1 and entity Cell with the rest unset
     * give "[ (name, K1) (entity, Cell) (table, null) (datatype, null) (length, null) ]".
     */
    public String toString() {
        return "[ (name, " + secondaryKeyName + ") (entity, " + entityName + ") (table, " + tableName
                + ") (datatype, " + dataType + ") (length, " + length + ") ]";
    }
}
