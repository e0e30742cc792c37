package com.valvalia.vmm.dbservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Class to access database meta data
 * 
 */
public class MetaDataService {

	/**
	 * Limits getTables to plain tables, so views and synonyms of the same name are not found.
	 */
	private String[] types = new String[] { "TABLE" };

	/**
	 * These six sets are not synchronized. A name is meant to be in at most one of each
	 * found/missing pair; the add methods keep that by removing it from the missing set.
	 */
	private HashSet tableCache;
	private HashSet sequenceCache;
	private HashSet indexCache;
	private HashSet missingTableCache;
	private HashSet missingSequenceCache;
	private HashSet missingIndexCache;

	private DatabaseMetaData metadata;

	private static MetaDataService instance;

	private static String CHECK_SEQUENCE_SQL = "SELECT COUNT(*) FROM user_sequences WHERE sequence_name = ?";
	private static String CHECK_INDEX_SQL = "SELECT COUNT(*) FROM user_indexes WHERE index_name = ?";
	/**
	 * The table name is appended directly after FROM at the call site.
	 */
	private static String CHECK_TABLE_IS_EMPTY = "SELECT 1 FROM ";

	private static String GET_PRIMARY_KEY = "SELECT cc.constraint_name, cc.column_name, tc.data_type " + "FROM user_constraints c, " + "     user_cons_columns cc, " + "     user_tab_cols tc " + "WHERE c.constraint_name = cc.constraint_name AND " + "c.table_name = cc.table_name AND " + "tc.table_name = cc.table_name AND " + "tc.column_name = cc.column_name AND " + "c.table_name = ? AND " + "c.constraint_type = 'P' " + "ORDER BY cc.position";
	private static String GET_CONSTRAINTS = "SELECT c.constraint_name, c.index_name " + "FROM user_constraints c " + "WHERE c.table_name = ? AND c.generated = 'USER NAME'";

	protected static CTLogger ctlogger = LoggingManager.getLogger(MetaDataService.class);

	/**
	 * Class to hold the meta data for a primary key
	 */
	public static class KeyMetaData {

		private String name = null;
		private ArrayList columns = null;

		/**
		 * Constructor
		 * 
		 * @param name
		 *            the key name
		 */
		public KeyMetaData(String name) {
			super();

			this.name = name;
		}

		/**
		 * Gets the key or constraint name
		 * 
		 * @return the key name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Adds a column to the key
		 * 
		 * @param column
		 *            the column to be added
		 */
		public void addColumn(Column column) {
			if (column == null) {
				throw new IllegalArgumentException("Column is null!");
			}

			if (columns == null) {
				columns = new ArrayList();
			}

			columns.add(column);
		}

		/**
		 * Adds a column to the key
		 * 
		 * @param name
		 *            the column name
		 */
		public void addColumn(String name, String dataType) {
			if (name == null) {
				throw new IllegalArgumentException("Column name is null!");
			}

			if (columns == null) {
				columns = new ArrayList();
			}

			columns.add(new Column(name, dataType));
		}

		public Column getColumn(int index) {
			// Throws an IllegalStateException rather than IndexOutOfBoundsException when nothing
			// has been added. A bad index on a non-empty key still throws
			// IndexOutOfBoundsException.
			if (columns == null) {
				throw new IllegalStateException("No Columns have been added");
			}
			return (Column) columns.get(index);
		}

		/**
		 * Gets the columns that belong to this key
		 * 
		 * @return the columns or null of there are not defined
		 */
		public Column[] getColumns() {
			// Returns a copy of the list, so changes to the array do not alter the key.
			return columns != null ? (Column[]) columns.toArray(new Column[columns.size()]) : null;
		}

		/**
		 * Gets the names of the columns that belong to this key
		 * 
		 * @return the column names or null if no columns have been defined
		 */
		public String[] getColumnNames() {
			if (columns != null) {
				int size = columns.size();
				String[] names = new String[size];
				for (int i = 0; i < size; i++) {
					names[i] = ((Column) columns.get(i)).getName();
				}
				return names;
			} else
				return null;
		}

