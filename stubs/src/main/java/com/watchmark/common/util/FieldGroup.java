/*
 * Stand-in for the Watchmark field groups (outside code, not shipped with this project):
 * the short names of wmd_field_group for NC attributes, primitive calculations and user-defined
 * calculations.
 */
package com.watchmark.common.util;

public class FieldGroup {

    public static final FieldGroup EXT = new FieldGroup("EXT");
    public static final FieldGroup PRIMITIVE_CALC = new FieldGroup("PCALC");
    public static final FieldGroup UDC = new FieldGroup("UDC");

    private final String code;

    private FieldGroup(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return code;
    }
}
