/*
 * Holds the parameters for adding a summary table: a source traffic table, an optional explicit
 * name, a rate, a classifier and a tablespace. When no name has been set, getTableName derives one
 * from the traffic table and rate through getDefaultSummaryName. The traffic table and summary
 * type must therefore be set before the name is read.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.dictionary.Rate;

public class AddSummaryTableData {
    private String trafficTable = null;
    /**
     * Stays null until setTableName is called, and that null triggers the derived name.
     */
    private String name;
    private Rate summaryType = null;
    private String classifier = null;
    private String tablespace = null;

    public String getTrafficTable() {
        return this.trafficTable;
    }

    public void setTrafficTable(String trafficTable) {
        this.trafficTable = trafficTable;
    }

    public void setTableName(String tableName) {
        this.name = tableName;
    }

    public String getTableName() {
        if (this.name == null) {
            // The derived name is recomputed on every call rather than stored, so later changes to
            // trafficTable or summaryType change the result.
            return getDefaultSummaryName(this.trafficTable, getSummaryType());
        }
        return this.name;
    }

    public Rate getSummaryType() {
        return this.summaryType;
    }

    /**
     * Rate.getRate may throw VMMException itself. A text it cannot map yields null, and the field
     * has already been overwritten with that null before the IllegalArgumentException is thrown.
     */
    public void setSummaryType(String summaryType) throws VMMException {
        this.summaryType = Rate.getRate(summaryType);
        if (this.summaryType == null) {
            throw new IllegalArgumentException(new StringBuffer().append("Invalid summaryType specified:").append(summaryType).toString());
        }
    }

    public String getClassifier() {
        return this.classifier;
    }

    public void setClassifier(String classifier) {
        this.classifier = classifier;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("[ ");
        s.append(new StringBuffer().append("(traffic_table, ").append(this.trafficTable).append(") ").toString());
        // This goes through getTableName, so with no name set it throws IllegalArgumentException
        // unless trafficTable and summaryType are both set.
        s.append(new StringBuffer().append("(table_name, ").append(getTableName()).append(") ").toString());
        s.append(new StringBuffer().append("(summary_type, ").append(this.summaryType).append(") ").toString());
        s.append(new StringBuffer().append("(classifier, ").append(this.classifier).append(") ").toString());
        s.append(" ] ");
        return s.toString();
    }

    /**
     * Both arguments are checked first. The suffix is "_" followed by the summary group of the
     * rate, and AddTrafficTableData.replaceSuffix applies that suffix to the traffic table name.
     */
    public static String getDefaultSummaryName(String trafficTable, Rate summaryType) {
        if (trafficTable == null) {
            throw new IllegalArgumentException("tabName is null");
        }
        if (summaryType == null) {
            throw new IllegalArgumentException("rate is null");
        }
        String suffix = new StringBuffer().append("_").append(AddSummaryPegData.getSummaryGroup(summaryType)).toString();
        return AddTrafficTableData.replaceSuffix(trafficTable, suffix);
    }

    public String getTablespace() {
        return this.tablespace;
    }

    public void setTablespace(String tablespace) {
        this.tablespace = tablespace;
    }
}
