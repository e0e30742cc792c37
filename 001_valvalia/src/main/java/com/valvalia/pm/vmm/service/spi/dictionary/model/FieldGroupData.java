package com.valvalia.pm.vmm.service.spi.dictionary.model;

/**
 * A field group of the dictionary: short name (e.g. "PEG") and full name.
 */
public class FieldGroupData {

    /**
     * Both names are null until set.
     */
    private String shortName = null;
    private String fullName = null;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String toString() {
        // Unset names print as "null".
        return "[ (short, " + shortName + ") (name, " + fullName + ") ]";
    }
}
