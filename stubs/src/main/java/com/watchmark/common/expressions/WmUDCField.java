/*
 * Stand-in for the Watchmark user-defined calculation (outside code, not shipped with this
 * project): a calculated field defined by a user.
 */
package com.watchmark.common.expressions;

public class WmUDCField extends WmCalcField {

    public WmUDCField(String fullName, WmEntity entity, String expression,
            AggregationType aggregation, int vendorId) {
        super(fullName, entity, expression, aggregation, vendorId);
    }
}
