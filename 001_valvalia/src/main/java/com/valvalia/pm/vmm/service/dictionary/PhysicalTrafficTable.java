/*
 * Builds a traffic relation as a partitioned table with no data rate, so getDataRate returns null.
 * Because of that, the superclass falls back to its default for rates that are neither daily nor
 * weekly, and this constructor then replaces it with configured values. getRelation assembles the
 * key columns, partitioning and data columns.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.vmm.dbservice.object.Column;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;

public class PhysicalTrafficTable extends PartitionedTable {
    protected static CTLogger logger = com.comnitel.log.manager.LoggingManager.getLogger(PhysicalTrafficTable.class);
    private TrafficTable trafficTable = null;

    public PhysicalTrafficTable(TrafficTable trafficTable) throws VMMException {
        super(null, "tab", "traffic", "wm_availabledata_pkg.Purge_Available_Data");
        this.trafficTable = trafficTable;

        VMMConfig vmmConfig = VMMConfig.getInstance();
        partitioning.setDataPart(vmmConfig.getTabRetention());
        partitioning.setPastPart(vmmConfig.getTabPastPart());
        // Future parts use the configured period as their unit, while the partitioning rate comes
        // from the traffic table's frequency.
        partitioning.setFuturePart(vmmConfig.getTabFuturePart(), Rate.getRate(vmmConfig.getTabPeriod()));
        partitioning.setPartitioningRate(this.trafficTable.getFrequency());
    }

    public Relation getRelation() throws VMMException {
        Relation relation = new Relation(trafficTable.getName());
        relation.setTablespace(trafficTable.getData().getTablespace());
        trafficTable.addPrimaryKey(relation);
        trafficTable.namePrimaryKeyConstraint(relation);
        trafficTable.addSecondaryKeysToPrimaryKeys(relation);
        this.partitioning.applyTemplate(relation);
        // Named INSTANCE_ID but, unlike the busy-hour relation, not added to the primary key here.
        Column instance = new NumericColumn(relation);
        instance.setName("INSTANCE_ID");
        trafficTable.addColumnsToRelation(relation);
        return relation;
    }

    protected String getName() {
        return trafficTable.getName();
    }
}
