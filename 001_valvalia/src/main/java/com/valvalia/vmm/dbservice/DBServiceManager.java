package com.valvalia.vmm.dbservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.dictionary.PLSQLTrigger;
import com.valvalia.pm.vmm.service.dictionary.PLSQLTriggerTemplate;
import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveSequenceException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.valvalia.vmm.dbservice.object.Column;
import com.valvalia.vmm.dbservice.object.Index;
import com.valvalia.vmm.dbservice.object.Key;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.Sequence;
import com.valvalia.vmm.dbservice.template.CreateTableTemplate;
import com.watchmark.common.util.WmSqlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Database Service Manager class.<BR>
 * This class provides a simplified interface to most database services.<BR>
 * Contains code to check, create and alter the tables, fields, indexes, triggers and sequences for a module.
 */
public class DBServiceManager {
	/**
	 * Error code treated as "an index already covers these columns"; executeDDL skips logging it,
	 * and PhysicalIndex downgrades it to a warning.
	 */
	public static final int SQL_ERROR_CODE_INDEX_ALREADY_EXISTS = 1408;

	/** Logger instance for this class.*/
	private static CTLogger ctlogger = LoggingManager.getLogger(DBServiceManager .class);
	/** The connection for all the ddl statements. */
	private Connection ddlConnection = null; // required to create tables, fields and relationships
	/**
	 * Cache of upper-cased column names per table name, filled lazily by loadFields and never
	 * refreshed, so columns added after the first lookup are not seen.
	 */
	private Map fields = null;
	/** The writer for the ddl statements. */
	private Writer ddlWriter = null;
	/** The writer for the drop statements. */
	private Writer dropDDLWriter = null;
	/** The list of messages that need to be reported to the user. */
	private ArrayList reportMessages = null;
	private DBViewService dbViewService = null;
	private DBCommentService dbCommentService = null;
	private MetaDataService metaDataService = null;
	private DatabaseMetaData metaData = null;
	private JdbcTemplate jdbc = null;
	
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		jdbc = jdbcTemplate;
	}
	
	protected MetaDataService getMetaDataService() {
		return metaDataService;
	}
	
/** Constructor. Create a new DB service object.
 * @param ddlConnection the connection to use for ddl statements. May be different to the one used for dml statements.
 * @param dmlConnection connection to be used for dml statements.
 * @param useFieldIDsForColumns determines whether the ID of a field or its name is used for a table column.
 */
	public DBServiceManager(Connection ddlConnection, Connection dmlConnection, boolean useFieldIDsForColumns) throws VMMException {
		super();
		reportMessages = new ArrayList();
		this.ddlConnection = ddlConnection;
		dbViewService = new DBViewService( ddlConnection, dmlConnection, useFieldIDsForColumns );
		dbCommentService = new DBCommentService(ddlConnection, useFieldIDsForColumns);
		initialise();
	}

	/** Initialise the service.
	 * 	Setup the services to retrieve meta data.
	 */
	private void initialise() throws VMMException {
		try {
			metaData = ddlConnection.getMetaData();
			metaDataService = new MetaDataService(metaData);
			fields = new HashMap();
		}
		catch(SQLException e) {
			ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
				new Integer(e.getErrorCode()), e.getMessage(), " retrieving connection meta data ", "" });
			throw new VMMException(e); // could not initialise
		}
	}

	/** Return the list of report messages.
	 * @return An array of all the localised report messages, may be null.
	 */
	public String[] getReportMessages() {
		// Returns null rather than an empty array when there are no messages.
		String[] messages = null;
		if(reportMessages !=null && !reportMessages.isEmpty()) {
			messages = (String[]) reportMessages.toArray(new String[reportMessages.size()]);
		}
		return messages;
	}

	public void clearReportMessages() {
		if(reportMessages !=null && !reportMessages.isEmpty()) {
			reportMessages.clear();
		}
	}

