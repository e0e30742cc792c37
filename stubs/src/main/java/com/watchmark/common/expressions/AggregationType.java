/*
 * Stand-in for the Watchmark expression aggregation type (outside code, not shipped with this
 * project). One value per aggregator: the one-letter dictionary code (wmd_field_def
 * .field_aggregator and wmd_aggregator_base: S sum, A average, M minimum, X maximum, C count,
 * F first, L last; N is "none", as for the dictionary's internal count expression),
 * the tag written in summary definitions (sum, avg, max, min, count, first, last), the display
 * name used as a KPI-name prefix, and the SQL function of a time rollup. "nil" means that no SQL
 * aggregate exists: first, last and unknown aggregators.
 */
package com.watchmark.common.expressions;

import java.util.HashMap;
import java.util.Map;

public class AggregationType {

    private static final Map BY_KEY = new HashMap();

    public static final AggregationType SUM = register("S", "sum", "SUM");
    public static final AggregationType AVERAGE = register("A", "avg", "AVG");
    public static final AggregationType MAXIMUM = register("X", "max", "MAX");
    public static final AggregationType MINIMUM = register("M", "min", "MIN");
    public static final AggregationType COUNT = register("C", "count", "COUNT");
    public static final AggregationType FIRST = register("F", "first", "nil");
    public static final AggregationType LAST = register("L", "last", "nil");

    private final String code;
    private final String name;
    private final String time;

    private AggregationType(String code, String name, String time) {
        this.code = code;
        this.name = name;
        this.time = time;
    }

    private static AggregationType register(String code, String tag, String time) {
        AggregationType type = new AggregationType(code, tag.toUpperCase(), time);
        BY_KEY.put(code, type);
        BY_KEY.put(type.name, type);
        return type;
    }

    /**
     * The type of a code, tag or name, in any case. An unknown aggregator gives a type named
     * after it, without a SQL function.
     */
    public static AggregationType make(String aggr) {
        String key = aggr == null ? "" : aggr.trim().toUpperCase();
        AggregationType type = (AggregationType) BY_KEY.get(key);
        return type != null ? type : new AggregationType(key, key, "nil");
    }

    public static AggregationType makeByTag(String tag) {
        return make(tag);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The SQL aggregate of a time rollup, or "nil" when there is none. */
    public String time() {
        return time;
    }

    public boolean equals(Object o) {
        return o instanceof AggregationType && ((AggregationType) o).code.equals(code);
    }

    public int hashCode() {
        return code.hashCode();
    }

    public String toString() {
        return name;
    }
}
