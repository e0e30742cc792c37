/*
 * A busy-hour table built from an entity table. Its name is the entity table name without its
 * first three characters, plus "_", the rate's text and "BH". For "EI_CELL" with rate R it becomes
 * "CELL_RBH", and the second constructor appends a count, giving "CELL_RBH2". The source entity
 * table name is kept.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.service.dictionary.Rate;

public class EntityBusyHourTableData extends AbstractBusyHourTableData {
	private String entityTableName;

    public EntityBusyHourTableData(EntityTableData entityTableData, Rate rate) {
        super(entityTableData, rate);
        setRate(rate);
        setName(entityTableData.getName().substring(3) + "_" + rate.toString() + "BH");
        // Keeps the full entity table name, prefix included, to point back to the source table.
        this.entityTableName = entityTableData.getName();
        setEntity(entityTableData.getEntity());
    }
    
    public EntityBusyHourTableData(EntityTableData entityTableData, Rate rate, int iTableCount) {
        super(entityTableData, rate);
        setRate(rate);
        setName(entityTableData.getName().substring(3) + "_" + rate.toString() + "BH" + iTableCount);
        this.entityTableName = entityTableData.getName();
        setEntity(entityTableData.getEntity());
    }

    public String getEntityTableName() {
        return entityTableName;
    }
}
