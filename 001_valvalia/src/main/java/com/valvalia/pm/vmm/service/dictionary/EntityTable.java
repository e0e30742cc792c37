package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.vmm.dbservice.object.Cols;
import com.valvalia.vmm.dbservice.object.Column;
import com.valvalia.vmm.dbservice.object.DateColumn;
import com.valvalia.vmm.dbservice.object.ForeignKeyColumn;
import com.valvalia.vmm.dbservice.object.Index;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.Sequence;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Represents an instance of EntityTableData
 */
class EntityTable extends PMTable {

    private static String ENTITY_TABLESPACE = "WM_FLEXPM";

    private static String VENDOR_ID = "Vendor_ID";
    private static String TECH_ID = "Tech_ID";

    private final NumericColumn instanceId;
    private final NumericColumn vendorId;
    private String ncTableName = null;

    /* column data of the column whose name equals the primary key name */
    private ColumnData pkData = null;

    static java.lang.Class entityTableClass;

   /**
    * The class is resolved through classForName while the class is being initialised. A
    * ClassNotFoundException surfaces as NoClassDefFoundError at that point.
    */
   private static CTLogger ctlogger = LoggingManager.getLogger(
                    entityTableClass == null ? (entityTableClass = classForName("com.valvalia.pm.vmm.service.dictionary.EntityTable")) : entityTableClass);

    private EntityTableData data = null;

    /** Creates a new instance of EntityTable 
     * @param data
     * @throws com.valvalia.pm.vmm.exception.VMMException
     */
    public EntityTable(EntityTableData data) throws VMMException {
        // Entity tables always disable UUID use.
        super(false); // ATTENTION !!

        if (data == null) {
            throw new VMMException(getClass() + "#constructor: the specified data value is null");
        }

        // A table with no primary key is rejected before any field is set. NCTable cannot build
        // its key without this column.
        if (data.getPrimaryKey() == null) {
            ctlogger.error(MessageCodes.NO_PRIMARY_KEY_CODE, new Object[] {data.getName()});
            throw new VMMException("EntityTable - No primary key for table: " + data.getName());
        }

        this.data = data;

        // The nc table name is derived once, here, from the table name. NCTable uses it later as
        // the relation name and as the prefix of the sequence name.
        ncTableName = EntityTableData.getNCTableName(data.getName());

        // instanceId sits on the WMN_INSTANCE relation as that relation's key column.
        // PhysicalEntityTable uses it as the target of its foreign key.
        Relation wmnInstance = new Relation("WMN_INSTANCE");
        instanceId = new NumericColumn(wmnInstance);
        instanceId.setName("INSTANCE_ID");
        instanceId.addToPrimaryKey();

        Relation wmVendor = new Relation("WM_VENDOR");
        vendorId = new NumericColumn(wmVendor);
        vendorId.setName(VENDOR_ID);
        vendorId.addToPrimaryKey();

        if (logger.isDebug1On()) {
            logger.debug1("instantiated entity table with name=" + this.data.getName());
        }
    }

    /** return base table type
     * @return TableType.ENTITY
     */
    public TableType getTableType() {
        return TableType.ENTITY;
    }

    void process (TableManager.Expander expander, Connection dmlConnection) throws VMMException {
        // The physical entity table is built only in IC mode. The nc table is synced in every
        // mode.
        if (EntityTableData.isICMode()) {
            // physical entity table is not needed in flex_pm (i.e. only nc table)
            PhysicalEntityTable entityTable = new PhysicalEntityTable();
            entityTable.sync(expander, dmlConnection);
        }

        NCTable ncTable  = new NCTable();
        ncTable.sync(expander);
    }

    /** get all {@link ColumnData} whose frozen state matches the given flag.
     * @param frozen the frozen state to select
     * @return the matching column data in natural order (by name)
     */
    protected List getColumnData(boolean frozen)
    {
        List columns = new ArrayList();
        for (Iterator i = super.getSortedColumnDataList().iterator(); i.hasNext();) {
            // sorted list is *important* to have a stable list of columns for the index
            ColumnData data = (ColumnData)i.next();
            // Filtering the sorted list keeps the name order, so index column order stays the same
            // from run to run.
            if (frozen == data.isFrozen())
                columns.add(data);
        }
        return columns;
    }

