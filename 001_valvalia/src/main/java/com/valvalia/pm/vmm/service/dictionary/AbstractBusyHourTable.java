package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TableData;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;

import java.sql.Connection;

/**
 * Abstraction for busy hour tables.
 * This class has now two subclasses:
 *
 * <ul>
 * <li>{@link CounterBusyHourTable} for normal busy hour tables based on {@link TrafficTable}</li>
 * <li>{@link EntityBusyHourTable} for busy hours tables based on
 * {@link EntityTable}</li>
 * </ul>
 *
 * The two classes have different keys
 * but a lot of common logic which has been moved to this
 * abstract class.
 */

public abstract class AbstractBusyHourTable extends PMTable {

    // common data
    private TableData data = null;

    // for flex pm
    public static final String COLUMN_MEASUREMENT_SECONDS = "MEASUREMENT_SECONDS";
    public static final int COLUMN_MEASUREMENT_SECONDS_PRECISION = 10;
    /**
     * table space of "Physical" busy hour table (for IC-Mode)
     */
    protected String tableSpace;

    /**
    * to provide daily/weekly busy hour tables.
    * Set at construction time, no change possible later on !
    */
    protected Rate dataRate;

    /** Creates a new instance of BusyHourTable */
    public AbstractBusyHourTable(Rate dataRate,
            TableData td,
            boolean useUUID) {
        // The rate and data are fixed here. getName, getEntity and getPrimaryKey all read through
        // td, so a null td only fails when one of them is first called.
        super(useUUID);
        data = td;
        this.dataRate = dataRate;
    }

    /**
     * A new PhysicalBusyHourTable is built on every call and sync always runs, so each process
     * call applies the physical table definition through the expander again.
     */
    void process (TableManager.Expander expander, Connection dmlConnection) throws VMMException {
        PhysicalBusyHourTable bhTable = new PhysicalBusyHourTable(this); //ALWAYS instantiate
        bhTable.sync(expander, dmlConnection); //ALWAYS call sync
    }

    /**
    * add special column measurement-seconds to physical busy hour table.
    */
    protected void addMeasurementSecondsColumn(Relation busyHtable) {
        // This guard makes the call idempotent: a relation that already has MEASUREMENT_SECONDS is
        // left as it is, so repeated adjustment never adds a second column.
        if (!busyHtable.hasColumn(COLUMN_MEASUREMENT_SECONDS)) {
            NumericColumn ms = new NumericColumn(busyHtable);
            ms.setName(COLUMN_MEASUREMENT_SECONDS);
            ms.setPrecision(COLUMN_MEASUREMENT_SECONDS_PRECISION);
        }
    }

    /**
     * Only daily, weekly and monthly are mapped. Any other rate, or a null one, returns null, and
     * isBusyHourTable then gives false for it.
     */
    public TableType getTableType() {
        TableType t = null;
        if (Rate.daily == dataRate)
            t = TableType.BUSY_HOUR_DAILY;
        else if (Rate.weekly == dataRate)
            t = TableType.BUSY_HOUR_WEEKLY;
        else if (Rate.monthly == dataRate)
            t = TableType.BUSY_HOUR_MONTHLY;
        return t;
    }

    /**
    * used by concrete classes for correcting the busy hour table.
    * add column, column comment, primary or foreign key ...
    */
    protected abstract void adjustBHTable(Relation t) throws VMMException;

    /**
    * add primary key columns to (busy hour) relation.
    * @param tableRelation the table to which the column is to be added
    */
    protected abstract void addBHTablePrimaryKeyColumn(Relation tableRelation);

    //-------------------------------------------------------------------
    //STATIC SECTION
    //-------------------------------------------------------------------

    public static boolean isBusyHourTable(TableType t) {
        // Calling equals on the constants lets a null argument return false instead of throwing.
        return (TableType.BUSY_HOUR_DAILY.equals(t) ||
                TableType.BUSY_HOUR_WEEKLY.equals(t) ||
                TableType.BUSY_HOUR_MONTHLY.equals(t));
    }

    /**
    * return rate daily/weekly/... (constructor mode)
    */
    public Rate getDataRate() {
        return dataRate;
    }

    /**
    * the entity of which this table is to be created
    */
    public String getEntity() {
        return data.getEntity();
    }

    /**
    * the name of the table/relation
    */
    public String getName() {
        return data.getName();
    }

    /**
    * the primary key column
    */
    public String getPrimaryKey() {
        return data.getPrimaryKey();
    }
}//AbstractBusyHourTable
