/*
 * Builds and runs Oracle CREATE OR REPLACE VIEW statements that expose a PM table as its
 * upper-cased name plus _V. addView(PMTable) chooses which table's columns to read, fetches them
 * through getColumnSet on the DML connection, and passes them to createView, which runs the DDL on
 * the DDL connection. addSummaryView skips the lookup and takes its columns from the caller. The
 * useFieldIdsForColumns flag decides whether createView selects * or an explicit, field-id-ordered
 * list with key and standard columns in front. Every SQLException is logged and rethrown as a
 * DBServiceException.
 */
package com.valvalia.vmm.dbservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.dictionary.AbstractBusyHourTable;
import com.valvalia.pm.vmm.service.dictionary.EntityBusyHourTable;
import com.valvalia.pm.vmm.service.dictionary.PMTable;
import com.valvalia.pm.vmm.service.dictionary.SummaryTable;
import com.valvalia.pm.vmm.service.dictionary.TableType;
import com.valvalia.pm.vmm.service.dictionary.TrafficBusyHourTable;
import com.valvalia.pm.vmm.service.dictionary.TrafficTable;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SecondaryTableKeyData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** ********************************************************************
 * The <code>DBView</code> service
 * ***********************************************************************
 */
public class DBViewService
{
    /**
     * Both connections come from the caller; this class closes only its statements and result
     * sets, never the connections.
     */
    private Connection ddlConnection = null;
	private Connection dmlConnection = null;
    /**
     * When false, createView emits SELECT * and ignores the fetched column list; when true it
     * writes every column out.
     */
    private boolean useFieldIdsForColumns;

    /**
     * The logger is keyed on this class, which is resolved once through loadClass and cached in
     * dbViewServiceClass.
     */
    private static CTLogger ctlogger = LoggingManager.getLogger(DBViewService.dbViewServiceClass == null ? dbViewServiceClass = loadClass("com.valvalia.vmm.dbservice.DBViewService") : DBViewService.dbViewServiceClass);

	String[] STANDARD_TRAFFIC_COLUMNS = {"instance_id", "tstamp"};
	String[] STANDARD_SUMMARY_COLUMNS = {"summary_id", "instance_id", "tstamp"};
    /**
     * The second entry is a column followed by an alias, so the view exposes tstamp under the name
     * busy_hour.
     */
    String[] STANDARD_SBH_COLUMNS = {"instance_id", "tstamp busy_hour"};
    
	/**
	 * Takes the table name and returns the column rows as a cursor in the second parameter;
	 * getColumnSet reads that cursor.
	 */
	private static String GET_FIELDS_SP = "{ call vmm_tp_inventory_pkg.get_table_columns(?, ?)}";

	/**
	 * Appended to the upper-cased table name, so table pm_x gets the view PM_X_V.
	 */
	private static String VIEW_SUFFIX = "_V";


	public DBViewService(Connection ddlConnection, Connection dmlConnection, boolean useFieldIdsForColumns){
	    this.ddlConnection = ddlConnection;
		this.dmlConnection = dmlConnection;
        this.useFieldIdsForColumns = useFieldIdsForColumns;
	}

	/**
	 * Delegates to addView(PMTable); the module info is not consulted.
	 */
	public void addView(PMTable pmTable, TPModuleInfo tpModuleInfo) throws DBServiceException
	{
		addView(pmTable);
	}

