package com.valvalia.pm.vmm.service.summary.impl;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.summary.DictionaryItemDAO;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.pm.vmm.service.summary.SchemaItemDAO;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;
import com.valvalia.pm.vmm.service.summary.TableDefinition;
import com.valvalia.pm.vmm.service.summary.VMMSummaryProvider;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMAlreadyExistingKPIException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMAlreadyExistingSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidSourceTableException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidTablespaceException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMKPINameAndUUIDMismatchException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownKPIException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownTableException;
import com.valvalia.pm.vmm.tablemapper.TableMapper;
import com.valvalia.util.mangler.FieldNameMangler;
import com.valvalia.util.mangler.KPIColumnDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Default implementation of the VMMSummaryProvider interface; delegates to the
 * DictionaryItemDAO and SchemaItemDAO classes.
 */
public class VMMSummaryProviderImpl implements VMMSummaryProvider {

    private static final CTLogger logger = LoggingManager.getLogger(VMMSummaryProviderImpl.class);

    private DictionaryItemDAO dictionary = null;
    private SchemaItemDAO schema = null;

    /**
     * Creates a new instance of <code>VMMSummaryProviderImpl</code>
     * 
     * @param dictionaryDAO
     *            the dictionary delegate
     * @param schemaDAO
     *            the schema delegate
     * @throws IllegalArgumentException
     *             if any of the arguments is null
     */
    protected VMMSummaryProviderImpl(DictionaryItemDAO dictionaryDAO, SchemaItemDAO schemaDAO)
	    throws IllegalArgumentException {
	super();
	if (dictionaryDAO == null)
	    throw new IllegalArgumentException("cannot create VMMSummaryProvider object: "
		    + "the specified dictionaryDAO argument cannot be null");
	if (schemaDAO == null)
	    throw new IllegalArgumentException("cannot create VMMSummaryProvider object: "
		    + "the specified schemaDAO argument cannot be null");
	// Both delegates are required. Every operation of this provider goes through one or both of
	// them.
	this.dictionary = dictionaryDAO;
	this.schema = schemaDAO;
    }

    /**
     * Instantiates a simple aggregation summary definition out of the given
     * source table and summary type, and adds its related table entries in the
     * dictionary and schema.
     * 
     * @param source
     *            the source table; cannot be null
     * @param targetRate
     *            the target rate; cannot be null
     * @param tablespace
     *            the tablespace (null keeps the tablespace of the source
     *            table)
     * @throws VMMInvalidTablespaceException
     *             if the specified tablespace does not exist
     * @throws VMMSummaryException
     *             if the summary creation failed
     */
    public void createSummary(String source, String targetRate, String tablespace) throws VMMSummaryException {
	this.createSummary(source, targetRate, tablespace, null);
    }

    /**
     * Instantiates a simple aggregation summary definition out of the given
     * source table and summary type, and adds its related table entries in the
     * dictionary and schema.
     * 
     * @param source
     *            the source table; cannot be null
     * @param targetRate
     *            the target rate; cannot be null
     * @param tablespace
     *            the tablespace (null keeps the tablespace of the source
     *            table)
     * @param mapper
     *            a TableMapper implementation that will be used by VMM to fill
     *            the new summary table, or null
     * @throws VMMInvalidTablespaceException
     *             if the specified tablespace does not exist
     * @throws VMMSummaryException
     *             if the summary creation failed
     */
    public void createSummary(String source, String targetRate, String tablespace, TableMapper mapper)
	    throws VMMInvalidTablespaceException, VMMSummaryException {
	// Empty strings are rejected just like null, so no definition is looked up for a blank source
	// or rate.
	if (source == null || source.length() == 0) {
	    throw new VMMSummaryException("VMMSummaryProviderImpl.createSummary: missing sourceTable");
	}
	if (targetRate == null || targetRate.length() == 0) {
	    throw new VMMSummaryException("VMMSummaryProviderImpl.createSummary: missing targetRate");
	}

	// retrieve summary definition
	SummaryDefinition summaryDef = getNewSimpleSummaryDefinition(source, targetRate);

	// override default tablespace
	if (tablespace != null && tablespace.length() != 0) {
	    // A tablespace given explicitly must exist. A null or empty value keeps the tablespace
	    // copied from the source table definition.
	    if (!this.schema.isValidTableSpace(tablespace))
		throw new VMMInvalidTablespaceException(getClass()
			+ "#createSummary: the specified summary " + source + " has an invalid tablespace: "
			+ tablespace);
	    summaryDef.setTablespace(tablespace);
	}

	// create tables and insert definitions into the dictionary
	this.dictionary.insertSummaryDefinition(summaryDef);
	Collection kpis = this.dictionary.insertSimpleKPIs(summaryDef);
	this.schema.createSummaryTable(summaryDef, kpis, mapper);
    }

