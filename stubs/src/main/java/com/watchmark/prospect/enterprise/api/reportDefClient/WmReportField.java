/*
 * Stand-in for the Watchmark report field definition (outside code, not shipped with this
 * project): a field of a report, by entity and name, with its type ('N' plain, 'S' vendor
 * specific), aggregator and vendor.
 */
package com.watchmark.prospect.enterprise.api.reportDefClient;

public class WmReportField {

    private String entityName;
    private String fieldName;
    private char fieldType = 'N';
    private String aggregationType;
    private String vendor;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public char getFieldType() {
        return fieldType;
    }

    public void setFieldType(char fieldType) {
        this.fieldType = fieldType;
    }

    public String getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(String aggregationType) {
        this.aggregationType = aggregationType;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
