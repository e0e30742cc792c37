/*
 * Collects table definitions from module data into name-keyed maps, then creates or alters the
 * matching database objects in one pass. Traffic, summary, entity and extension tables share one
 * map. Traffic tables are also kept separately for summary lookup, and busy-hour tables go in a
 * third map that is processed after the others. Summary and busy-hour tables look up their source
 * tables when they are added, so those sources must be added first and before process clears the
 * main map. During process, one Expander is passed to every table; it resolves templates and
 * tablespaces and hands relations, indexes, triggers and sequences to the database service.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.AddAttributeException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.AddPegException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityBusyHourTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryPegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficBusyHourTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficTableData;
import com.valvalia.pm.vmm.tablemapper.TableMapper;
import com.valvalia.vmm.dbservice.DBServiceManager;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.valvalia.vmm.dbservice.object.Index;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.Sequence;
import com.valvalia.vmm.dbservice.template.CreateTableTemplate;
import com.valvalia.vmm.dbservice.template.TemplateManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The TableManager manages the set of database tables that are to be created or
 * altered based on a compilation of all available Third-Party Modules.
 * 
 *  
 */
public class TableManager
{

	private static final CTLogger logger = LoggingManager
			.getLogger(TableManager.class);

	private final TemplateManager templateManager;

	/**
	 * Every table definition waiting for process, keyed by table name; it is cleared only after
	 * all of them succeed.
	 */
	private final Map tables;

	/**
	 * Traffic tables only, keyed by name, used to find the source of a summary table; nothing here
	 * clears it, so it stays filled across process calls.
	 */
	private final Map summarizableTables;

	private final Map busyHourTables;

	/**
	 * When false, a column for a table that is not yet registered is refused instead of creating
	 * an extension table.
	 */
	private final boolean allowTableExtensions;

	private boolean useUUIDForTrafficColumns;

	public TableManager(boolean allowTableExt, boolean useUUIDForTrafficColumns)
	{
		allowTableExtensions = allowTableExt;
		templateManager = new TemplateManager();
		this.tables = new HashMap();
		this.summarizableTables = new HashMap();
		this.busyHourTables = new HashMap();
		this.useUUIDForTrafficColumns = useUUIDForTrafficColumns;
	}

	/**
	 * Add a traffic table
	 * 
	 * @param data
	 * @throws VMMException
	 */
	public void addTrafficTable(TrafficTableData data) throws VMMException
	{
		String name = data.getName();
		// A second traffic table with the same name is an error, whereas a repeated entity table
		// is silently ignored.
		TrafficTable ttab = (TrafficTable) tables.get(name);
		if (ttab != null)
		{
			throw new VMMException(
					"Attempt to recreate traffic table " + name);
		}
		ttab = new TrafficTable(data, useUUIDForTrafficColumns);
		tables.put(name, ttab);
		summarizableTables.put(name, ttab);
	}

	/**
	 * Add a summary table
	 * 
	 * @param data
	 * @throws VMMException
	 */
	public SummaryPegData[] addSummaryTable(SummaryTableData data) throws VMMException
	{
		String tabName = data.getTableName();
		SummaryTable stab = (SummaryTable) tables.get(tabName);
		if (stab != null)
		{
			throw new VMMException("Attempt to recreate summary table" + tabName);
		}
		String srcTable = data.getTrafficTable();
		TrafficTable ttab = (TrafficTable) summarizableTables.get(srcTable);
		// A summary whose traffic table was never added is skipped: nothing is registered and an
		// empty peg array is returned.
		if (ttab == null)
		{
			//summary table definition does not have a matching traffic table entry
			return new SummaryPegData[0];
		}
		// The entity, primary key and tablespace are copied from the traffic table into the
		// caller's data object, and the key length is fixed at 50. This happens before the
		// SummaryTable constructor checks the tablespace.
		data.setEntity(ttab.getEntity());
		data.setPrimaryKey(ttab.getPrimaryKey());
		data.setPrimaryKeyLength(50);
		data.setTablespace(ttab.getData().getTablespace());
		stab = new SummaryTable(data, useUUIDForTrafficColumns);
		tables.put(tabName, stab);
		return ttab.getSummaryPegs(data);
	}

