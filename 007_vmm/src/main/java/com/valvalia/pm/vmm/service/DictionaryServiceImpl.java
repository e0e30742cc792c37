/*
 * Stores a tech pack's metadata in database dictionary tables and keeps it in step: field groups,
 * file types, entity, traffic, busy-hour and summary tables, column and expression fields, summary
 * dependencies and secondary keys. Nearly every method works through stored procedures or SQL on
 * the inherited connection `conn`, so setConnection must run before use; it also builds the entity
 * dictionary and the field name mangler that later calls rely on. Adding a peg inserts its column
 * definition, then one technology mapping per technology, then a relation column through the
 * TableManager, then an expression field. Added expressions are queued in the ExpressionManager
 * and compiled as one batch by compileExpressions. Table inserts and file types read the module id
 * from tpModuleInfo, so setTPModuleInfo must come first.
 */
package com.valvalia.pm.vmm.service;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.kpi.mapping.service.KPICacheDictionary;
import com.valvalia.kpi.mapping.service.KPIMappingServiceImpl;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMAlreadyExistingFieldException;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.dictionary.Rate;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.dictionary.DictionaryService;
import com.valvalia.pm.vmm.service.spi.dictionary.cache.DictionaryCache;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CompilationException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CreateFieldGroupException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CreateFileTypeException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.DBAnalysisException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.DeleteFieldException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.DeleteTableException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.PatchAttributeException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.PatchExpressionException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.PatchPegException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityBusyHourTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldGroupData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FileTypeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SecondaryTableKeyData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryPegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficBusyHourTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficTableData;
import com.valvalia.pm.vmm.service.spi.network.exception.EntityTableCreationException;
import com.valvalia.pm.vmm.service.spi.network.exception.SummaryTableCreationException;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityData;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownTableException;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.util.mangler.DefaultSQLPersister;
import com.valvalia.util.mangler.FieldNameMangler;
import com.valvalia.util.mangler.PersistenceException;
import com.valvalia.util.uuid.UUIDCache;
import com.valvalia.util.uuid.UUIDGenerator;
import com.valvalia.util.uuid.impl.RandomKeyGeneratorImpl;
import com.valvalia.util.uuid.impl.SummariesUUIDCache;
import com.valvalia.vmm.dbservice.JdbcTemplate;
import com.valvalia.vmm.dbservice.object.DataType;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.expressions.WmCalcField;
import com.watchmark.common.expressions.WmDictionaryException;
import com.watchmark.common.expressions.WmEntity;
import com.watchmark.common.expressions.dictionary.WmProspectDictionary;
import com.watchmark.common.expressions.kpi.KPINameParser;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class implements the DictionaryService interface
 */
public class DictionaryServiceImpl extends ServiceImpl implements DictionaryService {

    /**
     * Kept from the constructor; the shown code only hands it to the DictionaryCache built there.
     */
    private JdbcTemplate jdbcTemplate=null;

   /*===========================================================================
    SQL Statements
    ============================================================================*/

    // add a field group
    private static final String ADD_GROUP = "begin " +
        "vmm_tp_dictionary_pkg.insert_field_group_definition(?, ?); end;";

    // add a table
    private static final String ADD_TABLE = "begin " +
        "vmm_tp_dictionary_pkg.insert_table_definition(?, ?, ?, ?, ?, ?, " +
            "?, ?, ?); end;";
    
    // Find a table
    private static final String FIND_TABLE= "begin " +
    "vmm_tp_dictionary_pkg.find_table(?); end;";    

    // add a summary table from a traffic table source
    private static final String ADD_SUMMARY_TABLE_FROM_TRAFFIC_TABLE = "begin " +
        "vmm_tp_dictionary_pkg.insert_summary_table(?, ?, ?, ?); end;";

    // add a summary table from a summary table source
    private static final String ADD_SUMMARY_TABLE_FROM_SUMMARY_TABLE = "begin " +
        "vmm_tp_dictionary_pkg.insert_summary_table_from_sum(?, ?, ?, ?, ?); end;";

    /**
     * Bound in insertUserDefinedSummaryTable, in this order: tech pack id, entity name, summary
     * table name, instance column (the primary key) and the summary type's trunc code.
     */
    private static final String ADD_USER_DEFINED_SUMMARY_TABLE = "begin " +
    "vmm_tp_dictionary_pkg.insert_userdef_summary_table( ?, ?, ?, ?, ? ); end;";

    // add a field-technology mapping entry to the dictionary
    private static final String ADD_FIELD_TECH_MAPPING = "begin " +
        "vmm_tp_dictionary_pkg.insert_field_tech_mapping(?, ? ); end;";

    // update the entity table name
    private static final String UPDATE_ENTITYTABLENAME = "begin " +
        "vmm_tp_network_pkg.update_wmnentity_entitytbl(?, ?); end;";

    // add a secondary key
    private static final String ADD_SECONDARY_KEY = "begin " +
        "vmm_tp_dictionary_pkg.insert_secondary_key_defn(?, ?, ?, ?, ?, ?); end;";
 // get  secondary keys
    private static final String GET_SECONDARY_KEYS = "{ call " +
    "vmm_tp_dictionary_pkg.retrieve_secondary_key_defn(?, ? ) }";

    // counter
    private static final String ADD_COLUMN = "{? = call " +
        "vmm_tp_dictionary_pkg.insert_column_definition(" +
        "?, ?, ?, ?, ?, " +
        "?, ?, ?, ?, ?, " +
        "?, ?, ?, ?, ?, " +
        "?, ?, ?, ?, ?, " +
        "?, ?, ?, ?, ?, " +
        "?, ?, ?, ?, ?, " +
        "?) }";

    /**
     * Takes the summary table id, the entity id, the source peg name, the summary peg name and the
     * summary field id. insertSummaryPeg runs it once per peg, while addSimpleSummaryPegs queues
     * it in a JDBC batch.
     */
    private static final String ADD_SUMMARY_PEG = "begin " +
        "vmm_tp_dictionary_pkg.insert_summary_peg(?, ?, ?, ?, ?);" +
        " end;";

    // expression
    private static final String ADD_EXPRESSION = "{? = call " +
        "vmm_tp_dictionary_pkg.insert_expr_definition(" +
            "?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, " +
            "?, ?, ?, ?) }";

            
    /**
     * addTrafficTables binds the table name and its primary key here, and sets all four remaining
     * flags to "Y".
     */
    private static final String  UPDATE_WML_LOAD= "begin pkg_tpdeploy.update_wml_load_tables(?, ?, ?, ?, ?, ?); end;";
    
    /**
     * addFileTypes binds all twelve positions. Positions 6 and 7 are fixed to 0, 10 is "Y" or "N"
     * from the generate-loader flag, 11 is always "N" and 12 is the current module id.
     */
    private static final String INSERT_FILE_TYPE= "begin pkg_tpdeploy.insert_file_type(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;";

    /**
     * Run once for each table name a file type lists, after that file type's own row has been
     * inserted.
     */
    private static final String ADD_FILETYPE_TABLE_MAP = "begin pkg_tpdeploy.add_filetype_table_map(?, ?); end;";

    // get a table columns
    private static final String GET_COLUMNS = "{ call " +
        "vmm_tp_inventory_pkg.get_table_fields(?, ?)}";
    
    // get  a field technologies
    private static final String GET_FIELD_TECHNOLOGIES = "{ call " +
    "vmm_tp_dictionary_pkg.retrieve_field_tech_mappings(?, ?) }";

    // delete fields
    private static final String DELETE_FIELDS = "begin " +
        "vmm_tp_dictionary_pkg.delete_fields(?); end;";

    /**
     * Takes the summary table name and the group that SummaryTableData.extractGroup derives from
     * that name; see deleteFields(String).
     */
    private static final String DELETE_SUMMARY_FIELDS = "begin " +
    "vmm_tp_dictionary_pkg.delete_summary_fields(?, ?); end;";

    /** Column fields of a table: field id, entity id, dictionary name */
    private static final String SELECT_TABLE_COLUMN_FIELDS =
        "SELECT n.field_id, n.entity_id, n.name FROM wmd_col_def c, wmd_dict_table t, wmd_dict_name n "
        + "WHERE c.table_id = t.table_id AND UPPER(t.table_name) = UPPER(?) AND n.field_id = c.field_id";

    /**
     * deleteSummaryFields uses it to find the expression fields that share a column's entity id
     * and have its name with the prefix stripped.
     */
    private static final String SELECT_FIELD_BY_NAME =
        "SELECT field_id FROM wmd_dict_name WHERE entity_id = ? AND name = ?";

    /** The rows of one field (bound to its id), dependants first */
    private static final String[] DELETE_FIELD_ROWS = new String[] {
        "DELETE FROM wmd_summary_column WHERE target_field_id = ?",
        "DELETE FROM wmd_summary_column WHERE source_field_id = ?",
        "DELETE FROM wmd_col_def WHERE field_id = ?",
        "DELETE FROM wmd_field_tech WHERE field_id = ?",
        "DELETE FROM vmm_tp_field_mapping WHERE field_id = ?",
        "DELETE FROM vmm_tp_std_field_mapping WHERE field_id = ?",
        "DELETE FROM wmd_dict_name WHERE field_id = ?",
        "DELETE FROM wmd_field_def WHERE field_id = ?" };


    // delete tables
    private static final String DELETE_TABLES = "begin " +
        "vmm_tp_dictionary_pkg.delete_tables(?); end;";
    /**
     * Takes a table id, not a name; deleteSummaryTable resolves the id with getTableId first.
     */
    private static final String DELETE_SUMMARY_TABLE = "begin " +
        "vmm_tp_dictionary_pkg.delete_table_definition(?); end;";

    /**
     * Inputs are the entity and the field name, and position 3 returns a cursor. hidrateExpression
     * reads only the cursor's first row.
     */
    private static final String RETRIEVE_KPI_BY_NAME = "{ call " +
        "vmm_tp_dictionary_pkg.retrieve_kpi_by_name(?,?, ?)}";

    /**
     * Same as the name lookup, with the UUID at position 3 (upper-cased by the caller) and the
     * cursor at position 4.
     */
    private static final String RETRIEVE_KPI_BY_NAME_AND_UUID = "{call " +
        "vmm_tp_dictionary_pkg.retrieve_kpi_by_name_and_uuid(?,?,?,?) }";

    /**
     * Position 1 is the integer the function returns, and positions 2 to 13 are the inputs.
     * PATCH_ATTRIBUTES calls the same function with the same inputs in the same order.
     */
    private static final String PATCH_PEGS = "{? = call " +
        "vmm_tp_dictionary_pkg.update_field_definition(" +
        "?, ?, ?, ?, ?, " +  // name, entity, type, description, field label
        "?, ?, ?, ?, ?, " + // aggregator, source, group, header, header2
        "?, ?) }";  // uuid, table

    private static final String PATCH_ATTRIBUTES = "{? = call " +
        "vmm_tp_dictionary_pkg.update_field_definition(" +
        "?, ?, ?, ?, ?, " + // name, entity, type, description, field label,
        "?, ?, ?, ?, ?, " + // aggregator, source, group, header, header2
        "?, ? ) } ";   // uuid, table

    /**
     * Parameter order differs from the field update: the UUID comes first at position 2, the
     * calculation source is at 12 and the table name at 13.
     */
    private static final String PATCH_EXPRESSIONS = "{ ? = call " +
        "vmm_tp_dictionary_pkg.update_expression_definition(" +
        "?, ?, ?, ?, ?, " + // uuid, field name, entity name, description, field label,
        "?, ?, ?, ?, ?, " +
        "?, ? ) }";  // field aggregator, source , group, header, header 2, calculation source, table name

    private static final String UPDATE_CATALOG_PATCH  = "begin vmm_tp_inventory_pkg.patch_tpm(?, ?, ?); end;";

    /**
     * Counts mappings of a UUID field in one module release. UUID, entity, group short name and
     * field type are compared without regard to case; module name and release must match exactly.
     * Used when the field has a UUID.
     */
    private static final String LOOKUP_FIELD_IN_TPMODULE = "SELECT COUNT(*) " + 
    		"FROM wmd_dict_name d, wmd_field_def fd, wmn_entity e,  " +
    		"    vmm_tp_field_mapping fm, vmm_catalog tp, wmd_field_group fg " +
    		"WHERE fd.entity_id = e.entity_id " + 
    		"AND fd.field_id = d.field_id " + 
    		"AND fd.field_id = fm.field_id " +
    		"AND fm.tp_id = tp.tp_id " + 
    		"AND fm.field_group_id = fg.field_group_id " +
    		"AND upper(fm.uuid) = upper(?) " + 
    		"AND upper(e.entity_name) = upper(?) " + 
    		"AND upper(fg.field_group_short) = upper(?) " +
    		"AND upper(fm.field_type) = upper(?) " + 
    		"AND tp.tpmname = ? " +
    		"AND tp.valvalia_release = ?";
    		
    /**
     * Variant for fields that have no UUID (FieldData.isNonUUIDField): the first parameter matches
     * the mapping's table name instead of the UUID. All other parameters sit at the same
     * positions.
     */
    private static final String LOOKUP_STD_FIELD_IN_TPMODULE = "SELECT COUNT(*) " + 
    		"FROM wmd_dict_name d, wmd_field_def fd, wmn_entity e,  " +
    		"    vmm_tp_std_field_mapping fm, vmm_catalog tp, wmd_field_group fg " +
    		"WHERE fd.entity_id = e.entity_id " + 
    		"AND fd.field_id = d.field_id " + 
    		"AND fd.field_id = fm.field_id " +
    		"AND fm.tp_id = tp.tp_id " + 
    		"AND fm.field_group_id = fg.field_group_id " +
    		"AND upper(fm.tablename) = upper(?) " + 
    		"AND upper(e.entity_name) = upper(?) " + 
    		"AND upper(fg.field_group_short) = upper(?) " +
    		"AND upper(fm.field_type) = upper(?) " + 
    		"AND tp.tpmname = ? " +
    		"AND tp.valvalia_release = ?";

	// count the columns of a table with a given aggregator
	private static final String COUNT_COLUMNS_WITH_AGGREGATOR = "{? = call " + "vmm_tp_dictionary_pkg.count_cols_with_aggregator(?, ? ) }";

	// get a traffic table definition
    private static final String GET_TRAFFIC_TABLE_DEFINITION = "{ call " +
        "vmm_tp_dictionary_pkg.retrieve_traffic_table(?, ?)}";   
    /**
     * Takes an entity name; retrieveTrafficTableEntityIDLength reads column 1 of the first row of
     * the returned cursor as the length.
     */
    private static final String GET_TRAFFIC_TABLE_ENTITYID_LEGNTH = "{ call " +
    "vmm_tp_dictionary_pkg.retrieve_entity_id_col_length(?, ?)}";

    

    /*===========================================================================
     instance variables
    //===========================================================================*/
    private final TableManager tableManager;

    /**
     * Holds each expression that addExpressionField or addSimpleSummaryPegs has inserted, until
     * compileExpressions compiles them and empties the queue.
     */
    private final ExpressionManager expressionManager;

    /**
     * Fixed at construction from the addStandardFields system property. It is false only when the
     * property equals "false" in any case; an unset property gives true. When true, standard
     * attributes and expressions are skipped on add, and standard expressions and tech and vendor
     * id columns are added.
     */
    private final boolean addStandardFields;
    /**
     * Passed to getPhysicalColumnName when a column definition is inserted. Unlike
     * addStandardFields it can change later through setUseFieldIdsForColumns.
     */
    private boolean useFieldIdsForColumns;

    /**
     * vendorName and vendorId change together in setVendor. vendorId goes into every WmCalcField
     * that compileExpressions builds. Because the name starts as "Neutral", setVendor("Neutral")
     * returns at once and the id stays 0.
     */
    private String vendorName = "Neutral";
    private int vendorId = 0;

    /** A map between entity table names - entity name
     */
    private final HashMap ncEntityTableMap = new HashMap();

    /**
     * Filled by registerEntity: upper-cased entity name mapped to that entity's registration data.
     */
    private final HashMap entityNCTableMap = new HashMap();

    /**
     * registerEntity looks up the upper-cased table name here. A non-null value is used as the
     * primary key of an entity table, which is then added at once.
     */
    private final HashMap ncFDNAttr = new HashMap();

