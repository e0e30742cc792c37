package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficBusyHourTableData;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.StringColumn;

/**
 * <p>A class which represents the busy-hour
 * computations for a given {@link TrafficTable}.</p>
 */
public class TrafficBusyHourTable extends AbstractBusyHourTable {
  /**
   * Supplies the name, key columns and data columns that the busy-hour table copies.
   */
  private TrafficTable trafficTable;

  /**
   * Constructor.
   * @param trafficTable the traffic table whose busy-hour
   *  characteristics are represented by instances of this
   *  class.
   * @param dataRate the busy-hour's data rate.
   * @param bhTableData the busy-hour definition data.
   * @param useUUIDForColumnNaming indicate tells us how columns for this table are
   *  named. Traffic tables (including busy-hour traffic tables and temporal
   *  traffic tables) deviates from the norm in the sense that when this
   *  indicate is <code>true</code>, column names will be the UUIDs of
   *  pegs and when <code>false</code>, column names will be user-defined
   *  classifier names.
   */
  public TrafficBusyHourTable( TrafficTable trafficTable,
                               Rate dataRate,
                               TrafficBusyHourTableData bhTableData,
                               boolean useUUIDForColumnNaming) {
    super(dataRate, bhTableData, useUUIDForColumnNaming);
    this.trafficTable = trafficTable;
  }

  /**
   * Gets the name of this table.
   * @return the table name.
   */
  public String getTableName() {
    // The name derives from the traffic table name plus the busy-hour data rate, the same rule
    // TrafficTableExtension uses to reach these tables.
    return TrafficTable.getBusyHourName( trafficTable.getName(),
                                         getDataRate());
  }

  protected void adjustBHTable(Relation table) throws VMMException {
    // Data columns and the primary key constraint name are taken from the traffic table, so the
    // busy-hour table tracks its columns.
    trafficTable.addColumnsToRelation(table);
    trafficTable.namePrimaryKeyConstraint(table);
  }

  protected void addBHTablePrimaryKeyColumn(Relation table) {
    // The key column copies the traffic table's primary key name and length so rows can be matched
    // back to it.
    StringColumn trafficPkColumn = new StringColumn(table);
    trafficPkColumn.setName( trafficTable.getPrimaryKey() );
    trafficPkColumn.setLength( trafficTable.getPrimaryKeyLength() );
    trafficPkColumn.addToPrimaryKey();
  }

  /**
   * Gets the traffic table for which this class
   * represents its busy-hour table.
   * @return the traffic table.
   */
  public TrafficTable getTrafficTable() {
    return trafficTable;
  }
}