	/**
	 * Every element of columns must be a DBViewColumn, and each is emitted as its view column name
	 * followed by its alias name.
	 */
	public void addSummaryView(SummaryTable table, Collection columns) throws DBServiceException
	{
		String tableName = table.getName().toUpperCase();
        String viewName = new StringBuffer().append(tableName).append(VIEW_SUFFIX).toString();
		StringBuffer ddlBuffer = new StringBuffer(200).append("CREATE OR REPLACE VIEW ");
		ddlBuffer.append(viewName);
		ddlBuffer.append("\n AS SELECT ");
        // The select list is ordered as primary key, each secondary key with a trailing comma,
        // then summary_id, instance_id and tstamp.
        ddlBuffer.append(table.getPrimaryKey()).append(",");

		List secondaryListSummary = table.getSecondaryList();

		Iterator iter = secondaryListSummary.listIterator();
		SecondaryTableKeyData secondaryKey = new SecondaryTableKeyData();
        
		while( iter.hasNext())
		{
			secondaryKey = (SecondaryTableKeyData) iter.next();
			String secondaryKeyName = secondaryKey.getSecondaryKeyName();
			ddlBuffer.append(secondaryKeyName).append(",");
		}

		String standardColumns = getCommaSeparatedList(STANDARD_SUMMARY_COLUMNS);
		ddlBuffer.append(standardColumns);
		ddlBuffer.append(",\n");

        int added = 0;
		Iterator columnsIterator = columns.iterator();
		DBViewColumn viewColumn = null;
        
		while (columnsIterator.hasNext()) {
			viewColumn = (DBViewColumn) columnsIterator.next();
			ddlBuffer.append(viewColumn.getViewColumnName());
			ddlBuffer.append(" ");
			ddlBuffer.append(viewColumn.getViewAliasName());
			if (columnsIterator.hasNext()) {
				ddlBuffer.append(", ");
			}
            // Inserts a newline after every fifth column so the logged DDL stays readable; with 12
            // columns the breaks fall after the 5th and 10th.
            if ((added + 1 ) % 5 == 0) {
                ddlBuffer.append("\n");
            }
            added++;
		}

		ddlBuffer.append("\nFROM ").append(tableName);

        Statement s = null;
        try
        {
            s = ddlConnection.createStatement();
            s.execute(ddlBuffer.toString());
        } catch(SQLException ex) {
            ctlogger.debug4(new StringBuffer().append("addView SQLException while trying to create view ").append(viewName)
                    .append(", sql=").append(ddlBuffer).append(". ").append("Reason: ").append(ex.getErrorCode()).toString());
            ctlogger.error(ex);
            throw new DBServiceException(ex);
        } finally {
            WmSqlUtil.closeStatement(s);
        }
        if(ctlogger.isDebug4On()) ctlogger.debug4(new StringBuffer().append("created view: ").append(viewName).toString());
	}

    
    /**
     * Validates the table, picks the table whose columns describe the view, and then builds the
     * view through createView.
     */
    public void addView(PMTable table) throws DBServiceException
    {
        if(table == null) {
            throw new DBServiceException(new StringBuffer().append(getClass()).append("#addView: the specified table value cannot be null").toString());
        }
        String tableName = table.getName().toUpperCase();
        TableType tableType = table.getTableType();
        if(ctlogger.isDebug1On()) ctlogger.debug1(new StringBuffer().append("addView: adding view for table=").append(tableName).append(" table type ").append(tableType).toString());
        ArrayList sortedList = null;
        if (AbstractBusyHourTable.isBusyHourTable(tableType))
        {
            if(ctlogger.isDebug1On()) ctlogger.debug1("Table is a busy hour table");
            // Returns without creating a view and without raising an error.
            if (table instanceof EntityBusyHourTable) return; // entity busy hour tables get no view
            TrafficBusyHourTable trafficBusyHourTable = (TrafficBusyHourTable) table;
            // The columns come from the underlying traffic table, but the view is still named
            // after the busy-hour table and selects from it.
            sortedList = getColumnSet(trafficBusyHourTable.getTrafficTable().getName().toUpperCase());
        } else
        {
            if(ctlogger.isDebug1On()) ctlogger.debug1("Table is not a busy hour table");
            sortedList = getColumnSet(tableName);
        }
        if (sortedList == null) {
            if(ctlogger.isDebug4On()) ctlogger.debug4(new StringBuffer().append(getClass()).append("#addView: could not create view for table: ").append(tableName)
                    .append(" because not columns were found ! ").toString());
            // A null list ends the call without creating a view and without raising an error.
            return;
        }
        createView(tableName, table, table.getTableType(), sortedList);
    }

