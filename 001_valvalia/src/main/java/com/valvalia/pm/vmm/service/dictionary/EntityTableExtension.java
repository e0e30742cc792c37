package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.vmm.dbservice.object.Relation;

import java.sql.Connection;

/** represents an instance of EntityAttributeExtension
 */
public class EntityTableExtension extends PMTable {

    private AttributeData data = null;

    public EntityTableExtension(AttributeData data, boolean useUUIDForTrafficColumns) throws VMMException {
        // UUID use for traffic columns is passed in by the caller here, unlike EntityTable, which
        // always uses false.
        super(useUUIDForTrafficColumns);  // ATTENTION !!

        if (data == null) {
            throw new VMMException(getClass() + "#constructor: the specified data value is null");
        }

        this.data = data;
    }

    /** process this relation for  tables (counter table) and nctables (entities)
    * @param expander
    * @param dmlConnection
    * @throws VMMException
    */
    void process (TableManager.Expander expander, Connection dmlConnection) throws VMMException {
        // * process counters table
        doTable(expander, getName());

        //*process nctable
        String ncTable = EntityTableData.getNCTableName(getName());
        // When the derived nc name equals the table name, that table was already synced above.
        // Skipping it avoids syncing the same relation twice.
        if(ncTable.equalsIgnoreCase(getName())){
            if (logger.isDebug4On())
            {
                logger.debug4(" not processing nc table from entity table extension: " + getName() + " because its name its the same: " + ncTable);
            }
        }
        else {
            doTable(expander, ncTable);
        }
    }

    /** return ENTITY
     * @return ENTITY
     */
    public TableType getTableType() {
        return TableType.ENTITY;
    }

   /* 
    * @param expander 
    * @param table 
    * @throws com.valvalia.pm.vmm.exception.VMMException 
    */
    private void doTable(TableManager.Expander expander, String table) throws VMMException {
        if (logger.isDebug1On()) {
            logger.debug1("about to sync table name=" + table + " from extension=" +
                     getName() + ", type=" + getTableType() + ", entity=" + getEntity());
        }

        // The relation holds only the extension's columns and uses the expander's default sync
        // without a template.
        Relation entityTable = new Relation(table);

        // add columns to relation entity_table
        addColumnsToRelation(entityTable);

        // initialise or change this relation in the DB
        expander.sync(entityTable);
    }

    /** the entity of which this table is to be created
     * @return the name of the entity
     */
    public String getEntity() {
        return data.getEntity();
    }

    /** the name of the table/relation
     * @return the data table name
     */
    public String getName() {
        return data.getTable();
    }

    /** not supported
     * @throws UnsupportedOperationException always
     */
    public String getPrimaryKey() {
        // Callers must not ask an extension for a key: this always throws.
        throw new UnsupportedOperationException(getClass() + "#getPrimaryKey: please implement me");
    }

    /** not supported
     * @throws UnsupportedOperationException always
     */
    public int getPrimaryKeyLength() {
        throw new UnsupportedOperationException(getClass() + "#getPrimaryKey: please implement me");
    }
}
