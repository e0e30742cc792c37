/*
 * Collects column definitions and secondary keys for a table and turns them into database column
 * objects on a Relation. Callers first fill the table through addColumns or addColumn, which store
 * ColumnData in columnSet with a field order, and through addSecondaryKeys, which fills
 * secondaryList. The physical table classes then build a Relation by calling addPrimaryKey,
 * namePrimaryKeyConstraint, addSecondaryKeysToPrimaryKeys and addColumnsToRelation in that order;
 * the naming step reads the relation's primary key, so the key column has to be added first. The
 * useUUIDForTrafficColumns flag decides whether columns get their UUID or their plain column name,
 * and it also steers how KPI definitions are converted. Subclasses supply the name, entity,
 * primary key name, table type and processing step.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SecondaryTableKeyData;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.vmm.dbservice.object.Column;
import com.valvalia.vmm.dbservice.object.DataType;
import com.valvalia.vmm.dbservice.object.DateColumn;
import com.valvalia.vmm.dbservice.object.FloatColumn;
import com.valvalia.vmm.dbservice.object.Key;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.StringColumn;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PMTable {

	protected static final CTLogger logger = LoggingManager.getLogger(PMTable.class);

	/**
	 * Holds ColumnData entries in insertion order; each gets a field order when added, and builds
	 * read a sorted copy rather than this list.
	 */
	protected ArrayList columnSet = new ArrayList();
        /**
         * Read at build time, so a change through setUseUUIDForTrafficColumns affects relations
         * built afterwards and KPI conversions in later addColumns calls.
         */
        private boolean useUUIDForTrafficColumns = true;
 
	/**
	 * Used when a float column has no precision; FLOAT_PRECISION_MAX caps derived precisions and
	 * FLOAT_SCALE_DEFAULT fills a missing scale.
	 */
	private static final int FLOAT_PRECISION_DEFAULT = 20;
	private static final int FLOAT_PRECISION_MAX = 38;
	private static final int FLOAT_SCALE_DEFAULT = 5;

	abstract public String getEntity();

	abstract public String getName();

	public abstract String getPrimaryKey();

	/**
	 * Length given to the primary key string column in addPrimaryKey; subclasses may override it.
	 */
	public int getPrimaryKeyLength()
	{
		return 50;
	}
        
        public void setUseUUIDForTrafficColumns(boolean value)
        {
            useUUIDForTrafficColumns = value;
        }

	protected PMTable(boolean useUUIds)
	{
		useUUIDForTrafficColumns = useUUIds;
	}
	
        /**
         * Builds one Column on the relation from a ColumnData. It returns null when the relation
         * already has that name or when the data type is not INT, FLOAT, STRING, ENUM or DATE, and
         * addColumnsToRelation skips those nulls.
         */
        private Column addColumn(ColumnData data, Relation table){
		String columnName = null;
                // The UUID is used only when the flag is on, the data is not marked as a non-UUID
                // field and the table is not an ENTITY table; otherwise the plain column name is
                // used.
                if((false != useUUIDForTrafficColumns) && (!data.isNonUUIDField()) && (TableType.ENTITY != this.getTableType()))
                {
                    columnName = data.getUUID();
                }
                else
                {
                    columnName = data.getColumn();                    
                }
                
                
                if (table.hasColumn(columnName)) {
                    if(logger.isDebug4On()){
                        logger.debug4("relation: " + table.getID().getName() + " already has a column with name: " + columnName + ". Continuing with next...");
                    }
                    return null;
                }
		// see if switch on the data type is more appropriate here
		DataType datatype = data.getDataType();

		if (datatype == DataType.INT) {
			NumericColumn column = new NumericColumn(table);
			column.setName(columnName);

			if (data.getPrecision() != null) {
				// Summary tables with aggregator "S" widen integer precision by 5, so a precision
				// of 10 becomes 15. The aggregator is read only for the three summary types.
				if(((TableType.SUMMARY_DAILY == this.getTableType()) || (TableType.SUMMARY_WEEKLY == this.getTableType()) 
                                        || (TableType.SUMMARY_MONTHLY == this.getTableType())) && (data.getAggregator().equalsIgnoreCase("S")))
                                {
                                    column.setPrecision(data.getPrecision().intValue()+5);
                                }
                                else
                                {
                                    column.setPrecision(data.getPrecision().intValue());
                                }
			}

			if (data.getScale() != null) {
				column.setScale(data.getScale().intValue());
			}
                        return column;
		}
		else if (datatype == DataType.FLOAT) {
			FloatColumn column = new FloatColumn(table);
			column.setName(columnName);
			
			if (data.getPrecision() != null) {
				// Float precision is widened by 5 and capped at 38: a precision of 20 gives 25,
				// and a precision of 33 or more gives 38.
				int precisionValue = data.getPrecision().intValue()+5;
				
				if(precisionValue < FLOAT_PRECISION_MAX){
					column.setPrecision(precisionValue);
				}
				else{
					column.setPrecision(FLOAT_PRECISION_MAX);
				}
			} else {
				column.setPrecision(FLOAT_PRECISION_DEFAULT);
			}

			if (data.getScale() != null) {
				column.setScale(data.getScale().intValue());
			} else {
				column.setScale(FLOAT_SCALE_DEFAULT);
			}
                        return column;
		}
		else if (datatype == DataType.STRING) {
			StringColumn column = new StringColumn(table);
			column.setName(columnName);
			column.setLength(data.getLength());
                        return column;
		}
		else if (datatype == DataType.ENUM) {
			// Enum values are stored as string columns with no length set.
			StringColumn column = new StringColumn(table);
			column.setName(columnName);
                        return column;
		}
		else if (datatype == DataType.DATE) {
			DateColumn column = new DateColumn(table);
			column.setName(columnName);
                        return column;
		}
                else
                {
                    return null;
                }
	}

	/**
	 * Registers a column definition unless columnSet already contains an equal one; in that case
	 * it logs and returns false without changing the list.
	 */
	protected boolean addColumn(ColumnData data) {
		if (columnSet.contains(data)) {
			logger.debug4("Column " + data.getColumn() + " already defined in table " + 
					getName());
			return false;
		}

		addColumnData(data);

		return true;
	}

	// given a KPIDefinition that may be a ColumnData or a PegData, convert it to a ColumnData
	// if it's already a ColumnData, just return the same object.  Otherwise
	// create a new PegData object from it
	private ColumnData convertToColumnData(KPIDefinition kpi, boolean useUUIDs){
		if(kpi instanceof ColumnData){
			return (ColumnData) kpi;
		}
		else{
			return new PegData(kpi, useUUIDs);
		}
	}

	
	/**
	 * Each element must be a KPIDefinition. The first one that is not raises VMMException, and the
	 * elements before it stay added. Duplicates are dropped silently because the boolean result of
	 * addColumn is ignored.
	 */
	public void addColumns(java.util.Collection columns) throws VMMException {
		if (columns == null) {
			throw new VMMException(this.getClass() + 
					" - addColumns: the specified collection is null");
		}

		java.util.Iterator it = columns.iterator();
		Object column = null;
		while(it.hasNext()){
			column = it.next();
			if(column instanceof KPIDefinition == false){
				throw new VMMException(this.getClass() + "- addColumns: column " + column + " must implement " + KPIDefinition.class + " (is a " + column.getClass() + ")");
			}
			addColumn(this.convertToColumnData((KPIDefinition)column, this.useUUIDForTrafficColumns));
		}
	}

	private final String pkType = "string";

	/**
	 * Adds the primary key as an upper-cased string column of getPrimaryKeyLength characters.
	 */
	protected final void addPrimaryKey(Relation table) {
		if (pkType.equalsIgnoreCase("string")) {
			StringColumn pKey = new StringColumn(table);
			pKey.setName(getPrimaryKey().toUpperCase()); // convert to upper case by default
			pKey.setLength(getPrimaryKeyLength());
			pKey.addToPrimaryKey();
		} else {
			logger.debug4("Unexpected type for primary key column: " + pkType + "(only string values allowed)");
		}
	}
	protected List secondaryList = new ArrayList();

	public List getSecondaryList() {
		return secondaryList;
	}

	/**
	 * Appends all keys as given, without removing duplicates. addSecondaryKeysToPrimaryKeys later
	 * casts each one to SecondaryTableKeyData, so elements of other types fail there.
	 */
	public void addSecondaryKeys(Collection keys) throws NullPointerException {
		if (keys == null) {
			throw new NullPointerException(this.getClass() + 
					" - addSecondaryKeys - the specified collection of keys is null");
		}
		secondaryList.addAll(keys);
	}

	/**
	 * Each secondary key, in list order, becomes an upper-cased string column with the key's
	 * length and is appended to the primary key after the main key column.
	 */
	protected final void addSecondaryKeysToPrimaryKeys(Relation table) {
		for (int i = 0; i < secondaryList.size(); i++) {
			StringColumn primaryKeyColumn = new StringColumn(table);
			SecondaryTableKeyData secondaryKeyData = new SecondaryTableKeyData();
			secondaryKeyData = (SecondaryTableKeyData) secondaryList.get(i);
			primaryKeyColumn.setName(secondaryKeyData.getSecondaryKeyName().toUpperCase()); // convert to upper case by default
			primaryKeyColumn.setLength(secondaryKeyData.getLength());
			primaryKeyColumn.addToPrimaryKey();
		}
	}

	// If the table name plus "_PK" is longer than 30 characters, set a new
	// unique primary key name of 30 characters.
	public void namePrimaryKeyConstraint(Relation table) throws VMMException {
		// Keeps the constraint name at 30 characters at most. A 28-character name gives an
		// overshoot of 1, so the result is 27 name characters plus "_PK"; a 29-character name
		// gives 2, so the result is 28 characters plus "_P". Names of 30 or more characters log an
		// error and throw VMMException.
		String name = table.getID().getName();
		String postfix = "_PK";
		int len = name.length();
		int suffixLen = postfix.length();
		int overshoot = (len + suffixLen) - 30;

		if (overshoot <= 0) return; // Fall back to default pk naming

		if (overshoot <= 2) // drop the last character of the name and shorten the suffix
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(name.substring(0, len - 1));
			buffer.append(postfix.substring(0, suffixLen - overshoot + 1));
			Key pk = table.getPrimaryKey();
			pk.setName(buffer.toString());
		}
		else
		{
			logger.error(MessageCodes.CANNOT_COMPUTE_PK_CODE, new Object[] {name});
			throw new VMMException("Cannot compute unique primary key name for " + name);
		}
	}

	/**
	 * A missing field order is set to the current list size, so a column added after three others
	 * gets 3 and sorts after them.
	 */
	private void addColumnData(ColumnData data) {
		Integer fieldOrder = data.getFieldOrder();
		if (fieldOrder == null) {
			data.setFieldOrder(new Integer(columnSet.size()));
		}
		columnSet.add(data);
	}

	// return a Map from ColumnData -> Column
	protected Map addColumnsToRelation(Relation relation) {
		// Columns are built in field order, and only those actually created go into the returned
		// map.
		Map columns = new HashMap();
		Column column = null;
		Iterator i = this.getSortedColumnDataList().iterator();
		ColumnData data;
		while (i.hasNext()) {
			data = (ColumnData) i.next();
			column = addColumn(data, relation);
			if(column != null){
				columns.put(data, column);
			}
		}
		return columns;
	}

	/**
	 * Works like the one-argument version, but builds only definitions whose frozen flag equals
	 * the argument and logs the rest.
	 */
	protected Map addColumnsToRelation(Relation relation, boolean frozen) {
		Map columns = new HashMap();
		Column column = null;
		Iterator i = this.getSortedColumnDataList().iterator();
		ColumnData data;
		while (i.hasNext()) {
			data = (ColumnData) i.next();
			if (data.isFrozen() == frozen) {
				column = addColumn(data, relation);
				if(column != null){
					columns.put(data, column);
				}
			} else {
				logger.debug4("PMTable.addColumnsToRelation() ignoring column " + data);
			}
		}
		return columns;
	}

	/**
	 * Orders definitions by ascending field order; every entry needs a non-null order, which
	 * addColumnData supplies.
	 */
	private class FieldOrderComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			ColumnData columnData, that;
			columnData = (ColumnData) o1;
			that = (ColumnData) o2;
			return columnData.getFieldOrder().compareTo(that.getFieldOrder());
		}
	}

	public List getSortedColumnDataList() {
		// Sorts a copy, so columnSet keeps its insertion order.
		ArrayList columnDataList = new ArrayList(columnSet);
		Collections.sort(columnDataList, new FieldOrderComparator());
		return columnDataList;
	}

	public abstract TableType getTableType();

	/**
	 * This method is to be implemented by concrete subclasses.
     */
	abstract void process(TableManager.Expander expander, Connection dmlConnection) throws VMMException;
}