	/**
	 * Converts a SummaryTableData object to a SummaryTable object, with columns
	 * added from the specified collection.
	 * 
	 * @param data
	 *            the summary table data
	 * @param columns
	 *            the summary table columns
	 * @return the summary table
	 * @throws VMMException
	 *             if failed to convert
	 */
	public SummaryTable convertToSummaryTable(SummaryTableData data,
			Collection columns, boolean useUUIDSummary) throws VMMException
	{
		// The resulting table is not put in any map, so the all-tables process never sees it; the
		// single-table process can handle it.
		SummaryTable stab = new SummaryTable(data, useUUIDSummary);
		stab.addColumns(columns);
		return stab;
	}

	/**
	 * Add an entity table
	 * 
	 * @param data
	 * @throws VMMException
	 */
	public void addEntityTable(EntityTableData data) throws VMMException
	{
		String name = data.getName();
		EntityTable table = (EntityTable) tables.get(name);

		// If this entity table has already been created, just return.
		if (table != null)
		{
			// The first registration under a name wins; later data for the same name is dropped
			// without error.
			return;
		}

		table = new EntityTable(data);
		tables.put(name, table);
	}

	/**
	 * Add a peg to the relation
	 * 
	 * @param data
	 * @throws AddPegException
	 * @throws VMMException
	 */
	public void addPegToRelation(PegData data) throws AddPegException,
			VMMException
	{
		// The extension is built before it is known whether it is needed; it is kept only when no
		// table of that name exists yet.
		TrafficTableExtension ext = new TrafficTableExtension(data, useUUIDForTrafficColumns);
		if (!addColumnToRelation(data, ext))
		{
			AddPegException ape = new AddPegException(data);
			ape.tableOutOfScope();
			throw ape;
		}

	}

	/**
	 * Add an attribute to the relation
	 * 
	 * @param data
	 * @throws AddAttributeException
	 * @throws VMMException
	 */
	public void addAttributeToRelation(AttributeData data)
			throws AddAttributeException, VMMException
	{
		EntityTableExtension ext = new EntityTableExtension(data, useUUIDForTrafficColumns);
		if (!addColumnToRelation(data, ext))
		{
			AddAttributeException aae = new AddAttributeException(data);
			aae.tableOutOfScope();
			throw aae;
		}
	}

	/**
	 * 
	 * @param data
	 * @param ext
	 * @return true if successful, false if type of table doesn't allow for
	 *         extension
	 */
	private boolean addColumnToRelation(ColumnData data, PMTable ext)
	{
		// With extensions off and no table "T", a column for "T" returns false. With extensions
		// on, the extension is stored under "T", and later columns for "T" go to it.
		String name = data.getTable();
		PMTable table = null;
		table = (PMTable) tables.get(name);
		if (table == null)
		{
			if (!allowTableExtensions)
			{
				return false;
			}
			table = ext;
			tables.put(name, table);
		}
		table.addColumn(data);
		return true;
	}

	public void process(DBServiceManager dbServiceManager, Connection dmlConn,
			TPModuleInfo tpModuleInfo) throws VMMException
	{
		// Delegates with no table mapper, so each relation keeps its own tablespace and a warning
		// is logged for it.
		process(dbServiceManager, dmlConn, tpModuleInfo, null);
	}