    /**
     * Resolves technology, table, entity and vendor names to database ids. It is built in the
     * constructor and only gets its connection in setConnection.
     */
    private DictionaryCache dictionaryCache = null;

    /**
     * Logs SQL error codes for the traffic table, dictionary table and secondary key inserts. The
     * other methods write to `logger` instead.
     */
    protected static CTLogger ctlogger = LoggingManager.getLogger(DictionaryService.class);

    /**
     * Must be set with setTPModuleInfo before addFileTypes or any table insert, because those call
     * getID() without a null check. resolveTechPack(KPIDefinition) falls back to 1 when it is
     * null.
     */
    private TPModuleInfo tpModuleInfo = null;

    /** The UUID cache storing the UUID already generated in the database
     */
    private UUIDCache uuidCache = null;

    /** The UUID generator
     */
    private UUIDGenerator uuidGenerator = null;

    /**
     * Added to the precision of columns in tables ending in _DSM, _MSM or _WSM (doInsertColumn),
     * and subtracted again when columns of such a source table are read
     * (hidrateDestinationSummaryPeg). A stored precision of 15 is read as 10 and written to the
     * next summary table as 15 again.
     */
    private static int SUMMARY_INT_COLUMN_ADDITION = 5;
    /**
     * Replaces a computed precision that reaches FieldData.MAX_PRECISION, or a summary length
     * above it, in doInsertColumn.
     */
    private static int ORACLE_DEFAULT_PRECSION = 20;

    /**
     * Created in setConnection over a SQL persister on the same connection. startMangler and
     * stopMangler load and save one context at a time.
     */
    private FieldNameMangler mangler = null;

    /**
     * Name looked up in vmm_catalog by getUserTechPack; "UDC" until setUserDefinedTechPack changes
     * it.
     */
    private String userDefinedTechPack = "UDC";
    
    /**
     * Built in setConnection; getPrimaryKey asks it for an entity's FDN attribute.
     */
    private WmProspectDictionary wmDictionary=null;
    
    /**
     * The cache and generator set here are held in fields. addSimpleSummaryPegs builds its own
     * RandomKeyGeneratorImpl and SummariesUUIDCache for each call instead.
     */
    public void setUUIDCache(UUIDCache uuidCache) {
        this.uuidCache = uuidCache;
    }

    public void setUUIDGenerator(UUIDGenerator uuidGen) {
        this.uuidGenerator = uuidGen;
    }

    /**
     * Constructor
     */
    public DictionaryServiceImpl(TableManager tableManager, JdbcTemplate jdbcTemplate, boolean useFieldIdsForColumns)
    {
        this.tableManager = tableManager;

        // Read once per instance, so changing the property later has no effect on an existing
        // service.
        String property = System.getProperty("addStandardFields", "true");
        addStandardFields = !property.equalsIgnoreCase("false");

        this.useFieldIdsForColumns = useFieldIdsForColumns;
        // Starts with an empty expression queue.
        expressionManager = new ExpressionManager();
        this.jdbcTemplate=jdbcTemplate;
        // The cache gets its JDBC connection only later, in setConnection; lookups made before
        // then run without it.
        this.dictionaryCache=new DictionaryCache(jdbcTemplate);
    }

    /**
     * Must run before any dictionary call, since conn, dictionaryCache, wmDictionary and mangler
     * all depend on it. Each call builds a new mangler, so contexts loaded in the previous one are
     * not carried over. Both construction failures are rethrown as RuntimeException with the same
     * message text.
     */
    public void setConnection(Connection connection) throws RuntimeException {
        super.setConnection(connection);
        dictionaryCache.setConnection(connection);
        
        try{
        	wmDictionary=new WmProspectDictionary(connection);
        }catch(Exception e){
        	String errorMessage="Error while setting connection to the VMM dictionary: error while creating the internal wm dictionary: "+e.getMessage();
        	throw new RuntimeException(errorMessage,e);
        }
        
		try{
			mangler = new FieldNameMangler(new DefaultSQLPersister(connection), true, false, false);
        }catch(Exception e){
        	String errorMessage="Error while setting connection to the VMM dictionary: error while creating the internal wm dictionary: "+e.getMessage();
        	throw new RuntimeException(errorMessage,e);
        }

    }

    /***************************************************************************
     * Sets the Vendor Name of this tech-pack
     *
     * @param vendorName - The name of the vendor
     */
    public void setVendor(String vendorName) throws LocalizedException
    {
        // first, check if we have changed vendors
        // if no change, then return
        if( this.vendorName.equals(vendorName) )
            return;

        // get the vendor ID
        KPINameParser parser = new KPINameParser(conn);

        // The vendor name is stored only after the id lookup succeeds, so a failed lookup keeps
        // both old values. The early-return check above compares names case-sensitively.
        vendorId = parser.findVendorId (vendorName);
        this.vendorName = vendorName;

    }

    /**
     * Reads the tablespace from the VMMConfig singleton on every call; nothing is cached here.
     */
    private String resolveTableSpace() {
        return VMMConfig.getInstance().getMsmTablespace();
    }

    public void setUserDefinedTechPack(String name) {
        userDefinedTechPack = name;
    }
    /***************************************************************************
     * Creates a set of File Types.  This includes creating all information
     * associated with this category in the catalog
     *
     * @param groups   - a collection of objects to create.
     * 
     * @throws CreateFileTypeException - if failure.
     */
    public void addFileTypes(FileTypeData[] groups)
        throws CreateFileTypeException
    {
        // Both statements are prepared once and reused for every file type. The counter i lives
        // outside the loop so the catch block can report groups[i], the file type that was being
        // written when the SQL error occurred.
        CallableStatement stmt = null;
        CallableStatement stmt1= null;
        FileTypeData data=null;
        int i=0;
        try {
            stmt = conn.prepareCall(INSERT_FILE_TYPE);
            stmt1 = conn.prepareCall(ADD_FILETYPE_TABLE_MAP);
            for (i = 0; i < groups.length; i++) {
                data=groups[i];
                String fileType=data.getName();
                setParameter(stmt, 1, "pName",fileType);
                setParameter(stmt, 2, "pFrequency", data.getFrequency());
                setParameter(stmt, 3, "pFileDescription", data.getFileDescription());
                setParameter(stmt, 4, "pEntityName", data.getEntityName());
                setParameter(stmt, 5, "pVendor", data.getVendor());
                // Positions 6 and 7 always get 0, whatever the file type data holds.
                stmt.setInt(6, 0);// default value
                stmt.setInt(7, 0);// default value
                setParameter(stmt, 8, "pModuleName", data.getModuleName());
                setParameter(stmt, 9, "pFileExtension", data.getFileExtension());
                Boolean generateLoader = data.getGenerateLoader();
                // A null generate-loader flag is treated like false and sends "N".
                if (generateLoader != null && generateLoader.booleanValue()){
                    setParameter(stmt, 10, "pGenerateLoader","Y");
                }else{
                    setParameter(stmt, 10, "pGenerateLoader","N");
                }
                setParameter(stmt, 11, "pActivateScenario", "N");// hard coded value
                setParameter(stmt, 12, "ptp_id", tpModuleInfo.getID());
                executeStatement(stmt);
                // The table list must contain Strings. Each one becomes a mapping row bound to
                // this file type's name, written after the file type row exists.
                List tables=data.getTables();
                for(int j=0;j<tables.size();j++){
                    setParameter(stmt1,1, "pFileType",fileType);
                    setParameter(stmt1,2, "pTableName",(String) tables.get(j));
                    executeStatement(stmt1);
                }
            }
            stmt.close();
            stmt1.close();
        }
        catch(SQLException ex) {
            ex.printStackTrace();
            throw new CreateFileTypeException(ex, groups[i]);

        }
        finally {
            WmSqlUtil.closeStatement(stmt);
            WmSqlUtil.closeStatement(stmt1);
        }

    }

    /***************************************************************************
     * Creates a set of Field Groups.  This includes creating all information
     * associated with this category in the catalog
     *
     * @param groups   - a collection of objects to create.
     *
     * @throws CreateFieldGroupException - if failure.
     */
    public void createFieldGroups(FieldGroupData[] groups)
        throws CreateFieldGroupException
    {



        CallableStatement stmt = null;
        FieldGroupData data = null;

        // As in addFileTypes, i is kept outside the loop so the exception can name the group that
        // failed.
        int i=0;
        try {
            stmt = conn.prepareCall(ADD_GROUP);

            for (i = 0; i < groups.length; i++) {
                data = groups[i];
                setParameter(stmt, 1, "pShortName", data.getShortName());
                setParameter(stmt, 2, "pName", data.getFullName());
                executeStatement(stmt);

            }
            stmt.close();
        }
        catch(SQLException ex) {
            throw new CreateFieldGroupException(ex, groups[i]);

        }
        finally {
            WmSqlUtil.closeStatement(stmt);
        }



    }

    /***************************************************************************
     * Creates a set of Peg Counters.  This includes creating all information
     * associated with this category in the catalog
     *
     * @param pegs   - a collection of objects to create.
     */
    public void addPegs(PegData[] pegs)
        throws VMMException
    {

        // Delegates with the addStandardFields flag read at construction.
        addPegs(pegs, addStandardFields);

    }

    public void addAttributes(AttributeData[] attributes)
        throws  VMMException
    {
        addAttributes(attributes, addStandardFields);

    }
    /**
     * Standard attributes are skipped only when ignore is true and
     * AttributeData.isStandardAttribute recognises the full name. All others get a column
     * definition and technology mappings.
     */
    private void addAttributes(AttributeData[] attributes, boolean ignore)
        throws  VMMException
    {
        String name;
        logger.debug1("Adding attributes list size: " + attributes.length);



        for (int i = 0; i < attributes.length; i++) {
            name = attributes[i].getFullName();

            if (ignore && AttributeData.isStandardAttribute(name)) {
                logger.debug4("Skipping standard column " + name + " from TechPack");
                continue;
            }

            logger.debug1("Adding attribute " + attributes[i].getName());
            // The relation column is added only when addColumn reports a field id other than -1.
            if (addColumn(attributes[i], attributes[i].getFullName(), attributes[i].getRefEntity())) {
                tableManager.addAttributeToRelation(attributes[i]);
            }
        }
    }

    /**
     * Cuts the name at its last underscore and appends "_TAB", so "CELL_STATS_DSM" gives
     * "CELL_STATS_TAB". A name with no underscore makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String extractSourceTrafficTable(String tableName) {
        String prefix = tableName.substring(0, tableName.lastIndexOf("_"));
        return new StringBuffer(40).append(prefix).append("_TAB").toString();
    }


    /******************************************************************
     * Retrieves a summary table definition with the specified name,
     * based on the definition of its source traffic table.
     *
     * @param tableName - the name of the table
     *
     * @return the table definition
     */
    public SummaryTableData retrieveSummaryTableDefinition( String tableName )
        throws VMMUnknownSummaryException, VMMException {
        if (tableName == null) {
            throw new VMMSummaryException("DictionaryServiceImpl.retrieveSummaryTableDefinition - the specified table name is null or empty");
        }
        // The summary's source traffic table is found by name alone, through
        // extractSourceTrafficTable.
        String sourceTrafficTable = extractSourceTrafficTable(tableName);
        TrafficTableData trafficTableData = null;
        SummaryTableData data = null;
        try {
            // An unknown traffic table is rethrown below as VMMUnknownTableException naming both
            // tables; other VMMExceptions pass through unchanged.
            trafficTableData = retrieveTrafficTableDefinition(sourceTrafficTable);
            // Only the primary key, entity, tech pack, tablespace and key length come from the
            // traffic table. The name is the summary's own, and the managed object class is not
            // copied.
            data = new SummaryTableData();
            data.setPrimaryKey(trafficTableData.getPrimaryKey());
            data.setName(tableName);
            data.setEntity(trafficTableData.getEntity());
            data.setTechPack(trafficTableData.getTechPack());
            data.setTablespace(trafficTableData.getTablespace());
            data.setPrimaryKeyLength(trafficTableData.getPrimaryKeyLength());
        }

        catch(VMMUnknownTableException e) {
            
            String error = new StringBuffer()
                .append("Unable to retrieve summary table definition ")
                .append(tableName)
                .append(". Reason: ")
                .append(" unable to retrieve source traffic table: ").append(sourceTrafficTable)
                .append(". Reason: ")
                .append(e.getMessage()).toString();
                logger.debug1(error, e);
                throw new VMMUnknownTableException(error);
        }
        return data;
    }
    /******************************************************************
     * Retrieves a traffic table definition with the specified name.
     *
     * @param tableName - the name of the table
     *
     * @return the table definition
     */
    public TrafficTableData retrieveTrafficTableDefinition( String tableName )
        throws VMMUnknownTableException, VMMException
    {
        if (tableName == null) {
            throw new VMMSummaryException("DictionaryServiceImpl.retrieveTrafficTableDefinition - the specified name value is null or empty");
        }
        ResultSet rs = null;
        CallableStatement stmt = null;
        TrafficTableData data = null;

        try {
            // The procedure returns a cursor at position 2. Only its first row is read; further
            // rows are ignored.
            stmt = conn.prepareCall(GET_TRAFFIC_TABLE_DEFINITION);
            stmt.setString(1, tableName);
            stmt.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
            stmt.execute();
            rs = (ResultSet) stmt.getObject(2);
            if(rs.next()) {
                data = new TrafficTableData();
                data.setPrimaryKey(rs.getString(1));
                data.setManagedObjectClass(rs.getString(2));
                data.setName(rs.getString(3));
                data.setEntity(rs.getString(4));
                data.setTechPack(rs.getInt(5));
                data.setTablespace(rs.getString(6));
                data.setPkey_length(rs.getInt(7));
                
            }
        }
        catch(Exception e) {
        	String errorMessage="Unable to retrieve table definition for table: "+
                tableName+" (call="+GET_TRAFFIC_TABLE_DEFINITION+")"+" Reason: "+
        e.getMessage();

        throw new VMMException(errorMessage,e);              
        }
        finally{
    		WmSqlUtil.close(stmt, rs);
        }
        // No row means the table is unknown, which callers such as retrieveSummaryTableDefinition
        // catch apart from other errors.
        if(data == null){            	
            throw new VMMUnknownTableException("DictionaryServiceImpl.retrieveTrafficTableDefinition - no table definition found for: "+tableName+
                    "(call="+GET_TRAFFIC_TABLE_DEFINITION+")");
        }
        return data;
    }

    /**
     * A tech pack below 1 counts as unset. It is replaced by the current module's id, or by 1 when
     * no module is set: 0 with module id 7 gives 7, and 0 with no module gives 1.
     */
    private int resolveTechPack(KPIDefinition data) {
        int techPack = data.getTechPack();
        if (techPack < 1) {
            if (getTPModuleInfo() == null) {
                techPack = 1;
            } else {
                techPack = getTPModuleInfo().getID();
            }
        }
        return techPack;
    }

    /**
     * Unlike the KPIDefinition variant there is no fallback: an unset tech pack with no module set
     * throws NullPointerException.
     */
    private int resolveTechPack(SummaryTableData data) {
        int techPack = data.getTechPack();
        if (techPack < 1) {
            techPack = getTPModuleInfo().getID();
        }
        return techPack;
    }
    
    private boolean addColumn(ColumnData counter, String name, String refEntity) throws VMMException {
        return addColumn(resolveTechPack(counter), counter, name, refEntity);
    }
    
    /**
     * Inserts the column definition, then maps the new field id to each technology in the order
     * getTechs() returns them. The result is true unless the insert function returned -1.
     */
    private boolean addColumn(int techPack, ColumnData counter, String name, String refEntity) throws VMMException {
        
        int fieldId = insertColumnDefinition(techPack, counter, name, refEntity);
        String[] techs = counter.getTechs();
        for (int i = 0; i < techs.length; i++) {
            insertFieldToTechnologyMapping(counter.getEntity(), counter.getFullName(), fieldId, techs[i]);
        }
        return fieldId != -1;
    }

    private int insertColumnDefinition(int techPack, KPIDefinition data, String name, String refEntity) throws VMMException 
    {
        return doInsertColumn(techPack, data, name, refEntity); 
    }

