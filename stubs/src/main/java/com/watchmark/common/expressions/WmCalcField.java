/*
 * Stand-in for the Watchmark calculated field (outside code, not shipped with this project):
 * a KPI computed by an expression over other fields, written {name} for each field it uses.
 * Identity equality: each instance is one KPI of a compile batch.
 */
package com.watchmark.common.expressions;

public class WmCalcField extends WmField {

    private final String expression;
    private final int vendorId;
    private int fieldId = -1;

    public WmCalcField(String fullName, WmEntity entity, String expression,
            AggregationType aggregation, int vendorId) {
        super(fullName, entity, aggregation);
        this.expression = expression;
        this.vendorId = vendorId;
    }

    public String getExpression() {
        return expression;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int id) {
        this.fieldId = id;
    }

    public String descriptiveString() {
        return getEntity() + "." + fieldName() + " [id " + fieldId + ", "
                + aggregationType() + "] " + expression;
    }

    public String toString() {
        return descriptiveString();
    }
}