    /**
     * Creates a summary based on the given summary definition (including the
     * list of kpis computed for that summary) and adds its related table
     * entries in the dictionary and schema. This method is intended to be used
     * in the following sequence:
     * 
     * <pre>
     * 
     * String name = ...;
     * String entity = ...;
     * String rate = ...;
     * Provider p = provider;
     * SummaryDefinition summaryDef = p.getNewUserDefinedSummaryDefinition(name,
     * 	entity, rate);
     * //do stuff with summaryDef...setTablespace, checking etc.
     * Collection kpis = p.getKPIDefinitions(summaryDef);
     * //add kpis, keeping track of their names to detect duplicate names!
     * p.createSummary(summaryDef, kpis);
     * 
     * </pre>
     * 
     * <b>Warning</b>: kpiDefs must be mutable (needs to be used for
     * datafill/updates...)
     * 
     * @param summaryDef
     *            the summary definition of the user-defined summary; cannot be
     *            null
     * @param kpiDefs
     *            the list of kpi definitions associated with that summary;
     *            cannot be null
     * @throws VMMAlreadyExistingSummaryException
     *             if a summary with the provided definition already exists in
     *             the VMMDB
     * @throws VMMAlreadyExistingKPIException
     *             if any kpi with the provided definition already exists in the
     *             VMMDB
     * @throws VMMInvalidTablespaceException
     *             if the specified tablespace does not exist
     * @throws VMMSummaryException
     *             if the summary creation failed
     * @see #getNewUserDefinedSummaryDefinition(String, String, String)
     */
    public void createSummary(SummaryDefinition summaryDef, Collection kpiDefs) throws VMMSummaryException,
	    VMMAlreadyExistingSummaryException, VMMAlreadyExistingKPIException, VMMInvalidTablespaceException {
	this.createSummary(summaryDef, kpiDefs, null);
    }

