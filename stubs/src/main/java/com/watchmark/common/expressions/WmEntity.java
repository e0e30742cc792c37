/*
 * Stand-in for the Watchmark dictionary entity (outside code, not shipped with this project):
 * a row of wmn_entity with the entity's FDN attribute, the key column of its tables.
 */
package com.watchmark.common.expressions;

public class WmEntity {

    private final int id;
    private final String name;
    private final String fdnAttr;

    public WmEntity(int id, String name, String fdnAttr) {
        this.id = id;
        this.name = name;
        this.fdnAttr = fdnAttr;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFdnAttr() {
        return fdnAttr;
    }

    public boolean equals(Object o) {
        return o instanceof WmEntity && ((WmEntity) o).id == id;
    }

    public int hashCode() {
        return id;
    }

    public String toString() {
        return name;
    }
}