/** Write debug ddl and drop ddl.
 * Write the ddl and drop ddl files to the temporary directory.
 * @param tmpDirectory the directory in which to place the files.
 * @param moduleName the name of the module being installed.
 */
	public void debug(File tmpDirectory, String moduleName) {
		if(tmpDirectory == null) {
			ctlogger.debug4("No debug sql files will be produced");
			return;
		}
		try {
			// Files are named install_<module>_ddl.sql and drop_<module>_ddl.sql; an existing file
			// is overwritten.
			File ddl = new File(tmpDirectory, new StringBuffer().append("install_").append(moduleName).append("_ddl.sql").toString());
			if(ddl != null) {
				ddlWriter = new BufferedWriter( new FileWriter(ddl));
			}
			File drops = new File(tmpDirectory, new StringBuffer().append("drop_").append(moduleName).append("_ddl.sql").toString());
			if(drops != null) {
				dropDDLWriter = new BufferedWriter( new FileWriter(drops));
			}
		}
		catch(IOException ioe) {
			ctlogger.debug4("Failed to create output files");
		}
	}

	public PhysicalTable getTable(Relation relation, CreateTableTemplate template) throws DBServiceException {
		return new PhysicalTable(relation, template);
	}
	
	public PhysicalIndex getIndex(Index index) {
		return new PhysicalIndex(index);
	}
	
	public PLSQLPhysicalTrigger getTrigger(PLSQLTrigger trigger, PLSQLTriggerTemplate template) {
		return new PLSQLPhysicalTrigger(trigger, template);
	}

	public PhysicalSequence getSequence(Sequence sequence) {
		return new PhysicalSequence(sequence);
	} 

	private boolean checkTableExistsFromJdbcTemplate(String table) throws DBServiceException {
		boolean flag = false;
		try {
			flag = jdbc.tableExists(table);
		} catch (Exception exc) {
			String error = "Unable to check if the table exists: " + table + ". Reason: " + exc.getMessage();
			throw new DBServiceException(error);
		}
		return flag;
	}
	
	/** Checks if a relation exists.
	 * @param relationName the name of the relation to check.
	 * @return boolean true if the table exists, otherwise false.
	 * @throws DBServiceException
	 */
	public boolean tableExists(String relationName) throws DBServiceException {
		// The JdbcTemplate check is preferred once one has been set; otherwise connection metadata
		// answers.
		if (jdbc != null)
			return checkTableExistsFromJdbcTemplate(relationName);
		else
			return metaDataService.tableExists(relationName);
	}

	protected boolean tableIsEmpty(String tableName) throws DBServiceException {
		return metaDataService.tableIsEmpty(tableName);
	}

	/** Get backup name for a table.
	 * @return The name of the backup table name.
	 */
	protected String getBackupName(String name) throws DBServiceException {
		// Needs at least two characters so that dropping the last one still leaves a non-empty
		// prefix.
		if( name !=null && name.length()>=2 ) {
			String backupName = null;
			int i = 0;
			do {
				// Replaces the last character of the name with the attempt number, e.g. "TABLE1"
				// gives "TABLE0", then "TABLE1", up to "TABLE9". The result keeps the original
				// length.
				backupName = new StringBuffer(name.substring(0,name.length()-1)).append(i).toString();
			} while (tableExists(backupName) && ( ++i<10 )) ;
			if (i == 10) {
				throw new DBServiceException("Cannot create backup table for ["+name+"] as max number of backups [10] already exist");
			}
			return backupName;
		}
		else {
			throw new DBServiceException("Unable to construct backup name from ["+name+"]");
		}
	}