    /**
     * Creates a summary based on the given summary definition (including the
     * list of kpis computed for that summary) and adds its related table
     * entries in the dictionary and schema. This method is intended to be used
     * in the following sequence:
     * 
     * <pre>
     * 
     * String name = ...;
     * String entity = ...;
     * String rate = ...;
     * Provider p = provider;
     * SummaryDefinition summaryDef = p.getNewUserDefinedSummaryDefinition(name,
     * 	entity, rate);
     * //do stuff with summaryDef...setTablespace, checking etc.
     * Collection kpis = p.getKPIDefinitions(summaryDef);
     * //add kpis, keeping track of their names to detect duplicate names!
     * p.createSummary(summaryDef, kpis, mapper);
     * 
     * </pre>
     * 
     * <b>Warning</b>: kpiDefs must be mutable (needs to be used for
     * datafill/updates...)
     * 
     * @param summaryDef
     *            the summary definition of the user-defined summary; cannot be
     *            null
     * @param kpiDefs
     *            the list of kpi definitions associated with that summary;
     *            cannot be null
     * @param mapper
     *            a TableMapper implementation that will be used by VMM to fill
     *            the new summary table, or null
     * @throws VMMAlreadyExistingSummaryException
     *             if a summary with the provided definition already exists in
     *             the VMMDB
     * @throws VMMAlreadyExistingKPIException
     *             if any kpi with the provided definition already exists in the
     *             VMMDB
     * @throws VMMInvalidTablespaceException
     *             if the specified tablespace does not exist
     * @throws VMMSummaryException
     *             if the summary creation failed
     * @see #getNewUserDefinedSummaryDefinition(String, String, String)
     */
    public void createSummary(SummaryDefinition summaryDef, Collection kpiDefs, TableMapper mapper)
	    throws VMMSummaryException, VMMAlreadyExistingSummaryException, VMMAlreadyExistingKPIException,
	    VMMInvalidTablespaceException {
	if (summaryDef == null) {
	    throw new VMMSummaryException(getClass() + "#createSummary - the specified summaryDef value is null");
	}
	// An empty collection is rejected because a summary table needs at least one KPI column.
	if (kpiDefs == null || kpiDefs.size() == 0) {
	    throw new VMMSummaryException(getClass()
		    + "#createSummary - the specified collection of kpis (columns) value "
		    + "cannot be empty (while creating summary: " + summaryDef.getName() + ")");
	}

	/*
	 * Checks that a summary does not already exist
	 */
	if (this.summaryExists(summaryDef)) {
	    throw new VMMAlreadyExistingSummaryException(getClass()
		    + "#createSummary - the summary already exists: " + summaryDef);
	}

	/*
	 * check if tablespace is valid before anything is created
	 */
	if (!this.schema.isValidTableSpace(summaryDef.getTablespace())) {
	    throw new VMMInvalidTablespaceException(getClass() + "#createSummary: the specified summary "
		    + summaryDef.getName() + " has an invalid tablespace: " + summaryDef.getTablespace());
	}
	// collect column descriptions and fail on any kpi that already exists
	ArrayList kpiColumnDescList = new ArrayList();
	ArrayList kpiDefsList = new ArrayList();
	Iterator it = kpiDefs.iterator();
	KPIDefinition kpi = null;
	// Each KPI goes through three steps in one pass. It is copied into an indexable list for the
	// alias loop, and its column descriptor is collected. It is also rejected if it already exists
	// in the dictionary.
	while (it.hasNext()) {
	    kpi = (KPIDefinition) it.next();
	    kpiDefsList.add(kpi);
	    // A KPI without a table is assigned to the summary being created. This changes the
	    // caller's object, which is why kpiDefs must hold mutable definitions. KPIs handled before
	    // a duplicate is found keep this change even when the method throws.
	    if (kpi.getTable() == null) {
		kpi.setTable(summaryDef.getName());
	    }
	    KPIColumnDesc kpiColumnDesc = new KPIColumnDesc();
	    kpiColumnDesc.setEntityName(kpi.getEntity());
	    kpiColumnDesc.setFullName(kpi.getFullName());
	    kpiColumnDescList.add(kpiColumnDesc);
	    // The existence check runs before anything is written. A duplicate KPI therefore leaves
	    // the dictionary and schema untouched.
	    if (dictionary.kpiExists(kpi)) {
		throw new VMMAlreadyExistingKPIException(getClass()
			+ "#createSummary - cannot provision kpis for summary " + summaryDef.getName()
			+ ". Reason: kpi with fullname=" + kpi.getFullName() + ", uuid=" + kpi.getUUID()
			+ ", field id=" + kpi.getId() + " is already " + "provisioned in summary: "
			+ dictionary.retrieveSummary(kpi));
	    }

	}
	String context = summaryDef.getName();
	KPIColumnDesc[] kpiColumns = (KPIColumnDesc[]) kpiColumnDescList.toArray(new KPIColumnDesc[kpiColumnDescList
		.size()]);

	// The mangling session is opened on this summary before the mangler is fetched. Aliases are
	// generated inside it, and it stays open through the dictionary inserts and table creation
	// until the session is ended below.
	dictionary.startManglingSession(summaryDef);
	FieldNameMangler mangler = dictionary.getFieldNameMangler();
	// Aliases are produced for the whole array in one call so each column alias is chosen with all
	// the other KPI names of the summary in view. The summary name is passed as the context.
	mangler.generateKPIColumnAliases(kpiColumns, context);
	// The column descriptors were built in the same iteration order as kpiDefsList, so index i
	// pairs each alias with the KPI it was generated for. Reordering either list would give KPIs
	// the wrong logical column names.
	for (int i = 0; i < kpiColumns.length; i++) {
	    KPIDefinition kpiDef = (KPIDefinition) kpiDefsList.get(i);
	    // Only ExpressionData KPIs carry a logical column name. Other KPIDefinition types keep
	    // their generated alias only in the descriptor array.
	    if (kpiDef instanceof ExpressionData) {
		ExpressionData edef = (ExpressionData) kpiDef;
		edef.setLogicalColumnNamne(kpiColumns[i].getAlias());
	    }
	}

	// Dictionary entries are written before the physical table is created. Every duplicate and
	// tablespace check has already passed by this point.
	this.dictionary.insertSummaryDefinition(summaryDef);
	// A summary with no source table is a user-defined (complex) summary. This flag tells the
	// dictionary how to store each KPI.
	boolean isComplex = summaryDef.getSource() == null;
	it = kpiDefs.iterator();
	while (it.hasNext()) {
	    kpi = (KPIDefinition) it.next();
	    this.dictionary.insertKPI(kpi, isComplex);
	}
	// The caller's collection is passed on as given, so the table is built from the same KPI
	// objects that now carry their table name and logical column name.
	this.schema.createSummaryTable(summaryDef, kpiDefs, mapper);

	// The session is ended only after the table was created. If any step above throws, this line
	// is not reached.
	dictionary.endManglingSession(summaryDef);
    }

