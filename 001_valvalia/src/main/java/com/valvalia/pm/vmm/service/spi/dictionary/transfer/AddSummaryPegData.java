/*
 * Derives a summary peg from an existing peg, copying all its field and column settings, and adds
 * where its values come from: a source table, an aggregation type, and the classifier and name of
 * a source KPI. The source KPI name follows the same vendor.classifier.name rule as field names,
 * using this peg's own vendor.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

import com.valvalia.pm.vmm.service.dictionary.Rate;

/**
 * Peg data for a summary peg.
 * 
 */
public class AddSummaryPegData extends AddPegData
{

    private String sourceTable = null;

    private String aggregationType = null;

    private String sourceKPIClassifier = null;

    private String sourceKPIName = null;

    public AddSummaryPegData(AddPegData peg)
    {
        // Takes over every field and column setting of the given peg, the classifier included.
        super.copyColumnAttributes(peg);
        this.classifier = peg.classifier;
    }

    public String getAggregationType()
    {
        return aggregationType;
    }

    public void setAggregationType(String aggregationType)
    {
        this.aggregationType = aggregationType;
    }

    public String getSourceTable()
    {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable)
    {
        this.sourceTable = sourceTable;
    }

    public void setSourceKPIClassifier(String sourceKPIClassifier)
    {
        this.sourceKPIClassifier = sourceKPIClassifier;
    }

    public void setSourceKPIName(String sourceKPIName)
    {
        this.sourceKPIName = sourceKPIName;
    }

    /*
     * Return the full name of the source KPI, without the '&' prefix
     */
    public String getSourceKPI()
    {
        // Example: vendor V, no source classifier and source name K give V.K; getSourcePeg then
        // adds the & prefix, giving &V.K.
        return AddFieldData.getFullName(vendor, sourceKPIClassifier, sourceKPIName);
    }
    
    public String getSourcePeg()
    {
        return "&" + getSourceKPI();
    }

    /**
     * Appends the source KPI, source table and aggregation type after the column text inherited
     * through AddPegData.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append("[ ");
        buffer.append("(sourceKPI, " + getSourceKPI() + ") ");
        buffer.append("(sourceTable, " + sourceTable + ") ");
        buffer.append("(aggregationType, " + aggregationType + ") ");
        buffer.append(" ]");
        return buffer.toString();
    }
    
    /*
     * Return the appropriate summary group for the specified rollup.
     */
    public static String getSummaryGroup(Rate rollup)
    {
        // The group is the string form of the rollup followed by SM.
        return rollup + "SM";
    }

}
