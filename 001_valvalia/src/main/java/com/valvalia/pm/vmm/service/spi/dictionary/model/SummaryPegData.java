package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.dictionary.Rate;
import com.valvalia.vmm.dbservice.object.DataType;

public class SummaryPegData extends PegData {

    private String sourceVendor = null;
    private String sourceTable = null;

    private String sourceKPIGroup = null;
    private String  sourceKPIClassifier = null;
    /**
     * These source values feed getSourcePeg only when no source peg has been set directly.
     */
    private String  sourceKPIName = null;

    final static private Integer AVG_PRECISION = new Integer(15);
    final static private Integer SUM_PRECISION = new Integer(20);
    final static private Integer SCALE = new Integer(5);

    public SummaryPegData() {
        super();
    }

    public SummaryPegData(PegData sourceData) {
        // Attributes are copied before the aggregator is read, since the precision rules depend on
        // the copied aggregator.
        super.copyColumnAttributes(sourceData);
        //summary pegs force the precision, scale and data type
        //according to the aggregator.
        if (getAggregator() != null && getAggregator().equalsIgnoreCase("S")) {
            setPrecision(SUM_PRECISION);
            // A sum with no data type defaults to integer before the float check, which would
            // otherwise fail on null.
            if (getDataType() == null) {
                setDataType(DataType.INT);
            }
            if (getDataType().equals(DataType.FLOAT)) {
                // float sums have 5 decimals
                setScale(SCALE);
            }
        }
        // An average is always float with precision 15 and scale 5, whatever the source data type.
        if (getAggregator() != null && getAggregator().equalsIgnoreCase("A")) {
            setDataType(DataType.FLOAT);
            setPrecision(AVG_PRECISION);
            setScale(SCALE);
        }

        // The classifier is copied explicitly after the column attributes.
        classifier =  sourceData.classifier;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    public void setSourceVendor(String vendor){
        this.sourceVendor = vendor;
    }

    public String getSourceVendor(){
        return sourceVendor;
    }

    public void setSourceKPIClassifier(String classifier) { this.sourceKPIClassifier = classifier;}

    public void setSourceKPIName(String name){
        this.sourceKPIName = name;
    }

    public void setSourceKPIGroup(String groupName){
        this.sourceKPIGroup = groupName;
    }

    /**
     * Returns the sourceKPI that will be used in this computation. If not set, it is
     * built from the source vendor, classifier, group and name.
     *
     * @return The source KPI for this peg, as a column name.
     * @throws VMMException If the underlying sourceKPI hasn't been specified.
     */
    public String getSourcePeg() throws VMMException {
        if(sourcePeg == null) {
            // getFullName throws IllegalArgumentException when the source name is null or empty,
            // so that case never reaches the VMMException below.
            sourcePeg = FieldData.getFullName(this.sourceVendor, this.sourceKPIClassifier, this.sourceKPIGroup, this.sourceKPIName);
            if (sourcePeg == null || sourcePeg.length() == 0) {
                throw new VMMException(getClass() + "#getSourcePeg: source kpi was not specified in peg " + this.getFullName());
            }
            // The result is cached, so later changes to the source vendor, classifier, group or
            // name are ignored once it is built.
            this.sourcePeg = FieldData.convertToColumnName(this.sourcePeg);
        }
        return sourcePeg;
    }

    private String sourcePeg = null;
    /**
     * Sets the source Peg. The column name prefix is added if missing.
     * @param sourcePeg The name of the underlying peg that feeds this
     * summary peg.
     */
    public void setSourcePeg(String sourcePeg) {
        if(sourcePeg == null || sourcePeg.length() == 0){
            throw new IllegalArgumentException("SummaryPegData.setSourcePeg: the specified peg name cannot be null or empty");
        }
        this.sourcePeg = FieldData.convertToColumnName(sourcePeg);
    }


    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(super.toString());

        result.append("[ ");
        try{
            // Reads the field directly, so an unresolved source peg prints as null rather than
            // being built here.
            result.append("(sourceKPI" + ", " + sourcePeg + ") ");
        }
        catch(Exception e){
            String message = getClass() + "#toString: unable to get source KPI. Reason: " + e.getMessage();
            logger.debug4(message);
            result.append("(sourceKPI" + ", " + "INVALID!! " + ") ");
        }
        result.append("(sourceTable" + ", " + sourceTable + ") ");
        result.append("(aggregationType" + ", " + getAggregator() + ") ");
        result.append(" ]");

        return result.toString();
    }

    public static String getSummaryGroup(Rate groupFrom) {
        // Appends "SM" to the rate's string form.
        return groupFrom + "SM";
    }

    public com.valvalia.pm.vmm.service.summary.DataType  getValueType() {
        return this.getDataType();
    }

}
