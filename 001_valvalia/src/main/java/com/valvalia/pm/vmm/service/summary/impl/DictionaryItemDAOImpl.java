package com.valvalia.pm.vmm.service.summary.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.DictionaryService;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryPegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.summary.DataType;
import com.valvalia.pm.vmm.service.summary.DictionaryItemDAO;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;
import com.valvalia.pm.vmm.service.summary.TableDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownTableException;
import com.valvalia.util.mangler.FieldNameMangler;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Dictionnary access object
 *
 */
public class DictionaryItemDAOImpl implements DictionaryItemDAO {

	/**
	 * Shared by all instances; debug output is guarded by level checks so message strings are only
	 * built when that level is on.
	 */
	protected static CTLogger logger = LoggingManager.getLogger(DictionaryItemDAOImpl.class);

	/**
	 * Defaults to true; its value is passed along on every expression insert made by insertKPI.
	 */
	private boolean ignoreStandardExpressions = true;
	/**
	 * Must be injected through setDictionaryService before any other call, otherwise every method
	 * fails with a NullPointerException.
	 */
	private DictionaryService dictionary = null;

	/**
	 * Indicates wether or not all the expressions should be returned and compiled
	 * when requesting all expressions in the dictionary
	 * @param ignore
	 */
	public void ignoreStandardExpressions(boolean ignore) {
		ignoreStandardExpressions = ignore;
	}

	// --------------------------------- dependency injections ------------------------------------

	public void setDictionaryService(DictionaryService dict) {
		dictionary = dict;
	}

	// ------------------------------------ get methods -------------------------------------------

