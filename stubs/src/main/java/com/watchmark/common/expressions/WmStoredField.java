/*
 * Stand-in for the Watchmark stored field (outside code, not shipped with this project):
 * a field held in a column of a table.
 */
package com.watchmark.common.expressions;

public class WmStoredField extends WmField {

    private final WmTable table;
    private final String column;

    public WmStoredField(String name, WmEntity entity, AggregationType aggregation, WmTable table,
            String column) {
        super(name, entity, aggregation);
        this.table = table;
        this.column = column;
    }

    public WmTable getTable() {
        return table;
    }

    public String getColumnName() {
        return column;
    }

    public String toString() {
        return getEntity() + "." + fieldName() + " (" + table + "." + column + ")";
    }
}