    /**
     * Deletes a summary based on the given base name and summary type, and
     * removes its related entries from the dictionary and schema. Nothing is
     * done if the summary does not exist.
     * 
     * @param name
     *            the base table name of the summary
     * @param rate
     *            the summary table identifier (rate)
     * @throws VMMUnknownSummaryException
     *             if no summary exists
     * @throws VMMSummaryException
     *             if the summary deletion failed
     */
    public void deleteSummary(String name, String rate) throws VMMUnknownSummaryException, VMMSummaryException {
	// The same name-building rule as summaryExists is used, so the existence check and the deletes
	// refer to the same summary.
	String summaryName = SummaryTableData.buildSummaryName(name, rate);
	// A missing summary is not an error here. The method only logs at debug level and returns.
	if (!this.summaryExists(name, rate)) {
	    if (logger.isDebug1On()) {
		logger.debug1("summary name=" + summaryName + ", rate=" + rate
			+ " won't be deleted because it doesnt " + "exist in the vmm dictionary");
	    }
	    return;
	}
	// The dictionary definition is removed before the table is dropped.
	this.dictionary.deleteSummaryDefinition(summaryName);
	this.schema.deleteSummaryTable(summaryName);
    }

    /**
     * Removes from the summary of the given rate the kpis made from the given UDC
     * ("EntityName.UDCName"): their dictionary fields are deleted, the summary table keeps its
     * columns. A summary that does not exist is left alone.
     */
    public void deleteSummaryUDC(String name, String rate, String udcName) throws VMMSummaryException {
	int dot = (udcName == null) ? -1 : udcName.indexOf('.');
	if (dot <= 0 || dot == udcName.length() - 1) {
	    throw new VMMSummaryException(getClass() + "#deleteSummaryUDC: the UDC name must be of the format"
		    + " EntityName.UDCName: " + udcName);
	}
	String summaryName = SummaryTableData.buildSummaryName(name, rate);
	if (!this.summaryExists(name, rate)) {
	    if (logger.isDebug1On()) {
		logger.debug1("summary name=" + summaryName + ", rate=" + rate + " has no UDC " + udcName
			+ " to delete: it doesnt exist in the vmm dictionary");
	    }
	    return;
	}
	this.dictionary.deleteSummaryKPIs(summaryName, udcName.substring(dot + 1));
    }

    /**
     * Returns the list of kpi definitions that are provided by this summary. If
     * the summary does not exist and has a source table, new kpi definitions
     * are created for it.
     * 
     * @param summary
     *            the summary definition; cannot be null
     * @return a collection of KPIDefinition
     * @throws VMMUnknownSummaryException
     *             if the summary does not exist and has no source table
     * @throws VMMSummaryException
     *             if could not retrieve the summary kpi definitions
     */
    public Collection getKPIDefinitions(SummaryDefinition summary) throws VMMSummaryException {
	if (summary == null) {
	    throw new VMMSummaryException(
		    "VMMSummaryProviderPrototype.getKPIDefinitions - the specified summaryDef value is null");
	}

	System.currentTimeMillis();

	Collection kpis = null;
	// An existing summary returns its stored KPIs. A new summary gets freshly created ones.
	if (this.summaryExists(summary)) {
	    kpis = dictionary.retrieveKPIs(summary);
	}

	else {

	    // complex summary
	    if (summary.getSource() == null) {
		throw new VMMUnknownSummaryException("VMMSummaryProviderPrototype.getKPIDefinitions - the summary does not exist and"
			+ " it's not a simple table-to-table mapping summary: " + summary);
	    }

	    // simple summary
	    kpis = dictionary.createKPIs(summary);
	}
	return kpis;
    }

