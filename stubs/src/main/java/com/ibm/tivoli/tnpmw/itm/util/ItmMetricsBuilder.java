/*
 * Stand-in for the Tivoli ITM metrics line builder (outside code, not shipped with this
 * project): the items of one line separated by ';', ended by the final item and a newline.
 */
package com.ibm.tivoli.tnpmw.itm.util;

public class ItmMetricsBuilder {

    private final StringBuffer line = new StringBuffer();

    public ItmMetricsBuilder appendSummaryName(String name) {
        return appendItem(name);
    }

    public ItmMetricsBuilder appendItem(String item) {
        line.append(item).append(';');
        return this;
    }

    public ItmMetricsBuilder appendItem(long item) {
        return appendItem(String.valueOf(item));
    }

    public ItmMetricsBuilder appendSummaryResult(String result) {
        return appendItem(result);
    }

    public ItmMetricsBuilder appendFinal(long item) {
        line.append(item).append('\n');
        return this;
    }

    public String toString() {
        return line.toString();
    }
}