// --------------------------------------------------------------------------------
// to install a table:
//	-check if table exists
//	-if not create
//	-else if PK unchanged alter
//	-else PK changed
//	  if table empty drop and recreate
//	  else backup, drop and recreate
//	-end
// --------------------------------------------------------------------------------

	protected boolean primaryKeyMatchesExisting(Relation table) throws DBServiceException {
		boolean result = false;
		Key newPK = table.getPrimaryKey();
		MetaDataService.KeyMetaData existingPK = metaDataService.getPrimaryKey(table.getID().getName());
		// A missing existing key or a different column count means the key does not match.
		if(existingPK != null && newPK.size() ==  existingPK.getColumnCount()) {
			result = true;
			for(int i=0, size = newPK.size(); i<size; i++) {
				Column newPKColumn = (Column) newPK.get(i);
				MetaDataService.KeyMetaData.Column existingPKColumn = existingPK.getColumn(i);
				// Column names are compared case-insensitively and position by position, so a
				// reordered key counts as changed.
				if(!newPKColumn.getID().getName().toLowerCase().equals(existingPKColumn.getName().toLowerCase())) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

/** Drops a table.
 * @param tableName the name of the table.
 * @throws DBServiceException if the table does not exist or the ddl failed.
 */
	protected void dropTable(String tableName) throws DBServiceException {
		if( tableName == null || tableName.length()==0) {
			throw new DBServiceException( new StringBuffer("Bad table name [").append(tableName).append("]").toString());
		}
		else {
			String dropSQL = new StringBuffer("drop table ").append(tableName).toString();
			executeDDL(dropSQL);
		}
	}

	/** Renames a table and renames its constraints.
	 * constraint name should conform to:
	 *	<letter><num>,<letter><num><num> or <letter><num><num><num>.
	 * The index the constraints must also be renamed.
	 * Name the last character is used to match the inexes and constraints to the table.
	 * @param tableName the name of the table.
	 * @throws DBServiceException if the table does not exist or the ddl failed.
	 */
	protected void renameTable(String tableName, String newTableName) throws DBServiceException {
		if( tableName == null || tableName.length()==0) {
			throw new DBServiceException( new StringBuffer("Bad table name [").append(tableName).append("]").toString());
		}
		else if( newTableName == null || newTableName.length()==0) {
			throw new DBServiceException( new StringBuffer("Bad new table name [").append(newTableName).append("]").toString());
		}
		else {
			// we get the constraint names here before we do the rename
			final char renameIdx = newTableName.charAt(newTableName.length()-1);
			// Constraints are read before the rename because afterwards they are listed under the
			// new table name.
			MetaDataService.ConstraintMetaData[] constraints = metaDataService.getConstraints(tableName);
			String renameSQL = new StringBuffer()
				.append("alter table ").append(tableName)
				.append(" rename to ").append(newTableName)
				.toString();
			executeDDL(renameSQL);
			// rename constraints. constraints on/for a table are unique to that table
			if (constraints != null) {
				for(int i=0; i<constraints.length; i++) {
					String constraintName = constraints[i].getName();
					// Same rule as for the table: the last character is replaced, e.g. constraint
					// "P1234" becomes "P1230" when the new table name ends in '0'.
					String newConstraintName = new StringBuffer()
						.append(constraintName.substring(0, constraintName.length()-1))
						.append(renameIdx).toString();
					ctlogger.debug4(new StringBuffer("Renaming table '")
						.append(tableName).append("' constraint '")
						.append(constraintName).append("' to '")
						.append(newConstraintName).append("'").toString());
					renameSQL = new StringBuffer()
						.append("alter table ").append(newTableName)
						.append(" rename constraint ").append(constraintName)
						.append(" to ").append(newConstraintName).toString();
					executeDDL(renameSQL);
					// rename the backing index, if there is one.
					String indexName = constraints[i].getIndexName();
					if(indexName != null ) {
						String newIndexName = new StringBuffer()
							.append(indexName.substring(0, indexName.length()-1))
							.append(renameIdx).toString();
						ctlogger.debug4(new StringBuffer("Renaming index '")
							.append(indexName).append("' to '")
							.append(newIndexName).append("'").toString());
						renameSQL = new StringBuffer()
							.append("alter index ").append(indexName)
							.append(" rename to ").append(newIndexName).toString();
						executeDDL(renameSQL);
					}
				}
			}
		}
	}

	protected boolean fieldExists(String relationName, String columnName) throws DBServiceException {
		// A missing table means no field exists; the cache is not consulted in that case.
		if(!tableExists(relationName)) {
			return false;
		}
		if(!this.fields.containsKey(relationName)) {
			loadFields(relationName);
		}
		List cols = (List) this.fields.get(relationName);
		// The cache holds upper-case names, so the lookup is upper-cased too; a null column name
		// throws here.
		if(!cols.contains( columnName.toUpperCase())) {
			return false;
		}
		else {
			return true;
		}
	}

	private void loadFields(String tableName) throws DBServiceException {
		FieldLoader loader = new FieldLoader(tableName);
		MetaDataResults results = loader.loadMetaData(metaData);
		List fieldList = new ArrayList();
		while (results.next()) {
			String colName = results.getColumnName();
			colName = colName.toUpperCase();
			fieldList.add(colName);
		}
		this.fields.put(tableName, fieldList);
		results.close();
	}

/** Execute the ddl statement using the ddl connection.
 * @param ddl the sql to execute.
 * @throws DBServiceException if the ddl failed.
 */
	public void executeDDL(String ddl) throws DBServiceException {
		Statement stmt = null;
		try {
			// write the sql to a file in a known directory if the debug directory is defined
			if(ddlWriter != null) {
				// Each statement is written to the debug file before it runs, so failed statements
				// appear there too.
				try {
					ddlWriter.write(new StringBuffer().append(ddl).append(";\n").toString());
				} catch(IOException ioe) {
					ctlogger.debug4("Failed to write create ddl output");
				}
			}
			stmt = ddlConnection.createStatement();
			stmt.execute(ddl);
		} catch (SQLException e) {
			// This code is not logged as an error, but it is still rethrown so callers can decide.
			if(e.getErrorCode() == SQL_ERROR_CODE_INDEX_ALREADY_EXISTS)	{
				// an index over another index is not logged as an error
			}
			else {
				ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
					new Integer(e.getErrorCode()), e.getMessage(), ddl, "" });
			}
			throw new DBServiceException( e );
		}
		finally {
			WmSqlUtil.closeStatement(stmt);
		}
	}

	private void appendDrop(String ddl) {
		// Drop statements are only collected when debug() opened a drop file.
		if( dropDDLWriter == null) {
			return;
		}
		try {
			dropDDLWriter.write(ddl);
		}
		catch (IOException ex) {
		}
	}

	/** Output the cached undo sql to files. Closes the drop ddl file writer.
	 * Call this method when you are finished using the service.
	 */
	public void outputUndo() {
		try {
			if(dropDDLWriter != null) {
				dropDDLWriter.close();
			}
		}
		catch(IOException ioe) {
			if(ctlogger.isDebug4On()) {
				ctlogger.debug4("Failed to write drop ddl output: "+ioe.getMessage());
			}
		}
	}


	/** Output the cached ddl to files.
	 * Call this method when you are finished using the service.
	 */
	public void outputDDL() {
		try {
			if(ddlWriter != null) {
				ddlWriter.close();
			}
		}
		catch(IOException ioe) {
			if(ctlogger.isDebug4On()) {
				ctlogger.debug4("Failed to close ddl writers: "+ioe.getMessage());
			}
		}
	}

	public DBCommentService getDbCommentService() {
		return(this.dbCommentService);
	}

	public void setDbCommentService(DBCommentService commentService) {
		this.dbCommentService = commentService;
	}

	public DBViewService getDbViewService() {
		return(this.dbViewService);
	}

	public void setDbViewService(DBViewService viewService) {
		this.dbViewService = viewService;
	}

	public class PhysicalTable implements Relation.Alter {
		private final Relation relation;
		private final String tableName;
		private final CreateTableTemplate template;
		
		private PhysicalTable(Relation relation, CreateTableTemplate template) throws DBServiceException {
			this.relation = relation;
			this.tableName = relation.getID().getName();
			// A null template is allowed only for a table that already exists, because then only
			// alter DDL can be produced.
			if (template == null && !DBServiceManager.this.tableExists(tableName))
				throw new IllegalArgumentException("template is null but table " + tableName + " does not exist");
			this.template = template;
		}

		public boolean isPresent(String column) throws DBServiceException {
			return DBServiceManager.this.fieldExists(tableName, column);
		}

		public void sync(TPModuleInfo tpModuleInfo) throws VMMException {
			String ddl = null;
			// With no template, only alter DDL is generated, even if the key changed.
			if (template == null) {
				ctlogger.debug4("Template is null");
				ddl = relation.getAlterDDL(this);
			}
			else if(DBServiceManager.this.tableExists(tableName)) {
				ctlogger.debug4("Table [" + tableName + "] already exists");
				if(primaryKeyMatchesExisting(relation)) {
					ctlogger.debug4("Table [" + tableName + "] primary key unchanged");
					ddl = relation.getAlterDDL(this);
				}
				else {
					ctlogger.warn(MessageCodes.PRIMARY_KEY_MODIFIED, new String[] {tableName});
					ctlogger.warn(MessageCodes.TABLE_RE_CREATED, new String[] {tableName});
					// An empty table is dropped outright; a table with rows is renamed to a backup
					// so its data is kept and its constraint names are freed for the new table.
					if(DBServiceManager.this.tableIsEmpty(tableName)) {
						ctlogger.debug1("Table [" + tableName + "] is empty, dropping and re-creating...");
						DBServiceManager.this.dropTable(tableName);
					}
					else {
						// backup this table as we are going to rename the primary key, and it needs to be unique
						ctlogger.debug1("Table [" + tableName + "] is not empty, backing up and re-creating...");
						String backedUpTableName = DBServiceManager.this.getBackupName(tableName);
						DBServiceManager.this.renameTable(tableName, backedUpTableName);
						ctlogger.warn(MessageCodes.TABLE_BACKED_UP, new String[] {tableName, backedUpTableName});
						// Three report lines are added: the backup notice, the migration
						// instruction, and a blank separator.
						DBServiceManager.this.reportMessages.add(ctlogger.localise(MessageCodes.PRIMARY_KEY_MODIFIED_TABLE_BACKED_UP, new String[] {tableName, backedUpTableName}));
						DBServiceManager.this.reportMessages.add(ctlogger.localise(MessageCodes.DATA_MIGRATION_REQUIRED, new String[] {backedUpTableName, tableName}));
						DBServiceManager.this.reportMessages.add("");
					}
					// The table no longer exists at this point, so full create DDL is used.
					ddl = relation.getDDL(template);
				}
			}
			else {
				ddl = relation.getDDL(template);
			}
			// The drop line is recorded even when nothing is executed.
			DBServiceManager.this.appendDrop(new StringBuffer().append("drop table ")
					.append(tableName).append(";\n").toString());
			if (ddl == null) {
				if(ctlogger.isDebug4On()) {
					ctlogger.debug4(new StringBuffer().append("sync() Nothing to do for table: ")
						.append(tableName).toString());
				}
				return;
			}
			DBServiceManager.this.executeDDL(ddl);
			if(ctlogger.isDebug4On()) {
				ctlogger.debug4(new StringBuffer().append("synced table: ").append(tableName).toString());
			}
			// Registers the table with the metadata service so later checks see it without
			// reloading metadata.
			metaDataService.addTable(tableName);
		}

		public void sync() throws VMMException {
			sync(null);
		}
	}
	
	/**
	 * Wrapper for index DDL that handles additionally tracking the index created.
	 */
	public class PhysicalIndex {
		private final Index index;

		private PhysicalIndex(Index index) {
			this.index = index;
		}
		
		public void sync() throws DBServiceException {
			sync(null);
		}

		public void sync(TPModuleInfo tpModuleInfo) throws DBServiceException {
			String indexName = index.getUniqueName();
			String ddl = null;
			// Create DDL is only produced when the unique index name is not already known.
			if (!metaDataService.indexExists(indexName))
				ddl = index.getDDL();
			if (ddl == null) {
				if (ctlogger.isDebug1On())
					ctlogger.debug1("sync() Nothing to do for index " + indexName);
				return;
			}
			try {
				DBServiceManager.this.executeDDL(ddl);
			}
			catch (DBServiceException dbse) {
				Throwable cause = dbse.getCause();
				if (!(cause instanceof SQLException))
					throw dbse;
				SQLException sqle = (SQLException) cause;
				// Any other failure is rethrown; "already exists" only warns and the index is
				// still recorded.
				if (sqle.getErrorCode() != DBServiceManager.SQL_ERROR_CODE_INDEX_ALREADY_EXISTS)
					throw dbse;
				ctlogger.warn(MessageCodes.INDEX_ALREADY_EXISTS, new Object[] {index.getID().getName(), index.getNames()});
			}

			// Recorded after a success and also after an "already exists" warning.
			metaDataService.addIndex(indexName);
		}
	}
	
	/**
	 * Wrapper for trigger DDL that skips triggers whose names are too long for Oracle.
	 */
	public class PLSQLPhysicalTrigger {
		private final PLSQLTrigger trigger;
		private final PLSQLTriggerTemplate template;
		
		private PLSQLPhysicalTrigger(PLSQLTrigger trigger, PLSQLTriggerTemplate template) {
			this.trigger = trigger;
			this.template = template;
		}
		
		public void sync() throws VMMException {
			sync(null);
		}

		public void sync(TPModuleInfo tpModuleInfo) throws VMMException {
			String triggerName = trigger.getID().getName();
			// Names longer than 28 characters are skipped without creating the trigger or raising
			// an error.
			if(triggerName.length()>28) {
				if (ctlogger.isDebug1On())
					ctlogger.debug1("Name of trigger "+triggerName+" is too long for Oracle");
				return;
			}
			String ddl = trigger.getDDL(template);
			if (ddl == null) {
				if (ctlogger.isDebug1On())
					ctlogger.debug1("sync() Nothing to do for trigger " + triggerName);
				return;
			}
			DBServiceManager.this.executeDDL(ddl);
		}
	}
	
	public class PhysicalSequence {
		private final Sequence sequence;
		
		private PhysicalSequence(Sequence sequence) {
			this.sequence = sequence;
		}
		
		public void sync() throws DBServiceException, ArchiveSequenceException {
			sync(null);
		}
		
		public void sync(TPModuleInfo tpModuleInfo) throws DBServiceException, ArchiveSequenceException {
			String name = sequence.getID().getName();
			String ddl = null;
			// Existing sequences are left as they are; nothing is altered.
			if (!metaDataService.sequenceExists(name))
				ddl = sequence.getDDL();
			DBServiceManager.this.appendDrop(new StringBuffer().append("drop sequence ")
					.append(name).append(";\n").toString());
			if (ddl == null) {
				if (ctlogger.isDebug1On())
					ctlogger.debug1("sync() Nothing to do for sequence " + name);
				return;
			}

			// The sequence is recorded only after its DDL succeeds.
			DBServiceManager.this.executeDDL(ddl);
			metaDataService.addSequence(name);
		}
	}
}
