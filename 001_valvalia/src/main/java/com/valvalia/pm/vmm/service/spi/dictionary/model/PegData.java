/*
 * A peg column that can be filled from any KPI definition through the copying constructor, reports
 * a fixed data source, and clones itself keyed by UUID.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.vmm.dbservice.object.DataType;

public class PegData extends ColumnData {

    /**
     * Returns the name of the peg without the leading '&' sign.
     */
    public String getPegName() throws VMMException {
        return  name;
    }

    public String getFullName() {
        // Only the simple name is used, not vendor, classifier or group; the column prefix is
        // added when missing, so "calls" gives "&calls".
        return getFullColumnName(this.name);
    }

    public String getDataSource() {
        return "Traffic";
    }

    public PegData(KPIDefinition def, boolean isUUIDBased) {
        setName(def.getName());
        // The column is keyed by the UUID when requested, otherwise by the simple name.
        if(isUUIDBased){
            setColumn(def.getUUID());
        }
        else{
            setColumn(def.getName());
        }
        setUUID(def.getUUID());
        setEntity(def.getEntity());
        setDataType(DataType.resolveDataType(def.getValueType().getCode()));
        setDescription(def.getDescription());
        setAggregator(def.getAggregator());
        setDataSource(def.getDataSource());
        setGroup(def.getGroup());
        setHeader(def.getHeader());
        setHeader2(def.getHeader2());
        setVendor(def.getVendor());
        // The colour is passed as text because setColour parses it back with Integer.valueOf.
        setColour(Integer.toString(def.getColour()));
        setTable(def.getTable());
        setTechPack(def.getTechPack());
    }

    public PegData() {
    }

    /**
     * Clones this object, using the UUID as the column name.
     *
     * @return The clone of this peg.  Cannot be null.
     */
    public KPIDefinition cloneKPI() {
        return new PegData(this, true);
    }

    public void generateCalcSource() {
        // Pegs have no calculation, so this always throws.
        throw new RuntimeException("Unsupported operation 'generateCalcSource' on a peg");
    }
}
