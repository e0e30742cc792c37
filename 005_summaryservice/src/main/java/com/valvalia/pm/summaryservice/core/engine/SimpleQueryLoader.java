/*
 * Reads a summary table's definition from the dictionary tables over one JDBC connection and packs
 * it into a SimpleQueryModel for query building. The public constructor runs buildQuery. That
 * method opens the dictionary, copies the summary and source table names from the configuration,
 * loads the source and target fields, loads the secondary keys and then fills the model. Each step
 * reads fields set by earlier ones, so the order matters. Source and target fields are paired
 * through a map keyed by source field name. getAggregationType turns each pair into a SQL select
 * expression, clamped to the column's limits when they differ. SQL and dictionary failures are
 * rethrown as SummaryServiceException.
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

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class SimpleQueryLoader 
{			
	/**
	 * Runs no load, so every field stays null and getQueryModel returns null unless a subclass
	 * fills the state itself.
	 */
	protected SimpleQueryLoader(){}
	protected static CTLogger _logger = LoggingManager.getLogger(SimpleQueryLoader.class);
	
	private  final String FIELD_LIST =        "SELECT df.field_name, ent.entity_name \n";
	private final String TARGET_FIELD_LIST = "SELECT df.field_name, ent.entity_name, df.field_aggregator, cl.col_name, cl.min_value, cl.max_value \n";
	private final String FROM_LIST =         "FROM wmd_dict_field df, wmn_entity ent, wmd_summary_column col, wmd_dict_table tab \n";
	private final String FROM_WHERE =        "WHERE UPPER(tab.table_name) = UPPER(?) AND tab.table_id = col.table_id AND df.entity_id = ent.entity_id AND ";
	private final String SOURCE_FIELDS =     "col.source_field_id = df.field_id";
	private final String TARGET_FIELDS =     "col.target_field_id = df.field_id";
	private final String ORDER =             " ORDER BY col.source_field_id";
	
	public static final String MERGE_QUERY  = null;
	/**
	 * Column 4 of this select is instance_column, which getEntityID returns as the summary's
	 * entity id.
	 */
	private static final String LOAD_TABLE_DATA = 
		"SELECT t.table_id, t.table_name, s.trunccode, s.instance_column ,  s.startdate ,s.enddate  \n" +
		"FROM wmd_dict_table t, wmd_summary_table s \n" +
		"WHERE t.table_id = s.table_id " + 
		"AND t.table_name = ?";

	/**
	 * The ORDER BY makes the secondary key list follow SECONDARY_FIELD_ORDER, and the model
	 * receives it in that order.
	 */
	private static final String SECONDARY_KEY_SELECT = 
		"select field_name " +
		" from wmd_dict_table_secondary_keys s, wmd_dict_table d " +
		" Where s.table_id = d.table_id " +
		" and d.table_name = ? " +
		" ORDER BY s.SECONDARY_FIELD_ORDER ";
	
	private ArrayList _sourceFields, _targetFields;
	private String[] _sourceTableColumnsNames = null;

	private WmExpDictionary _dictionary;
	protected Connection _connection;
	protected String _entityID;
	protected String _fullSummaryName = null;
	protected String _fullSourceTableName = null;
	protected SummaryConfiguration _summaryConfig = null;
	private ArrayList _secondaryKyes = null;
	private SimpleQueryModel _queryModel = null;
		
	
	HashMap _fieldsMap = null;
	
	/**
	 * Returns the field and entity names of every column of every source table the summary depends
	 * on; the entity comes from the target table, and the table name is compared exactly.
	 */
	private static final String LOAD_SOURCE_FIELDS_SQL=
		"SELECT name, entity_name FROM wmd_summary_dep "+ 
		" JOIN wmd_dict_table target_table on wmd_summary_dep.summary_table_id = target_table.table_id "+ 
		" JOIN wmd_dict_table source_table on wmd_summary_dep.table_id = source_table.table_id "+ 
		" JOIN wmd_col_def on wmd_col_def.table_id = source_table.table_id "+ 
		" JOIN wmd_dict_name on wmd_dict_name.field_id = wmd_col_def.field_id "+ 
		" JOIN wmn_entity on wmn_entity.entity_id = target_table.entity_id "+
		" WHERE target_table.table_name = ? ";

	/**
	 * Gives one row per summary column: target field, entity, aggregator, target column, min and
	 * max limits, and, last, the source field name that pairs it with a source field; the table
	 * name is matched case-insensitively.
	 */
	private static final String LOAD_TARGET_FIELDS_SQL=
		"SELECT df.field_name, ent.entity_name, df.field_aggregator,cl.col_name, cl.min_value, cl.max_value ,dfsrc.field_name"+
		" FROM wmd_dict_field df, wmn_entity ent, wmd_summary_column col, wmd_dict_table tab, " +
		" wmd_col_def cl,wmd_dict_field dfsrc"+
		" WHERE UPPER(tab.table_name) = UPPER(?) AND tab.table_id = col.table_id AND df.entity_id = ent.entity_id AND col.target_field_id = df.field_id AND "+
		" cl.field_id = df.field_id AND dfsrc.entity_id = ent.entity_id AND col.source_field_id = dfsrc.field_id";
	
	/**
	 * The whole definition is loaded here, so a missing table, field or entity fails construction
	 * with SummaryServiceException.
	 */
	public SimpleQueryLoader(SummaryConfiguration config, Connection connection)
	throws SummaryServiceException 
	{
		//Load all configuration information.
		this._summaryConfig = config;
		this._connection = connection;
		buildQuery();
	}
	
	private void loadDictionary() 
	throws SummaryServiceException 
	{
		try 
		{	
			// Must run before loadSource and loadTarget, which resolve fields and entities through
			// this dictionary.
			_dictionary = new WmProspectDictionary(_connection);
		}
		catch (WmDictionaryException e) 
		{
			_logger.debug4("buildQuery(): dictionary service debug4: " + e.getMessage(),e);
			throw new SummaryServiceException("buildQuery(): dictionary service debug4: " + e.getMessage(),e);
		}
	}
	
	protected void loadColumns()
	     throws SummaryServiceException 
	{
		// Stays null when LOAD_TABLE_DATA finds no row for the summary name.
		_entityID = getEntityID(this._fullSummaryName);

		// loadSource only checks that its argument is non-empty; the SQL it runs is
		// LOAD_SOURCE_FIELDS_SQL.
		_sourceFields = loadSource(SOURCE_FIELDS);
		_targetFields = loadTarget(TARGET_FIELDS);
		// The map is built before the check because getAggregationType and getTargetTableColNames
		// look targets up through it later.
		makeSourceTargetFieldsMap();
	    // Equal counts do not prove that every source field has a target; such gaps are handled
	    // later by leaving null slots.
	    if(_sourceFields.size() == 0 || _sourceFields.size() != _targetFields.size())
		{
			_logger.debug4("Could not load source and target fields from dictionary for table: " + this._fullSummaryName);
			throw new SummaryServiceException("Could not load source and target fields from dictionary for table: " + 
					this._fullSummaryName);
		}
	}
	
	private void updateSummaryName() 
	{
		this._fullSummaryName = this._summaryConfig.get_fullSummaryName();
	}	
	
	protected void updateSourceTableName() 
	{
		this._fullSourceTableName = this._summaryConfig.get_fullSourceTableName();
	}	
		
	protected void loadQueryModel() 
	{
		this._queryModel = new SimpleQueryModel();
		// getAggregationType must run before set_sourceColumns, because it is what fills
		// _sourceTableColumnsNames.
		_queryModel.set_aggregationType(getAggregationType());		
		_queryModel.set_entityID(this._entityID);
		_queryModel.set_secondaryKeys(this._secondaryKyes);
		_queryModel.set_sourceColumns(this._sourceTableColumnsNames);
		_queryModel.set_sourceTableName(this._fullSourceTableName);
		_queryModel.set_summaryID(this._summaryConfig.get_SummaryID());		
		_queryModel.set_summaryTableName(this._fullSummaryName);
		_queryModel.set_targetTableColumns(this.getTargetTableColNames());
		_queryModel.set_intervalRequired(this._summaryConfig.getDTScopeConf().get_intervalRequired());
		_queryModel.set_datesData(this._summaryConfig.getDTScopeConf().get_intervalDataToSummarise());
		_queryModel.set_dthelper(this._summaryConfig.getDTScopingHelper());		
	}

	public SimpleQueryModel getQueryModel()	
	{
		return _queryModel;
	}

	
	/**
	 * Order matters: names before columns, which query by them; columns before the model, which
	 * reads the loaded fields and map.
	 */
	protected void buildQuery()
	     throws SummaryServiceException 
	{
		this.loadDictionary();
		this.updateSummaryName();
		this.updateSourceTableName();
		this.loadColumns();
		this.loadSecondaryKeys();
		this.loadQueryModel();
	}
	
	/**
	 * Takes the last three characters of the source table name as its alias. For source table
	 * "pm_src_t01", aggregation "sum" and column "c1", entry i is "sum(t01.c1) c1". With limits
	 * max 100 and min 0, the sum is wrapped in a CASE that returns 100 above 100, 0 below 0, and
	 * the sum otherwise, still aliased c1. Output positions match _sourceFields.
	 */
	protected String[] getAggregationType()
	{
		// get abbreviated form of the source table name
		String sourceAbrv = 
			this._fullSourceTableName.substring(this._fullSourceTableName.length() - 3,
					this._fullSourceTableName.length()) + ".";
		
		WmStoredField source;
		SummaryField target;
		String aggregateSourceTableCol[]=new String[this._sourceFields.size()];
		_sourceTableColumnsNames=new String[this._sourceFields.size()];
		for(int i=0; i< _sourceFields.size(); i++)
		{
			source = (WmStoredField) this._sourceFields.get(i);
			// get target field matching with field name of source field
			target = (SummaryField) _fieldsMap.get(source.fieldName());
			// The slot in both arrays stays null for a source field with no target.
			if(target == null)
			{
				_logger.debug1("Warning: there's no target fields for source field " + 
						source.fieldName());
			}
			else
			{		
				aggregateSourceTableCol[i]=target.aggregationType().time()+"("+sourceAbrv+source.getColumnName()+") ";

				// A "nil" aggregation selects a null literal under the column name, and no
				// clamping is applied.
				if(target.aggregationType().time().equalsIgnoreCase("nil"))
					aggregateSourceTableCol[i]="( null ) ";
				else if(!sameValue(target.maxValue, target.minValue))
				{
					aggregateSourceTableCol[i]="( CASE WHEN "+ aggregateSourceTableCol[i] +" > " + target.maxValue + " THEN " + target.maxValue + 
					" WHEN " + aggregateSourceTableCol[i] + " < " + target.minValue + " THEN " + target.minValue + " ELSE " + 
					aggregateSourceTableCol[i] + 	" END ) ";
				}
				
				// The source column name is appended as the select alias.
				aggregateSourceTableCol[i]+= source.getColumnName();
				_sourceTableColumnsNames[i]= source.getColumnName();
			}
		}
		return aggregateSourceTableCol;
	}
	
	// compares two limits by numeric value; two nulls count as equal
	private static boolean sameValue(BigDecimal first, BigDecimal second)
	{
		if(first == null || second == null)
			return first == second;
		// compareTo ignores scale, so limits 1.0 and 1.00 count as equal.
		return first.compareTo(second) == 0;
	}
	
	/**
	 * The array is sized by target count but filled by source position, so entry i lines up with
	 * entry i of getAggregationType, and is null where source i has no target.
	 */
	protected String[] getTargetTableColNames()
	{
		String targetColumnsName[] = new String[this._targetFields.size()];
		WmStoredField source;
		SummaryField target;
		for(int i=0; i < _sourceFields.size(); ++i)
		{
			source = (WmStoredField) this._sourceFields.get(i);
			target = (SummaryField) this._fieldsMap.get(source.fieldName());
			if(target == null)
				continue;

			this._logger.debug4("fileds mapping : src [" +
					source.fieldName() + " column " + source.getColumnName() + "] -> [" + 
					target.fieldName()+ " column: " + target.getColumnName() + "]");
			
			targetColumnsName[i] = target.getColumnName();
		}
		return targetColumnsName;
	}
	
	
	
	private ArrayList loadSource(String from) 
		throws SummaryServiceException 
	{
		if((from == null) || (from.length() == 0))
		{
			throw new SummaryServiceException("the specified from table " +
					"cannot be null or empty");
		}
		// Upper-cased because LOAD_SOURCE_FIELDS_SQL compares table_name exactly.
		String targetTable = this._fullSummaryName.toUpperCase();
		ArrayList sourceFields = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null;
		String sql = LOAD_SOURCE_FIELDS_SQL;
		try 
		{
			// load the source fields;
			 
			statement = this._connection.prepareStatement(sql);
			statement.setString(1, targetTable);

			
			rs = statement.executeQuery();	

			while(rs.next()) 
			{		
				String fieldName = rs.getString(1);
				String entityName = rs.getString(2);
				// A field unknown to the dictionary raises WmDictionaryException, which fails the
				// whole load.
				WmField field = this._dictionary.findField(entityName, fieldName);

				sourceFields.add(field);
			}
		}
		catch (SQLException ex) 
		{
			throw new SummaryServiceException("loadSource(): " + ex.getMessage());
		}
		catch(WmDictionaryException d)
		{
			_logger.debug4("loadSource(): " + "Failed to load summary data for table " + this._fullSummaryName);
			throw new SummaryServiceException("loadSource(): " + d.getMessage());
		}
		finally
		{
			// Closes the result set and statement whether the loop completed or threw.
			WmSqlUtil.close(rs, statement);
			rs = null;
			statement = null;
		}

		if(_logger.isDebug1On()) 
		{
			_logger.debug1(
					"found " + sourceFields.size() + " source columns for table=" + 
					targetTable + " : query=" + LOAD_SOURCE_FIELDS_SQL);
		}

		return sourceFields;
	}	

	private ArrayList loadTarget(String from) 
		throws SummaryServiceException {
		ArrayList targetList = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null;
		String sql = LOAD_TARGET_FIELDS_SQL;
		try 
		{
			statement = this._connection.prepareStatement(sql);
			// Passed unchanged, since the SQL upper-cases both sides of the comparison.
			statement.setString(1, this._fullSummaryName);
			
			rs = statement.executeQuery();	

			while(rs.next()) 
			{
				String fieldName = rs.getString(1);
				String entityName = rs.getString(2);
				String fieldAggregator = rs.getString(3);
				String colName = rs.getString(4);
				BigDecimal minValue = rs.getBigDecimal(5);
				BigDecimal maxValue = rs.getBigDecimal(6);

				String sourceFieldName =rs.getString(7);
				WmEntity	 entity  = this._dictionary.findEntity(entityName) ;

				// The source field name is kept so that makeSourceTargetFieldsMap can key the
				// target by it.
				SummaryField sf = new SummaryField(fieldName, entity, 
					AggregationType.make(fieldAggregator), colName,
					sourceFieldName );
				// The limits are set after construction and may be null when the dictionary
				// columns are null.
				sf.maxValue = maxValue;
				sf.minValue = minValue;
				targetList.add(sf);
			} 

		} 
		catch (SQLException ex) 
		{
			_logger.debug4("loadTarget(): " + "Failed to load summary data for table " + this._fullSummaryName, ex);
			throw new SummaryServiceException("loadTarget(): " + "dictionary.sqldebug4 " + this._fullSummaryName);
		}
		catch(WmDictionaryException d)
		{
			throw new SummaryServiceException("loadTarget(): " + "dictionary debug4 " + this._fullSummaryName);
		}
		finally
		{
			WmSqlUtil.close(rs, statement);
			rs = null;
			statement = null;
		}
		
		if(_logger.isDebug1On())
		{

			_logger.debug1("found " + targetList.size() + " target columns for table " + 
					this._fullSummaryName + " : query=" + LOAD_TARGET_FIELDS_SQL);
			for(int i=0; i < targetList.size(); ++i)
			{
				_logger.debug1("found target column=" + 
						((SummaryField)targetList.get(i)).getColumnName());
			}
		}
		return targetList;
	}	
	
	private void makeSourceTargetFieldsMap()
	{
		_fieldsMap = new HashMap();
		for(int i=0; i< _targetFields.size(); ++i)
		{
			SummaryField target = (SummaryField) this._targetFields.get(i);
			// Keyed by source field name; if two targets share a source name, the later one
			// replaces the earlier.
			this._fieldsMap.put(target.sourceFieldName(), target);	
		}
	}
	/**
	 * This class represents a target field, saves some information in it.
	 *
	 */
	private class SummaryField extends WmStoredField  {
		/**
		 * Limits that getAggregationType compares with sameValue to decide on clamping.
		 */
		BigDecimal minValue;
		BigDecimal maxValue;
		private String _sourceFieldName;
		public String sourceFieldName() {
			return this._sourceFieldName;
		}
		        // field, entity, aggregation, targetTable, column
		public SummaryField(String name, WmEntity e, AggregationType at, 
			String col, String sourceName) 
		{
			// Reads the enclosing loader's _fullSummaryName, so updateSummaryName must have run
			// before loadTarget creates these fields.
			super(name, e, at, new WmTable(SimpleQueryLoader.this._fullSummaryName, true, -1), col);
			this._sourceFieldName = sourceName;
		}
	}
	
	/**
	 * @param summaryName
	 * @return entity id for the summary 
	 * @throws SummaryServiceException
	 */
	protected final String getEntityID(String summaryName) 
	throws SummaryServiceException 
	{
		PreparedStatement statement = null;
		ResultSet rs = null;
		String entityID = null;

		try 
		{
			statement = this._connection.prepareStatement(LOAD_TABLE_DATA);
			statement.setString(1, summaryName);
			rs = statement.executeQuery();
			// Only the first matching row is read; any further rows are ignored.
			if(rs.next()) 
			{	
				// Retrieve the INSTANCE_COLUMN value, so we know which entity this (Sum) refers to
				entityID = rs.getString(4);
			}

		} 
		catch(SQLException ex) 
		{
			_logger.debug4("getEntityID(): " + 
					"Failed to load entity id for table " + this._fullSummaryName);
			throw new SummaryServiceException(ex.getMessage());
		}
		finally
		{
			WmSqlUtil.close(statement, rs);
		}
		return entityID;
	}	

	private void loadSecondaryKeys()
	throws SummaryServiceException 
	{
		PreparedStatement statement = null;
		ResultSet rs = null;
		 // A fresh list on each call; it stays empty when the source table has no secondary keys.
		 this._secondaryKyes = new ArrayList();
		try 
		{
			statement = this._connection.prepareStatement(SECONDARY_KEY_SELECT);
			statement.setString(1, this._fullSourceTableName);
			rs = statement.executeQuery();	
			while(rs.next()) 
			{
				_secondaryKyes.add(rs.getString(1));
			} 
		} 
		catch (SQLException ex) 
		{
			_logger.debug4("Failed to load secondary keys list: " + ex.getMessage(), ex);
			throw new SummaryServiceException("Failed to load secondary keys list: " 
					+ ex.getMessage(), ex);
		}
		finally
		{
			WmSqlUtil.close(rs, statement);
		}
	}	
}