		/**
		 * Gets the data types of the columns that belong to this key
		 * 
		 * @return the data types or null if no columns have been defined
		 */
		public String[] getColumnDataTypes() {
			if (columns != null) {
				int size = columns.size();
				String[] dataTypes = new String[size];
				for (int i = 0; i < size; i++) {
					dataTypes[i] = ((Column) columns.get(i)).getDataType();
				}
				return dataTypes;
			} else
				return null;
		}

		/**
		 * Gets the number of columns that comprise the key
		 * 
		 * @return the number of columns
		 */
		public int getColumnCount() {
			return columns != null ? columns.size() : 0;
		}

		/**
		 * Class to hold the meta data for a key column
		 */
		public class Column {

			private String name = null;
			private String dataType = null;

			public Column(String name, String dataType) {
				super();

				this.name = name;
				this.dataType = dataType;
			}

			public String getName() {
				return name;
			}

			public String getDataType() {
				return dataType;
			}
		}
	}

	/**
	 * Class to hold the meta data for a constraint
	 */
	public static class ConstraintMetaData {

		private String name = null;
		private String indexName = null;

		/**
		 * Constructor
		 * 
		 * @param name
		 *            the constraint name
		 */
		public ConstraintMetaData(String name, String indexName) {
			super();

			this.name = name;
			this.indexName = indexName;
		}

		/**
		 * Gets the constraint name
		 * 
		 * @return the constraint name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Gets the index name
		 * 
		 * @return the index name
		 */
		public String getIndexName() {
			return indexName;
		}
	}

	/**
	 * Clears all of the cached data.
	 */
	public void clearCache() {
		tableCache.clear();
		missingTableCache.clear();
		sequenceCache.clear();
		missingSequenceCache.clear();
		indexCache.clear();
		missingIndexCache.clear();
		// Also drops the static instance, so a holder of the static reference will no longer see
		// this object. This object's own caches are emptied but it stays usable.
		MetaDataService.instance = null;
	}

	public MetaDataService(DatabaseMetaData dbmetadata) {
		metadata = dbmetadata;
		tableCache = new HashSet();
		missingTableCache = new HashSet();
		sequenceCache = new HashSet();
		missingSequenceCache = new HashSet();
		indexCache = new HashSet();
		missingIndexCache = new HashSet();
	}

	/**
	 * Checks if a table exists in the database
	 * 
	 * @param tableName
	 *            the name of the table to check
	 * @return true if the table exists false otherwise
	 * @throws DBServiceException
	 */
	public boolean tableExists(String tableName) throws DBServiceException {
		// Both caches are keyed by the upper case name, so a lookup that differs only in case hits
		// the same entry. A null tableName throws a NullPointerException here.
		tableName = tableName.toUpperCase();

		// if the table is in the [missingTableCache], then return false
		if (missingTableCache.contains(tableName)) {
			return false;
		}

		// if the table is in the [tableCache], then return true
		if (tableCache.contains(tableName)) {
			return true;
		}

		MetaDataResults results = loadTableMetaData(tableName);

		boolean found = false;
		if (results != null) {
			while (results.next()) {
				// The name given to getTables is used as a pattern, so only a row whose name
				// matches exactly is cached and counts as found.
				if (tableName.equals(results.getTableName())) {
					tableCache.add(tableName);
					found = true;
				}
			}
		}
		// Reached even when results is null, so a null from loadTableMetaData would fail here with
		// a NullPointerException rather than be treated as "not found".
		results.close();

		if (!found) {
			missingTableCache.add(tableName);
		}

		return found;
	}

	/**
	 * Checks if a sequence exists in the database
	 * 
	 * @param sequenceName
	 *            the name of the sequence to check
	 * @return true if the sequence exists false otherwise
	 * @throws DBServiceException
	 */
	public boolean sequenceExists(String sequenceName) throws DBServiceException {
		sequenceName = sequenceName.toUpperCase();

		// if the sequence is in the [missingSequenceCache], then return false
		if (missingSequenceCache.contains(sequenceName)) {
			return false;
		}

		// if the sequence is in the [sequenceCache], then return true
		if (sequenceCache.contains(sequenceName)) {
			return true;
		}

		boolean exists = checkDBForSequence(sequenceName);
		if (exists) {
			sequenceCache.add(sequenceName);
		} else {
			missingSequenceCache.add(sequenceName);
		}

		return exists;
	}