    /**
     * Returns the definition of the kpi uniquely identified by the couple
     * entity - fullname.
     * 
     * @param entity
     *            the kpi entity
     * @param fullyQualifiedName
     *            the kpi full name
     * @return ExpressionData the retrieved definition
     * @throws VMMUnknownKPIException
     *             if the kpi was not found
     * @throws VMMSummaryException
     *             if retrieval failed
     * @see #getExistingKPIDefinition(String)
     * @see #getExistingKPIDefinition(String, String, String)
     */
    public ExpressionData getExistingKPIDefinition(String entity, String fullyQualifiedName)
	    throws VMMUnknownKPIException, VMMSummaryException {
	if (entity == null || entity.length() == 0) {
	    throw new VMMSummaryException(getClass() + "#getKPIDefinition - the specified entity cannot be null "
		    + "or empty");
	}
	if (fullyQualifiedName == null || fullyQualifiedName.length() == 0) {
	    throw new VMMSummaryException(getClass()
		    + "#getKPIDefinition - the specified fullyQualifiedName cannot"
		    + " be null or empty");
	}

	ExpressionData def = null;

	// Any failure of the lookup is wrapped as a VMMSummaryException. A lookup that succeeds but
	// finds nothing is reported separately below as an unknown KPI.
	try {
	    def = this.dictionary.retrieveKPI(entity, fullyQualifiedName);
	} catch (Exception e) {
	    String error = "unable to retrieve definition for kpi " + fullyQualifiedName + ". Reason: "
		    + e.getMessage();
	    logger.debug4(error, e);
	    throw new VMMSummaryException(error, e);
	}
	if (def == null) {
	    throw new VMMUnknownKPIException(getClass() + "#getKPIDefinition: "
		    + "no kpi was found with name=" + fullyQualifiedName + ", entity=" + entity);
	}
	return def;
    }

    /**
     * Returns the definition of the kpi uniquely identified by the couple
     * entity - uuid (combined with the kpi fullname) .
     * 
     * @param entity
     *            the kpi entity
     * @param fullyQualifiedName
     *            the kpi full name
     * @param uuid
     *            the kpi uuid
     * @return ExpressionData the retrieved definition
     * @throws VMMUnknownKPIException
     *             if the kpi was not found
     * @throws VMMSummaryException
     *             if retrieval failed
     * @see #getExistingKPIDefinition(String)
     * @see #getExistingKPIDefinition(String, String)
     */
    public ExpressionData getExistingKPIDefinition(String entity, String fullyQualifiedName, String uuid)
	    throws VMMUnknownKPIException, VMMSummaryException {
	if (entity == null || entity.length() == 0) {
	    throw new VMMSummaryException(getClass() + "#getExistingKPIDefinition - the specified entity cannot be "
		    + "null or empty");
	}
	if (fullyQualifiedName == null || fullyQualifiedName.length() == 0) {
	    throw new VMMSummaryException(getClass()
		    + "#getExistingKPIDefinition - the specified fullyQualifiedName cannot be null or empty");
	}
	if (uuid == null || uuid.length() == 0) {
	    throw new VMMSummaryException(getClass()
		    + "#getExistingKPIDefinition - the specified withRate cannot be null or empty");
	}
	// With a uuid given, a null result means the name, entity and uuid do not match together, so a
	// mismatch exception is thrown rather than an unknown-KPI one.
	ExpressionData def = dictionary.retrieveKPI(entity, fullyQualifiedName, uuid);
	if (def == null) {
	    throw new VMMKPINameAndUUIDMismatchException(getClass()
		    + "#getKPIDefinition: no kpi found for uuid=" + uuid + ", entity=" + entity + ", name="
		    + fullyQualifiedName);
	}
	return def;
    }

