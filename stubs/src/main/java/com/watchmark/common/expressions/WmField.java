/*
 * Stand-in for the Watchmark dictionary field (outside code, not shipped with this project):
 * a named field of an entity with its aggregation.
 */
package com.watchmark.common.expressions;

public abstract class WmField {

    private final String name;
    private final WmEntity entity;
    private final AggregationType aggregation;

    protected WmField(String name, WmEntity entity, AggregationType aggregation) {
        this.name = name;
        this.entity = entity;
        this.aggregation = aggregation;
    }

    public String fieldName() {
        return name;
    }

    public WmEntity getEntity() {
        return entity;
    }

    public AggregationType aggregationType() {
        return aggregation;
    }
}