	/**
	 * Handles the specific summary classes for specific definitions
	 * @param name name of the table to retrieve the table definition for
	 * @return the table definition for this table name
	 * @throws VMMUnknownTableException if the table does not exist
	 * @throws VMMSummaryException if any error occurs
	 * @see com.valvalia.pm.vmm.service.summary.DictionaryItemDAO#retrieveTableDefinition(java.lang.String)
	 */
	public TableDefinition retrieveTableDefinition(final String name) throws VMMUnknownTableException, VMMSummaryException {
		// Only null is rejected here; an empty name is passed on to the dictionary.
		if (name == null) {
			throw new VMMSummaryException("DictionnaryItemDAOImpl.getTableDefinition - the specified name value is null or empty");
		}
		try {
			// Any name containing "_TAB" anywhere, not only as a suffix, is looked up as a traffic
			// table; every other name is treated as a summary table.
			if(name.indexOf("_TAB") != -1 ){
				return this.dictionary.retrieveTrafficTableDefinition(name);
			}else{
				return this.dictionary.retrieveSummaryTableDefinition(name);
			}

		} catch (VMMException e) {
			final String errorMessage = "Unable to get the description of table " + name + ". Reason: " + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
	}

	// ------------------------------------ create methods ----------------------------------------

	/**
	 * Inerts a new summary in the dictionnary, for dictionnary mapped summaries only (table to table)
	 * @param definition
	 * @throws VMMSummaryException if any error occurs
	 */
	public void insertSummaryDefinition(final SummaryDefinition definition) throws VMMSummaryException {
		if (definition == null) {
			throw new VMMSummaryException("DictionaryItemDAOImpl.createSummary - the specified summary definition is null");
		}
		// Only SummaryTableData implementations can be stored, because the dictionary insert takes
		// that type directly.
		if (! (definition instanceof SummaryTableData)) {
			throw new VMMSummaryException("DictionaryItemDAOImpl.createSummary - the specified summary definition must be an implementation of " + SummaryTableData.class);
		}
		try {
			this.dictionary.insertSummaryTable((SummaryTableData) definition);
		} catch (VMMException e) {
			final String errorMessage = "Unable to add the summary to the dictionnary. Reason: " + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
	}

	public void deleteSummaryDefinition(String name) throws VMMSummaryException{
		// Both null and empty names are rejected before anything is deleted.
		if(name == null || name.length() == 0)
			throw new  VMMSummaryException(this.getClass()+"#deleteSummaryDefinition: " +
					"the specified name value " +name+ " cannot be null or empty"); 
		try {
			// Fields are deleted before the summary table entry; if the second call fails, the
			// fields are already gone and nothing restores them.
			this.dictionary.deleteFields(name);
			this.dictionary.deleteSummaryTable(name);
		} catch (VMMException e) {
			final String errorMessage = "Unable to delete the summary " + 
			name + " from the dictionary. Reason: " + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
	
	}
	
	public void deleteSummaryKPIs(String summaryName, String kpiName) throws VMMSummaryException {
		try {
			this.dictionary.deleteSummaryFields(summaryName, kpiName);
		} catch (VMMException e) {
			throw new VMMSummaryException("Unable to delete the kpi " + kpiName + " of the summary "
					+ summaryName + " from the dictionary. Reason: " + e.getMessage(), e);
		}
	}

	/**
	 * Checks if the summary already exists
	 * @param name
	 * @return
	 */
	public boolean summaryExists(String name) throws VMMSummaryException {
		if (name == null) {
			throw new VMMSummaryException(this.getClass() + "#summaryExists - the specified name value is null");
		}
		boolean exists = false;
		try {
			exists = this.dictionary.summaryExists(name);
		} catch (Exception e) {
			final String errorMessage = "Unable to check the existence of the summary: " + name
			+ ". Reason: " + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
		return exists;
	}

	// ---------------------------------- FIELD methods ----------------------------------------------

	/**
	 * @param definition
	 * @throws VMMSummaryException 
	 * @see com.valvalia.pm.vmm.service.summary.DictionaryItemDAO#insertKPI(com.valvalia.pm.vmm.service.summary.KPIDefinition, boolean)
	 */
	public void insertKPI(final KPIDefinition definition, final boolean isComplex) throws VMMSummaryException {
		if (definition == null) {
			throw new VMMSummaryException("DictionnaryItemDAOImpl.insertKPI - the specified definition value is null");
		}
		// The existence check runs first so a duplicate is reported before anything is written; a
		// failure in that check is already wrapped by kpiExists.
		if (this.kpiExists(definition)) {
			throw new VMMSummaryException(this.getClass() + "#insertKPI: unable to insert kpi with name " 
					+ definition.getFullName() + " because it already exists");
		}
		try {
			// The SummaryPegData test must stay ahead of ExpressionData, so a definition that is
			// both is stored as a summary peg.
			if (definition instanceof SummaryPegData) {
				this.dictionary.addSummaryPeg((SummaryPegData) definition);
			} else if (definition instanceof ExpressionData) {
				// An expression needs both an expression field and a column field; if the column
				// insert fails, the expression field has already been added.
				this.dictionary.addExpressionField(definition, this.ignoreStandardExpressions);
				this.dictionary.addColumnField(definition);
			} else {
				// This throw sits inside the try but is not a VMMException, so it is not caught or
				// rewrapped below.
				throw new VMMSummaryException("DictionnaryItemDAOImpl.insertKPI - unsupported implementation for KPI: " 
						+ definition + "(class=" + definition.getClass() + ")");
			}
		} catch (VMMException e) {
			final String errorMessage = "Unable to add the summary to the dictionnary. Reason: " + e.getMessage();
			logger.debug4(errorMessage, e);
			throw new VMMSummaryException(errorMessage, e);
		}
		if (logger.isDebug1On()) {
			logger.debug1("kpi with name=" + definition.getFullName() +" on summary "+ definition.getTable() +" was inserted ... ");
		}
	}

	/**
	 * Inserts the specified summary simple kpis and returns the inserted kpis.
	 * @param summary
	 * @throws VMMSummaryException 
	 */
	public Collection insertSimpleKPIs(SummaryDefinition summary) throws VMMSummaryException {
		try {
			// The cast fails with ClassCastException for definitions that are not
			// SummaryTableData; a null summary is cast without error, and the failure message then
			// dereferences it.
			return this.dictionary.addSimpleSummaryPegs((SummaryTableData) summary);
		} catch (VMMException e) {
			final String errorMessage = "Unable to add provision the kpis in the dictionary for summary: " 
				+ summary.getName() + ". Reason: " + e.getMessage();
			logger.debug4(errorMessage, e);
			throw new VMMSummaryException(errorMessage, e);
		}
	}

	/**
	 * Creates and returns the kpis that could be generated from the specified summary definition 
	 * @param definition definition of the summary to generate the kpis from
	 * @return the generated kpis
	 */
	public Collection createKPIs(final SummaryDefinition definition) throws VMMSummaryException {
		if (definition == null) {
			throw new VMMSummaryException("DictionnaryItemDAOImpl.createKPIs - the specified summary definition value is null");
		}
		String errorMessage = null;
		// A null source means the summary is not a direct table-to-table mapping, so there are no
		// source columns to derive KPIs from.
		if (definition.getSource() == null) {
			errorMessage = "DictionnaryItemDAOImpl.createKPIs - attempting to generate KPIs for a non straight table-to-table mapping summary: " + definition;
			throw new VMMSummaryException(errorMessage);
		}
		Collection kpis = null;
		try {
			// Reads columns of the source table but passes this summary's name and frequency name;
			// a null frequency throws NullPointerException here, and it is wrapped below.
			kpis = this.dictionary.retrieveColumnFields(definition.getSource(), definition.getName(), definition.getFrequency().getName());
		} catch (Exception e) {
			errorMessage = "Unable to retrieve column definitions for table: " 
				+ definition.getSource() + ", Reason:" + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
		// Assumes the dictionary returns a non-null collection; a null would throw
		// NullPointerException in this log line.
		if (logger.isDebug1On()) {
			logger.debug1("created " + kpis.size() + " field for summary " + definition.getName() 
					+ " (from source=" + definition.getSource() + ")");
		}
		return kpis;
	}

	/**
	 * @param summaryDef
	 * @return each KPI object, in an unspecified order
	 */
	public Collection retrieveKPIs(SummaryDefinition summaryDef) throws VMMSummaryException {
		String errorMessage = null;
		if (summaryDef == null) {
			errorMessage = this.getClass() + "#retrieveKPIs: the specified summaryDef value is null";
			throw new VMMSummaryException(errorMessage);
		}
		// Passes the frequency code, while createKPIs passes the frequency name; the rate argument
		// below receives this code.
		return this.retrieveKPIs(summaryDef.getName(), summaryDef.getFrequency().getCode());
	}

	/**
	 * @param table table name
	 * @param rate rate name
	 * @return fields that are defined on the specified table
	 * @throws VMMSummaryException if an exception occurs
	 */
	public Collection retrieveKPIs(final String table, final String rate) throws VMMSummaryException {
		String errorMessage = null;
		if ((table == null) || (table.length() == 0)) {
			errorMessage = this.getClass() + "#retrieveKPIs: the specified table name cannot be null or empty";
			throw new VMMSummaryException(errorMessage);
		}
		if ((rate == null) || (rate.length() == 0)) {
			errorMessage = this.getClass() + "#retrieveKPIs: the specified rate name cannot be null or empty";
			throw new VMMSummaryException(errorMessage);
		}
		Collection kpis = null;
		try {
			// Unlike createKPIs, no summary name is given, so only the table and rate select the
			// fields.
			kpis = this.dictionary.retrieveColumnFields(table, null, rate);
		} catch (Exception e) {
			errorMessage = "Unable to retrieve fields for table: " + 
			table + ", rate=" + rate + ", Reason:" + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
		if (logger.isDebug1On()) {
			logger.debug1("retrieved " + kpis.size() + " fields for existing table: " + table);
		}
		return kpis;
	}

	/**
	 * @param entity
	 * @param fullyQualifiedName
	 * @return the kpi definition identified by the specified entity and fully qualified name
	 * @throws VMMSummaryException
	 */
	public ExpressionData retrieveKPI(final String entity, final String fullyQualifiedName) throws VMMSummaryException {
		// Entity and name are not checked here; the dictionary receives them as given, nulls
		// included.
		ExpressionData kpi = null;
		try {
			kpi = this.dictionary.retrieveExpressionField(entity, fullyQualifiedName);
		} catch (Exception e) {
			final String errorMessage = "Unable to retrieve the field definition for entity=" 
				+ entity + ", name=" + fullyQualifiedName + ". Reason: " + e.getMessage(); 
				logger.debug4(errorMessage, e);
				throw new VMMSummaryException(errorMessage, e);
		}
		return kpi;
	}

	/**
	 * @param entity
	 * @param fullyQualifiedName
	 * @param uuid
	 * @return the kpi definition identified by the specified uuid
	 * @throws VMMSummaryException
	 */
	public ExpressionData retrieveKPI(final String entity, final String fullyQualifiedName, final String uuid) throws VMMSummaryException {
		ExpressionData kpi = null;
		try {
			kpi = this.dictionary.retrieveExpressionField(entity, fullyQualifiedName, uuid);
		} catch (Exception e) {
			final String errorMessage = "Unable to retrieve the field definition for uuid=" 
				+ uuid + ". Reason: " + e.getMessage(); 
				logger.debug4(errorMessage, e);
				throw new VMMSummaryException(errorMessage, e);
		}
		return kpi;
	}


	/**
	 * @param definition the existing kpi definition to retrieve the summary for
	 * @return the summary name that the specified kpi belongs to
	 * @throws VMMSummaryException if a db error occurs
	 */
	public String retrieveSummary(KPIDefinition definition) throws VMMSummaryException{
		if (definition == null) {
			throw new VMMSummaryException(this.getClass()+"#retrieveSummary: the specified kpi definition " +
			"object cannot be null or empty");
		}
		try {
			return this.dictionary.retrieveSummaryName(definition);
		} catch (Exception e) {
			final String error = "Unable to retrieve summary for kpi " + definition.getFullName() + ". Reason: " + e.getMessage();
			logger.debug4(error, e);
			throw new VMMSummaryException(error, e);
		}
	}

	/**
	 * @return the id of the user tech pack
	 */
	public int getUserTechPack() throws VMMSummaryException {
		try {
			return this.dictionary.getUserTechPack();
		} catch (Exception e) {
			final String errorMessage = "Unable to retrieve the user techpack id. Reason:" + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
	}

	/**
	 * @param definition
	 * @return true if a kpi already exists with the given name
	 * @throws VMMSummaryException if it fails
	 */
	public boolean kpiExists(final KPIDefinition definition) throws VMMSummaryException {
		if (definition == null) {
			throw new VMMSummaryException(this.getClass() + "#kpiExists: the specified definition " +
			"value is null");
		}
		// The flags are kept apart only so the debug line can show which check matched; the result
		// is their OR.
		boolean exists = false;
		boolean columnExists = false;
		boolean fieldExists = false;
		boolean expressionExists = false;
		boolean summaryDependencyExists = false;
		try {
			// All three lookups always run, even after one has matched, so each costs a dictionary
			// call.
			columnExists = this.dictionary.columnDefinitionExists(definition);
			expressionExists = this.dictionary.expressionDefinitionExists(definition);
			fieldExists = this.dictionary.fieldDefinitionExists(definition);
			exists = (columnExists || expressionExists || fieldExists);
			// Summary pegs also count as existing when a summary dependency is recorded, so they
			// can clash where other KPIs would not.
			if (definition instanceof SummaryPegData) {
				summaryDependencyExists = this.dictionary.summaryDependencyExists((SummaryPegData) definition);
				exists = exists || summaryDependencyExists;
			}
		} catch (Exception e) {
			final String errorMessage = "Unable to check if the kpi exists: " + definition + ", Reason:" + e.getMessage();
			throw new VMMSummaryException(errorMessage, e);
		}
		if (logger.isDebug1On()) {
			logger.debug1("kpi definition " + definition.getFullName() + 
					" exists=" + exists + " (column exists=" + columnExists +
					", expression exists=" + expressionExists + ", field exists: " +
					fieldExists + ", summary dependency exists=" + summaryDependencyExists + 
					", logic operation=or)");
		}

		return exists;
	}

	/**
	 * @param summary
	 * @return the source table for this summary
	 * @throws VMMSummaryException if a db error occurs
	 */
	public String retrieveSourceTable(final String summary) throws VMMSummaryException {
		if ((summary == null) || (summary.length() == 0)) {
			throw new VMMSummaryException(this.getClass()+"#retrieveSourceTable: the specified " +
					"summary value cannot be null or empty");
		}
		try {
			return this.dictionary.retrieveSourceTable(summary);
		} catch (Exception e) {
			final String error = "Unable to retrieve source table for summary: " + summary
			+ ". Reason:" + e.getMessage();
			logger.debug4(error, e);
			throw new VMMSummaryException(error, e);
		}
	}


	/**
	 * Compiles all the kpis in the database
	 * @throws VMMException if a database error occurs
	 */
	public void compileKPIs() throws VMMException {
		// Compiles every expression in the dictionary, not only the ones inserted by this
		// instance.
		try {
			this.dictionary.compileExpressions();
		} catch (Exception e) {
			final String error = "Unable to compile kpis. Reason: " +  e.getMessage();
			logger.debug4(error, e);
			throw new VMMException(error, e);
		}
	}

	public DataType getDataType(final String name) {
		// Resolves against the database service's own DataType mapping; the result is handed back
		// as this package's DataType.
		return com.valvalia.vmm.dbservice.object.DataType.resolveDataType(name);
	}

	public Integer getMaxColumnLength() {
		return ColumnData.MAX_COLUMN_LENGTH;
	}

	public Map getSummaryColumns(final String tableName) throws VMMException {
		// Passed straight through with no argument check or wrapping, so a VMMException reaches
		// the caller unchanged.
		return this.dictionary.getSummaryColumns(tableName);
	}

	/**
	 * @param table
	 * @param aggregator
	 * @return true if the table has at least one column with the given aggregator
	 * @throws VMMException
	 */
	public boolean hasAggregationMethod(final String table, final String aggregator) throws VMMException {
		// Any non-zero count means true, so the exact number is used only for the debug log.
		final int cols = this.dictionary.getColumnCountWithAggregator(table, aggregator);
		if (logger.isDebug1On()) {
			logger.debug1("table with name=" + table +
					" has " + cols + " columns with the " + aggregator + " aggregator ");
		}
		if (0 != cols) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the secondary key(ssid) for a given table.
	 * @param table
	 * @param forTable 
	 * @return
	 * @throws VMMSummaryException
	 */
	public List getSecondaryKeys(final String table, final String forTable) throws VMMSummaryException {
		try {
			return this.dictionary.getSecondaryKeys(table, forTable);
		} catch (Exception e) {
			final String errorMessage = "Unable to get secondary keys for table: " + table + ". Reason: " + e.getMessage();
			// Logged at debug1 here, unlike most methods, which log failures at debug4.
			logger.debug1(errorMessage, e);
			throw new VMMSummaryException(errorMessage, e);
		}
	}

	public String getPrimaryKey(final String entity) throws VMMSummaryException {
		try {
			return this.dictionary.getPrimaryKey(entity);
		} catch (Exception e) {
			final String errorMessage = "Unable to get primary key. Reason: " + e.getMessage();
			logger.debug1(errorMessage, e);
			throw new VMMSummaryException(errorMessage, e);
		}
	}

	
	/**
	 * Starts a mangling session for the specified summary. 
	 * @param summary
	 * @throws VMMSummaryException
	 */
	public void startManglingSession(final SummaryDefinition summary) {
		// Wraps the checked VMMException in an unchecked one, which is why no throws clause is
		// declared; a null summary throws NullPointerException before the try.
		try {
			// Sessions are keyed by summary name, so end must be called with a summary of the same
			// name.
			this.dictionary.startMangler(summary.getName());
		} catch (VMMException e) {
			final String errorMessage = "Unable to create a mangling session for context:" + 
					summary.getName() + ". Reason: " + e.getMessage();
			logger.debug4(errorMessage, e);
			throw new VMMSummaryException(errorMessage, e);
		}
	}


	/**
	 * Ends the mangling session for the specified summary.
	 * @param summary
	 * @throws VMMSummaryException
	 */
	public void endManglingSession(final SummaryDefinition summary){
		// The failure message reuses the create wording even though this call stops the session.
		try {
			this.dictionary.stopMangler(summary.getName());
		} catch (VMMException e) {
			final String errorMessage = "Unable to create a mangling session for context:" + 
			summary.getName() + ". Reason: " + e.getMessage();
			logger.debug4(errorMessage, e);
			throw new VMMSummaryException(errorMessage, e);
		}
	}
	
	/**
	 * Gets the current field name mangler
	 * @return
	 */
	public FieldNameMangler getFieldNameMangler() {
		return this.dictionary.getFieldNameMangler();
	}
	
	/**
	 * Returns the legnth of the NE ID for a given entity name
	 * @param entityName
	 * @return
	 * @throws VMMUnknownTableException
	 * @throws VMMException
	 */
	public int retrieveTrafficTableEntityIDLength(final String entityName) throws VMMUnknownTableException, VMMException {
		// Only null is rejected; unlike the other methods, failures here are thrown as
		// VMMException, not VMMSummaryException.
		if (entityName == null) {
			throw new VMMException("DictionaryServiceImpl.retrieveTrafficTableEntityIDLength - the specified entityName value is null or empty");
		}
		return this.dictionary.retrieveTrafficTableEntityIDLength(entityName);
	}
}