    /**
     * Lookup of a kpi by uuid alone; not supported, always throws.
     * 
     * @param uuid
     *            the kpi uuid
     * @return never returns
     * @throws VMMUnknownKPIException
     *             if the kpi was not found
     * @throws VMMSummaryException
     *             always
     * @see #getExistingKPIDefinition(String, String)
     * @see #getExistingKPIDefinition(String, String, String)
     */
    public KPIDefinition getExistingKPIDefinition(String uuid) throws VMMUnknownKPIException, VMMSummaryException {
	if (uuid == null || uuid.length() == 0) {
	    throw new VMMSummaryException(getClass()
		    + "#getKPIDefinition - the specified uuid cannot be null or empty");
	}
	// Even a valid uuid ends here, because a uuid alone does not identify a single KPI.
	throw new VMMSummaryException("to be reimplemented "
		+ "(not enough information provided: field group needed to retrieve a single kpi");
    }

    /**
     * Instantiates a summary definition out of the given source table and
     * summary type. This method only instantiates a summary definition, no data
     * is added in the dictionary or schema for the corresponding summary table.
     * 
     * @param source
     *            the source table
     * @param rate
     *            the summary type; cannot be null
     * @return SummaryDefinition a new summary definition
     * @throws VMMUnknownTableException
     *             if the source table is an unknown table
     * @throws VMMInvalidSourceTableException
     *             if the source table is not a rated table
     * @throws VMMSummaryException
     *             if instantiation failed (upon database access error)
     */
    public SummaryDefinition getNewSimpleSummaryDefinition(String source, String rate)
	    throws VMMUnknownTableException, VMMInvalidSourceTableException, VMMSummaryException {
	if (source == null || source.length() == 0) {
	    throw new VMMSummaryException("VMMSummaryProviderPrototype.getNewSummaryDefinition - "
		    + "the source table cannot null nor empty");
	}
	// The rate may be an empty string here, because only null is rejected.
	if (rate == null) {
	    throw new VMMSummaryException("VMMSummaryProviderPrototype.getNewSummaryDefinition - "
		    + "the specified rate value is null");
	}
	SummaryTableData def = new SummaryTableData();
	try {
	    // The rate is set before the source, and the name passed to getSecondaryKeys below is read
	    // from def.getName() after both have been set.
	    def.setSummaryType(rate);
	    def.setSource(source);

	    // still retrieves the table definition
	    TableDefinition data = dictionary.retrieveTableDefinition(def.getSource());
	    def.setPrimaryKey(data.getPrimaryKey());
	    def.setEntity(data.getEntity());
	    def.setPrimaryKeyLength(data.getPrimaryKeyLength());
	    def.setTechPack(data.getTechPack());
	    def.setTablespace(data.getTablespace());

	    // retrieves secondary keys
	    def.setSecondaryTableKeyData(dictionary.getSecondaryKeys(def.getSource(), def.getName()));
	} catch (VMMInvalidSourceTableException e) {
	    String error = getClass() + "#getNewSimpleSummaryDefinition: Unable to return summary definition for "
		    + "source=" + source + ", rate=" + rate + ". Reason: " + e.getMessage();
	    logger.debug4(error, e);
	    throw new VMMInvalidSourceTableException(error, e);
	} catch (VMMUnknownTableException e) {
	    String error = getClass() + "#getNewSimpleSummaryDefinition: Unable to return summary definition for "
		    + "source=" + source + ", rate=" + rate + ". Reason: " + e.getMessage();
	    logger.debug4(error, e);
	    throw new VMMUnknownTableException(error, e);
	} catch (Exception e) {
	    String error = getClass() + "#getNewSimpleSummaryDefinition: Unable to return summary definition for "
		    + "source=" + source + ", rate=" + rate + ". Reason: " + e.getMessage();
	    logger.debug4(error, e);
	    throw new VMMSummaryException(error, e);
	}

	return def;
    }

