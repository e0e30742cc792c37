/*
 * Reads a summary's definition from dictionary tables over one JDBC connection and turns it into a
 * SimpleQueryModel for the aggregate SELECT. The public constructor runs buildQuery at once. That
 * call opens a WmProspectDictionary, copies the summary and source table names from the
 * SummaryConfiguration, loads index-paired source and target fields, loads the source table's
 * secondary keys and fills the model, so callers only need getQueryModel. The steps pass data to
 * each other through instance fields, so each one relies on fields set by the steps before it. SQL
 * and dictionary failures are rethrown as SummaryServiceException.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.expressions.WmDictionaryException;
import com.watchmark.common.expressions.WmEntity;
import com.watchmark.common.expressions.WmExpDictionary;
import com.watchmark.common.expressions.WmField;
import com.watchmark.common.expressions.WmStoredField;
import com.watchmark.common.expressions.WmTable;
import com.watchmark.common.expressions.dictionary.WmProspectDictionary;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SimpleQueryLoader {
	protected static CTLogger _logger = LoggingManager.getLogger(com.valvalia.pm.summaryservice.core.engine.SimpleQueryLoader.class);
	/**
	 * Select list for source fields; loadSource joins it with FROM_LIST, FROM_WHERE, a join
	 * condition and ORDER.
	 */
	private final String FIELD_LIST = "SELECT df.field_name, ent.entity_name \n";

	/**
	 * Select list for target fields; the extra columns are read by position in loadTarget, with
	 * min_value and max_value giving the clamp range.
	 */
	private final String TARGET_FIELD_LIST = "SELECT df.field_name, ent.entity_name, df.field_aggregator, cl.col_name, cl.min_value, cl.max_value \n";

	private final String FROM_LIST = "FROM wmd_dict_field df, wmn_entity ent, wmd_summary_column col, wmd_dict_table tab \n";

	/**
	 * Matches the summary table name without regard to case and ends with AND, so a join condition
	 * (SOURCE_FIELDS or TARGET_FIELDS) must be appended after it.
	 */
	private final String FROM_WHERE = "WHERE UPPER(tab.table_name) = UPPER(?) AND tab.table_id = col.table_id AND " + "df.entity_id = ent.entity_id AND ";

	private final String SOURCE_FIELDS = "col.source_field_id = df.field_id";

	private final String TARGET_FIELDS = "col.target_field_id = df.field_id";

	/**
	 * Both field queries sort on source_field_id, which keeps the i-th source field and the i-th
	 * target field on the same summary column.
	 */
	private final String ORDER = " ORDER BY col.source_field_id";

	/**
	 * Only column 4, instance_column, is read from this row, by getEntityID; the table name match
	 * is exact, unlike FROM_WHERE.
	 */
	private static final String LOAD_TABLE_DATA = "SELECT t.table_id, t.table_name, s.trunccode, s.instance_column ,  s.startdate ,s.enddate  \nFROM wmd_dict_table t, wmd_summary_table s \nWHERE t.table_id = s.table_id AND t.table_name = ?";

	private static final String SECONDARY_KEY_SELECT = "select field_name  from wmd_dict_table_secondary_keys s, wmd_dict_table d Where s.table_id = d.table_id and d.table_name = ?  ORDER BY s.SECONDARY_FIELD_ORDER ";

	/**
	 * WmField objects from the dictionary, in the same order as _targetFields.
	 */
	private ArrayList _sourceFields;

	private ArrayList _targetFields;

	/**
	 * Filled as a side effect of getAggregationType, not by its own load step.
	 */
	private String[] _sourceTableColumnsNames = null;

	private WmExpDictionary _dictionary;

	protected Connection _connection;

	protected String _entityID;

	protected String _fullSummaryName = null;

	protected String _fullSourceTableName = null;

	protected SummaryConfiguration _summaryConfig = null;

	private ArrayList _secondaryKyes = null;
	
	private SimpleQueryModel _queryModel = null;

	public static final String MERGE_QUERY = null;

	/**
	 * Leaves every field null and runs no queries; a subclass must set state and call the load
	 * steps itself.
	 */
	protected SimpleQueryLoader() {
	}

	public SimpleQueryLoader(SummaryConfiguration config, Connection connection) throws SummaryServiceException {
		_summaryConfig = config;
		_connection = connection;
		buildQuery();
	}

	private void loadDictionary() throws SummaryServiceException {
		try {
			_dictionary = new WmProspectDictionary(_connection);
		} catch (WmDictionaryException e) {
			_logger.debug4("buildQuery(): dictionary service debug4: " + e.getMessage(), e);
			throw new SummaryServiceException("buildQuery(): dictionary service debug4: " + e.getMessage(), e);
		}
	}

	/**
	 * Requires _fullSummaryName to be set first, because every query here binds it and
	 * SummaryField builds its table from it.
	 */
	protected void loadColumns() throws SummaryServiceException {
		_entityID = getEntityID(_fullSummaryName);
		_sourceFields = loadSource(SOURCE_FIELDS);
		_targetFields = loadTarget(TARGET_FIELDS);
		// The target query also joins wmd_col_def, so a target field with no wmd_col_def row drops
		// out and leaves the lists different sizes. That mismatch, or no source fields at all,
		// stops the build, because later code pairs the lists by index.
		if (_sourceFields.size() == 0 || (_sourceFields.size() != _targetFields.size())) {
			_logger.debug4("Could not load source and target fields from dictionary for table: " + _fullSummaryName);
			throw new SummaryServiceException("Could not load source and target fields from dictionary for table: " + _fullSummaryName);
		}
	}

	private void updateSummaryName() {
		_fullSummaryName = _summaryConfig.get_fullSummaryName();
	}

	protected void updateSourceTableName() {
		_fullSourceTableName = _summaryConfig.get_fullSourceTableName();
	}

	/**
	 * getAggregationType must run before set_sourceColumns, because it is what fills
	 * _sourceTableColumnsNames.
	 */
	protected void loadQueryModel() {
		_queryModel = new SimpleQueryModel();
		_queryModel.set_aggregationType(getAggregationType());
		_queryModel.set_entityID(_entityID);
		_queryModel.set_secondaryKeys(_secondaryKyes);
		_queryModel.set_sourceColumns(_sourceTableColumnsNames);
		_queryModel.set_sourceTableName(_fullSourceTableName);
		_queryModel.set_summaryID(_summaryConfig.get_SummaryID());
		_queryModel.set_summaryTableName(_fullSummaryName);
		_queryModel.set_targetTableColumns(getTargetTableColNames());
		_queryModel.set_intervalRequired(_summaryConfig.getDTScopeConf().get_intervalRequired());
		_queryModel.set_datesData(_summaryConfig.getDTScopeConf().get_intervalDataToSummarise());
		_queryModel.set_dthelper(_summaryConfig.getDTScopingHelper());
	}
	
	public SimpleQueryModel getQueryModel(){
		return _queryModel;
	}

	/**
	 * Order matters: the dictionary and both table names must exist before columns load, and the
	 * model is built last from everything loaded.
	 */
	protected void buildQuery() throws SummaryServiceException {
		loadDictionary();
		updateSummaryName();
		updateSourceTableName();
		loadColumns();
		loadSecondaryKeys();
		loadQueryModel();
	}

	protected String[] getAggregationType() {
		// The alias is the last three characters of the source table name plus a dot; for example
		// STATS_HR1 gives "HR1.". A name shorter than three characters throws
		// StringIndexOutOfBoundsException.
		String sourceAbrv = _fullSourceTableName.substring(_fullSourceTableName.length() - 3, _fullSourceTableName.length()) + ".";
		String[] aggregateSourceTableCol = new String[_sourceFields.size()];
		_sourceTableColumnsNames = new String[_sourceFields.size()];
		for (int i = 0; i < _sourceFields.size(); i++) {
			WmStoredField source = (WmStoredField) _sourceFields.get(i);
			SummaryField target = (SummaryField) _targetFields.get(i);
			// For example, if time() yields SUM and the column is OCTETS, this gives
			// "SUM(HR1.OCTETS) ".
			aggregateSourceTableCol[i] = target.aggregationType().time() + "(" + sourceAbrv + source.getColumnName() + ") ";
			// Clamping is skipped when min equals max; this includes both being SQL NULL, because
			// getDouble returns 0 for NULL. With min 0 and max 100, results above 100 become 100
			// and results below 0 become 0.
			if (target.maxValue != target.minValue) {
				aggregateSourceTableCol[i] = "( CASE WHEN " + aggregateSourceTableCol[i] + " > " + target.maxValue + " THEN " + target.maxValue + " WHEN "
						+ aggregateSourceTableCol[i] + " < " + target.minValue + " THEN " + target.minValue + " ELSE " + aggregateSourceTableCol[i] + " END ) ";
			}
			// The source column name is appended as the output alias, giving for example
			// "SUM(HR1.OCTETS) OCTETS".
			aggregateSourceTableCol[i] += source.getColumnName();
			_sourceTableColumnsNames[i] = source.getColumnName();
		}
		return aggregateSourceTableCol;
	}

	protected String[] getTargetTableColNames() {
		String[] targetColumnsName = new String[_targetFields.size()];
		for (int i = 0; i < _targetFields.size(); i++) {
			SummaryField target = (SummaryField) _targetFields.get(i);
			targetColumnsName[i] = target.getColumnName();
		}
		return targetColumnsName;
	}

	private ArrayList loadSource(String from) throws SummaryServiceException {
		ArrayList sourceFields = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null;
		String query = FIELD_LIST + FROM_LIST + FROM_WHERE + from + ORDER;
		try {
			statement = _connection.prepareStatement(query);
			statement.setString(1, _fullSummaryName);
			rs = statement.executeQuery();
			while (rs.next()) {
				String fieldName = rs.getString(1);
				String entityName = rs.getString(2);
				// Each row is resolved through the dictionary, so the list holds dictionary field
				// objects and not raw names.
				WmField field = _dictionary.findField(entityName, fieldName);
				sourceFields.add(field);
			}
		} catch (SQLException ex) {
			throw new SummaryServiceException("loadSource(): " + ex.getMessage());
		} catch (WmDictionaryException d) {
			_logger.debug4("loadSource(): Failed to load summary data for table " + _fullSummaryName);
			throw new SummaryServiceException("loadSource(): " + d.getMessage());
		} finally {
			WmSqlUtil.close(rs, statement);
			rs = null;
			statement = null;
		}
		if (_logger.isDebug1On()) {
			_logger.debug1("found " + sourceFields.size() + " source columns for table=" + _fullSummaryName + " : query=" + query);
		}
		return sourceFields;
	}

	private ArrayList loadTarget(String from) throws SummaryServiceException {
		ArrayList targetList = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null;
		// The same query as loadSource, plus wmd_col_def for the column name and clamp range of
		// each target field.
		String query = TARGET_FIELD_LIST + FROM_LIST + ", wmd_col_def cl \n" + FROM_WHERE + from + " AND cl.field_id = df.field_id \n" + ORDER;
		try {
			statement = _connection.prepareStatement(query);
			statement.setString(1, _fullSummaryName);
			rs = statement.executeQuery();
			while (rs.next()) {
				String fieldName = rs.getString(1);
				String entityName = rs.getString(2);
				String fieldAggregator = rs.getString(3);
				String colName = rs.getString(4);
				// Read as doubles, so a NULL bound arrives as 0.
				double minValue = rs.getDouble(5);
				double maxValue = rs.getDouble(6);
				WmEntity entity = _dictionary.findEntity(entityName);
				SummaryField sf = new SummaryField(fieldName, entity, AggregationType.make(fieldAggregator), colName);
				sf.maxValue = maxValue;
				sf.minValue = minValue;
				targetList.add(sf);
			}
		} catch (SQLException ex) {
			_logger.debug4("loadTarget(): Failed to load summary data for table " + _fullSummaryName, ex);
			throw new SummaryServiceException("loadTarget(): dictionary.sqldebug4 " + _fullSummaryName);
		} catch (WmDictionaryException d) {
			throw new SummaryServiceException("loadTarget(): dictionary debug4 " + _fullSummaryName);
		} finally {
			WmSqlUtil.close(rs, statement);
			rs = null;
			statement = null;
		}
		if (_logger.isDebug1On()) {
			_logger.debug1("found " + targetList.size() + " target columns for table " + _fullSummaryName + " : query=" + query);
			for (int i = 0; i < targetList.size(); i++) {
				_logger.debug1("found target column=" + ((SummaryField) targetList.get(i)).getColumnName());
			}
		}
		return targetList;
	}

	/**
	 * Returns instance_column from the first matching row, or null when the summary table has no
	 * wmd_summary_table row.
	 */
	protected final String getEntityID(String summaryName) throws SummaryServiceException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		String entityID = null;
		try {
			statement = _connection.prepareStatement(LOAD_TABLE_DATA);
			statement.setString(1, summaryName);
			rs = statement.executeQuery();
			if (rs.next()) {
				entityID = rs.getString(4);
			}
		} catch (SQLException ex) {
			_logger.debug4("getEntityID(): Failed to load entity id for table " + _fullSummaryName);
			throw new SummaryServiceException(ex.getMessage());
		} finally {
			WmSqlUtil.close(statement, rs);
		}
		return entityID;
	}

	/**
	 * Keys are looked up by the source table name, not the summary name, and kept in
	 * SECONDARY_FIELD_ORDER order; with no rows the list is empty, not null.
	 */
	private void loadSecondaryKeys() throws SummaryServiceException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		_secondaryKyes = new ArrayList();
		try {
			statement = _connection.prepareStatement(SECONDARY_KEY_SELECT);
			statement.setString(1, _fullSourceTableName);
			rs = statement.executeQuery();
			while (rs.next()) {
				_secondaryKyes.add(rs.getString(1));
			}
		} catch (SQLException ex) {
			_logger.debug4("Failed to load secondary keys list: " + ex.getMessage(), ex);
			throw new SummaryServiceException("Failed to load secondary keys list: " + ex.getMessage(), ex);
		} finally {
			WmSqlUtil.close(rs, statement);
		}
	}

	/**
	 * Target field whose table is the summary table; the minValue and maxValue bounds are set by
	 * loadTarget after construction.
	 */
	private class SummaryField extends WmStoredField {
		double minValue;

		double maxValue;

		public SummaryField(String name, WmEntity e, AggregationType at, String col) {
			// Reads the outer _fullSummaryName at construction time, so it must already be set
			// when loadTarget runs.
			super(name, e, at, new WmTable(_fullSummaryName, true, -1), col);
		}
	}
}