	public void process(DBServiceManager dbServiceManager, Connection dmlConn,
			TPModuleInfo tpModuleInfo, TableMapper tableMapper)
			throws VMMException
	{
		if (logger.isDebug1On()) logger.debug1("processing " + tables.size() + " tables");
		final Expander expander = new Expander(dbServiceManager,
				templateManager, tpModuleInfo, tableMapper);
		// HashMap iteration order is unspecified, so tables are not processed in the order they
		// were added.
		Iterator iter = tables.values().iterator();
		PMTable table = null;
		while (iter.hasNext())
		{
			table = (PMTable) iter.next();
			if (logger.isDebug1On())
				logger.debug1("processing table: name=" + table.getName()
						+ ", entity=" + table.getEntity() + ", type="
						+ table.getTableType().toString() + ", class="
						+ table.getClass());
			try
			{
				table.process(expander, dmlConn);
				// Entity tables and entity extensions get no view or comments; every other kind
				// gets both for this module.
				if (!(table instanceof EntityTable || table instanceof EntityTableExtension))
				{
					dbServiceManager.getDbViewService().addView(table, tpModuleInfo);
					dbServiceManager.getDbCommentService().addComments(tpModuleInfo, table);
				}
			}
			catch (Exception e)
			{
				//if could not create table 
				String errorMessage = "Unable to create table: "
						+ table.getName() + ". Reason: " + e.getMessage();
				// Any failure stops the loop at that table, leaves both maps uncleared and skips
				// the busy-hour tables.
				logger.debug4(errorMessage, e);

				throw new VMMException(errorMessage, e);
			}
		}

		// Cleared only after every table has succeeded, so tables added afterwards form a new set.
		tables.clear();
		
		processBusyHourTables(expander, dbServiceManager, dmlConn);
	}

	public void process(DBServiceManager dbServiceManager, Connection dmlConn,
			PMTable table, TableMapper tableMapper) throws VMMException
	{
		// Uses the constructor without module info, so module info stays null for this sync; no
		// view or comments are added and no map is touched.
		final Expander expander = new Expander(dbServiceManager,
				templateManager, tableMapper);
		table.process(expander, dmlConn);
	}

	/**
	 * @param expander
	 * @param dbServiceManager
	 * @param connection
	 */
	private void processBusyHourTables(
			Expander expander, DBServiceManager dbServiceManager, Connection connection)
			throws VMMException
	{

		Iterator iter = busyHourTables.values().iterator();

		while (iter.hasNext())
		{
			AbstractBusyHourTable table = (AbstractBusyHourTable) iter.next();

			table.process(expander, connection);
			// Busy-hour views are added with null module info, and these tables get no comments.
			dbServiceManager.getDbViewService().addView(table, null);
		}
		busyHourTables.clear();
	}

	/**
	 * An inner class, so each instance is tied to its TableManager and logs through its logger;
	 * one instance is passed to each table's process.
	 */
	class Expander
	{
		private DBServiceManager dbServiceManager;

		private TemplateManager templateManager = null;

		private TPModuleInfo tpModuleInfo;

		private TableMapper tableMapper;

		public Expander(DBServiceManager dbServiceManager,
				TemplateManager templateManager, TPModuleInfo tpModuleInfo,
				TableMapper tableMapper) throws VMMException
		{
			// Module info and the mapper may be null, but the database service and the template
			// manager may not.
			if (dbServiceManager == null)
			{
				throw new VMMException(
						"Expander.init - the specified dbServiceManager value is null");
			}

			if (templateManager == null)
			{
				throw new VMMException(
						"Expander.init - the specified templateManager value is null");
			}
			this.dbServiceManager = dbServiceManager;
			this.templateManager = templateManager;
			this.tpModuleInfo = tpModuleInfo;
			this.tableMapper = tableMapper;
		}

		public Expander(DBServiceManager dbServiceManager,
				TemplateManager templateManager, TableMapper tableMapper)
				throws VMMException
		{
			if (dbServiceManager == null)
			{
				throw new VMMException(
						"Expander.init - the specified dbServiceManager value is null");
			}

			if (templateManager == null)
			{
				throw new VMMException(
						"Expander.init - the specified templateManager value is null");
			}
			this.dbServiceManager = dbServiceManager;
			this.templateManager = templateManager;
			this.tableMapper = tableMapper;
		}