	/**
	 * Adds a new sequence to the [sequenceCache]
	 * 
	 * @param sequenceName
	 *            the name of the sequence to be added
	 */
	public void addSequence(String sequenceName) {
		sequenceName = sequenceName.toUpperCase();

		// Removing the name from the missing set first makes later sequenceExists calls return
		// true without querying the database.
		missingSequenceCache.remove(sequenceName);
		sequenceCache.add(sequenceName);
	}

	/**
	 * Checks if an index exists in the database
	 * 
	 * @param indexName
	 *            the name of the index to check
	 * @return true if the index exists false otherwise
	 * @throws DBServiceException
	 */
	public boolean indexExists(String indexName) throws DBServiceException {
		indexName = indexName.toUpperCase();

		// if the index is in the [missingIndexCache], then return false
		if (missingIndexCache.contains(indexName)) {
			return false;
		}

		// if the index is in the [indexCache], then return true
		if (indexCache.contains(indexName)) {
			return true;
		}

		boolean exists = checkDBForIndex(indexName);
		if (exists) {
			indexCache.add(indexName);
		} else {
			missingIndexCache.add(indexName);
		}

		return exists;
	}

	/**
	 * Adds a new index to the [indexCache]
	 * 
	 * @param indexName
	 *            the name of the index to be added
	 */
	public void addIndex(String indexName) {
		indexName = indexName.toUpperCase();

		missingIndexCache.remove(indexName);
		indexCache.add(indexName);
	}

	/**
	 * Adds a new table to the table cache
	 * 
	 * @param tableName
	 *            The table name to add to the cache
	 */
	public void addTable(String tableName) {
		// the caches hold upper case names, as looked up by tableExists
		if (tableName != null) {
			tableName = tableName.toUpperCase();
		}
		tableCache.add(tableName);
		missingTableCache.remove(tableName);
	}

	/**
	 * Determine if a table is empty
	 * 
	 * @param tableName
	 *            the table to be checked
	 * @return true if the table is definitely empty, false otherwise
	 * @throws DBServiceException
	 */
	public boolean tableIsEmpty(String tableName) throws DBServiceException {
		ctlogger.debug1("tableIsEmpty(): " + tableName);

		Statement s = null;
		ResultSet rs = null;
		try {
			Connection conn = metadata.getConnection();
			s = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// The table name is appended to the SQL as it stands, not bound as a parameter, so it
			// must be a valid table identifier. An unknown table surfaces as a DBServiceException.
			rs = s.executeQuery(CHECK_TABLE_IS_EMPTY + tableName);
			// Only the first row is read. One row is enough to prove the table is not empty, so
			// the cost does not grow with table size.
			if (rs.next()) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			ctlogger.debug1("tableIsEmpty exception while executing SQL to check table is empty " + e.getErrorCode());
			throw new DBServiceException(e);
		} finally {
			WmSqlUtil.close(s, rs);
		}
	}

	/**
	 * Gets the primary key meta data for a specific table
	 * 
	 * @param tableName
	 *            the table to be checked
	 * @return the primary key meta data or null if the key does not exist
	 */
	public KeyMetaData getPrimaryKey(String tableName) throws DBServiceException {
		ctlogger.debug1("getPrimaryKey(" + tableName + ")");

		KeyMetaData pk = null;

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			Connection conn = metadata.getConnection();

			ps = conn.prepareStatement(GET_PRIMARY_KEY, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// The name is matched exactly against the dictionary, with no upper casing as in
			// tableExists. A mixed case name finds no key and the method returns null.
			ps.setString(1, tableName);
			rs = ps.executeQuery();

			// Rows come ordered by cc.position, so columns are added in key order. For a key on
			// (A, B), getColumnNames returns ["A", "B"]. The constraint name is taken from the
			// first row only.
			if (rs.next()) {
				pk = new KeyMetaData(rs.getString(1));

				while (true) {
					pk.addColumn(rs.getString(2), rs.getString(3));

					if (rs.next()) {
						// do nothing     

					} else {
						break;
					}
				}
			}
		} catch (SQLException e) {
			ctlogger.debug1("getPrimaryKey exception while executing SQL to retrieve table primary key " + e.getErrorCode());
			throw new DBServiceException(e);
		} finally {
			WmSqlUtil.close(ps, rs);
		}

		return pk;
	}