    /**
     * Instantiates an empty summary definition for the given summary name,
     * entity and summary type (rate or frequency).
     * 
     * @param name
     *            the summary base name; cannot be null or empty
     * @param entity
     *            the entity owning the summary ; cannot be null or empty
     * @param rate
     *            the summary type; cannot be null
     * @throws VMMSummaryException
     *             if the summary could not be instantiated
     * @see #getNewSimpleSummaryDefinition(String, String)
     */
    public SummaryDefinition getNewUserDefinedSummaryDefinition(String name, String entity, String rate)
	    throws VMMSummaryException {
	if (name == null || name.length() == 0) {
	    throw new VMMSummaryException("VMMSummaryProviderPrototype.getNewSummaryDefinition - "
		    + "the specified name cannot be null nor empty");
	}
	if (entity == null || entity.length() == 0) {
	    throw new VMMSummaryException("VMMSummaryProviderPrototype.getNewSummaryDefinition - "
		    + "the specified entity cannot be null nor empty");
	}
	if (rate == null) {
	    throw new VMMSummaryException("VMMSummaryProviderPrototype.getNewSummaryDefinition - "
		    + "the specified rate cannot be null or empty");
	}
	SummaryTableData def = new SummaryTableData();
	String primaryKey = null;
	try {
	    def.setSummaryType(rate);
	    // The name is set after the rate. Failures here and in the key lookups are wrapped in one
	    // summary exception.
	    def.setNameFromSource(name);
	    primaryKey = this.dictionary.getPrimaryKey(entity);
	    def.setPrimaryKeyLength(dictionary.retrieveTrafficTableEntityIDLength(entity));
	} catch (Exception e) {
	    String errorMessage = getClass()
		    + "#getNewUserDefinedSummaryDefinition: error while setting summary name: " + e.getMessage();
	    throw new VMMSummaryException(errorMessage, e);
	}
	def.setEntity(entity);
	def.setPrimaryKey(primaryKey);
	// A user-defined summary starts in the schema's default tablespace and the user tech pack.
	// Callers may replace the tablespace before calling createSummary.
	def.setTablespace(this.schema.getDefaultTableSpace());
	def.setTechPack(dictionary.getUserTechPack());
	return def;
    }

    /**
     * Indicates whether a summary already exists either in the dictionary or in
     * the schema. A table left in the schema only counts when schema drop is
     * enabled.
     * 
     * @param name
     *            the summary base name; cannot be null
     * @param rate
     *            the summary type; cannot be null
     * @return boolean indicates whether the summary already exists in the
     *         vmm/vmmx schema
     * @throws VMMSummaryException
     *             if the provider could not determine whether the summary
     *             exists
     */
    public boolean summaryExists(String name, String rate) throws VMMSummaryException {
	if (name == null || name.length() == 0) {
	    throw new VMMSummaryException(getClass() + "#summaryExists - the specified summary name cannot be null");
	}
	if (rate == null || rate.length() == 0) {
	    throw new VMMSummaryException(getClass() + "#summaryExists - the specified summary rate cannot be null");
	}
	// The dictionary and schema are both keyed by the full summary name built from the base name
	// and the rate, not by the base name alone.
	String summaryName = SummaryTableData.buildSummaryName(name, rate);
	boolean entryExists = this.dictionary.summaryExists(summaryName);
	boolean tableExists = this.schema.summaryTableExists(summaryName);
	// A table that exists only in the schema blocks creation only when schema drop is enabled.
	// Otherwise just the dictionary entry decides.
	boolean summaryExists = entryExists || (tableExists && this.schema.isSchemaDropEnabled());
	return summaryExists;
    }

    /**
     * Unlike the public overload, this helper does no null check on the definition itself.
     */
    private boolean summaryExists(SummaryDefinition summary) {
	// The rate used here comes from the definition's frequency name, so a definition without a
	// frequency cannot be checked.
	return this.summaryExists(summary.getName(), summary.getFrequency().getName());
    }

    /**
     * Indicates whether a kpi is provided by a summary
     * 
     * @param kpi
     *            the kpi
     * @return boolean indicates whether the kpi exists
     * @throws VMMSummaryException
     *             if the summary provider could not determine whether the kpi
     *             exists, or the kpi is null
     */
    public boolean kpiExists(KPIDefinition kpi) throws VMMSummaryException {
	if (kpi == null) {
	    throw new VMMSummaryException(getClass() + "#kpiExists - the specified kpi value is null");
	}
	return this.dictionary.kpiExists(kpi);
    }

