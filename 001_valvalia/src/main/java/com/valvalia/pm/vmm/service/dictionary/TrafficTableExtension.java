/*
 * Adds the columns defined by one peg's extension to a traffic table and to the tables derived
 * from it: its temporal table, its daily, weekly and monthly summary tables, and its daily, weekly
 * and monthly busy-hour tables. process works out each table name from the traffic table name, and
 * doTable builds a relation of columns for that name and hands it to the expander to sync.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.transfer.AddSummaryTableData;
import com.valvalia.vmm.dbservice.object.Relation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrafficTableExtension extends PMTable {
  private PegData data = null;


  /**
   * Constructor.
   * @param data the table data.
   * @throws VMMException if an error occurs.
   */
  public TrafficTableExtension(PegData data, boolean useUUIDForTrafficColumns)
         throws VMMException {
    super(useUUIDForTrafficColumns);

    if(data == null) {
      throw new VMMException(getClass() +
                             "#constructor: the specified data value is null");
    }

    this.data = data;
  }
  
    /**
     * Adds the extension columns to the traffic table and
     * its temporal, summary and busy-hour tables.
     *
     * @throws VMMException thrown if an error occurs.
     */
    void process(TableManager.Expander expander, Connection dmlConnection) throws VMMException {
        doTable(expander, getName());
        // The temporal name comes from TrafficTable.getTempName, which swaps the suffix for
        // "_LTM".
        doTable(expander, TrafficTable.getTempName(getName()));
        
        // Summary names are derived from the table name, not queried, so dmlConnection goes
        // unused.
        List summaryTables = getSummaryTables(dmlConnection);
        Iterator iter = summaryTables.iterator();

        while (iter.hasNext()) {
            String summaryTable = (String) iter.next();
            doTable(expander, summaryTable);
        }
        
        // Busy-hour names use the suffix "_" + rate + "BH".
        doTable(expander, TrafficTable.getBusyHourName(getName(), Rate.daily));
        doTable(expander, TrafficTable.getBusyHourName(getName(), Rate.weekly));
        doTable(expander, TrafficTable.getBusyHourName(getName(), Rate.monthly));
    }
    
    /**
     * Gets the type of this table.
     * @return the table type.
     */
    public TableType getTableType() {
      return TableType.RAW;
    }

    /**
     * The relation holds only what addColumnsToRelation adds, with no key, TSTAMP or INSTANCE_ID
     * columns, unlike the temporal table that TrafficTable builds.
     */
    private void doTable(TableManager.Expander expander, String table) throws VMMException {
      Relation entityTable = new Relation(table);

      addColumnsToRelation(entityTable);

      // Synced without a template name, unlike TrafficTable's temporal table, which passes "temp".
      expander.sync(entityTable);
    }

    private List getSummaryTables(Connection dmlConnection) {
        List tables = new ArrayList();
        tables.add(AddSummaryTableData.getDefaultSummaryName(this.getName(), Rate.daily));
        tables.add(AddSummaryTableData.getDefaultSummaryName(this.getName(), Rate.weekly));
        tables.add(AddSummaryTableData.getDefaultSummaryName(this.getName(), Rate.monthly));
        
        return tables;
    }

    public String getEntity() {
        return data.getEntity();
    }

    /**
     * The table name comes from the peg's table, so every derived name follows from it.
     */
    public String getName() {
        return data.getTable();
    }

    public String getPrimaryKey() {
        throw new UnsupportedOperationException(getClass() + "#getPrimaryKey: please implement me");
    }

    public int getPrimaryKeyLength() {
        throw new UnsupportedOperationException(getClass() + "#getPrimaryKey: please implement me");
    }
}