    /**
     * Assembles the view DDL from the key columns chosen by table type and the fetched columns,
     * then executes it on the DDL connection.
     */
    private void createView(String tableName, PMTable pmTable, TableType tableType, ArrayList columnList) throws DBServiceException {
        ctlogger.debug1(new StringBuffer().append("createTrafficView() ").append(tableName).append(" type ").append(tableType).toString());
        String viewName = new StringBuffer().append(tableName).append(VIEW_SUFFIX).toString();
        StringBuffer ddlBuffer = new StringBuffer("CREATE OR REPLACE VIEW ");
        ddlBuffer.append(viewName);
        ddlBuffer.append("\n AS SELECT ");
        if(false == useFieldIdsForColumns) {
            ddlBuffer.append("* ");
        } else {
            // The cast requires a RAW table to be a TrafficTable; its select list is the primary
            // key, the secondary keys, instance_id and tstamp.
            if (tableType == TableType.RAW)
            {
                TrafficTable trafficTable = (TrafficTable) pmTable;
                ddlBuffer.append(new StringBuffer().append(trafficTable.getPrimaryKey()).append(",").toString());
                String secondaryKeys = getSecondaryKeyString(trafficTable);
                ddlBuffer.append(secondaryKeys);
                String standardColumns = getCommaSeparatedList(STANDARD_TRAFFIC_COLUMNS);
                ddlBuffer.append(standardColumns);
            }
            else if (TableType.SUMMARY_DAILY.equals(tableType) ||
                    TableType.SUMMARY_MONTHLY.equals(tableType) ||
                    TableType.SUMMARY_WEEKLY.equals(tableType))
            {
                // The daily, weekly and monthly summary types must be SummaryTable instances and
                // get the same key prefix as addSummaryView.
                SummaryTable summaryTable = (SummaryTable) pmTable;
                ddlBuffer.append(new StringBuffer().append(summaryTable.getPrimaryKey()).append(",").toString());
                List secondaryListSummary = summaryTable.getSecondaryList();
                Iterator iter = secondaryListSummary.listIterator();
                SecondaryTableKeyData secondaryKey = new SecondaryTableKeyData();
                while( iter.hasNext())
                {
                    secondaryKey = (SecondaryTableKeyData) iter.next();
                    String secondaryKeyName = secondaryKey.getSecondaryKeyName();
                    ddlBuffer.append(new StringBuffer().append(secondaryKeyName).append(",").toString());
                }
                String standardColumns = getCommaSeparatedList(STANDARD_SUMMARY_COLUMNS);
                ddlBuffer.append(standardColumns);
            }
            else if (AbstractBusyHourTable.isBusyHourTable(tableType))
            {
                // Busy-hour tables get the primary key, instance_id, and tstamp aliased as
                // busy_hour.
                ddlBuffer.append(pmTable.getPrimaryKey()).append(", ");
                String standardColumns = getCommaSeparatedList(STANDARD_SBH_COLUMNS);
                ddlBuffer.append(standardColumns);
            }
            // The comma separating the standard columns from the fetched ones is written only when
            // there is at least one fetched column.
            if(columnList.size() > 0) {
                ddlBuffer.append(",");
            }
            ddlBuffer.append("\n");
            // Fetched columns are deduplicated by name. Because the list is sorted by field id,
            // the entry with the lowest field id wins.
            ArrayList alreadyAddedColumns = new ArrayList();
            boolean firstColumnAdded = false;
            for(int i = 0; i < columnList.size(); i++) {
                ViewColumn viewColumn = (ViewColumn) columnList.get(i);
                if (alreadyAddedColumns.contains(viewColumn.columnName))
                {
                    if(ctlogger.isDebug4On()) ctlogger.debug4(new StringBuffer().append("column name=").append(viewColumn.columnName)
                            .append(", index=").append(i).append(" was already added to view:").append(viewName).append(", skipping to next...").toString());
                    continue;
                }
                // The separator goes before every column except the first one written, so a
                // skipped duplicate leaves no stray comma.
                if(firstColumnAdded) {
                    ddlBuffer.append(", ");
                }
                // Writes the uuid followed by the column name, so the name acts as an alias. When
                // the uuid was missing it equals the name, giving "X X".
                ddlBuffer.append(viewColumn.uuid);
                ddlBuffer.append(" ").append(viewColumn.columnName);
                firstColumnAdded = true;
                // Line breaks count by list index, including skipped duplicates, not by the number
                // of columns written.
                if ((i + 1 ) % 5 == 0) {
                    ddlBuffer.append("\n");
                }
                alreadyAddedColumns.add(viewColumn.columnName);
            }
        }
        ddlBuffer.append(new StringBuffer().append("\nFROM ").append(tableName).toString());

        if(ctlogger.isDebug4On()) ctlogger.debug4(new StringBuffer().append("View SQL [").append(ddlBuffer.toString()).append("]").toString());
        Statement s = null;
        try
        {
            s = ddlConnection.createStatement();
            s.execute(ddlBuffer.toString());
        } catch(SQLException ex) {
            ctlogger.debug1(new StringBuffer().append("addView SQLException while trying to create view ").append(viewName).append(" ORA error ").append(ex.getErrorCode()).toString());
            ctlogger.error(ex);
            throw new DBServiceException(ex);
        } finally {
            WmSqlUtil.closeStatement(s);
        }
        if(ctlogger.isDebug4On()) ctlogger.debug4(new StringBuffer().append("created view: ").append(viewName).toString());
    }

