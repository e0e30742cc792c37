/*
 * Busy-hour table definition built from a traffic table and a rate: it keeps the traffic table's
 * name, copies its entity and takes its own name from TrafficTable.getBusyHourName.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.service.dictionary.Rate;
import com.valvalia.pm.vmm.service.dictionary.TrafficTable;

public class TrafficBusyHourTableData extends AbstractBusyHourTableData {

    private String trafficTableName;

    public TrafficBusyHourTableData(TrafficTableData trafficTableData, Rate rate) {
        super(trafficTableData, rate);
        this.trafficTableName = trafficTableData.getName();
        this.setEntity(trafficTableData.getEntity());
        this.setName(TrafficTable.getBusyHourName(trafficTableName, rate)); 
    }

    public String getTrafficTableName() {
        return trafficTableName;
    }
}