    /**
     * Reads only the cursor's first row and returns null for an empty cursor. The cursor is left
     * on that row, which retrieveColumnField relies on to read column 11 afterwards. Column order
     * is fixed by the called procedure.
     */
    private ExpressionData hidrateExpression(ResultSet rs)
        throws SQLException, VMMException 
    {
        ExpressionData kpi = null;
        try {
            if (rs.next()) {
                kpi = new ExpressionData();
                // CHECKSTYLE:OFF
                    kpi.setId(rs.getInt(3));
                    kpi.setVendor(rs.getString(13));
                    kpi.setClassifier(rs.getString(4));
                    kpi.setUUID(rs.getString(2));
                    kpi.setEntity(rs.getString(10));
                    kpi.setDataType(DataType.resolveDataType(rs.getString(7)));
                    kpi.setTechPack(rs.getInt(12));
                    kpi.setDataSource(rs.getString(6));
                    kpi.setDescription(rs.getString(8));
                    kpi.setAggregator(rs.getString(5));
                    // Any value in column 9 other than "U" means the field emits its aggregator. A
                    // null there throws, and the catch below wraps it as VMMException.
                    kpi.setEmitsAggregator(!rs.getString(9).equals("U"));
                    kpi.setFullName(rs.getString(14));
                    kpi.setCalcSource(rs.getString(15));
                    kpi.setHeader(rs.getString(16));
                    kpi.setHeader2(rs.getString(17));
                    kpi.setFieldType(rs.getString(18));
                    // Runs a second procedure call per field, using the id just read from column
                    // 3.
                    addFieldTechnologies(kpi);
                // CHECKSTYLE:ON
            }
        }
        catch(Exception e) {
            String errorMessage = "Unable to build a ExpressionData object from ResultSet. Reason: "+e.getMessage();
            logger.debug4(errorMessage,e);
            throw new VMMException(errorMessage, e);
        }
        return kpi;
    }    
    