		/**
		 * @param relation
		 * @throws VMMException
		 */
		void sync(Relation relation, String templateName) throws VMMException
		{
			CreateTableTemplate template = templateManager
					.getCreateTableTemplate(templateName);
			if (tableMapper != null)
			{
				// The mapper receives the table name and the current tablespace, and its answer
				// replaces the relation's tablespace before the physical table is built.
				relation.setTablespace(tableMapper.mapTable(relation.getID()
						.getName(), relation.getTablespace()));
			}
			else
			{
				// Without a mapper, only a warning is logged, naming DEFAULT when the relation has
				// no tablespace.
				logger.warn(MessageCodes.CREATING_TABLE_IN_DEFAULT_TABLESPACE,
						new String[] { relation.getID().getName(),
								relation.getTablespace() == null ? "DEFAULT"
										: relation.getTablespace() });
			}

			DBServiceManager.PhysicalTable table = dbServiceManager.getTable(relation, template);
			table.sync(tpModuleInfo);
		}

		/**
		 * @param relation
		 * @throws VMMException
		 */
		void sync(Relation relation) throws VMMException
		{
			// Same steps as the template variant but with a null template, and here the warning
			// passes the tablespace even when it is null.
			if (tableMapper != null)
			{
				relation.setTablespace(tableMapper.mapTable(relation.getID()
						.getName(), relation.getTablespace()));
			}
			else
			{
				logger.warn(MessageCodes.CREATING_TABLE_IN_DEFAULT_TABLESPACE,
						new String[] { relation.getID().getName(),
								relation.getTablespace() });
			}

			DBServiceManager.PhysicalTable table = dbServiceManager.getTable(relation, null);
			table.sync(tpModuleInfo);
		}

		/**
		 * @param index
		 * @throws DBServiceException
		 */
		void sync(Index index) throws DBServiceException
		{
			DBServiceManager.PhysicalIndex pIdx = dbServiceManager.getIndex(index);
			pIdx.sync();
		}

		/**
		 * @param trigger
		 * @throws VMMException
		 */
		void sync(PLSQLTrigger trigger) throws VMMException
		{
			// The trigger template is fetched under the fixed name "plsqltrigger" and cast, so
			// that entry must be a PLSQLTriggerTemplate.
			PLSQLTriggerTemplate template = (PLSQLTriggerTemplate) templateManager
					.getTemplate("plsqltrigger");
			DBServiceManager.PLSQLPhysicalTrigger pTrg = dbServiceManager.getTrigger(trigger,
					template);
			pTrg.sync();
		}

		void sync(Sequence sequence) throws VMMException
		{

			DBServiceManager.PhysicalSequence pSeq = dbServiceManager.getSequence(sequence);
			pSeq.sync();
		}
	}

	/**
	 * @param entityBusyHourTableData
	 */
	public void addEntityBusyHourTable(
			EntityBusyHourTableData entityBusyHourTableData)
			throws VMMException
	{

		String name = entityBusyHourTableData.getName();
		EntityBusyHourTable bhTable = (EntityBusyHourTable) busyHourTables
				.get(name);
		if (bhTable != null)
		{

			throw new VMMException("Attempt to recreate bh table" + name);
		}
		// The entity table must already be in the main map, so this must be called before process
		// clears it; otherwise it throws.
		EntityTable entityTable = (EntityTable) tables
				.get(entityBusyHourTableData.getEntityTableName());

		if (entityTable == null)
		{
			throw new VMMException("Entity table "
					+ entityBusyHourTableData.getEntity() + " not found");
		}
		bhTable = new EntityBusyHourTable(entityTable, entityBusyHourTableData
				.getRate(), entityBusyHourTableData);

		busyHourTables.put(name, bhTable);

	}

	/**
	 * @param data
	 */
	public void addTrafficBusyHourTable(TrafficBusyHourTableData data)
			throws VMMException
	{

		String name = data.getName();
		TrafficBusyHourTable bhTable = (TrafficBusyHourTable) busyHourTables
				.get(name);
		if (bhTable != null)
		{

			throw new VMMException("Attempt to recreate bh table" + name);
		}
		// The traffic table is looked up in the main map by name, so it is found only if it was
		// added before process cleared that map.
		TrafficTable trafficTable = (TrafficTable) tables.get(data
				.getTrafficTableName());

		bhTable = new TrafficBusyHourTable(trafficTable, data.getRate(), data,
				useUUIDForTrafficColumns);

		busyHourTables.put(name, bhTable);

	}
}
