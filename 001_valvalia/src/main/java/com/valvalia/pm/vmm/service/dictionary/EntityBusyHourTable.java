package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityBusyHourTableData;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.StringColumn;

/** Concrete BusyHourTable for Entities.
 */
public class EntityBusyHourTable extends AbstractBusyHourTable {

    EntityTable entityTable = null;

    public EntityBusyHourTable(EntityTable t,
            Rate dataRate, EntityBusyHourTableData entityBhData) {
        // Entity busy hour tables always pass false for UUID use, whatever the caller is
        // configured with.
        super(dataRate, entityBhData, false);
        entityTable = t;
    }

    /** add primary key columns to (busy hour) relation.
     * @param tableRelation the table to which the column is to be added
     */
    protected void addBHTablePrimaryKeyColumn(Relation tableRelation) {
        // The key column takes both name and length from the entity table's primary key, so the
        // busy hour key stays in line with the entity key.
        StringColumn entityPkColumn = new StringColumn(tableRelation);
        entityPkColumn.setName(entityTable.getPrimaryKey());
        entityPkColumn.setLength(entityTable.getPrimaryKeyLength());
        entityPkColumn.addToPrimaryKey();
    }

    /** construct table name from underlying entityTable entity and data rate.
     * @return name of busy hour table
     */
    public String getTableName() {
        // The name is entity, underscore, rate text, then "BH". For example, entity CELL with rate
        // text daily gives CELL_dailyBH.
        return new StringBuffer().append(entityTable.getEntity()).
                append("_").
                append(getDataRate().toString()).
                append("BH").
                toString();

    }

    /** not used yet
     */
    protected void adjustBHTable(Relation t) throws VMMException {
    }
}