    /**
     * Indicates the source table for the given summary name
     * 
     * @param summary
     *            the summary
     * @return String the source table of the summary
     * @throws VMMSummaryException
     *             if no source table was found for that summary name
     */
    public String retrieveSourceTable(String summary) throws VMMSummaryException {
	return this.dictionary.retrieveSourceTable(summary);
    }

    /**
     * Returns the tablespace of the given summary
     * 
     * @param summary
     *            the summary
     * @return the name of the tablespace
     * @throws VMMSummaryException
     *             if no tablespace was found for that summary name
     */
    public String retrieveTableSpace(String summary) throws VMMSummaryException {
	return this.schema.retrieveTableSpace(summary);
    }

    /**
     * Returns structural metadata for the given summary table
     * 
     * @param tableName
     *            the summary table name; can be a summary base name or summary
     *            table name
     * @return a map of the summary columns
     * @throws VMMSummaryException
     *             if unable to return metadata
     */
    public Map getSummaryColumns(String tableName) throws VMMSummaryException {
	// Every failure, checked or not, is wrapped with the table name added to the message.
	try {
	    return this.dictionary.getSummaryColumns(tableName);
	} catch (Exception e) {
	    String errorMessage = getClass() + "#getSummaryColumns: error while getting columns for table: "
		    + tableName + ". Reason: " + e.getMessage();
	    logger.debug4(errorMessage, e);
	    throw new VMMSummaryException(errorMessage, e);
	}
    }

    /**
     * Returns the name of the summary table which stores data for given summary
     * 
     * @param baseName
     *            the summary base name (unique)
     * @param rate
     *            the summary rate; cannot be null
     * @return the summary vmm table which stores data for the given summary
     */
    public String buildSummaryTableName(String baseName, String rate) {
	return SummaryTableData.buildSummaryName(baseName, rate);
    }

    /**
     * Indicates whether a summary has a given KPI aggregator.
     * 
     * @param summary
     *            the summary
     * @param aggregator
     *            the aggregator to check
     * @return boolean
     * @throws VMMSummaryException
     *             if the summary source table does not exist, or the dictionary
     *             could not validate the aggregator
     */
    public boolean hasAggregator(SummaryDefinition summary, String aggregator) throws VMMSummaryException {
	if (summary == null) {
	    throw new VMMSummaryException(getClass()
		    + "#validateSummaryAggregator: the specified summary cannot be null or empty");
	}
	// The check runs against the summary's source table. A definition without a source fails the
	// table validation in the overload.
	return this.hasAggregator(summary.getSource(), aggregator);
    }

    /**
     * Indicates whether the given table has a given aggregation method.
     */
    public boolean hasAggregator(String table, String aggregator) throws VMMSummaryException {
	if (table == null || table.length() == 0) {
	    throw new VMMSummaryException(getClass()
		    + "#hasAggregator: the specified table cannot be null or empty");
	}
	if (aggregator == null || aggregator.length() == 0) {
	    throw new VMMSummaryException(getClass()
		    + "#hasAggregator: the specified aggregator cannot be null or empty");
	}
	boolean hasAggregator = false;
	try {
	    // Only VMMException is wrapped here. Runtime exceptions from the dictionary pass through
	    // unchanged.
	    hasAggregator = this.dictionary.hasAggregationMethod(table, aggregator);
	} catch (VMMException e) {
	    String errorMessage = "Unable to check aggregation method for table " + table + ", aggregator="
		    + aggregator + ". Reason: " + e.getMessage();
	    logger.debug4(errorMessage, e);
	    throw new VMMSummaryException(errorMessage, e);
	}
	return hasAggregator;
    }

    /**
     * Method compileExpressions. This is to be invoked after creating a summary
     * for UI usage. It compiles all expressions for existing kpis.
     * 
     * @throws VMMSummaryException
     */
    public void compileExpressions() {
	try {
	    // Any failure while compiling is logged and rethrown wrapped in a VMMSummaryException.
	    this.dictionary.compileKPIs();
	} catch (Exception e) {
	    String errorMessage = "Unable to compile expressions after summary creation:  " + e.getMessage();
	    logger.debug1(errorMessage, e);
	    throw new VMMSummaryException(errorMessage, e);
	}
    }

}