    /**
     * Retrieves a expression field with the specified name.
     *
     * @param entity - the entity of the field
     * @param fullyQualifiedName - the fully qualified name of the field
     *
     * @return the expression data if found. Otherwise null.
     * @throws VMMException
     */    
    public ExpressionData retrieveExpressionField(String entity, String fullyQualifiedName) throws VMMException
    {
        if( entity == null ) {
            throw new VMMException("DictionaryServiceImpl#retrieveField: the specified entity value cannot be null");
        }
        if( fullyQualifiedName == null ) {
            throw new VMMException("DictionaryServiceImpl#retrieveField: the specified fullyQualifiedName value cannot be null");
        }
        
        //remove the ampersand first
        String fieldName = fullyQualifiedName;
        // The dictionary stores column fields with a leading & and expression fields without one
        // (compare columnDefinitionExists and expressionDefinitionExists), so stripping it selects
        // the expression entry.
        if (fieldName.startsWith("&")) 
            fieldName = fullyQualifiedName.substring(1);        

        ExpressionData kpi = null;
        CallableStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareCall(RETRIEVE_KPI_BY_NAME);
            statement.setString(1, entity);
            statement.setString(2, fieldName);
            statement.registerOutParameter(3, oracle.jdbc.OracleTypes.CURSOR);
            statement.execute();
            rs = (ResultSet) statement.getObject(3);            
            kpi = hidrateExpression(rs);

        }
        catch(SQLException e) {            
            String error = new StringBuffer()
            .append("Unable to retrieve field for entity=")
            .append(entity)
            .append(", fullyQualifiedName=")
            .append(fieldName)
            .append(". Reason:").append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error, e);
        }
        finally {
			WmSqlUtil.close(rs, statement);
        }
        return kpi;
    }
    
    /**
     * Retrieves a expression field with the specified name and uuid.
     *
     * @param entity - the entity of the field
     * @param fullyQualifiedName - the fully qualified name of the field
     * @param uuid - the uuid of the field
     *
     * @return the expression data if found. Otherwise null.
     * @throws VMMException
     */    
    public ExpressionData retrieveExpressionField(String entity, String fullyQualifiedName, String uuid) throws VMMException
    {
        if( entity == null ) {
            throw new VMMException("DictionaryServiceImpl#retrieveField: the specified entity value cannot be null");
        }
        if( fullyQualifiedName == null ) {
            throw new VMMException("DictionaryServiceImpl#retrieveField: the specified fullyQualifiedName value cannot be null");
        }
        
        if( uuid == null || uuid.length()==0)
        {
        	throw new VMMException(getClass()+"#retrieveField: the specified uuid cannot be null or empty");
        }
        
        //remove the ampersand first
        String fieldName = fullyQualifiedName;
        if (fieldName.startsWith("&")) 
            fieldName = fullyQualifiedName.substring(1);        

        // UUIDs are compared in upper case, so callers can pass any case.
        String upperUUID=uuid.toUpperCase();

        ExpressionData kpi = null;
        CallableStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareCall(RETRIEVE_KPI_BY_NAME_AND_UUID);
            statement.setString(1, entity);
            statement.setString(2, fullyQualifiedName);
            statement.setString(3, upperUUID);
            statement.registerOutParameter(4, oracle.jdbc.OracleTypes.CURSOR);
            statement.execute();
            rs = (ResultSet) statement.getObject(4);            
            kpi = hidrateExpression(rs);

        }
        catch(SQLException e) {            
            String error = new StringBuffer()
            .append("Unable to retrieve field for entity=")
            .append(entity)
            .append(", fullyQualifiedName=")
            .append(fieldName)
            .append(", uuid=")
            .append(uuid)
            .append(". Reason:").append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error, e);
        }
        finally {
			WmSqlUtil.close(rs, statement);
        }
        return kpi;
    }

    /**
     * Adds the technologies the peg is associated to.     
     *
     */    
    private void addFieldTechnologies(KPIDefinition kpi) throws VMMException {
        
        // Technologies are collected in cursor order. An empty cursor gives an empty array, never
        // null, so callers' loops simply run zero times.
        Collection techs = new ArrayList();
        CallableStatement statement = null;
        ResultSet rs = null;
        try {
            // make the call
            statement = conn.prepareCall(GET_FIELD_TECHNOLOGIES);
            statement.setInt(1, kpi.getId());
            statement.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
            
            // execute
            statement.execute();

            // retrieve
            rs = (ResultSet) statement.getObject(2);
            while( rs.next() ){
                techs.add(rs.getString(1));
            }
        }
        catch(Exception e) {
            String errorMessage = new StringBuffer().append("Unable to retrieve technologies for peg: ")
            .append(kpi.getFullName())
            .append(", id=").append(kpi.getId())
            .append(" (statement=").append(GET_FIELD_TECHNOLOGIES).append("). ")
            .append("Reason: ")
            .append(e.getMessage()).toString();
            throw new VMMException(errorMessage, e);
        }
        finally {
			WmSqlUtil.close(rs, statement);
        }

        // put all the technologies
        kpi.setTechs((String[])techs.toArray(new String[techs.size()]));
        
    }

    /**
     * Builds a summary peg from one row of the source table's column cursor; column positions are
     * fixed by GET_COLUMNS. targetGroup is turned into a group short name through Rate, and the
     * peg is given its technologies and adjusted data type before return.
     */
    private SummaryPegData hidrateDestinationSummaryPeg(ResultSet row, String sourceTable, String targetTable, String targetGroup)
    throws SQLException, VMMException{    
        // read the fields from the resultset
        SummaryPegData peg = new SummaryPegData();
        peg.setId(row.getInt(4));
        peg.setVendor(row.getString(23));
        peg.setClassifier(row.getString(5));
        peg.setColumn(row.getString(2));
        peg.setUUID(row.getString(3));
        peg.setAggregator(row.getString(6));
        peg.setDataSource(row.getString(7));
        peg.setDataType(DataType.resolveDataType(row.getString(8)));
        peg.setDescription(row.getString(9));
        peg.setEmitsAggregator(!row.getString(10).equals("U"));

        
        // Precision is set only when column 11 is non-null and strictly between 0 and
        // FieldData.MAX_PRECISION; otherwise it stays unset and doInsertColumn sends NULL.
        if( row.getString(11) != null
        		&& row.getInt(11)>0
        		&& row.getInt(11)<FieldData.MAX_PRECISION.intValue()){
        	// A summary source already holds the extra integer digits, so they are removed: a
        	// stored 15 in an _MSM table gives precision 10, while 15 in a traffic table stays 15.
        	if(sourceTable.toUpperCase().endsWith("_DSM")
        			|| sourceTable.toUpperCase().endsWith("_MSM")
        			|| sourceTable.toUpperCase().endsWith("_WSM")){
            peg.setPrecision(new Integer(row.getInt(11)-DictionaryServiceImpl.SUMMARY_INT_COLUMN_ADDITION));
        	}else{
            peg.setPrecision(new Integer(row.getInt(11)));
        	}
        }
        // set the source table
        peg.setSourceTable(sourceTable);

        // set the entity
        peg.setEntity(row.getString(12));
        // Drops the first character of the stored name, the leading & that column fields carry in
        // the dictionary.
        peg.setFullName(row.getString(24).substring(1));

        // set the table name
        if( targetTable != null )
            peg.setTable(targetTable);

        peg.setTechPack(row.getInt(14));
        peg.setMinValue(row.getString(15));
        peg.setMaxValue(row.getString(16));
        peg.setDefaultValue(row.getString(17));
        if( row.getString(18) != null )
            peg.setFieldOrder(new Integer(row.getInt(18)));
        peg.setFrozenFromString(row.getString(19));
        peg.setReadOnlyFromString(row.getString(20));
        peg.setNullOkFromString(row.getString(21));
        peg.setUnits(row.getString(22));

        // set the source vendor, source name and source classifier from the peg itself
        peg.setSourceVendor(peg.getVendor());
        // The source vendor, name and classifier are copied before the group is replaced below, so
        // they describe the source column.
        peg.setSourceKPIName(peg.getName());
        peg.setSourceKPIClassifier(peg.getClassifier());
        String sourceGroup = row.getString(13);

        // The source group is set only when Rate supports the stored group; otherwise it is left
        // unset.
        if( Rate.isSupported(sourceGroup) )
            peg.setSourceKPIGroup(Rate.toGroupShortName(row.getString(13)));

        // The target group always comes from targetGroup. addSimpleSummaryPegs passes the summary
        // frequency code here.
        peg.setGroup(Rate.toGroupShortName(targetGroup));

        peg.setFullName(peg.getFullName());

        peg.setHeader(row.getString(25));
        peg.setHeader2(row.getString(26));

        // Another database round trip per row, for the peg's technologies.
        addFieldTechnologies(peg);

        adaptPegDataType(peg);

       return peg;
    }

    /**
     * Returns {statement, cursor} still open. The caller owns both and must close them, as
     * addSimpleSummaryPegs does in its finally block.
     */
    private Object[] getDestinationPegsResultSet(String tableName) throws VMMException {
        CallableStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareCall(GET_COLUMNS);
            statement.setString(1, tableName);
            statement.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);

            statement.execute();
            rs = (ResultSet) statement.getObject(2);
        }
        catch(Exception e) {
            String errorMessage =
                "Unable to retrieve column definitions for table: "+
                tableName+" (statement="+GET_COLUMNS+") "+
                "Reason: "+
                e.getMessage(); 
                // On failure both are closed only when each was obtained. A failed prepareCall
                // leaves nothing to close; a failure after prepare but before the cursor is read
                // leaves the statement to the driver.
                if (rs != null && statement != null) { 
					WmSqlUtil.close(rs, statement);
                }
            throw new VMMException(errorMessage,e);               
        }
        return new Object[] {statement, rs}; 
    }

    /**
     * 
     * @param tableName the name of the base table
     * @param targetTableName the name of the target table
     * @param targetGroup the target group
     * @return a collection of <code>KPIDefinition</code> the result of the query is encoded in a SummaryPegData
     * @throws VMMException
     */
    public Collection retrieveColumnFields(String tableName, String targetTableName, String targetGroup) 
    throws VMMException {
        if (tableName == null) {
            throw new VMMException(getClass()+"#retrieveColumnFields: the specified tableName value is null");
        }
        if(targetGroup == null ) {
            throw new VMMException(getClass()+"#retrieveColumnFields: the specified targetGroup value is null");
        }
        
        Collection definitions = new ArrayList();
        CallableStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareCall(GET_COLUMNS);
            statement.setString(1, tableName);
            statement.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
            
            statement.execute();
            rs = (ResultSet) statement.getObject(2);
            // Each row becomes a SummaryPegData. With a null targetTableName the pegs carry no
            // table.
            while(rs.next()) {
                definitions.add(hidrateDestinationSummaryPeg(rs, tableName, targetTableName, targetGroup));
            }
        }
        catch(Exception e) {
            String errorMessage =
                "Unable to retrieve column definitions for table: "+
                tableName+" (statement="+GET_COLUMNS+") "+
                "Reason: "+
                e.getMessage(); 
            throw new VMMException(errorMessage,e);               
        }
        finally {
			WmSqlUtil.close(rs, statement);
        }
        if (logger.isDebug1On()) {
            logger.debug1("found "+definitions.size()+" fields for table "+tableName);
            for (Iterator it = definitions.iterator(); it.hasNext();) {
                KPIDefinition def = (KPIDefinition) it.next();
                logger.debug1("found kpi:"+def.getFullName()+", id= "+def.getId()+", uuid="
                        +def.getUUID()+", summary table="+def.getTable());
            }
        }
        return definitions;
    }

    /**
     * Average ("A") aggregated columns are widened to FLOAT, and "S" ones get
     * ColumnData.MAX_COLUMN_LENGTH. A null aggregator throws NullPointerException.
     */
    private void adaptPegDataType(SummaryPegData peg) {
        if(peg.getAggregator().equals("A")) {
            peg.setValueType(DataType.FLOAT);
        }

        if(peg.getAggregator().equals("S")) {
            peg.setLength(ColumnData.MAX_COLUMN_LENGTH);
        }
    }
    private void insertFieldToTechnologyMapping(String entity, String fieldName, int fieldId, String technologyName) 
    throws VMMException {
        CallableStatement stmt = null;
        try {
            // The technology name is resolved through the cache. Each call prepares and closes its
            // own statement, so mapping many technologies costs one prepare each.
            int technologyId = dictionaryCache.getTechnologyID(technologyName);
            stmt = conn.prepareCall(ADD_FIELD_TECH_MAPPING);
            setParameter(stmt, 1, "field_id", fieldId);
            setParameter(stmt, 2, "technology_id", technologyId);
            executeStatement(stmt);
            stmt.close();
        } catch (Exception e) {
            String errorMessage = new StringBuffer()
            .append("Unable to insert a field technology mapping in the dictionary (sql=")
            .append(ADD_FIELD_TECH_MAPPING).append(") for field name=")
            .append(fieldName)
            .append(", id=")
            .append(fieldId)
            .append(", entity name=")
            .append(entity)
            .append(", technology name=")
            .append(technologyName)
            .append(". Reason: " ).append(e.getMessage()).toString();
            logger.debug4(errorMessage, e);
            throw new VMMException(errorMessage, e);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }

    /**
     * Adds a given counter to the relation table and inserts the accompanying
     * expression in the dictionary table.
     *
     * @param counter - counter to add
     * @throws VMMAlreadyExistingFieldException 
     * @throws VMMException 
     *
     */
    public void addPeg(PegData counter)
        throws VMMAlreadyExistingFieldException, 
        VMMException
    {

        // The steps run in order: column definition, then the relation column (only for a new
        // column), then an expression field copied from the same peg.
        if( counter == null ) {
            throw new VMMException(getClass()+"#addPeg: the specified counter is null");
        }

        boolean isNewColumn = addColumn(counter, counter.getFullName(), null);
        if (isNewColumn) {
            tableManager.addPegToRelation(counter);
        }
        // ignoreStandardExpressions is false, so an expression is inserted even for standard
        // fields.
        addExpressionField(new ExpressionData(counter), false);
    }

    private void addPegs(PegData[] counters, boolean ignore)
        throws VMMException
    {

        // Pegs are added one by one through addPeg. The first failure ends the loop, and the pegs
        // before it stay in the dictionary.
        for (int i = 0; i < counters.length; i++) {

            addPeg(counters[i]);

        }

    }

    /**
     * Same steps as addPeg, but a null counter raises NullPointerException instead of
     * VMMException.
     */
    private void insertField(PegData counter)
        throws NullPointerException, VMMException {
        if (counter == null) {
            throw new NullPointerException("DictionnaryServiceImpl.addSummaryPeg - the specified counter is null");
        }
        boolean isNewColumn = addColumn(counter, counter.getFullName(), null);
        if (isNewColumn) {
            tableManager.addPegToRelation(counter);
        }
        addExpressionField(new ExpressionData(counter), false);
    }

    /**
     * Adds a summary counter to the relation table and registers its
     * dependency on its source peg.
     *
     * @param counter - Counter to add
     */
    public void addSummaryPeg(SummaryPegData counter)
        throws NullPointerException, VMMException {
        // Runs first because doInsertColumn stores the new field id on the peg. insertSummaryPeg
        // then binds that id as the summary field id.
        insertField(counter);
        insertSummaryPeg(counter);
    }

    public void addExpressionFields(ExpressionData[] expressions)
        throws VMMException
    {
        addExpressionFields(expressions, addStandardFields);
    }

    public int getUserTechPack() throws VMMException {
        return getTechPackId(userDefinedTechPack);
    }

    /**
     * -1 marks "not found", so a name with no catalog row raises VMMException. If several rows
     * match, the first one returned is used.
     */
    private int getTechPackId(String name) throws VMMException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String sql = "SELECT tp_id FROM vmm_catalog WHERE tpmname = ? ";
        int techpackId = -1;
        try {
            stmt= conn.prepareStatement(sql);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            
            if (rs.next()) {
                techpackId = rs.getInt(1);
            }            
        }
        catch(Exception e) {
            String errorMessage =
                "Unable to retrieve id for techpack: " +
                name+" (query=" +sql+")"+" Reason: "+
                e.getMessage(); 
            throw new VMMException(errorMessage,e);    
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                    
                }
            }
            WmSqlUtil.closeStatement(stmt);            
        }
        if (techpackId == -1 ) {
            throw new VMMException(getClass()+"#getTechPackId: no techpack found for name: "+name );
        }
        return techpackId;
    }
    
    public int addColumnField(KPIDefinition data) throws VMMException {
        if (data == null) {
            throw new VMMException("DictionnaryServiceImpl.addColumnField - the specified data value is null");
        }
        // The field's short name is used as the column name and its entity as the referenced
        // entity; the new field id is returned.
        return insertColumnDefinition(resolveTechPack(data), data, data.getName(), data.getEntity());
    }

    public void addExpressionField(KPIDefinition data, boolean ignoreStandardExpressions)
        throws VMMException
    {
        if (data == null) {
            throw new VMMException("DictionnaryServiceImpl.addExpressionField - the specified data value is null");
        }
        // Only ExpressionData instances are accepted, since the insert needs a calculation source.
        if(!(data instanceof ExpressionData)) {
            throw new VMMException("DictionnaryServiceImpl.addExpressionField - the specified data must implement ExpressionData:" + data.getClass());
        }

        ExpressionData expression = ((ExpressionData) data);

        // When ignoreStandardExpressions is true, a standard expression is skipped entirely: no
        // insert, no technology mapping and nothing queued for compilation.
        if (ignoreStandardExpressions && ExpressionData.isStandardExpression(expression.getFullName())) {
            return;
        }
        int fieldId = doInsertExpression(resolveTechPack(data), expression);
        String[] techs = expression.getTechs();
        for (int i = 0; i < techs.length; i++) {
            insertFieldToTechnologyMapping(data.getEntity(), expression.getFullName(), fieldId, techs[i]);
        }
        // Queued only after the insert and mappings succeed, so compileExpressions sees only
        // stored fields.
        expressionManager.addExpression(expression);

    }

    private void addExpressionFields(ExpressionData[] fields, boolean ignoreStandardExpressions)
        throws VMMException
    {
        for (int i = 0; i < fields.length; i++) {

            addExpressionField(fields[i], ignoreStandardExpressions);
        }


    }


    public void compileExpressions()
        throws CompilationException, DBAnalysisException, VMMException
    {

        // Compiles every expression queued since the last compilation.
        expressionManager.compileExpressions();

    }

    /**
     * @see DictionaryService#addEntityTables(EntityTableData[])
     */
    public void addEntityTables(EntityTableData[] tables)
        throws VMMException
    {
        logger.debug1("addEntityTables() list size: " + tables.length);
        CallableStatement stmt = null;
        int i = 0;

        try {
            // One statement is prepared and reused for all tables; i is kept so the exception
            // names the failing table.
            stmt = conn.prepareCall(UPDATE_ENTITYTABLENAME);
            for (i = 0; i < tables.length; i++) {

                EntityTableData data = tables[i];

                String ncName = data.getName();
                String entityName = data.getEntity();
                // Per table, the order is: dictionary row, entity table name and FDN update,
                // TableManager table, busy-hour tables, then the optional standard columns.
                addDictionaryTable(data);
                setParameter(stmt, 1, "pTableName", ncName);
                setParameter(stmt, 2, "pFdnAttr", data.getPrimaryKey());
    
                executeStatement(stmt);
                tableManager.addEntityTable(tables[i]);
                addBusyHourTables(tables[i]);
                // ncEntityTableMap has an entry only for table names that registerEntity stored,
                // upper-cased there. The tech id and vendor id columns are added only then, and
                // only while addStandardFields is true.
                if (ncEntityTableMap.get(ncName) != null && addStandardFields) {
                    tableManager.addAttributeToRelation(AttributeData.getTechIDColumn(entityName, ncName));
                    tableManager.addAttributeToRelation(AttributeData.getVendorIDColumn(entityName, ncName));
                }
            }
            stmt.close();
        }
        catch(SQLException ex) {
            logger.error(MessageCodes.SQL_EXCEPTION_CODE,
                         new Object[] {new Integer(ex.getErrorCode()),
                         ex.getMessage(),
                         UPDATE_ENTITYTABLENAME});
            // Only SQLExceptions are wrapped here. VMMExceptions from addDictionaryTable or
            // addBusyHourTables pass through unchanged.
            throw new EntityTableCreationException(ex, tables[i]);

        }
        finally {
            WmSqlUtil.closeStatement(stmt);
        }


    }
    
    
    private void addBusyHourTables(EntityTableData entityTableData) throws VMMException { 
        // One busy-hour table is made per daily, weekly and monthly rate. A table already in the
        // dictionary is skipped, so calling this again adds no duplicates.
        Rate[] bhRates = new Rate[]{Rate.daily, Rate.weekly, Rate.monthly};
        Rate itRate;
        EntityBusyHourTableData entityBusyHourTableData;
        for (int i = 0; i < bhRates.length; i++) {
            itRate = bhRates[i];
            entityBusyHourTableData = new EntityBusyHourTableData(entityTableData, itRate); 
            if (isTableInstalled(entityBusyHourTableData.getName())) { 
                logger.debug1(new StringBuffer().append("Skipping creation of Entity BH table ")                        
                        .append(entityBusyHourTableData.getName())
                        .append(" since it already exists").toString());
            } else {
                addDictionaryTable(entityBusyHourTableData);
                tableManager.addEntityBusyHourTable(entityBusyHourTableData);                
            }
        }
    }
    
    private void addBusyHourTables(TrafficTableData data) throws VMMException { 
        Rate[] bhRates = new Rate[]{Rate.daily, Rate.weekly, Rate.monthly};
        Rate itRate;
        TrafficBusyHourTableData trafficBusyHourTableData; 
        for (int i = 0; i < bhRates.length; i++) {
            itRate = bhRates[i];
            trafficBusyHourTableData = new TrafficBusyHourTableData(data, itRate); 
            
            if (isTableInstalled(trafficBusyHourTableData.getName())) { 
                logger.debug1(new StringBuffer().append("Skipping creation of Traffic BH table ")                        
                        .append(trafficBusyHourTableData.getName())
                        .append(" since it already exists").toString());
            } else {
                addDictionaryTable(trafficBusyHourTableData);
                tableManager.addTrafficBusyHourTable(trafficBusyHourTableData);
            }
        }
    }

    /**
     * @see DictionaryService#addTrafficTables(TrafficTableData[])
     */
    public void addTrafficTables(TrafficTableData[] tables) 
    throws VMMException {
        CallableStatement stmt = null;
        String name = null;
        // Per table, the order is: dictionary row, secondary keys, load-table update, TableManager
        // table, busy-hour tables. An error in the first two steps propagates without the SQL
        // error log below.
        for (int i = 0; i < tables.length; i++) {
            name = tables[i].getName();
            logger.debug1("addTrafficTables() adding traffic table: " + name);
            stmt = null;
            addDictionaryTable(tables[i]);

            logger.debug1("Secondary Size: "+tables[i].getSecondaryTableKeyData().size());
                       
                 addSecondaryKey(tables[i].getSecondaryTableKeyData());

                try {
                    stmt = conn.prepareCall(UPDATE_WML_LOAD);
                    stmt.setString(1, name);
                    stmt.setString(2, tables[i].getPrimaryKey());
                    // All four load flags are set to "Y" for every traffic table.
                    stmt.setString(3, "Y");
                    stmt.setString(4, "Y");
                    stmt.setString(5, "Y");
                    stmt.setString(6, "Y");
                    stmt.execute();
                    stmt.close();
                                       
                    // Physical tables are created only after the load-table update has succeeded.
                    tableManager.addTrafficTable(tables[i]);
                    addBusyHourTables(tables[i]);
                }catch(SQLException e) {
                    ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[]{
                            new Integer(e.getErrorCode()),
                            e.getMessage(),
                            UPDATE_WML_LOAD,
                            name});
                    throw new VMMException(e);
                } 
                finally  {
                    WmSqlUtil.closeStatement(stmt);
                }
        }
    }

    /**
     * Registers one table under the current module id. Each call prepares its own statement, and
     * SQL errors are logged with the table data before being rethrown.
     */
    private void addDictionaryTable(TableData data) 
    throws VMMException {

        // execute the stored procedure
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(ADD_TABLE);
            setParameter(stmt, 1, "ptp_id", tpModuleInfo.getID());
            setParameter(stmt, 2, "pName", data.getName());
            setParameter(stmt, 3, "pFileType", data.getFileType());
            setParameter(stmt, 4, "pEntityName", data.getEntity());
            // The time-series flag is sent as "Y" or "N".
            setParameter(stmt, 5, "pTimeSeries", (data.isTimeSeries()? "Y": "N"));
            // Position 6 always gets 0.
            stmt.setInt(6, 0);  // default value of 0 
            setParameter(stmt, 7, "pFrequency", data.getFrequency());
            setParameter(stmt, 8, "pMoClass", data.getManagedObjectClass());
            setParameter(stmt, 9, "pActivateScenario", data.getActivateScenario());
            executeStatement(stmt);
        }
        catch(SQLException e) {
            ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[]{
                    new Integer(e.getErrorCode()),
                    e.getMessage(),
                    ADD_TABLE,
                    data});
            throw new VMMException(e);
        } 
        finally  {
            WmSqlUtil.closeStatement(stmt);        
        }
    }
    
    public void insertSummaryTable(SummaryTableData data)
    throws VMMException {
        if (data == null) {
            throw new VMMException("DictionaryServiceImpl.insertSummaryTable - the specified data is null");
        }
        // User-defined wins over raw source. A table that is neither is treated as built from
        // another summary table.
        if (data.isUserDefined()) {
            insertUserDefinedSummaryTable(data);
        } 
        else if (data.isFromRawSource()) {
            insertSummaryTableFromTrafficTable(data);
        } else {
            insertSummaryTableFromSummaryTable(data);
        }
        // Whichever path was taken, the table's secondary keys are inserted afterwards.
        addSecondaryKey(data.getSecondaryTableKeyData());
    }
    /**
     * The tech pack goes through resolveTechPack, so a value below 1 takes the current module's
     * id; that module must be set.
     */
    private void insertUserDefinedSummaryTable(SummaryTableData data) 
    throws VMMException {
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(ADD_USER_DEFINED_SUMMARY_TABLE);
            setParameter(stmt,1, "ptp_id", resolveTechPack(data));
            setParameter(stmt,2, "entity_name", data.getEntity());
            setParameter(stmt,3, "summary_table", data.getTableName());
            setParameter(stmt,4, "instance_column", data.getPrimaryKey());
            setParameter(stmt,5, "ptrunccode", data.getSummaryType().getTruncCode());
            executeStatement(stmt);             
        } catch (Exception e) {                                       
            String errorMessage = new StringBuffer().append("Unable to insert summary table entry in the dictionary: ")
            .append(data).append(" . Reason: ")
            .append(e.getMessage()).toString();
            throw new VMMException(errorMessage,e);
        } finally {
            WmSqlUtil.closeStatement(stmt);     
        }
    }
    
    /**
     * Registers a summary built straight from a traffic table, named by getTrafficTable().
     */
    private void insertSummaryTableFromTrafficTable(SummaryTableData data) 
    throws VMMException {
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(ADD_SUMMARY_TABLE_FROM_TRAFFIC_TABLE);
            setParameter(stmt,1, "ptp_id", resolveTechPack(data));
            setParameter(stmt,2, "psummarytable", data.getTableName());
            setParameter(stmt,3, "ptraffictable", data.getTrafficTable());
            setParameter(stmt,4, "ptrunccode", data.getSummaryType().getTruncCode());
            executeStatement(stmt);             
        } catch (Exception e) {                                       
            String errorMessage = new StringBuffer().append("Unable to insert summary table entry in the dictionary: ")
            .append(data).append(" . Reason: ")
            .append(e.getMessage()).toString();
            throw new VMMException(errorMessage,e);
        } finally {
            WmSqlUtil.closeStatement(stmt);     
        }
    }
    
    /**
     * Inserts the given secondary keys for the specified table.
     *
     * @param secondaryKeys the secondary keys to insert
     * @param tableName the name of the table
     * @throws VMMException
     */
    public void addSummarySecondaryKey(Collection secondaryKeys, String tableName) 
    throws VMMException {
        Iterator it = secondaryKeys.iterator();
        int i =0;
        SecondaryTableKeyData data = null;
        CallableStatement stmt = null;
        while(it.hasNext()) {
             data = (SecondaryTableKeyData) it.next();
            try {
                // Field order starts at 1 and follows the collection's iteration order. Every key
                // is written under the given tableName, whatever table it names itself.
                i++;
                stmt = conn.prepareCall(ADD_SECONDARY_KEY);
                setParameter(stmt, 1, "ptablename", tableName);
                setParameter(stmt, 2, "pfieldorder", i);
                setParameter(stmt, 3, "pfieldname", data.getSecondaryKeyName());
                setParameter(stmt, 4, "pentityname", data.getEntityName());
                setParameter(stmt, 5, "pdatatype", data.getDataType());
                // A null length throws NullPointerException, which the SQLException handler does
                // not catch.
                setParameter(stmt, 6, "plength", data.getLength().intValue());
                executeStatement(stmt);
            }catch(SQLException e) {
                ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[]{
                        new Integer(e.getErrorCode()),
                        e.getMessage(),
                        ADD_SECONDARY_KEY,
                        data});
                throw new VMMException(e);
            }
            finally {
                WmSqlUtil.closeStatement(stmt);
            } 
            
        }
    }
    
    private void insertSummaryTableFromSummaryTable(SummaryTableData data) 
    throws VMMException {
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(ADD_SUMMARY_TABLE_FROM_SUMMARY_TABLE);
            setParameter(stmt,1, "ptp_id", resolveTechPack(data));
            setParameter(stmt,2, "psummarytable", data.getTableName());
            setParameter(stmt,3, "psourcesummary", data.getSource());
            // The traffic table is derived from the source summary's name, so source
            // "CELL_STATS_DSM" gives "CELL_STATS_TAB".
            setParameter(stmt,4, "ptraffictable", extractSourceTrafficTable(data.getSource()));
            setParameter(stmt,5, "ptrunccode", data.getSummaryType().getTruncCode());
            executeStatement(stmt);             
        } catch (Exception e) {                                       
            String errorMessage = new StringBuffer().append("Unable to insert summary table entry in the dictionary: ")
            .append(data).append(" . Reason: ")
            .append(e.getMessage()).toString();
            throw new VMMException(errorMessage,e);
        } finally {
            WmSqlUtil.closeStatement(stmt);     
        }
    }
    
    public void insertSummaryPeg(SummaryPegData data) 
    throws NullPointerException, VMMException {
        if (data == null) {
            throw new NullPointerException("DictionaryServiceImpl.insertSummaryPeg: the specified data value cannot be null");
        }
        CallableStatement stmt = null;
        if (logger.isDebug1On()) {
            logger.debug1(
                    new StringBuffer()
                    .append("inserting dependency between summary peg=")
                    .append(data.getFullName())
                    .append(" (id=")
                    .append(data.getId())
                    .append(") and source=")
                    .append(data.getSourcePeg())
                    .append(" and table=")
                    .append(data.getTable()).toString()
            );
        }
        // Both ids start at -1 so the error message shows which lookup failed. If the table lookup
        // fails, both are -1; if only the entity lookup fails, the table id is real and the entity
        // id is -1.
        int summaryTableId = -1;
        int entityId = -1;
        try {
            summaryTableId = dictionaryCache.getTableID(data.getTable());
            entityId = dictionaryCache.getEntityID(data.getEntity());
            stmt = conn.prepareCall(ADD_SUMMARY_PEG);           
            setParameter(stmt, 1, "psummarytable_id", summaryTableId);
            setParameter(stmt, 2, "pentity_id", entityId);
            setParameter(stmt, 3, "psourcepeg", data.getSourcePeg());
            setParameter(stmt, 4, "psummarypeg", data.getFullName());
            setParameter(stmt, 5, "psummary_field_id", data.getId());
            executeStatement(stmt);
        } catch (Exception e) {
            String errorMessage = new StringBuffer()
            .append("Unable to insert summary peg in the dictionary: name=")
            .append(data.getFullName())
            .append(", id=")
            .append(data.getId())
            .append(", entity=")
            .append(data.getEntity())
            .append(", entity_id=")
            .append(entityId)
            .append(", source field=")
            .append(data.getSourcePeg())
            .append(", summary table=")
            .append(data.getTable())
            .append(", summary table id=")
            .append(summaryTableId)
            .append(". Reason:").append(e.getMessage())
            .toString();
            throw new VMMException(errorMessage, e);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }       
    }
    public boolean summaryDependencyExists(SummaryPegData data) throws VMMException {
        if (data == null) {
            throw new NullPointerException(getClass()+"#summaryDependencyExists: the specified summary peg value cannot be null");
        }
        int count = 0;
        String sql = null;
        String fieldName = data.getFullName();
        // Column fields are stored with a leading &, so one is added when missing. The query
        // counts summary column rows whose target is this field.
        if (!fieldName.startsWith("&")){
            fieldName = new StringBuffer(fieldName.length()+1).append("&").append(fieldName).toString();
        }
      
        //check summary column table
        sql =
            new StringBuffer(100)
                .append(" SELECT COUNT(*) FROM wmd_summary_column, wmd_dict_name , wmn_entity ")
                .append(" WHERE wmd_dict_name.name = ?")
                .append(" AND wmn_entity.entity_name = ?")
                .append(" ANd wmd_dict_name.entity_id = wmn_entity.entity_id ")
                .append("ANd wmd_summary_column.target_field_id = wmd_dict_name.field_id").toString();
        try {
            count = countRows(sql, new String[] {fieldName, data.getEntity()});                        
        } catch (SQLException e) {
            String error = new StringBuffer()
            .append("Unable to check summary dependency for kpi ")                
            .append(data.getFullName())
            .append(". Reason: ")
            .append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error, e);
        }

        if (logger.isDebug1On()) {
            logger.debug1(
                    new StringBuffer()
                    .append("found ")
                    .append(count)
                    .append(" summary column dependencies for field: name=")
                        .append(fieldName)
                        .append(", entity=")
                        .append( data.getEntity())
                        .append(" (sql=")
                        .append(sql).append(")").toString());
                }
        // Any count above zero means at least one summary column depends on the field.
        return count == 0 ? false : true;
    }
    
    
    /**
     * Retrieves the secondary keys of the source table, assigned to the target table.
     *
     * @param sourceTable the name of the source table
     * @param targetTable the name of the target table
     * @return the list of secondary keys
     * @throws VMMException
     */
    public List getSecondaryKeys(String sourceTable, String targetTable) 
    throws VMMException {
        if (sourceTable == null || sourceTable.length()==0 )
        {
        	throw new VMMException("DictionaryServiceImpl.getSecondaryKeys: the specified table cannot be null or empty");
        }
        CallableStatement statement = null;
        ResultSet rs = null;
        List secondaryKeys = new ArrayList();
        try {
            statement = conn.prepareCall(GET_SECONDARY_KEYS);
            statement.setString(1, sourceTable);
            statement.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
            statement.execute();
            rs = (ResultSet) statement.getObject(2);            
      
            // Columns 2 to 5 hold entity, length, data type and key name; column 1 is not read. An
            // empty cursor gives an empty list.
            while(rs.next()) {
                 SecondaryTableKeyData secondaryKey = new SecondaryTableKeyData();
                 // Each key is assigned to the target table, so the list can go straight to
                 // addSecondaryKey for that table.
                 secondaryKey.setTableName(targetTable);
                 secondaryKey.setEntityName(rs.getString(2));
                 secondaryKey.setLength(new Integer(rs.getInt(3)));
                 secondaryKey.setDataType(rs.getString(4));
                 secondaryKey.setSecondaryKeyName(rs.getString(5));
                 secondaryKeys.add(secondaryKey);
            }
        }
        catch(Exception e) {
            String errorMessage = new StringBuffer().append("Unable to retrieve secondary keys for table: ")
            .append(sourceTable)
            .append(" (statement=")
            .append(GET_SECONDARY_KEYS)
            .append(") Reason: ")
            .append(e.getMessage()).toString();
            if (rs != null && statement != null) { 
                WmSqlUtil.close(rs, statement);
            }
            throw new VMMException(errorMessage,e);               
        }
        finally {
            WmSqlUtil.close(rs, statement);
        }
        return secondaryKeys;
    }
    /**
     * Inserts the given secondary keys, each for its own table.
     *
     * @param secondaryKeys the secondary keys to insert
     * @throws VMMException
     */
    public void addSecondaryKey(Collection secondaryKeys) 
    throws VMMException {
        Iterator it = secondaryKeys.iterator();
        int i =0;
        SecondaryTableKeyData data = null;
        CallableStatement stmt = null;
        while(it.hasNext()) {
             data = (SecondaryTableKeyData) it.next();
            try {
                // The order counter runs across the whole collection, not per table: keys for
                // tables A, A, B get orders 1, 2 and 3.
                i++;
                stmt = conn.prepareCall(ADD_SECONDARY_KEY);
                setParameter(stmt, 1, "ptablename", data.getTableName());
                setParameter(stmt, 2, "pfieldorder", i);
                setParameter(stmt, 3, "pfieldname", data.getSecondaryKeyName());
                setParameter(stmt, 4, "pentityname", data.getEntityName());
                setParameter(stmt, 5, "pdatatype", data.getDataType());
                setParameter(stmt, 6, "plength", data.getLength().intValue());
                executeStatement(stmt);
            }catch(SQLException e) {
                ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE, new Object[]{
                        new Integer(e.getErrorCode()),
                        e.getMessage(),
                        ADD_SECONDARY_KEY,
                        data});
                throw new VMMException(e);
            }
            finally {
                WmSqlUtil.closeStatement(stmt);
            } 
            
        }
    }

    public void addSummaryTables(SummaryTableData[] tables) throws VMMException {

         
        // Kept outside the loop so the exception can name the table being processed. Tables
        // handled before the failure remain in the dictionary.
        SummaryTableData data = null ;
        try {
            int i = 0;
            for (i = 0; i < tables.length; i++) {
                
                data = tables[i];
                
                // The dictionary entry comes first; TableManager.addSummaryTable then returns the
                // summary pegs, which are stored as counters.
                insertSummaryTable(data);           
                SummaryPegData[] summaryPegs = tableManager.addSummaryTable(data);
                addSummaryCounters(summaryPegs);            
            }
        } catch (VMMException ex) {
            String errorMessage = new StringBuffer()
            .append("Unable to add summary table: ")
            .append(data.getName())        
            .append(". Reason: ")
            .append(ex.getMessage()).toString();
            logger.debug4(errorMessage, ex);
            throw new SummaryTableCreationException(ex, data);
        }

    }

    private int getTableId(String name) throws VMMException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // Matches the table name exactly, case included; isTableInstalled upper-cases its name
        // instead.
        String sql = "SELECT table_id FROM wmd_dict_table WHERE table_name = ? ";
        int tableId = -1;
        try {
            stmt= conn.prepareStatement(sql);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            
            if (rs.next()) {
                tableId = rs.getInt(1);
            }            
        }
        catch(Exception e) {
            String errorMessage =
                "Unable to retrieve id for techpack: " +
                name+" (query=" +sql+")"+" Reason: "+e.getMessage(); 
            throw new VMMException(errorMessage,e);               
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                    
                }
            }
            WmSqlUtil.closeStatement(stmt);            
        }
        if (tableId == -1 ) {
            throw new VMMException(getClass()+"#getTableId: no table id found for name: "+name + " (sql="+sql+")");
        }
        return tableId;
    }
    
    public void deleteSummaryTable(String tableName) throws VMMException {       
        if( tableName == null || tableName.length() == 0){
            throw new VMMException(getClass()+"#deleteSummaryTable: the specified table name cannot be null or empty");
        }
        // A table with no dictionary entry returns quietly, so getTableId's "no row" exception is
        // never reached.
        if(!summaryEntryExists(tableName)) {
            if (logger.isDebug1On()) {
                logger.debug1("No dictionary entry found for table: " + tableName + ". Nothing to delete...");
            }
            return;
        }        
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(DELETE_SUMMARY_TABLE);
            // The id is resolved just before the call, and a lookup failure is wrapped by the
            // catch below.
            setParameter(stmt, 1, "table_id", getTableId(tableName));
            executeStatement(stmt);
            stmt.close();
        }
        catch(Exception e) {
            String errorMessage = new StringBuffer()
                .append("Unable to delete the summary table ")
                .append(tableName)
                .append(" from the dictionary: ")
                .append(e.getMessage()).toString();
            throw new VMMException(errorMessage, e);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
        if (logger.isDebug1On()) {
            logger.debug1(new StringBuffer()
                    .append("deleted summary table: ")
                    .append(tableName).toString());
        }
    }

    /**
     * Every peg is added (column, relation, expression) before any dependency row is written, so
     * each peg already has the field id that insertSummaryPeg binds.
     */
    private void addSummaryCounters(SummaryPegData[] summaryPegs) throws VMMException {
        addPegs(summaryPegs);
        for( int i = 0; i < summaryPegs.length ; i++ )
            insertSummaryPeg (summaryPegs[i]);
    }

    public String getPegName(FieldData data)
        throws VMMException
    {

        // Column fields are named with a leading &, so "CELL.DROPS" becomes "&CELL.DROPS".
        return new StringBuffer().append("&").append(data.getFullName()).toString();
    }


    //Adds the standard Oracle field data to the statement
    private int addDataToStatement(CallableStatement stmt, FieldData data, int startPos)
        throws SQLException
    {

        // Binds fourteen values from startPos to startPos + 13 and returns startPos + 13, the last
        // position used. With startPos 5 it fills 5 to 18 and returns 18, so callers continue at
        // 19.
        setParameter(stmt, startPos, "entity_name", data.getEntity());
        setParameter(stmt, startPos + 1, "datatype", data.getDataType().toString());
        setParameter(stmt, startPos + 2, "field_access", "S"); // all new fields will be entered as 'S'
        setParameter(stmt, startPos + 3, "field_description", data.getDescription());
        setParameter(stmt, startPos + 4, "field_aggregator", data.getAggregator());
        setParameter(stmt, startPos + 5, "datasource_name", data.getDataSource());
        // Position startPos + 6 always gets 1.
        stmt.setInt(startPos + 6, 1);
        setParameter(stmt, startPos + 7, "group_short_name", data.getGroup());
        setParameter(stmt, startPos + 8, "weight_field_id", null); // no weight field
        setParameter(stmt, startPos + 9, "report_header", data.getHeader());
        setParameter(stmt, startPos + 10, "report_header2", data.getHeader2());
        stmt.setInt(startPos + 11, data.getColour());
        stmt.setInt(startPos + 12, data.getFontStyleMask());
        
        // A null vendor, or "Neutral" in any case, is sent as SQL NULL; any other vendor goes
        // through the cache to its id.
        if( data.getVendor() == null || data.getVendor().equalsIgnoreCase("Neutral"))
            stmt.setNull(startPos + 13, java.sql.Types.INTEGER); // no vendor or vendor listed as 'Neutral'
        else
            stmt.setInt(startPos + 13,  dictionaryCache.getVendorID( data.getVendor()));
        return startPos + 13;
    }

    public void addStandardExpressions(CreateEntityData[] entities) 
    throws VMMException {

        // Nothing is added while addStandardFields is false.
        if (!addStandardFields) {
            return;
        }
        ArrayList expressions = new ArrayList();

        for (int i = 0; i < entities.length; i++) {
            String entity = entities[i].getName();
            // "Root", in any case, gets no standard expressions. Every other entity gets three, so
            // two entities add six expressions.
            if (!entity.equalsIgnoreCase("Root")) {
                expressions.add(ExpressionData.getNumHoursExpression(entity));
                expressions.add(ExpressionData.getNumDaysExpression(entity));
                expressions.add(ExpressionData.getRGRExpression(entity));
            }
        }

        ExpressionData[] ret = new ExpressionData[expressions.size()];
        expressions.toArray(ret);
        // ignore is false because these are the standard expressions themselves.
        addExpressionFields(ret, false);

    }

    /**
     * @see DictionaryService#registerEntity(CreateEntityData)
     */
    public void registerEntity(CreateEntityData data)
        throws VMMException
    {
    
        // Entity and table names are upper-cased, so the maps are keyed case-insensitively for
        // callers that also upper-case.
        String entityName = data.getName().toUpperCase();
        String ncName = data.getTable();
        ctlogger.debug1("registerEntity() entity: " + entityName + " table " + ncName);

        // An entity without a table is neither recorded nor added.
        if (ncName == null) {
            return;
        }
        ncName = ncName.toUpperCase();

        entityNCTableMap.put(entityName, data);

        // Each table name maps to its own map of the entities stored in that table, created on
        // first use.
        HashMap eset = (HashMap) ncEntityTableMap.get(ncName);

        if (eset == null) {
            eset = new HashMap(1);
            ncEntityTableMap.put(ncName, eset);
        }

        eset.put(entityName, data);

        String fdn = (String) ncFDNAttr.get(ncName);

        // When an FDN attribute is known for the table, a minimal entity table with just its name
        // and primary key is added through addEntityTables.
        if (fdn != null) {
            EntityTableData tableData = new EntityTableData();
            tableData.setName(ncName);
            tableData.setPrimaryKey(fdn);
            addEntityTables(new EntityTableData[] {tableData });
        }

    }
    
    public void deleteFields(TPModuleInfo tpModuleInfo)
        throws DeleteFieldException {


        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(DELETE_FIELDS);
            // Deletes every field belonging to the module's id through one procedure call.
            stmt.setInt(1, tpModuleInfo.getID());
            executeStatement(stmt);
        }
        catch(SQLException ex) {
            throw new DeleteFieldException(ex);

        }
        finally {
            WmSqlUtil.closeStatement(stmt);
        }

    }
    public void deleteFields(String tableName)
    throws VMMException {
        // A table without a dictionary entry is a no-op, logged at debug level.
        if(!summaryEntryExists(tableName)) {
            if (logger.isDebug1On()) {
                logger.debug1("No dictionary entry found for table: " + tableName + ". No fields to delete...");
            }
            return;
        }
        // The group is derived from the table name, not read from the dictionary.
        String tableGroup = SummaryTableData.extractGroup(tableName);
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(DELETE_SUMMARY_FIELDS);
            stmt.setString(1, tableName);
            stmt.setString(2, tableGroup);
            executeStatement(stmt);
        }
        catch(Exception e) {
            String errorMessage = new StringBuffer()
                .append("Unable to delete fields for table: ")
                .append(tableName)
                .append(". Reason: ")
                .append(e.getMessage()).toString();
            throw new VMMException(errorMessage, e);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
        if (logger.isDebug1On()) {
            logger.debug1(new StringBuffer()
                .append("all fields deleted for summary table: ")
                .append(tableName)
                .append(" in group: ")
                .append(tableGroup).toString());
        }
    }
    /**
     * Deletes the column fields of the table whose name (the last token of the full name) is
     * fieldName, or fieldName with an aggregator prefix (e.g. AVG_fieldName, as a field summarised
     * with aggregators is named), and their expression fields (same entity, the name without its "&").
     */
    public void deleteSummaryFields(String tableName, String fieldName) throws VMMException {
        // Collects the field ids first, then deletes them in one pass. Columns whose last name
        // token matches are found, then expression fields with the same entity and stripped name
        // are added to the same list of ids.
        List fieldIds = new ArrayList();
        List expressionNames = new ArrayList();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(SELECT_TABLE_COLUMN_FIELDS);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String name = rs.getString(3);
                // The prefix is stripped once, and the same stripped name is used to find the
                // expression field.
                if (name.startsWith(FieldData.COLUMN_NAME_PREFIX))
                    name = name.substring(1);
                String last = name.substring(name.lastIndexOf('.') + 1);
                // The prefix is the part before "_" + fieldName, and it must be non-empty. With
                // fieldName "DROPS", "AVG_DROPS" gives "AVG" and "_DROPS" gives null; plain
                // "DROPS" matches directly below.
                String prefix = last.length() > fieldName.length() + 1 && last.endsWith("_" + fieldName)
                    ? last.substring(0, last.length() - fieldName.length() - 1) : null;
                // an aggregator's name (SUM, AVG ...) differs from its one-letter code
                if (last.equals(fieldName) || (prefix != null && !AggregationType.make(prefix).getCode().equals(prefix))) {
                    // The column's id and its expression's entity id and name are recorded
                    // together.
                    fieldIds.add(new Integer(rs.getInt(1)));
                    expressionNames.add(new Object[] {new Integer(rs.getInt(2)), name});
                }
            }
            WmSqlUtil.close(rs, stmt);
            rs = null;
            // The first statement is closed before this one is prepared, and rs is cleared so the
            // finally block does not close it twice.
            stmt = conn.prepareStatement(SELECT_FIELD_BY_NAME);
            for (Iterator i = expressionNames.iterator(); i.hasNext();) {
                Object[] expression = (Object[]) i.next();
                stmt.setInt(1, ((Integer) expression[0]).intValue());
                stmt.setString(2, (String) expression[1]);
                rs = stmt.executeQuery();
                // Expression ids join the column ids, so one deletion pass covers both.
                while (rs.next())
                    fieldIds.add(new Integer(rs.getInt(1)));
                rs.close();
            }
            stmt.close();
            // The outer loop follows DELETE_FIELD_ROWS, so each table is cleared for all ids
            // before the next one. An empty id list prepares each statement and deletes nothing. A
            // failure midway leaves earlier deletes to the connection's transaction.
            for (int d = 0; d < DELETE_FIELD_ROWS.length; d++) {
                stmt = conn.prepareStatement(DELETE_FIELD_ROWS[d]);
                for (Iterator i = fieldIds.iterator(); i.hasNext();) {
                    stmt.setInt(1, ((Integer) i.next()).intValue());
                    stmt.executeUpdate();
                }
                stmt.close();
            }
        } catch (SQLException e) {
            throw new VMMException("Unable to delete the field " + fieldName + " of table " + tableName
                    + ". Reason: " + e.getMessage(), e);
        } finally {
            WmSqlUtil.close(rs, stmt);
        }
        if (logger.isDebug1On())
            logger.debug1("deleted fields " + fieldIds + " (" + fieldName + ") of table " + tableName);
    }

    /**
     * Retrieves the column field of the entity with the specified name (with or without its
     * leading "&"; the dictionary names columns with it) as an attribute.
     *
     * @return the column data if found. Otherwise null.
     */
    public ColumnData retrieveColumnField(String entity, String fieldName) throws VMMException {
        // Column fields are looked up with a leading &, which is added when missing.
        String name = fieldName.startsWith("&") ? fieldName : "&" + fieldName;
        ExpressionData field = null;
        String group = null;
        CallableStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareCall(RETRIEVE_KPI_BY_NAME);
            statement.setString(1, entity);
            statement.setString(2, name);
            statement.registerOutParameter(3, oracle.jdbc.OracleTypes.CURSOR);
            statement.execute();
            rs = (ResultSet) statement.getObject(3);
            // Hydrates as an expression and converts to an attribute below; cursor column 11, read
            // after it, is the group short name.
            field = hidrateExpression(rs);
            // the cursor stays on the field's row: its field group short name
            if (field != null)
                group = rs.getString(11);
        }
        catch(SQLException e) {
            throw new VMMException("Unable to retrieve column field for entity=" + entity + ", name=" + name
                + ". Reason:" + e.getMessage(), e);
        }
        finally {
            WmSqlUtil.close(rs, statement);
        }
        if (field == null)
            return null;
        // Only identity, descriptive and technology fields are copied. Precision, length and table
        // are not set.
        AttributeData column = new AttributeData();
        column.setId(field.getId());
        column.setUUID(field.getUUID());
        column.setEntity(field.getEntity());
        column.setVendor(field.getVendor());
        column.setClassifier(field.getClassifier());
        column.setGroup(group);
        column.setName(field.getName());
        column.setDataType(field.getDataType());
        column.setTechPack(field.getTechPack());
        column.setDataSource(field.getDataSource());
        column.setDescription(field.getDescription());
        column.setAggregator(field.getAggregator());
        column.setHeader(field.getHeader());
        column.setHeader2(field.getHeader2());
        column.setTechs(field.getTechs());
        return column;
    }

    public void deleteTables(TPModuleInfo tpModuleInfo) throws DeleteTableException {

        CallableStatement stmt = null;

        try {
            // Deletes every table registered for the module's id.
            stmt = conn.prepareCall(DELETE_TABLES);
            stmt.setInt(1, tpModuleInfo.getID());
            executeStatement(stmt);
        }
        catch(SQLException ex) {
            throw new DeleteTableException(ex);

        }
        finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }
    
    public TPModuleInfo getTPModuleInfo() {
        return tpModuleInfo;
    }

    public void setTPModuleInfo(TPModuleInfo tpModuleInfo) {
        this.tpModuleInfo = tpModuleInfo;
    }

    public void setUseFieldIdsForColumns(boolean useFieldIdsForColumns) {
        this.useFieldIdsForColumns = useFieldIdsForColumns;
    }

    /**
     * @see DictionaryService#summaryExists(String)
     */
    public boolean summaryExists(String name) throws VMMException {
        if (name == null || name.length() == 0) {
            throw new VMMException(getClass()+"#summaryExists - the specified summary name cannot be null or empty");
        }
        return summaryEntryExists( name);
    }
    
    private boolean summaryEntryExists(String tableName) throws VMMException {
        // Matches the table name exactly, with no upper-casing.
        String sql = new StringBuffer(100)
            .append("SELECT COUNT(*) FROM wmd_dict_table where table_name  = ?").toString();
        int count = 0;            
        try { 
            count = countRows(sql, new String[] {tableName});            
        }
        catch(Exception e) {
            String error = new StringBuffer()
                .append("DictionnaryServiceImpl#summaryEntryExists: ")
                .append("unable to check if summary entry exists for: ")
                .append(tableName)
                .append(". Reason: ")
                .append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error,e);
        } 
        return count == 0 ? false : true;
    }

    private int countRows(String sql, String[] params) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(sql);
            // Every parameter is bound as a string, in array order starting at position 1.
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            // A query that returns no row counts as 0.
            return rs.next() ? rs.getInt(1) : 0;
        } finally {
            WmSqlUtil.close(stmt, rs);
        }
    }

    private String queryFirstString(String sql, String[] params) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            // Returns the first column of the first row, or null when there is none; later rows
            // are ignored.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            WmSqlUtil.close(stmt, rs);
        }
    }

    public boolean expressionDefinitionExists(KPIDefinition data) throws VMMException {
        if (data == null) {
            throw new VMMException(getClass()+"#expressionDefinitionExists: the specified data value cannot be null");
        }
        String fullName = data.getFullName();
        // Expression fields are stored without a leading &, so it is removed; field type 'E'
        // restricts the count to expressions.
        if (fullName.startsWith("&")) {
            fullName = fullName.substring(1);
        }        
        String sql = new StringBuffer(100)
            .append("SELECT COUNT(*) ")
            .append("FROM wmd_dict_name, wmd_field_def, wmn_entity ")
            .append("WHERE name = ? ")            
            .append("AND wmn_entity.entity_name = ? ")
            .append("AND wmd_field_def.entity_id = wmn_entity.entity_id ")
            .append("AND wmd_field_def.field_id = wmd_dict_name.field_id ")
            .append("AND field_type = 'E' ").toString();
        
        boolean exists = false;            
        try { 
            // True when at least one expression of that name exists for the entity.
            exists = countRows(sql, new String[] {fullName, data.getEntity()}) != 0;            
        }
        catch(Exception e) {
            String error = new StringBuffer()
                .append("DictionnaryServiceImpl#expressionDefinitionExists: ")
                .append("unable to check if expression definition entry exists for: ")
                .append(data)
                .append(". Reason: ")
                .append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error,e);
        } 

        if (logger.isDebug1On()) {
            logger.debug1(
                    new StringBuffer()
                    .append("expression definition exists ")
                    .append(exists)
                    .append(" for entity=")
                    .append(data.getEntity())
                    .append(", field=")
                    .append(fullName)
                    .append("( sql=")
                    .append(sql).append(")").toString());
        }
        return exists;
    }
    public boolean columnDefinitionExists(KPIDefinition data) throws VMMException {
        if (data == null) {
            throw new VMMException(getClass()+"#columnDefinitionExists: the specified data value cannot be null");
        }
        String fullName = data.getFullName();
        // Column fields are stored with a leading &, which is added when missing; field type 'C'
        // restricts the count to columns.
        if (!fullName.startsWith("&")) {
            fullName = new StringBuffer(fullName.length()).append("&").append(fullName).toString();
        }        
        String sql = new StringBuffer(100)
            .append("SELECT COUNT(*) ")
            .append("FROM wmd_dict_name, wmd_field_def, wmn_entity ")
            .append("WHERE name = ? ")            
            .append("AND wmn_entity.entity_name = ? ")
            .append("AND wmd_field_def.entity_id = wmn_entity.entity_id ")
            .append("AND wmd_field_def.field_id = wmd_dict_name.field_id ")
            .append("AND field_type = 'C' ").toString();
        
        boolean exists = false;            
        try { 
            exists = countRows(sql, new String[] {fullName, data.getEntity()}) != 0;            
        }
        catch(Exception e) {
            String error = new StringBuffer()
                .append("DictionnaryServiceImpl#columnDefinitionExists: ")
                .append("unable to check if column definition entry exists for: ")
                .append(data)
                .append(". Reason: ")
                .append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error,e);
        } 

        if (logger.isDebug1On()) {
            logger.debug1(
                    new StringBuffer()
                    .append("column definition exists ")
                    .append(exists)
                    .append(" for entity=")
                    .append(data.getEntity())
                    .append(", field=")
                    .append(fullName)
                    .append("( sql=")
                    .append(sql).append(")").toString());
        }
        return exists;
    }
    
    public boolean fieldDefinitionExists(KPIDefinition data) throws VMMException {
        if (data == null) {
            throw new VMMException(getClass()+"#columnDefinitionExists: the specified data value cannot be null");
        }
        // Matches on the upper-cased UUID and the exact group short name only, across all entities
        // and modules.
        String sql = new StringBuffer(100)
        .append("SELECT COUNT(*)" +
        		" FROM vmm_tp_field_mapping, wmd_field_def, wmd_field_group" +
        		" WHERE vmm_tp_field_mapping.uuid = UPPER(?").
        		append(" ) AND wmd_field_def.field_id = vmm_tp_field_mapping.field_id" +
        		" AND vmm_tp_field_mapping.field_group_id = wmd_field_group.FIELD_GROUP_ID")
        		.append(" AND wmd_field_group.FIELD_GROUP_SHORT = ?")
        		.toString();
        try { 
            // Any matching mapping row counts as existing.
            return countRows(sql, new String[] {data.getUUID(), data.getGroup()}) != 0;            
        }
        catch(Exception e) {
            String error = new StringBuffer()
                .append("DictionnaryServiceImpl#fieldDefinitionExists: ")
                .append("unable to check if field definition entry exists for: fullname=")
                .append(data.getFullName())
                .append(", uuid=")
                .append(data.getUUID())
                .append(". Reason: ")
                .append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error,e);
        } 
    }
    
    public boolean fieldDefinitionExistsInTPModule(TPModuleIdentifier tpModuleIdentifier, FieldData data) throws VMMException{  
        if (data == null) {
            throw new VMMException(getClass()+".fieldDefinitionExistsInTPModule: the specified data value cannot be null");
        }

        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            // The nested try makes sure the result set and statement are closed even when the
            // failure is rewrapped.
            try {
                // Fields without a UUID are matched by table name; the other five parameters sit
                // at the same positions in both queries.
                if (data.isNonUUIDField()) {            
                    ps = getConnection().prepareStatement(LOOKUP_STD_FIELD_IN_TPMODULE);
                    ps.setString(1, data.getTable());
                }
                else {
                    ps = getConnection().prepareStatement(LOOKUP_FIELD_IN_TPMODULE);
                    ps.setString(1, data.getUUID());
                }            
                // Entity, group and field type are compared without regard to case by the SQL;
                // module name and release must match exactly.
                ps.setString(2, data.getEntity());
                ps.setString(3, data.getGroup());
                ps.setString(4, data.getType());            
                ps.setString(5, tpModuleIdentifier.getName());
                ps.setString(6, tpModuleIdentifier.getRelease());
                r = ps.executeQuery();
    
                int count = 0;
                if (r.next()) {
                    count = r.getInt(1);
                }
    
                return count > 0;
            }
            catch(Exception e) {
                String error = new StringBuffer()
                    .append("DictionnaryServiceImpl.fieldDefinitionExistsInTPModule: ")
                    .append("unable to check if field definition entry exists for: fullname=")
                    .append(data.getFullName())
                    .append(", uuid=")
                    .append(data.getUUID())
                    .append(". Reason: ")
                    .append(e.getMessage()).toString();
                logger.debug4(error, e);
                throw new VMMException(error,e);
            }
        }
        finally {        
			WmSqlUtil.close(r);
			WmSqlUtil.close(ps);        	
        }
    }
    
    public String retrieveSummaryName(KPIDefinition def) throws VMMException {
        if (def == null) {
            throw new VMMException(getClass()+"#retrieveSummaryName: " +
            		"the specified kpi definition object cannot be null");
        }
        String kpiName = def.getFullName();
        if (!kpiName.startsWith("&")) {
            kpiName = new StringBuffer(kpiName.length() + 1).append("&").append(kpiName).toString();
        }
        // Joins two lookups: by field name (with &) in wmd_dict_field, and by UUID and group
        // through column definitions. Only the first row returned is used.
        String sql = new StringBuffer(300)
            .append("SELEcT table_name FROM wmd_dict_table, wmd_dict_field WHERE ")
            .append("wmd_dict_table.table_id = wmd_dict_field.table_id ")
            .append("AND wmd_dict_field.table_id is not null ")
            .append("AND wmd_dict_field.field_name like ? ")
            .append("UNION ") 
            .append("SELECT table_name ") 
            .append("FROM vmm_tp_field_mapping, wmd_field_def, wmd_col_def, wmd_dict_table, wmd_field_group ")
            .append(" WHERE vmm_tp_field_mapping.uuid = UPPER( ?")
            .append(")  AND wmd_field_group.field_group_short =  ?")
            .append(" AND vmm_tp_field_mapping.field_group_id = wmd_field_group.field_group_id ")
            .append("AND wmd_field_def.field_id = vmm_tp_field_mapping.field_id ")
            .append(" AND wmd_col_def.field_id = vmm_tp_field_mapping.field_id ")
            .append("AND wmd_dict_table.table_id = wmd_col_def.table_id").toString();
        String summaryName = null; 
        try {
            summaryName = queryFirstString(sql, new String[] {kpiName, def.getUUID(), def.getGroup()});
        } catch (Exception e) {
            String error = new StringBuffer()
            .append("Unable to retrieve summary name from kpi= ")
            .append(def.getName())
            .append(", sql= ")
            .append(sql)
            .append(" .Reason:")
            .append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error, e);            
        }
        // No match in either lookup raises an exception, unlike retrieveSourceTable, which returns
        // null.
        if (summaryName == null) {
            throw new VMMException(getClass()+"#retrieveSummaryName: no summary could be found for kpi: "+def.getFullName());
        }
        if (logger.isDebug1On()) {
            logger.debug1("found summary "+summaryName +" for kpi "+def.getFullName());
        }
        return summaryName;
    }
            
     
     public String retrieveSourceTable(String summary) throws VMMException {
        if (summary == null || summary.length()==0) {
         throw new VMMException(
           getClass()+"#retrieveSourceTable: the specified summary value cannot be null or empty");   
        }
        String sourceTable = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // Self-joins wmd_dict_table: d is the named summary, s the table it depends on in
        // wmd_summary_dep.
        String sql = new StringBuffer(100)
            .append("SELECT s.table_name, d.table_name ")
            .append("FROM wmd_dict_table s, wmd_dict_table d, wmd_summary_dep")
            .append(" WHERE d.table_name = ?")
            .append(" AND wmd_summary_dep.SUMMARY_TABLE_ID = d.table_id ")
            .append("AND s.table_id = wmd_summary_dep.table_id").toString();
        try {
            stmt= conn.prepareStatement(sql);
            stmt.setString(1, summary);
            rs = stmt.executeQuery();
            if (rs.next()) {
                sourceTable = rs.getString(1);
            }
        }
        catch(Exception e) {
            String error  = new StringBuffer()
                .append("DictionnaryServiceImpl#retrieveSummaryName: ")
                .append( "unable to retrieve source table for summary: ")
                .append(summary)
                .append(". Reason: ")
                .append(e.getMessage()).toString();
                logger.debug4(error,e);
                throw new VMMException(error, e);
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignored) {
                    
                }
            }
            WmSqlUtil.closeStatement(stmt);            
        }
        if (logger.isDebug1On()) {
            logger.debug1("found source table "+sourceTable + " for summary "+summary);
        }
        // Null when the summary has no dependency row; only the first row is used.
        return sourceTable;
     } 
    /**
     * Patches the KPIs by changing their ref names (i.e. peg name) or their description
     *
     * @param counters the counter objects with values to patch
     */
    public void patchPegs(PegData[] counters) 
    throws VMMException {
        logger.debug1("Patching PEG");
        CallableStatement stmt = null;
        ArrayList pegExpressions = new ArrayList();
        int i =0;
        try {
            // One statement is reused for every peg, and i is kept so the exception names the
            // failing peg.
            stmt = conn.prepareCall(PATCH_PEGS);
            for ( i = 0; i < counters.length ; i++) {
                PegData data = counters[i];
                setParameter(stmt, 2, "pFieldName", data.getName());
                setParameter(stmt, 3, "pEntityName", data.getEntity());
                setParameter(stmt, 4, "pFieldType", data.getType());
                setParameter(stmt, 5, "pFieldDescription", data.getDescription());
                setParameter(stmt, 6, "pFieldLabel", data.getLabel());
                setParameter(stmt, 7, "pFieldAggregator", data.getAggregator());
                setParameter(stmt, 8, "pFieldDataSource", data.getDataSource());
                setParameter(stmt, 9, "pFieldGroupShortName", data.getGroup());
                setParameter(stmt, 10,"pFieldHeader", data.getHeader());
                setParameter(stmt, 11,"pFieldHeader2", data.getHeader2());
                setParameter(stmt, 12,"puuid", data.getUUID());
                setParameter(stmt, 13,"pTableName", data.getTable());
                // Registered on every iteration, since the function's integer result occupies
                // position 1.
                stmt.registerOutParameter(1, Types.INTEGER);
                executeStatement(stmt);
                // Each peg is also queued as an expression, and all of them are patched in a
                // single pass after every peg update succeeds.
                pegExpressions.add(new ExpressionData(counters[i]));
            }
            stmt.close();
            // Check and Patch KPI of type EXPR if necessary
            if(!pegExpressions.isEmpty()) {
                // Errors from patchExpressionFields carry the failing expression, not a peg.
                patchExpressionFields((ExpressionData[])pegExpressions.toArray(
                        new ExpressionData[pegExpressions.size()]));
            }
        } catch(SQLException ex) {
            
            throw new PatchPegException(ex, counters[i]);

        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }

    public void patchAttributes(AttributeData[] counters) 
    throws VMMException {
        logger.debug1("Patching Attribute");
        CallableStatement stmt = null;
        int i =0;
        try {
            // Same update function and parameter layout as patchPegs, but attributes get no
            // expression patch afterwards.
            stmt = conn.prepareCall(PATCH_ATTRIBUTES);
            for (i = 0; i < counters.length; i++) {
                AttributeData data = counters[i];
                setParameter(stmt, 2, "pFieldName", data.getName());
                setParameter(stmt, 3, "pEntityName", data.getEntity());
                setParameter(stmt, 4, "pFieldType", data.getType());
                setParameter(stmt, 5, "pFieldDescription", data.getDescription());
                setParameter(stmt, 6, "pFieldLabel", data.getLabel());
                setParameter(stmt, 7, "pFieldAggregator", data.getAggregator());
                setParameter(stmt, 8, "pFieldDataSource", data.getDataSource());
                setParameter(stmt, 9, "pFieldGroupShortName", data.getGroup());
                setParameter(stmt, 10,"pFieldHeader", data.getHeader());
                setParameter(stmt, 11,"pFieldHeader2", data.getHeader2());
                setParameter(stmt, 12,"puuid", data.getUUID());
                setParameter(stmt, 13,"pTableName", data.getTable());
                stmt.registerOutParameter(1, Types.INTEGER);
                executeStatement(stmt);
            }
            stmt.close();
        } catch(SQLException ex) {
            throw new PatchAttributeException(ex, counters[i]);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }        
    }
 

    public void patchExpressionFields(ExpressionData[] fields) 
    throws VMMException {
        logger.debug1("Patching EXPR");
        CallableStatement stmt = null;
        int i =0;
        try {
            // One statement is reused for all fields, and i names the field in a failure.
            stmt = conn.prepareCall(PATCH_EXPRESSIONS);
            for (i = 0; i < fields.length; i++) {
                ExpressionData data = fields[i];
                // Unlike the field update, the UUID is bound first at position 2, and the
                // calculation source takes position 12.
                setParameter(stmt,2, "puuid", data.getUUID());
                setParameter(stmt,3, "pFieldName", data.getName());
                setParameter(stmt,4, "pEntityName", data.getEntity());
                setParameter(stmt,5, "pFieldDescription", data.getDescription());
                setParameter(stmt,6, "pFieldLabel", data.getLabel());
                setParameter(stmt,7, "pFieldAggregator", data.getAggregator());
                setParameter(stmt,8, "pDataSource", data.getDataSource());
                setParameter(stmt,9, "pGroupShortName", data.getGroup());
                setParameter(stmt,10,"pFieldHeader", data.getHeader());
                setParameter(stmt,11,"pFieldHeader2", data.getHeader2());
                setParameter(stmt,12,"pCalcSource",data.getCalcSource());
                setParameter(stmt,13,"pTableName", data.getTable());
                stmt.registerOutParameter(1, Types.INTEGER);
                executeStatement(stmt);
            }
            stmt.close();

        } catch(SQLException ex) {
            throw new PatchExpressionException( ex, fields[i] );

        } finally
        {
            WmSqlUtil.closeStatement(stmt);
        }
    }
    
    public boolean isTableInstalled(String tableName) {
        ResultSet result = null;
        PreparedStatement stmt = null;
        String sqlStatement = "SELECT * FROM wmd_dict_table where table_name = ?";
        try {            
            stmt = conn.prepareStatement(sqlStatement);
            // The name is upper-cased before the exact match, so "cell_tab" finds "CELL_TAB". SQL
            // errors become RuntimeException, since no checked exception is declared.
            stmt.setString(1, tableName.toUpperCase());
            result = stmt.executeQuery();
            return result.next();            
        }
        catch(SQLException e) {
            throw new RuntimeException (e);
        } finally {
            if (result != null) {
                try {
                    result.close();
                }catch(SQLException ignored) {}
            }
            WmSqlUtil.closeStatement(stmt);            
        }
    }
    
    
    /****
     * Returns a map between column names and UUID containing the summary columns.
     * If the summary table is not found, the method returns an empty map.
     * @param table the name of the summary table
     * @return the map between column names and UUID
     */
    public Map getSummaryColumns(String table) throws VMMException {
        if (table == null || table.length() == 0) {
            throw new VMMException(getClass()+"#getSummaryColumns: The specified table name "+table+" cannot be null or empty");
        }
        Map columns = new HashMap();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // The table name is upper-cased inside the SQL. Columns come from the field mappings of
        // the table's column definitions.
        String sql = new StringBuffer(100)
            .append("SELECT vmm_tp_field_mapping.logical_column_name, vmm_tp_field_mapping.uuid ")
            .append("FROM vmm_tp_field_mapping, wmd_col_def, wmd_dict_table ")
            .append(" WHERE wmd_dict_table.table_name = UPPER(?")
            .append(") AND wmd_col_def.table_id = wmd_dict_table.table_id ")
            .append(" AND vmm_tp_field_mapping.field_id = wmd_col_def.field_id")
            .toString();
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, table);
            
            rs = stmt.executeQuery();
            while(rs.next()) {
                // Keys are logical column names. If a logical name repeats, the last row read
                // wins; no columns gives an empty map.
                columns.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) { 
            String error = new StringBuffer()
            .append("DictionnaryServiceImpl#getSummaryColumns: unable to columns for summary: ")
            .append(table).append(" (sql=").append(sql).append("). Reason: ")
            .append(e.getMessage()).toString();
            logger.debug4(error, e);
            throw new VMMException(error,e); 
        }finally {            
			WmSqlUtil.close(stmt, rs);
        }        
        return columns;
    }

	/**
	 * Retrieves the number of columns of the specified table which have the given
	 * aggregator type.
	 * 
	 * @param table
	 *            the name of the table to retrieve the columns from
	 * @param aggregator
	 *            a valid aggregator code
	 * @return the number of columns matching
	 * @throws VMMException
	 */
	public int getColumnCountWithAggregator(String table, String aggregator) throws VMMException {        
        if (table == null || table.length() == 0) {
            throw new VMMException(getClass()+"#getColumnCountWithAggregator: the specified 'table' value cannot be null or empty");    
        }
        if (aggregator == null || aggregator.length() == 0) {
            throw new VMMException(getClass()+"#getColumnCountWithAggregator: the specified 'aggregator' value cannot be null or empty");    
        }
        CallableStatement stmt = null;
        int count = -1;
        try {
            // Position 1 receives the count returned by the stored function; table and aggregator
            // are inputs 2 and 3.
            stmt = conn.prepareCall(COUNT_COLUMNS_WITH_AGGREGATOR);
            stmt.registerOutParameter(1, Types.INTEGER );
            stmt.setString(2, table);
            stmt.setString(3, aggregator);
            stmt.execute();
            // The function's result is returned as it is, with no check on its range.
            count = stmt.getInt(1);
        }catch(Exception e) {
            String errorMessage =
                "Unable to count the columns in table="+
                table+", with aggregator="+aggregator+"(statement="+COUNT_COLUMNS_WITH_AGGREGATOR+")"+". Reason: "+
                e.getMessage(); 
                logger.debug4(errorMessage, e);
                throw new VMMException(errorMessage,e); 
        }
        return count; 
	}
    
    protected void assignUUID(SummaryPegData peg, UUIDGenerator uuidGen, UUIDCache uuidCache) {
        // The cache key is (entity, entity, KPI name). A hit is used as it is and nothing new is
        // cached.
        String uuid = uuidCache.getUUID(peg.getEntity(), peg.getEntity(), peg.getKPIName());
        if (uuid == null) {
        	// On a miss, the peg's own UUID is preferred over a new one.
        	uuid = peg.getUUID();
            if ( uuid == null) {
	        	// With no UUID on the peg, a reference peg is built: same entity, full name set to
	        	// the peg's KPI name, no group. Its cached UUID is reused when there is one.
	        	SummaryPegData ref = new SummaryPegData();           
	        	ref.setFullName(peg.getKPIName());  
	        	ref.setEntity(peg.getEntity());
	        	ref.setGroup( null );
	            uuid = uuidCache.getUUID(ref.getEntity(), ref.getEntity(), ref.getKPIName());
	            if (uuid == null) {
	                // Only when the reference has no UUID either is a new one generated and cached
	                // for the reference with table "n/a".
	                uuid = uuidGen.generateUUID();
	                uuid = uuidCache.addUUID(ref.getEntity(), 
	                                        ref.getEntity(),
	                                        ref.getKPIName(),
	                                        "n/a",
	                                        uuid,
	                                        uuid);                
	            }                
            }
            // The chosen UUID is cached for this peg and its table, and whatever the cache returns
            // is what the peg receives.
            uuid = uuidCache.addUUID(peg.getEntity(), peg.getEntity(), peg.getKPIName(), peg.getTable(), uuid, uuid);
        }
        peg.setUUID(uuid);     
    } 
    
    /**
     * Provisions the summary pegs of the specified summary table from the
     * columns of its source table.
     *
     * @param summary the summary table definition
     * @return the collection of provisioned summary pegs
     * @throws VMMException
     */
    public Collection addSimpleSummaryPegs(SummaryTableData summary) throws VMMException {
        // Copies every column of the source table into the summary table. Each column and
        // expression is inserted directly, without TableManager relations, and the summary
        // dependency and technology mapping rows are batched. The tech pack is used as given,
        // without resolveTechPack.
        String sourceTable = summary.getSource();
        String targetTable = summary.getName();
        // The frequency code is used as the target group for every peg.
        String targetRate = summary.getFrequency().getCode();
        int techpack = summary.getTechPack();
        // Returns the open statement and cursor; both are closed in the finally block below.
        Object[] statementAndResult = getDestinationPegsResultSet(summary.getSource());
        CallableStatement statement = (CallableStatement) statementAndResult[0];        
        ResultSet rs = (ResultSet) statementAndResult[1];        
        Collection pegs  = new ArrayList();        
        CallableStatement summaryPegStatement = null;
        CallableStatement techsStatement = null;
        
        List entities = new ArrayList();
        entities.add(summary.getEntity());
        UUIDGenerator uuidGen = new RandomKeyGeneratorImpl();
        // A new UUID cache per call, limited to the summary's entity. It is flushed only after
        // success, because a failure throws before the flush.
        UUIDCache uuidCache = new SummariesUUIDCache(conn, entities);
        
        try {
            summaryPegStatement = conn.prepareCall(ADD_SUMMARY_PEG);
            techsStatement = conn.prepareCall(ADD_FIELD_TECH_MAPPING);
            // Table and entity ids are resolved once and shared by every peg of this summary.
            int summaryTableId = dictionaryCache.getTableID(summary.getName());
            int entityId = dictionaryCache.getEntityID(summary.getEntity());            
            int columnField;
            int expressionField;            
            while(rs.next()) {             
                // The source table decides whether precision is reduced, and the target table
                // becomes each peg's table.
                SummaryPegData peg = hidrateDestinationSummaryPeg(rs, sourceTable, targetTable, targetRate);             
                assignUUID(peg, uuidGen, uuidCache);
                ExpressionData expression = new ExpressionData(peg);                
                // The column is inserted before the expression, so an insert failure leaves
                // earlier rows in the dictionary.
                columnField = doInsertColumn(techpack, peg, peg.getFullName(), null);
                expressionField = doInsertExpression(techpack, expression);                               
                peg.setId(columnField);
                // The dependency row is only queued here, using the column id just stored on the
                // peg.
                doBatchInsertSummaryPeg(summaryPegStatement, peg, summaryTableId, entityId);
                doBatchInsertTechMapping(techsStatement, columnField, peg.getTechs());
                doBatchInsertTechMapping(techsStatement, expressionField, expression.getTechs());
                expressionManager.addExpression(expression);
                pegs.add(peg); 
            }            
            // Dependency rows and technology mappings reach the database only after every column
            // and expression has been inserted.
            summaryPegStatement.executeBatch();
            techsStatement.executeBatch();            
        }catch(Exception e) {
            String errorMessage =
                "Unable to provision summary pegs for table: "+
                targetTable+" (statement="+GET_COLUMNS+") "+
                "Reason: "+
                e.getMessage(); 
            throw new VMMException(errorMessage,e);               
        }
        finally {
            WmSqlUtil.closeStatement(summaryPegStatement);
            WmSqlUtil.closeStatement(techsStatement);
			WmSqlUtil.close(rs, statement);
        }
        // Writes the UUIDs gathered during this call through the cache.
        uuidCache.flush();        
        return pegs;
    }
    
    private void doBatchInsertTechMapping(CallableStatement statement, int fieldId,  String[] techs) 
    throws SQLException {
        int technologyId ;
        // Queues one mapping per technology; an empty array queues nothing.
        for (int i = 0; i < techs.length; i++) {
            technologyId = dictionaryCache.getTechnologyID(techs[i]);
            setParameter(statement, 1, "field_id", fieldId);
            setParameter(statement, 2, "technology_id", technologyId);
            statement.addBatch();
        }        
    }
    
    /**
     * Same parameter layout as insertSummaryPeg, but queued in the batch instead of executed.
     */
    private void doBatchInsertSummaryPeg(CallableStatement statement, SummaryPegData peg, 
    		int summaryTableId, int entityId) throws SQLException , VMMException{        
        setParameter(statement, 1, "psummarytable_id", summaryTableId);
        setParameter(statement, 2, "pentity_id", entityId);
        setParameter(statement, 3, "psourcepeg", peg.getSourcePeg());
        setParameter(statement, 4, "psummarypeg", peg.getFullName());
        setParameter(statement, 5, "psummary_field_id", peg.getId());
        statement.addBatch();
    }
    
    private int doInsertColumn(int techPack, KPIDefinition data, String name, String refEntity) 
    throws VMMException{   
        
        CallableStatement stmt = null;
        int fieldId = -1;
        
        int precision =0;
        int length = 0;
        
        try {
            // Position 1 receives the new field id. The inputs run from 2 to 32: tech pack, UUID
            // and name; fourteen common values at 5 to 18; then the column's own attributes.
            stmt = conn.prepareCall(ADD_COLUMN);
            stmt.registerOutParameter(1, Types.INTEGER);
            setParameter(stmt, 2, "tp_id", techPack);
            setParameter(stmt, 3, "uuid", data.getUUID());
            setParameter(stmt, 4, "field_name", data.getFullColumnName(name));  
            addDataToStatement(stmt, (FieldData) data, 5);  // Add the standard oracle info
            // Whether the physical name is built from the field id depends on
            // useFieldIdsForColumns.
            setParameter(stmt, 19, "physical_column_name", data.getPhysicalColumnName(useFieldIdsForColumns));
            setParameter(stmt, 20, "logical_column_name", data.getLogicalColumnName());
            setParameter(stmt, 21, "table_name", data.getTable()); 
            setParameter(stmt, 22, "ref_entity_name", refEntity);
            
            FieldData tmpData=(FieldData)data;
            // The first branch (the "F" type test) and an absent precision both send NULL.
            // Otherwise the precision sent is integer digits: precision minus scale, plus
            // SUMMARY_INT_COLUMN_ADDITION in summary tables.
            if (tmpData.getDataType().toString() =="F") {
                setParameter(stmt, 23, "precision", null);
            }else if (data.getPrecision() == null ) {
                setParameter(stmt, 23, "precision", null);
            } else {
            	// Summary table columns get additional integer digits for the aggregated values
                if (data.getTable().toUpperCase().endsWith("_DSM")
                        || data.getTable().toUpperCase().endsWith("_MSM")
                        || data.getTable().toUpperCase().endsWith("_WSM")){
                	// For example, precision 10 and scale 2 give 10 + 5 - 2 = 13 in an _DSM table,
                	// but 10 - 2 = 8 in a traffic table.
                	if(data.getScale()==null){
                    	precision= data.getPrecision().intValue()+DictionaryServiceImpl.SUMMARY_INT_COLUMN_ADDITION;
                	}else{
                    	precision= data.getPrecision().intValue()+DictionaryServiceImpl.SUMMARY_INT_COLUMN_ADDITION
                    	-data.getScale().intValue();
                	}
                }else{
                	if(data.getScale()==null){
                		precision= data.getPrecision().intValue();
                	}else{
                		precision= data.getPrecision().intValue()-data.getScale().intValue();
                	}
                }
                //Check if the precision value exceeds the maximum allowed
                if(precision<FieldData.MAX_PRECISION.intValue()){
                    // The value is kept only when strictly below FieldData.MAX_PRECISION; equal or
                    // larger sends ORACLE_DEFAULT_PRECSION (20).
                    stmt.setInt(23, precision);                	
                }else{//use the default Oracle Maximum precision allowed
                	precision=DictionaryServiceImpl.ORACLE_DEFAULT_PRECSION;
                	stmt.setInt(23, DictionaryServiceImpl.ORACLE_DEFAULT_PRECSION);	
                }
            }
            // The length uses the same three branches: the data's own length (or NULL) for the
            // first two, and for summary tables a length derived from the precision.
            if (tmpData.getDataType().toString() == "F") {
                if (data.getLength() == null) {
                    setParameter(stmt, 24, "length", null);
                }else {
                    stmt.setInt(24, data.getLength().intValue());
                }
            } else if (data.getPrecision() == null) {
            	if(data.getLength()==null){
            		setParameter(stmt, 24, "length", null);
            	}else{
            		stmt.setInt(24, data.getLength().intValue());
            	}
            } else if(data.getTable().toUpperCase().endsWith("_DSM")
                    || data.getTable().toUpperCase().endsWith("_MSM")
                    || data.getTable().toUpperCase().endsWith("_WSM")
                ) {
            	//Check if the precision value exceeds the maximum allowed
            	precision=data.getPrecision().intValue()+DictionaryServiceImpl.SUMMARY_INT_COLUMN_ADDITION;
            	// Here the limit is exceeded only when strictly greater. Precision 10 with scale 2
            	// gives length 10 + 2 + 5 = 17, or 20 when 10 + 5 is above
            	// FieldData.MAX_PRECISION.
            	if(precision>FieldData.MAX_PRECISION.intValue()){
                	length= DictionaryServiceImpl.ORACLE_DEFAULT_PRECSION;
                }else{
                    if(data.getScale()==null){
                    	length=data.getPrecision().intValue()+DictionaryServiceImpl.SUMMARY_INT_COLUMN_ADDITION;
                    }else{
                    	length=data.getPrecision().intValue()+data.getScale().intValue()
                    		+DictionaryServiceImpl.SUMMARY_INT_COLUMN_ADDITION;
                    }
                }
                // Traffic tables with a precision use the precision itself as the length, ignoring
                // scale.
                setParameter(stmt, 24, "length", length);
            } else {
                setParameter(stmt, 24, "length", data.getPrecision().intValue());
            }
            
            setParameter(stmt, 25, "is_read_only", data.isReadOnlyAsString());
            setParameter(stmt, 26, "is_null_ok", data.isNullOkAsString());
            setParameter(stmt, 27, "default_value", data.getDefaultValue());
            setParameter(stmt, 28, "units", data.getUnits());
            setParameter(stmt, 29, "is_frozen", data.isFrozenAsString());   
            // Optional values go as NULL when absent; min and max are sent as floats.
            if(data.getFieldOrder() == null) {
                setParameter(stmt, 30, "field_order", null);
            }else {
                stmt.setInt(30, data.getFieldOrder().intValue());
            }
            if(data.getMinValue() == null) {
                setParameter(stmt, 31, "min_value", null);
            } else {
                stmt.setFloat(31, data.getMinValue().floatValue());
            }
            if(data.getMaxValue() == null) {
                setParameter(stmt, 32, "max_value", null);
            } else {
                stmt.setFloat(32, data.getMaxValue().floatValue());
            }
            // The stored function returns the new field id, which is also stored on the data below
            // for later steps such as summary dependencies.
            executeStatement(stmt);  
            
            // retrieve the newly created kpi id
            fieldId = stmt.getInt(1);            
            stmt.close();
        }catch(Exception e) {        
            String errorMessage = 
            new StringBuffer()
            .append("Unable to insert  column definition: field_name=")
            .append(data.getFullColumnName(name))
            .append(", uuid=").append(data.getUUID())
            .append( ", entity=").append(data.getEntity()) 
            .append(", group="). append(data.getGroup())
            .append(", physical name=")
            .append( data.getPhysicalColumnName(useFieldIdsForColumns))
            .append(", logical name=")
            .append(data.getLogicalColumnName())
            .append(", table=")
            .append(data.getTable())
            .append(". Reason: " ).append(e.getMessage()).toString();
            
            logger.debug4(errorMessage, e);
            throw new VMMException(errorMessage,e);
        } finally {
            WmSqlUtil.closeStatement(stmt);            
        }
        // assign the field id to the data value            
        if( data instanceof FieldData )
            ((FieldData)data).setId(fieldId);
        // The returned id stays -1 only if the function itself returned -1; errors throw instead.
        return fieldId;        
    }
    
   
    
    private int doInsertExpression(int techPack, ExpressionData data) throws VMMException {
        CallableStatement stmt = null;
        int fieldId = 0;
        try {
            stmt = conn.prepareCall(ADD_EXPRESSION);
            stmt.registerOutParameter(1, Types.INTEGER);
            setParameter(stmt, 2, "tp_id", techPack);
            setParameter(stmt, 3, "uuid", data.getUUID());
            setParameter(stmt, 4, "field_name", data.getFullName());
            // The common values end at 18, so the calculation source takes 19 and the table name
            // 20.
            int last = addDataToStatement(stmt, data, 5);   // add the field data
            // Unlike doInsertColumn, the new id is not stored on the data; only the caller
            // receives it.
            setParameter(stmt, last + 1, "calculation_source", data.getCalcSource());
            setParameter(stmt, last + 2, "table_name", data.getTable());
            executeStatement(stmt);  
            
            // retrieve the newly created field id
            fieldId = stmt.getInt(1);
            stmt.close();
            
        }catch(Exception e) {
            String errorMessage = 
                "Unable to insert a field expression definition "+ 
                data.getFullName()+". Reason: "+
                e.getMessage();
            logger.debug4(errorMessage, e);
            
            throw new VMMException(errorMessage, e);
        } finally {
            WmSqlUtil.closeStatement(stmt);            
        }
        return fieldId;
    }
    public String getPrimaryKey(String entity) 
    throws NullPointerException, VMMException{        
        if (entity == null || entity.length() == 0) {
            throw new NullPointerException("DictionaryServiceImpl.getPrimaryKey#the specified entity cannot be null or empty");
        }
        try {
            // Needs the dictionary built in setConnection. An unknown entity, or any lookup error,
            // becomes a VMMException.
            return this.wmDictionary.findEntity(entity).getFdnAttr();
        }
        catch(Exception e) {
            String errorMessage = "Unable to retrieve primary key for entity="+entity+
            ". Reason:"+e.getMessage();
            throw new VMMException(errorMessage, e);            
        }
    }

    /**
     * @return the {@link TableManager}
     */
    public TableManager getTableManager() {
        return tableManager;
    }
    
    /**
     * This private class is used to hold the list of expression that needs
     * to be added to the dictionary and compiled in batches
     */
    private class ExpressionManager  {
        
        /**
         * Fills up between compilations and is cleared at the end of each one that reaches its
         * error check.
         */
        private final List fields;
        
        public ExpressionManager () {
            fields = new ArrayList();
        }
        
        public void addExpression(ExpressionData field) {
            fields.add(field);
        }
        
        void compileExpressions()
        throws CompilationException,  VMMException {
            // Each queued expression becomes a WmCalcField with its entity from a
            // KPICacheDictionary, its aggregation type, the current vendorId and its internal
            // field id. They are loaded in one call, and errors for this batch's fields make the
            // compilation fail.
            WmCalcField[] expr = new WmCalcField[fields.size()];
            
            KPICacheDictionary dictionary = null;
            try { 
                dictionary = new KPICacheDictionary(conn);
                Iterator iter = fields.iterator();
                for( int i = 0; i < fields.size(); i++ ) {
                    ExpressionData field = (ExpressionData) iter.next();            
                    // An unknown entity raises WmDictionaryException, rethrown as
                    // CompilationException, and the queue is kept.
                    WmEntity entity = dictionary.findEntity(field.getEntity());
                    AggregationType aggr = AggregationType.make(field.getAggregator());
                    expr[i] = new WmCalcField(field.getFullName(), entity, field.getCalcSource(), aggr, vendorId);
                    // The queue's order and the array order match, since both come from the same
                    // list.
                    expr[i].setFieldId(field.getInternalFieldID());            
                }                 
            }catch (WmDictionaryException ex) {
                throw new CompilationException(ex);
            }
            finally {
                if (dictionary != null) {
                    // The dictionary's connection is released whether or not building the fields
                    // failed.
                    dictionary.clearConnection();
                }
            }

            HashMap errors;
            try {
                KPIMappingServiceImpl service = new KPIMappingServiceImpl(conn);
                // Returns a map from field to error. A LocalizedException is printed and rethrown
                // unchecked, leaving the queue unchanged.
                errors = service.load(conn, expr, false);
            }
            catch (LocalizedException ex) {                
                ex.printStackTrace(System.err); 
                throw new RuntimeException(ex);
            }
            
            // Only errors whose key is one of this batch's fields are fatal; the others are only
            // logged.
            HashSet fieldLookup = new HashSet();
            fieldLookup.addAll(Arrays.asList(expr));
            Iterator it = errors.entrySet().iterator();
            Map.Entry ent;
            boolean fatal = false;
            while (it.hasNext()) {
                ent = (Map.Entry) it.next();
                if (fieldLookup.contains(ent.getKey())) {
                    fatal = true;             
                    logger.debug1(new StringBuffer()
                            .append(((WmCalcField)ent.getKey()).descriptiveString()).append(" = ")
                            .append(ent.getValue()).toString());
                } else {                 
                    logger.debug1(new StringBuffer()
                            .append(((WmCalcField)ent.getKey()).descriptiveString()).append(" = ")
                            .append(ent.getValue()).toString());
                }
            }
            
            // Cleared before the fatal check, so a failed batch is not compiled again on the next
            // call.
            fields.clear();
            if( fatal )
                throw new CompilationException();
        }
    }

    /**
     * Starts the usage of a {@link FieldNameMangler} for the specified context
     * @param context the context
     * @throws VMMException
     */    
    public void startMangler(String context) throws VMMException {
        try {
            // Loads the mangler's stored names for the context; persistence errors become
            // VMMException.
            mangler.load(context);
        }
        catch(PersistenceException pe) {
            throw new VMMException(pe);
        }
    }
    
    /**
     * Stops the usage of a {@link FieldNameMangler} with the specified context
     * @param context the context
     * @throws VMMException
     */
    public void stopMangler(String context) throws VMMException {
        try {
            // Saves first and clears only after a successful save, so a failed save keeps the
            // context's names in memory.
            mangler.save(context);
            mangler.clear(context);
        }
        catch(PersistenceException pe) {
            throw new VMMException(pe);
        }        
    }
    
    /**
     * @return the {@link FieldNameMangler}
     */    
    public FieldNameMangler getFieldNameMangler() {
        return this.mangler;
    }
    
 /**
  * retrieve the entityName length from the traffic table
  */
    
    public int retrieveTrafficTableEntityIDLength(String entityName) 
    throws VMMUnknownTableException, VMMException
	{
	    if (entityName == null) {
	        throw new VMMException("DictionaryServiceImpl.retrieveTrafficTableEntityIDLength - the specified name value is null or empty");
	    }
	    ResultSet rs = null;
	    CallableStatement stmt = null;
	    int entity_id_col_length=0;
	
	    try {
	        stmt = conn.prepareCall(GET_TRAFFIC_TABLE_ENTITYID_LEGNTH);
	        stmt.setString(1, entityName);
	        stmt.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
	        stmt.execute();
	        rs = (ResultSet) stmt.getObject(2);
	        // Only the first row is read; with no row the length stays 0 instead of raising an
	        // error.
	        if(rs.next()) 
	            	entity_id_col_length=rs.getInt(1);
	        
	        } catch (Exception e) {
	        	
	        	String errorMessage="Unable to retrieve table definition for entity: "+
	                entityName+" (call="+GET_TRAFFIC_TABLE_ENTITYID_LEGNTH+")"+" Reason: "+
	        e.getMessage();
	
	        throw new VMMException(errorMessage,e);              
	        } finally {
	    		WmSqlUtil.close(stmt, rs);
	    }
	return entity_id_col_length;     }
}