	/**
	 * Gets the constraints meta data for a specific table
	 * 
	 * @param tableName
	 *            the table to be checked
	 * @return an array of constraint meta data or null if does not exist
	 */
	public ConstraintMetaData[] getConstraints(String tableName) throws DBServiceException {
		ctlogger.debug1("getConstraints(" + tableName + ")");

		ConstraintMetaData[] constraints = null;

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			Connection conn = metadata.getConnection();

			ps = conn.prepareStatement(GET_CONSTRAINTS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// Only constraints whose generated column is 'USER NAME' are returned, so constraints
			// given system generated names are left out.
			ps.setString(1, tableName);
			rs = ps.executeQuery();

			// With no rows the result stays null rather than an empty array, so callers must check
			// for null.
			if (rs.next()) {
				ArrayList constraintList = new ArrayList();

				while (true) {
					constraintList.add(new ConstraintMetaData(rs.getString(1), rs.getString(2)));

					if (rs.next()) {
						// do nothing     

					} else {
						break;
					}
				}

				constraints = (ConstraintMetaData[]) constraintList.toArray(new ConstraintMetaData[constraintList.size()]);
				constraintList.clear();
			}
		} catch (SQLException e) {
			ctlogger.debug1("getConstraints exception while executing SQL to retrieve table constraints " + e.getErrorCode());
			throw new DBServiceException(e);
		} finally {
			WmSqlUtil.close(ps, rs);
		}

		return constraints;
	}

	
	private MetaDataResults loadTableMetaData(String tableName) throws DBServiceException {
		if (ctlogger.isDebug4On()) {
			ctlogger.debug4("loadTableMetaData() table: " + tableName);
		}

		try {
			// The search is limited to the schema of the connected user, as for the user_ views
			// used elsewhere. The name is used as a pattern, so "_" and "%" act as wildcards.
			ResultSet list = metadata.getTables(null, metadata.getUserName(), tableName, types);
			MetaDataResults data = new MetaDataResults(list);

			return data;
		} catch (SQLException e) {
			ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[] { new Integer(e.getErrorCode()), e.getMessage(), " getTable meta data", tableName });
			throw new DBServiceException(e);
		}
	}

	
	private boolean checkDBForSequence(String sequenceName) throws DBServiceException {
		ctlogger.debug1("checkDBForSequence(): " + sequenceName);

		ResultSet rs = null;
		PreparedStatement ps = null;
		int rowCount = 0;

		try {
			Connection conn = metadata.getConnection();

			// prepareCall returns a CallableStatement, which is also a PreparedStatement. Here it
			// runs the plain query.
			ps = conn.prepareCall(CHECK_SEQUENCE_SQL);
			ps.setString(1, sequenceName);
			rs = ps.executeQuery();

			while (rs.next()) {
				rowCount = rs.getInt(1);
			}
		} catch (SQLException e) {
			ctlogger.debug1("checkDBForSequence exception while executing SQL to check for sequence " + e.getErrorCode());
			throw new DBServiceException(e);
		} finally {
			WmSqlUtil.close(ps, rs);
		}

		// The count query returns a single row, so the loop keeps its value. Only a count of
		// exactly 1 counts as found; 0 gives false.
		return rowCount == 1;
	}

	
	private boolean checkDBForIndex(String indexName) throws DBServiceException {
		ctlogger.debug1("checkDBForIndex(): " + indexName);

		ResultSet rs = null;
		PreparedStatement ps = null;

		int rowCount = 0;

		try {
			Connection conn = metadata.getConnection();

			ps = conn.prepareCall(CHECK_INDEX_SQL);
			ps.setString(1, indexName);
			rs = ps.executeQuery();

			while (rs.next()) {
				rowCount = rs.getInt(1);
			}
		} catch (SQLException e) {
			ctlogger.debug1("checkDBForIndex exception while executing SQL to check for index error code: " + e.getErrorCode());
			throw new DBServiceException(e);
		} finally {
			WmSqlUtil.close(ps, rs);
		}

		return rowCount == 1;
	}

}
