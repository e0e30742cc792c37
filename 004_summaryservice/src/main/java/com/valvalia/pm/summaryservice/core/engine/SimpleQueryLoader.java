/*
 * Turns a summary configuration into a SimpleQueryModel by reading dictionary and metadata tables
 * over one JDBC connection. The public constructor stores the configuration and connection, then
 * runs buildQuery. buildQuery loads the expression dictionary, resolves the summary and source
 * table names, loads source and target fields, and maps each source field name to its target. It
 * then loads the source table's secondary keys and fills the model. The steps share state through
 * instance fields, so each step depends on the earlier ones having run. Subclasses reshape the
 * result by overriding the protected steps, which all run during construction.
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
import java.util.HashMap;

public class SimpleQueryLoader 
{
	/**
	 * Leaves every field unset and builds no query model; only the two-argument constructor runs
	 * buildQuery.
	 */
	protected SimpleQueryLoader(){};
	protected  static CTLogger _logger = LoggingManager.getLogger(SimpleQueryLoader.class);
	
	//sql statements and prepared statements
	private final String FIELD_LIST = "SELECT df.field_name, ent.entity_name \n";
	private final String TARGET_FIELD_LIST = "SELECT df.field_name, ent.entity_name, df.field_aggregator, cl.col_name, cl.min_value, cl.max_value \n";
	private final String FROM_LIST = "FROM wmd_dict_field df, wmn_entity ent, wmd_summary_column col, wmd_dict_table tab \n";
	private final String FROM_WHERE = "WHERE UPPER(tab.table_name) = UPPER(?) AND tab.table_id = col.table_id AND df.entity_id = ent.entity_id AND ";
	private final String SOURCE_FIELDS =  "col.source_field_id = df.field_id";
	private final String TARGET_FIELDS =  "col.target_field_id = df.field_id";
	private final String ORDER = " ORDER BY col.source_field_id";
	
	/**
	 * Joins the dictionary table with its summary settings by exact table name. getEntityID reads
	 * only the fourth column, instance_column.
	 */
	private static final String LOAD_TABLE_DATA = 
		"SELECT t.table_id, t.table_name, s.trunccode, s.instance_column ,  s.startdate ,s.enddate  \n" +
		"FROM wmd_dict_table t, wmd_summary_table s \n" +
		"WHERE t.table_id = s.table_id AND t.table_name = ?";
	
	
	/**
	 * Returns secondary key field names in SECONDARY_FIELD_ORDER, so the model receives them in
	 * that order.
	 */
	private static final String SECONDARY_KEY_SELECT = 
		"select field_name " +
		 " from wmd_dict_table_secondary_keys s, wmd_dict_table d " +
		 "Where s.table_id = d.table_id " +
		 "and d.table_name = ? "+
		 " ORDER BY s.SECONDARY_FIELD_ORDER ";
	
	/**
	 * Source holds dictionary fields from loadSource, and target holds SummaryField objects from
	 * loadTarget. loadColumns requires the source list to be non-empty and both lists to be the
	 * same size.
	 */
	private ArrayList _sourceFields, _targetFields;
	private String [] _sourceTableColumnsNames = null;
	private WmExpDictionary _dictionary;
	protected Connection _connection;
	protected String _entityID; 		// source entity_id
	
	protected String _fullSummaryName = null;
	protected String _fullSourceTableName=null;
	protected SummaryConfiguration _summaryConfig =null;
	
	/**
	 * Secondary key field names of the source table. The list is rebuilt on each loadSecondaryKeys
	 * call and is empty when the table has none.
	 */
	private ArrayList _secondaryKyes =null;
	private SimpleQueryModel _queryModel =null;
	
	public static final String MERGE_QUERY =null ;
																					   
	/**
	 * Maps a source field name to the SummaryField that aggregates it. It is built by
	 * makeSourceTargetFieldsMap and read when the column arrays are generated.
	 */
	HashMap _fieldsMap=null;
	
	/**
	 * Same text as the query loadSource runs inline; there it appears only in the debug log.
	 */
	private static final String LOAD_SOURCE_FIELDS_SQL =
		"SELECT name, entity_name FROM wmd_summary_dep " +
		" JOIN wmd_dict_table target_table on wmd_summary_dep.summary_table_id = target_table.table_id " +
		" JOIN wmd_dict_table source_table on wmd_summary_dep.table_id = source_table.table_id " +
		" JOIN wmd_col_def on wmd_col_def.table_id = source_table.table_id " +
		" JOIN wmd_dict_name on wmd_dict_name.field_id = wmd_col_def.field_id " +
		" JOIN wmn_entity on wmn_entity.entity_id = target_table.entity_id " +
		" WHERE target_table.table_name = ? ";
	
	/**
	 * Same text as the query loadTarget runs inline; likewise it is only logged.
	 */
	private static final String LOAD_TARGET_FIELDS_SQL =
		"SELECT df.field_name, ent.entity_name, df.field_aggregator,cl.col_name, cl.min_value, cl.max_value ,dfsrc.field_name " +
		"FROM wmd_dict_field df, wmn_entity ent, wmd_summary_column col, wmd_dict_table tab,  " +
		"wmd_col_def cl,wmd_dict_field dfsrc " +
		"WHERE UPPER(tab.table_name) = UPPER(?) AND tab.table_id = col.table_id AND " +
		"df.entity_id = ent.entity_id AND " +
		"col.target_field_id = df.field_id AND " +
		"cl.field_id = df.field_id AND " +
		"dfsrc.entity_id = ent.entity_id AND " +
		"col.source_field_id = dfsrc.field_id";
	
	
	
	/**
	 * Stores the configuration and connection before buildQuery, because every step reads them. A
	 * failing step's SummaryServiceException propagates out of the constructor.
	 */
	public SimpleQueryLoader(SummaryConfiguration config , Connection connection) throws SummaryServiceException
	{
		_summaryConfig = config;
		_connection = connection;
		buildQuery();		
	}

	
	/**
	 * The dictionary must exist before loadColumns, since loadSource and loadTarget resolve fields
	 * and entities through it. A dictionary failure is logged and rethrown wrapped.
	 */
	private void loadDictionary() throws SummaryServiceException
	{
		try {
			_dictionary = new WmProspectDictionary(_connection);
		} 
		
		catch (WmDictionaryException e) {
			_logger.debug4("buildQuery(): dictionary service debug4: "+e.getMessage() ,e);
			throw new SummaryServiceException("buildQuery(): dictionary service debug4: "+e.getMessage() ,e);
		}
	}
	
	
	/**
	 * Both field lists are loaded before the map is built, because makeSourceTargetFieldsMap walks
	 * _targetFields.
	 */
	protected void loadColumns() throws SummaryServiceException 
	{
		_entityID = getEntityID(_fullSummaryName);
		_sourceFields = loadSource(SOURCE_FIELDS);
		//get target columns
		_targetFields = loadTarget(TARGET_FIELDS);
		makeSourceTargetFieldsMap();
		
		// Rejects an empty source list and any count mismatch, which also rules out an empty
		// target list. Example: three source fields and two targets abort construction here.
		if(_sourceFields.size()  ==0 || _sourceFields.size() != _targetFields.size())
		{
			_logger.debug4("Could not load source and target fields from dictionary for table: " +_fullSummaryName);
			throw new SummaryServiceException("Could not load source and target fields from dictionary for table: " +_fullSummaryName);
		}
	}

	private void updateSummaryName() 
	{
		_fullSummaryName=_summaryConfig.get_fullSummaryName();
	}

	protected void updateSourceTableName()  
	{
		_fullSourceTableName =_summaryConfig.get_fullSourceTableName();
	}
	
	/**
	 * Must run last in buildQuery, because it reads the entity id, secondary keys, source table
	 * name and loaded fields gathered by the earlier steps.
	 */
	protected void loadQueryModel() 
	{	
		_queryModel = new SimpleQueryModel();
		// In this class getAggregationType also fills _sourceTableColumnsNames, so this call has
		// to come before set_sourceColumns below.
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

	public SimpleQueryModel getQueryModel()
	{
		return _queryModel;
	}
	/**
	 * Method builds query properties to be used while generating the query.
	 * @throws SummaryServiceException 
	 */
	protected void buildQuery() throws SummaryServiceException
	{	
		// Order matters here. The dictionary and the summary name are needed by loadColumns. The
		// source table name is needed by loadSecondaryKeys and getAggregationType. loadQueryModel
		// then collects everything.
		loadDictionary();
		updateSummaryName();
		updateSourceTableName();
		loadColumns();
		loadSecondaryKeys();		
		loadQueryModel();
	}
	
	
	
	/**
	 * Builds one SELECT expression per source field, in source order: the mapped target's
	 * aggregator applied to the prefixed source column, aliased with the source column name.
	 */
	protected String[] getAggregationType()
	{
		// Uses the last three characters of the source table name plus a dot as the column prefix,
		// so the name needs at least three characters. Example: a table named NODE_RAW gives RAW.
		String sourceAbrv = _fullSourceTableName.substring(_fullSourceTableName.length() - 3 ,_fullSourceTableName.length()) + ".";
		String[] aggregateSourceTableCol = new String[_sourceFields.size()];
		_sourceTableColumnsNames = new String[_sourceFields.size()];
		for (int i = 0; i < _sourceFields.size(); i++)
		{
			WmStoredField source  = (WmStoredField)  _sourceFields.get(i);
			SummaryField target = (SummaryField)_fieldsMap.get(source.fieldName());
			// A source field with no mapped target is logged and skipped, which leaves null at
			// index i in both the returned array and _sourceTableColumnsNames.
			if(target == null)
			{
				_logger.debug1("Warning: there's no target fields for source field " +source.fieldName());
				continue;
			}			
			else
			{							
				// Example: when time() gives SUM and the column is OCTETS, the expression starts
				// as SUM(RAW.OCTETS) before any clamping or alias.
				aggregateSourceTableCol[i] = target.aggregationType().time() + "(" + sourceAbrv + source.getColumnName() + ") ";
				
				// An aggregator whose time() is nil, in any letter case, yields a null literal
				// instead of aggregating the column.
				if(target.aggregationType().time().equalsIgnoreCase("nil") )
				{
					aggregateSourceTableCol[i] = "( null ) ";
				}
				
				else if(target.maxValue != target.minValue)
				{
					// Bounds are applied only when min and max differ. Both read as 0 when the
					// metadata holds NULL, so such columns are not clamped. Example: min 0 and max
					// 100 give a CASE that returns 100.0 above 100.0, 0.0 below 0.0, and the
					// aggregate otherwise.
					aggregateSourceTableCol[i] = "( CASE WHEN "
												+ aggregateSourceTableCol[i]
												+ " > " 
												+  target.maxValue
												+ " THEN " 
												+  target.maxValue
												+  " WHEN "
													 + aggregateSourceTableCol[i]
												+ " < " 
												+  target.minValue
												+ " THEN " 
												+  target.minValue
												+ " ELSE " 
												+ aggregateSourceTableCol[i]
												+ " END ) ";
				}
				// The source column name becomes the alias, so the result reads like
				// SUM(RAW.OCTETS) OCTETS.
				aggregateSourceTableCol[i] += source.getColumnName();
				_sourceTableColumnsNames[i]  = source.getColumnName();               
			}				 
		}
		
		return aggregateSourceTableCol;
	}
	
	/**
	 * Assumes that the two lists have the same size, which loadColumns checks. A source with no
	 * mapped target leaves a null entry here.
	 */
	protected String[] getTargetTableColNames()
	{
		String[] targetColumnsName = new String[_targetFields.size()];
		
		for ( int i =0 ; i < _sourceFields.size() ;i ++)
		{
			WmStoredField source  = (WmStoredField)  _sourceFields.get(i);
			// Uses the same source-name lookup as getAggregationType, so the target names line up
			// with the SELECT expressions index for index.
			SummaryField target = (SummaryField)_fieldsMap.get(source.fieldName());
			if(target == null)
			{
				continue;
			}
			_logger.debug4("fileds mapping : src [" + source.fieldName() + " column " +source.getColumnName() + "] -> " +
					"[" + target.fieldName() + " column: " + target.getColumnName() + "]");
			targetColumnsName[i] = target.getColumnName();
		}
		
		return targetColumnsName;
	}
	
	/**
	 * Method return list of source columns  
	 * @param from : field condition; must not be null or empty
	 * @return : list of source fields of the summary's source table
	 * @throws SummaryServiceException
	 */
	private ArrayList loadSource(String from) throws SummaryServiceException
	{
		// Only checks that the condition is non-empty; the query below does not use it.
		if(from == null || from.length() ==0)
			throw new SummaryServiceException("the specified from table cannot be null or empty");
			
		
		// The name is upper-cased and compared without UPPER on the column, so only summary names
		// stored in upper case match.
		String targetTable = _fullSummaryName.toUpperCase();
		ArrayList sourceFields = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null;
		//get source columns 
		try{
			//get list of from tables in the source from tables of the specified path
			String fromList="SELECT name, entity_name FROM wmd_summary_dep " +
					" JOIN wmd_dict_table target_table on wmd_summary_dep.summary_table_id = target_table.table_id " +
					" JOIN wmd_dict_table source_table on wmd_summary_dep.table_id = source_table.table_id " +
					" JOIN wmd_col_def on wmd_col_def.table_id = source_table.table_id " +
					" JOIN wmd_dict_name on wmd_dict_name.field_id = wmd_col_def.field_id " +
					" JOIN wmn_entity on wmn_entity.entity_id = target_table.entity_id " +
					" WHERE target_table.table_name = ? " ;
			
			// Returns one row for each column definition of every source table that
			// wmd_summary_dep lists for this summary, paired with the summary table's entity. A
			// column shared by two source tables yields two rows.
			statement = _connection.prepareStatement(fromList);
			statement.setString(1, targetTable);
			rs = statement.executeQuery();
			
			//get source columns for table
			while(rs.next())
			{
				 String fieldName = rs.getString(1);
				 String entityName = rs.getString(2);
				 // Each row becomes the dictionary field found for that entity and field name; any
				 // lookup failure aborts the whole load.
				 WmField field = _dictionary.findField(entityName,fieldName);
				 sourceFields.add(field);
			}
		}
		catch(SQLException ex)
		{
			throw new SummaryServiceException("loadSource(): " +ex.getMessage());
		}
		catch(WmDictionaryException d)
		{
			_logger.debug4("loadSource(): Failed to load summary data for table " +_fullSummaryName);
			throw new SummaryServiceException("loadSource(): " +d.getMessage());
		}
		finally
		{
			// Closes the result set and statement on every path, including both exception paths.
			WmSqlUtil.close(rs,statement);
			rs = null;
			statement=null;			
		}
		
		if(_logger.isDebug1On())
			_logger.debug1("found " +sourceFields.size() +" source columns for table=" +targetTable +" : query=" + LOAD_SOURCE_FIELDS_SQL);
		
		return sourceFields;
	}
	
	/**
	 * Method returns all target columns 
	 * @param from : target field condition (not used by the query)
	 * @return : list of target fields of the summary table
	 * @throws SummaryServiceException
	 */
	private ArrayList loadTarget(String from) throws SummaryServiceException
	{		
		ArrayList targetList = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null ;
		
		try
		{
			// Joins each target field of the summary to its column definition and to the source
			// field it is fed from, both within the same entity. Table names compare
			// case-insensitively here, unlike in loadSource.
			String sql = 
				"SELECT df.field_name, ent.entity_name, df.field_aggregator,cl.col_name, cl.min_value, cl.max_value ,dfsrc.field_name " +
				"FROM wmd_dict_field df, wmn_entity ent, wmd_summary_column col, wmd_dict_table tab,  " +
				"wmd_col_def cl,wmd_dict_field dfsrc " +
				"WHERE UPPER(tab.table_name) = UPPER(?) AND tab.table_id = col.table_id AND " +
				"df.entity_id = ent.entity_id AND " +
				"col.target_field_id = df.field_id AND " +
				"cl.field_id = df.field_id AND " +
				"dfsrc.entity_id = ent.entity_id AND " +
				"col.source_field_id = dfsrc.field_id";
			
			statement = _connection.prepareStatement(sql); 
			statement.setString(1,_fullSummaryName);
		
			rs = statement.executeQuery();

			//get summary aggregation functions of required columns 
			while(rs.next())
			{
				 String fieldName = rs.getString(1);
				 String entityName = rs.getString(2);
				 String fieldAggregator = rs.getString(3);
				 String colName = rs.getString(4);
				 // getDouble returns 0 for a NULL bound, so two NULL bounds compare equal and
				 // getAggregationType applies no clamp.
				 double minValue = rs.getDouble(5);
				 double maxValue = rs.getDouble(6);
				 String sourceFieldName = rs.getString(7);
				 
				 WmEntity entity = _dictionary.findEntity(entityName);
				 
				 // The target keeps its source field name so makeSourceTargetFieldsMap can key on
				 // it. AggregationType.make turns the stored aggregator text into the type whose
				 // time() names the SQL function.
				 SummaryField sf = new SummaryField(fieldName ,entity ,AggregationType.make(fieldAggregator),colName ,sourceFieldName);
				 sf.maxValue = maxValue;
				 sf.minValue = minValue;
				 targetList.add(sf);
			}
			
		}
		catch(SQLException ex)
		{
			_logger.debug4("loadTarget(): Failed to load summary data for table "+_fullSummaryName ,ex);
			throw new SummaryServiceException("loadTarget(): dictionary.sqldebug4 " +_fullSummaryName);
		}
		catch(WmDictionaryException d)
		{
			throw new SummaryServiceException("loadTarget(): dictionary debug4 " +_fullSummaryName);
		}
		finally
		{
			WmSqlUtil.close(rs,statement);
			rs = null;
			statement=null;
		}
		
		if(_logger.isDebug1On())
		{
			_logger.debug1("found " +targetList.size() +" target columns for table " +_fullSummaryName +" : query=" +LOAD_TARGET_FIELDS_SQL);
			for (int i =0 ; i < targetList.size() ;i ++)
				_logger.debug1("found target column=" +((SummaryField)targetList.get(i)).getColumnName());
		}
		return targetList;
	}	
	
	private void makeSourceTargetFieldsMap()
	{
		// Keyed by source field name. If two targets share a source field, the later row replaces
		// the earlier one, while the size check in loadColumns still counts both.
		_fieldsMap =new HashMap();
		for(int i = 0 ;i <_targetFields.size() ;i ++)
		{
			SummaryField target =(SummaryField) _targetFields.get(i);
			_fieldsMap.put(target.sourceFieldName(), target);
			
		}
	}
	/**
	 * Target field of the summary table, carrying its clamp bounds and the name of the source
	 * field it aggregates. loadTarget sets the bounds after construction.
	 */
	private class SummaryField extends WmStoredField
	{
		double minValue ,maxValue;
		private String _sourceFieldName;
		
		public String sourceFieldName()
		{
			return _sourceFieldName;
		}
		public SummaryField(String name, WmEntity e , AggregationType at , String col , String sourceName)
		{
			// As an inner class it reads the enclosing loader's _fullSummaryName, so it must be
			// created after updateSummaryName has run.
			super(name ,e ,at ,new WmTable(_fullSummaryName ,true ,-1) ,col );
			_sourceFieldName = sourceName;
		}
	}

	/**
	 * Returns instance_column from the first row matching the given name, or null when no row
	 * matches. Only SQL errors raise an exception.
	 */
	protected final String getEntityID(String summaryName) throws SummaryServiceException
	{
		PreparedStatement statement=null;
		ResultSet rs = null;
		String entityID = null;
		try{
			statement = _connection.prepareStatement(LOAD_TABLE_DATA);
			statement.setString(1, summaryName);
			rs = statement.executeQuery();
			
			if(rs.next())
			{
				entityID = rs.getString(4);
			}			
		}
		catch (SQLException ex)
		{
			_logger.debug4("getEntityID(): Failed to load entity id for table " +_fullSummaryName );
			throw new SummaryServiceException(ex.getMessage());
		}
		finally
		{
			WmSqlUtil.close(statement,rs);									
		}
		return entityID;
	}
	
	/**
	 * Queries by source table name, so updateSourceTableName must run first. SQL failures are
	 * logged and rethrown wrapped.
	 */
	private void loadSecondaryKeys() throws SummaryServiceException
	{
		PreparedStatement stmnt =  null;			
		ResultSet rs = null ;		
		_secondaryKyes = new ArrayList();
		try
		{			   
			stmnt = _connection.prepareStatement(SECONDARY_KEY_SELECT);
			stmnt.setString(1 ,_fullSourceTableName);
			rs = stmnt.executeQuery();
			
			while(rs.next())
			{	
				_secondaryKyes.add(rs.getString(1));			
			}
			return ;
		}
		catch (SQLException ex)
		{
			_logger.debug4("Failed to load secondary keys list: " + ex.getMessage(),ex);
			throw new SummaryServiceException("Failed to load secondary keys list: "+ ex.getMessage() ,ex);
		}
		finally
		{
			WmSqlUtil.close(rs,stmnt);
		}			
	}
}