    /**
     * Joins the names with ", " and leaves no trailing separator, for example
     * {"summary_id","instance_id","tstamp"} gives "summary_id, instance_id, tstamp".
     */
    private String getCommaSeparatedList(String[] columns)
	{
		StringBuffer columnsStr = new StringBuffer();
		for (int i = 0; i < columns.length; i++)
		{
			columnsStr.append(columns[i]);
			if ((i+1) < columns.length) columnsStr.append(", ");
		}
		return columnsStr.toString();
	}

	/**
	 * Each key carries a trailing comma, for example "a,b,", so the caller can append the standard
	 * columns directly.
	 */
	private String getSecondaryKeyString(TrafficTable trafficTable)
	{
		StringBuffer ret = new StringBuffer();
		List secondaryList = trafficTable.getSecondaryList();
		Iterator iter = secondaryList.listIterator();
		while( iter.hasNext())
		{
			SecondaryTableKeyData secondaryKey = (SecondaryTableKeyData) iter.next();
			String secondaryKeyName = secondaryKey.getSecondaryKeyName();
			ret.append(new StringBuffer().append(secondaryKeyName).append(",").toString());
		}
		return ret.toString();
	}	
	/**
	 * Calls the stored procedure and turns each cursor row into a ViewColumn. It throws when no
	 * rows come back and returns the list sorted by field id.
	 */
	private ArrayList getColumnSet(String tableName) throws DBServiceException {
		ArrayList columnList = new ArrayList();
		CallableStatement statement = null;
		ResultSet rs = null;
		try {
			statement = dmlConnection.prepareCall(GET_FIELDS_SP);
			statement.setString(1, tableName);
			// -10 is the Oracle ref cursor type
			statement.registerOutParameter(2, -10);
			statement.execute();
			rs = (ResultSet)statement.getObject(2);
			while(rs.next()) {
				String columnName = rs.getString(1);
				String tpUUID = rs.getString(2);
				// A row without a uuid uses its column name in its place.
				if(tpUUID == null) tpUUID = columnName;
				int tpFieldId = rs.getInt(3);
				ViewColumn viewColumn = new ViewColumn(columnName, tpUUID, tpFieldId);
				columnList.add(viewColumn);
			}
		} catch(SQLException ex) {
			ctlogger.debug1(new StringBuffer().append("getColumnSet() SQLException while trying to retrieve columns for table ").append(tableName).append(" ORA error ").append(ex.getErrorCode()).toString());
			ctlogger.error(ex);
			throw new DBServiceException(ex);
		} finally {
			WmSqlUtil.close(rs, statement);
		}
		// An empty result is an error here, so a successful return always holds at least one
		// column.
		if(columnList.size() == 0) {
			throw new DBServiceException(new StringBuffer().append(getClass()).append("#addView: no columns found for table ")
					.append(tableName).append(". Cannot create view...").toString());
		}
		Collections.sort(columnList);
		return columnList;
	}

    /**
     * Holds one fetched column row. Its natural order is ascending field id.
     */
    private class ViewColumn implements Comparable {
        private String columnName;
        private String uuid;
        private int fieldId;

        public ViewColumn(String columnName, String tpUUID, int fieldId) {
            this.columnName = columnName;
            this.uuid = tpUUID;
            this.fieldId = fieldId;
        }

        public int compareTo(Object o) {
            ViewColumn that = (ViewColumn) o;
            // Orders by the difference of field ids, so 3 against 7 gives -4 and 3 sorts first.
            return (this.fieldId - that.fieldId);
        }

        public String toString() {
            return new StringBuffer().append("name=").append(columnName).append(", uuid=").append(uuid).append(", fieldId=").append(fieldId).toString();
        }
    }

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as a NoClassDefFoundError with
     * the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Filled lazily by the logger initializer.
     */
    static Class dbViewServiceClass;
}
