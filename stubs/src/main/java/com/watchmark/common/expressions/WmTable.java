/*
 * Stand-in for the Watchmark dictionary table (outside code, not shipped with this project):
 * a table of wmd_dict_table that stores fields.
 */
package com.watchmark.common.expressions;

public class WmTable {

    private final String name;
    private final boolean summary;
    private final int id;

    public WmTable(String name, boolean summary, int id) {
        this.name = name;
        this.summary = summary;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isSummary() {
        return summary;
    }

    public int getId() {
        return id;
    }

    public String toString() {
        return name;
    }
}