    /** {@inheritDoc}
     * The special vendor id and tech id columns are ignored.
     * @param data
     * @return true if column was added successfully
     */
    protected boolean addColumn(ColumnData data) {
        // Vendor_ID and Tech_ID are matched ignoring case. NCTable adds these columns itself, so a
        // definition from the data is dropped and false is returned.
        if (VENDOR_ID.equalsIgnoreCase(data.getName())
                || TECH_ID.equalsIgnoreCase(data.getName())) {
            if (logger.isDebug1On()) {
                logger.debug1("Warning: Ignoring redefinition of special field: " +
                         data.toShortString());
            }
            return false;
        }
        else {
            boolean added = super.addColumn(data);

            // Only the first added column whose name equals the primary key (ignoring case)
            // becomes pkData. Later matches never replace it.
            if (added && getPrimaryKey().equalsIgnoreCase(data.getColumn()) && pkData == null) {
                pkData = data;
                if (logger.isDebug1On()) {
                    logger.debug1(" primary key column set to " + pkData +
                              " in table " + getName());
                }
            }
            return added;
        }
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

    public int getPrimaryKeyLength() {
        return data.getPrimaryKeyLength();
    }

    /**
     * Loads the class with the given name (logging initialization).
     *
     * @param className
     * @return The class descriptor for the given className
     */
    static java.lang.Class classForName(String className) {
        // Any Throwable, including the wrapped NoClassDefFoundError, is rethrown unchanged through
        // rethrow's unchecked generic cast, with no checked exception declared.
        try {
            try {
                return java.lang.Class.forName(className);
            } catch (java.lang.ClassNotFoundException classNotFoundException) {
                throw ((java.lang.NoClassDefFoundError)(new java.lang.NoClassDefFoundError().initCause(classNotFoundException)));
            }
        } catch (java.lang.Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable)
        throws T {
        throw (T)throwable;
    }

    private class NCTable {

        final private String template = "nc";

        void sync(TableManager.Expander expander) throws VMMException {
            Relation ncTable = new Relation(ncTableName);

            // Tablespace comes from the data when set and falls back to WM_FLEXPM otherwise.
            // PhysicalEntityTable uses the same rule.
            ncTable.setTablespace((EntityTable.this.data.getTablespace() != null) ? EntityTable.this.data.getTablespace() : ENTITY_TABLESPACE);

            NumericColumn ncId = new NumericColumn(ncTable);
            ncId.setName("NC_ID");
            ncId.setNullOk(false);
            ncId.unique();

            // add columns to relation nc_table 
            Map columns = addColumnsToRelation(ncTable, true);

            // If no added column matched the primary key, pkData is still null, the lookup finds
            // nothing and table creation stops with an exception.
            Column pkCol = (Column) columns.get(pkData);

            if (pkCol == null) {
                RuntimeException e = new RuntimeException("Cannot create table " +
                         getName() +
                         " as primary key \"" +
                         getPrimaryKey() +
                         "\" column not defined for key: " +
                         pkData +
                         " (columns: " +
                         columns.entrySet() +
                         ")");
                logger.debug4(e);
                throw e;
            }

            // should be the primary key
            pkCol.addToPrimaryKey();

            // add timestamp column to primary key
            DateColumn timestamp = new DateColumn(ncTable);
            // Key columns (primary key column, TIMESTAMP) and the unique NC_ID are added before
            // the non-key columns, so they come first in the relation.
            timestamp.setName("TIMESTAMP");
            timestamp.addToPrimaryKey();

            NumericColumn refVendorId = new NumericColumn(ncTable);
            refVendorId.setName(EntityTable.this.VENDOR_ID);
            refVendorId.setNullOk(true);

            NumericColumn refTechId = new NumericColumn(ncTable);
            refTechId.setName(EntityTable.this.TECH_ID);
            refVendorId.setNullOk(true);

            // add non key columns to ncTable
            addColumnsToRelation(ncTable, false);

            // add endstamp column
            DateColumn endstamp = new DateColumn(ncTable);
            endstamp.setName("ENDSTAMP");

            // create a nc entity table: used for joins with dimension tables
            expander.sync(ncTable, template);

            // index frozen columns
            Iterator it = columns.keySet().iterator();
            Column column = null;
            while (it.hasNext()) {
                ColumnData data = (ColumnData)it.next();
                if (data.isFrozen()) {
                    column = (Column)columns.get(data);
                    Index index = column.index(false/*not primay */);
                    expander.sync(index);
                }
            }

            // The sequence name is the nc table name plus "_SEQ"; for example, CELL_NC gives
            // CELL_NC_SEQ.
            String seqName = ncTableName + "_SEQ";
            Sequence seq = new Sequence(seqName);
            expander.sync(seq);
        }

    }//NCTable 

    private class PhysicalEntityTable {

        final private String template = "entity";

        void sync(TableManager.Expander expander, Connection dmlConnection) throws VMMException {
            Relation entityTable = new Relation(getName());

            entityTable.setTablespace((EntityTable.this.data.getTablespace() != null) ? EntityTable.this.data.getTablespace() : ENTITY_TABLESPACE);

            ForeignKeyColumn fk = new ForeignKeyColumn(entityTable);
            fk.setForeignKey(instanceId);
            fk.addToPrimaryKey();

            NumericColumn ncId = new NumericColumn(entityTable);
            ncId.setName("NC_ID");
            ncId.unique();

            // add columns to relation entity_table
            Map columns = addColumnsToRelation(entityTable);

            NumericColumn updateCount = new NumericColumn(entityTable);
            updateCount.setName("UPDATE_COUNT");
            updateCount.setNullOk(false);

            // create the PHYSICAL table
            expander.sync(entityTable, template);

            Iterator it = columns.keySet().iterator();
            // Unlike the nc table, the physical table gets one combined index over all frozen
            // columns. It is synced only when isValid is true.
            Cols indices = new Cols();
            while (it.hasNext()) {
                ColumnData data = (ColumnData)it.next();
                if (data.isFrozen()) {
                    indices.addColumn((Column)columns.get(data));
                }
            }
            Index index = entityTable.getIndex(false);
            index.addColumns(indices);
            if (index.isValid()) {
                expander.sync(index);
            }
        }

    }//PhysicalEntityTable
}
