package com.valvalia.pm.summaryservice.utils;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.model.DestField;
import com.valvalia.pm.summaryservice.model.Field;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.SourceField;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.vmm.service.summary.VMMSummaryHelper;
import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Provides convenience methods for accessing summary attributes.
 * 
 */
public class SummaryHelper {
    
    /**
     * The logger.
     */
    protected static CTLogger logger = LoggingManager.getLogger(SummaryHelper.class);

    /**
     * Map keys
     * 
     */
    public static final String SOURCE_FIELD = "source_field";
    
    
    public static final String SOURCE_COLUMN = "source_column";
    
    public static final String TARGET_FIELD = "target_field";
    
    public static final String TARGET_COLUMN = "target_column";
    
    public static final String AGGREGATOR = "aggregator";

    public static final String FIELD_COLUMN = "field_column";
    
    public static final String ENTITY = "entity";
    
    public static final String SOURCE_ENTITY = "source_entity";
    
    public static final String VENDOR = "vendor";
    
    /**
     * The database connection.
     */
    private Connection connection = null;


    /**
     * The summary being operated on.
     */
    private Summary summary = null;

    
    /**
     * The interval type the summary is being built for.
     */
    private String targetInterval = null;
    
    
    /**
     * SummaryHelper ctor.
     * @param summary
     * @param targetInterval 
     * @param c
     */
    public SummaryHelper(final Summary summary, final String targetInterval, final Connection c) {
        this.summary = summary;
        this.targetInterval = targetInterval;
        this.connection = c;
        
        // create the source interval type used for converting this summary.
        IntervalsRequired intervals = summary.getSummaryAttributes().getIntervalsRequired();
        // If no interval matches the target type, sourceInterval keeps its field default of "raw",
        // which field initialisers set before this constructor body runs.
        Enumeration it = intervals.enumerateInterval();
        while (it.hasMoreElements()) {
            Interval interval = (Interval) it.nextElement();
            if (interval.getType().toString().equalsIgnoreCase(this.targetInterval)) {
                this.sourceInterval = interval.getSource().toString();
                break;
            }
        }
        
        // Field sets must be built before resolveSourceTable, which reads isRollup,
        // hasStandardAggregators and sourceFields; simple summaries skip this, so those stay empty
        // and at their defaults.
        if (!isSimple()) {
            buildFieldSets();
        }
        resolveSourceTable();
    }

    

    /**
     * The interval type of the source data being summarised.
     */
    private String sourceInterval = "raw";

    public String getSourceInterval() {
        return this.sourceInterval;
    }
    
    

    /**
     * Attach column name, aggregator and vendor to the field relationships, using sql to retrieve the columns.
     */
    private void appendColumnMappings() {
        if (fieldColumns.isEmpty()) {
            throw new RuntimeException("no field columns extracted from summary " + summary.getName() + ". This is a bug. ");
        }
        PreparedStatement ps = null; 
        ResultSet r = null;
        try {
            StringBuffer sql = new StringBuffer(500);
            sql.append("SELECT wmd_dict_name.name , wmd_col_def.col_name,  wmd_field_def.field_aggregator,  "
                    + "wm_vendor.vendor_name, wmn_entity.entity_name ")
                    .append("FROM wmd_dict_name JOIN wmd_field_def ON wmd_field_def.field_id = wmd_dict_name.field_id ")
                    .append(" JOIN wmn_entity ON wmn_entity.entity_id = wmd_dict_name.entity_id ")
                    .append(" JOIN wmd_col_def ON wmd_col_def.field_id = wmd_dict_name.field_id ")
                    .append(" LEFT OUTER JOIN wm_vendor ON wm_vendor.vendor_id = wmd_field_def.vendor_id ")
                    .append(" WHERE ( ");
            List params = new ArrayList();
            Iterator it = fieldColumns.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                String field = (String)entry.getKey();
                Map props = (Map)entry.getValue();
                // Each field adds one OR'd pair of placeholders; params is filled in the same
                // order so placeholder i+1 receives params[i].
                sql.append(" ( name like ? ");
                sql.append(" AND wmn_entity.entity_name = ? ) ");
                // The leading wildcard makes this a suffix match, so dictionary names with any
                // one-character prefix before the field name also match.
                params.add("%" + field);
                params.add(String.valueOf(props.get(ENTITY)));
                if(it.hasNext()){
                    sql.append(" OR ");
                }
            }
            sql.append(")");
            if (logger.isDebug4On()) logger.debug4(sql);
            ps = connection.prepareStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                ps.setString(i + 1, (String) params.get(i));
            }
            r = ps.executeQuery();
            String fieldName = null;
            String entityName = null;
            while (r.next()) {
                // Drops the first character of the dictionary name so the result can be used as a
                // key into fieldColumns, which holds names without that prefix.
                fieldName = r.getString(1).substring(1);
                entityName = r.getString(5);
                
                // find out who we matched our field with. If there were multiple fields that ended in the same name the last one 
                // would win. This is dicey because there is no way to tell silently winning might be better than 
                // reporting an error - leave for now.
                Map props = (Map) fieldColumns.get(fieldName);
                if (props != null) {
                    String targetEntity = (String) props.get(ENTITY);
                    String sourceEntity = (String) props.get(SOURCE_ENTITY);
                    // A row is accepted if its entity matches either the target or the source
                    // entity stored for that field name; other rows are only logged.
                    if (
                            ( targetEntity != null && entityName.equalsIgnoreCase(targetEntity) ) 
                            || 
                            (sourceEntity != null && entityName.equalsIgnoreCase(sourceEntity) )
                    ) {
                        props.put(FIELD_COLUMN, r.getString(2));
                        props.put(AGGREGATOR, r.getString(3));
                        props.put(VENDOR, r.getString(4));
                    } else {
                        // no entity match in the field columns
                        if (logger.isDebug4On()) logger.debug4("found field entity="+entityName+", fieldName="+fieldName+
                                " with no match in the field columns built from the summary xml definition. This may be ok...");
                    }
                } else {
                    // no field match in the field columns
                    if (logger.isDebug4On()) logger.debug4("found field entity="+entityName+", fieldName="+fieldName+
                            " with no match in the field columns built from the summary xml definition. This may be ok...");
                }
            }
        } catch (Exception e) {
            String errorMessage = "Unable to get column mappings for summary: " + summary.getName()
                    + ". Reason: " + e.getMessage();
            // Any SQL or mapping failure surfaces as an unchecked exception carrying the summary
            // name, and the finally block still closes the result set and statement.
            throw new RuntimeException(errorMessage, e);
        } finally {
            WmSqlUtil.close(r, ps);
        }
    }
    


    /**
     * Retrieve a list of source tables that are attached to the source fields in this summary 
     * along with the number of fields found in each source table.
     * @return List of maps "tablename"=string table name value, "fieldcount"=integer number of columns found in source 
     * table. The empty list is returned if no source tables are found
     */
    private List retrieveSourceTables() {
        List sourceTables = new ArrayList();
        if (sourceFields.isEmpty()) {
            throw new RuntimeException(
                    "no source fields list could be built from source xml for summary " + summary.getName() + ". This is a bug ");
        }
        PreparedStatement ps = null;
        ResultSet r = null;
        StringBuffer sql = new StringBuffer(500);
        try {
            StringBuffer namesClause = new StringBuffer(500).append("(");
            List names = new ArrayList();
            Iterator it = sourceFields.keySet().iterator();
            while (it.hasNext()) {
                String field = (String) it.next();
                namesClause.append(" name = ? ");
                // Names are prefixed with "&" and compared with equality here, unlike the suffix
                // match used in appendColumnMappings.
                names.add("&" + field);
                if (it.hasNext()) {
                    namesClause.append(" OR ");
                }
            }
            namesClause.append(") ");
            sql.append("SELECT sourcetable, sum( fieldcount ) \n ").append("FROM \n ").append(
                    "( SELECT wmd_dict_table.table_name as sourcetable, count(wmd_col_def.field_id) as fieldcount ").append(
                    "FROM wmd_dict_name JOIN vmm_tp_field_mapping ON vmm_tp_field_mapping.field_id = wmd_dict_name.field_id ").append(
                    "JOIN wmd_col_def ON wmd_col_def.field_id = wmd_dict_name.field_id ").append(
                    "JOIN wmd_field_group ON wmd_field_group.field_group_id = vmm_tp_field_mapping.field_group_id ").append(
                    "JOIN wmd_dict_table on wmd_dict_table.table_id=wmd_col_def.table_id  ").append("WHERE ( wmd_field_group.field_group_short = 'PEG' or wmd_field_group.field_group_short = 'DSM' ) ").append(
                    "AND  \n ").append(namesClause).append(" GROUP BY wmd_dict_table.table_name \n").append("UNION \n ").append(
                    "SELECT wmd_dict_table.table_name as sourcetable, count(wmd_col_def.field_id) as fieldcount ").append(
                    "FROM wmd_dict_name JOIN vmm_tp_std_field_mapping ON vmm_tp_std_field_mapping.field_id = wmd_dict_name.field_id ").append(
                    "JOIN wmd_col_def ON wmd_col_def.field_id = wmd_dict_name.field_id ").append(
                    "JOIN wmd_dict_table on wmd_dict_table.table_id=wmd_col_def.table_id  ").append("WHERE \n ").append(namesClause).append(" \n GROUP BY wmd_dict_table.table_name \n ")
            .append(" ) GROUP BY sourcetable ");

            if (logger.isDebug4On()) logger.debug4(sql);
            ps = connection.prepareStatement(sql.toString());
            // the names clause appears in both parts of the union
            for (int i = 0; i < names.size(); i++) {
                ps.setString(i + 1, (String) names.get(i));
                // The same names clause appears once in each half of the UNION, so the second
                // copy's placeholders start at names.size()+1; for example, with 3 names the first
                // half uses 1-3 and the second 4-6.
                ps.setString(names.size() + i + 1, (String) names.get(i));
            }
            r = ps.executeQuery();
            while (r.next()) {
                Map props = new HashMap();
                props.put("tablename", r.getString(1));
                // The outer query sums the per-table counts from both halves of the UNION, so a
                // table found in both reports the combined field count.
                props.put("fieldcount", new Integer(r.getInt(2)));
                sourceTables.add(props);
            }
        } catch (Exception e) {
            String errorMessage = "Unable to get source columns for summary: " + summary.getName()
                    + ", sql=" + sql + ". Reason: " + e.getMessage();
            throw new RuntimeException(errorMessage, e);
        } finally {
            WmSqlUtil.close(r, ps);
        }
        return sourceTables;
    }
    
    

    
    /**
     * Build lists of fields in summary:
     *    - fieldColumns: a map of all source and target field names for both the summary in context and the source data 
     *       keys are field names values are field properties.
     *    - sourceFields: a map of all source field names (not the target field names)
     */
    private Map fieldColumns = new HashMap();
    
    
    /**
     * A list of maps that acts as the canonical map relating source field to summary field including 
     * column name and aggregator. Keys of the maps in this list are defined by the static keys:
     * SOURCE_FIELD
     * TARGET_FIELD
     * SOURCE_COLUMN
     * TARGET_COLUMN
     * AGGREGATOR
     * ... those that need to be acted upon when the summary table is created using ddl or 
     * when the select statement is built to populate the summary table. 
     */
    private List summaryColumns = new ArrayList();
    
    
    /**
     * Flag indicating whether this summary is being rolled up from one entity to another. 
     */
    private boolean isRollup = false;
    
    
    /**
     * Flag indicating whether this summary has standard aggregators. Standard aggregators are S, M, A & C. 
     * Anything else, (eg. H), is a non-standard aggregator.
     */
    private boolean hasStandardAggregators = true;
    
    
    /**
     * Supported standard aggregators.
     */
    private static final String STANDARD_AGGREGATORS = "S,M,A,C";
    
    
    /**
     * Build a set of fields that describe the full summary field relationships that will be updated in the 
     * two properties fieldColumns and summaryColumns. Note also fieldColumns is a map of all unique field names
     * used across all source and target fields. It is used later to add in the underlying raw table column 
     * information supplementing and adhoc query of the users wm corp db. All field can be uniquely identified
     * by their name even though they come from different entities (tables).
     */
    private void buildFieldSets() {
        String focalEntity = summary.getSource().getEntity();
        Iterator fields = summary.getSource().getFieldList().iterateField();
        while (fields.hasNext()) {
            Field field = (Field) fields.next();
            
            // set remapping tokens for both source and dest overrides
            Properties sourceFieldOverride = new Properties();
            // Only non-raw sources override the vendor; raw source names keep the vendor in the
            // field name.
            if (!sourceInterval.equals("raw")) {
               // need to override vendor for summary table partitions however if referring a raw field we need vendor included in field name
                sourceFieldOverride.put("override_vendor", new Boolean(true));
            }
            Properties destFieldOverride = new Properties();
            destFieldOverride.put("override_vendor", new Boolean(true));
            
            // Name and classifier overrides apply only when exactly one dest field is defined;
            // with zero or several dest fields, the names come from the source field alone.
            if (field.getDestFieldCount() == 1) {
                DestField dest = field.getDestField(0);
                if (dest.getFieldName() != null) {
                    sourceFieldOverride.put("name", dest.getFieldName());
                    destFieldOverride.put("name", dest.getFieldName());
                }
                if (dest.getFieldBranch() != null) {
                    sourceFieldOverride.put("classifier", dest.getFieldBranch());
                    destFieldOverride.put("classifier", dest.getFieldBranch());
                }
            }
            
            // One summary column is built per aggregator, so a field with N aggregators adds N
            // source/target pairs.
            if (field.getAggregators() != null && field.getAggregators().getFieldAggregatorCount() != 0) {
                Iterator aggregators = field.getAggregators().iterateFieldAggregator();
                while (aggregators.hasNext()) {
                    String aggr = (String) aggregators.next();
                    
                    // display name is used for target partition (raw table) naming
                    String aggrDisplayName = AggregationType.make(aggr).getName();
                    // The override Properties object is reused across loop iterations, so each
                    // aggregator's display name replaces the previous one before names are built.
                    sourceFieldOverride.put("aggregator", aggrDisplayName);
                    destFieldOverride.put("aggregator", aggrDisplayName);
                    
                    // build the source field name and entity (SOURCE)
                    String sourceField = null;
                    String sourceEntity = null;
                    if (!sourceInterval.equals("raw")) {
                        sourceField = VMMSummaryHelper.buildSummaryFieldName(field.getSourceField().getFieldName(), sourceInterval,
                                sourceFieldOverride);
                        sourceEntity = summary.getSource().getEntity();
                    } else {
                        sourceField = VMMSummaryHelper.buildSummaryFieldName(field.getSourceField().getFieldName(), sourceInterval, null);
                        sourceEntity = field.getSourceField().getEntity();
                    }
                    String targetField = VMMSummaryHelper.buildSummaryFieldNameTarget(field.getSourceField().getFieldName(), targetInterval,
                            destFieldOverride);
                    String targetEntity = summary.getSource().getEntity();
                    buildTargetField(targetField, targetEntity, sourceField, sourceEntity, aggr);
                    // This is a substring test on "S,M,A,C", so any value that appears inside that
                    // string, including "," or "S,M", counts as standard.
                    if (STANDARD_AGGREGATORS.indexOf(aggr) == -1) {
                        hasStandardAggregators = false;
                    }
                }// for multiple aggregators
            } else {
                // build the source field name and entity (SOURCE)
                String sourceField = null;
                String sourceEntity = null;
                if (!sourceInterval.equals("raw")) {
                    sourceField = VMMSummaryHelper.buildSummaryFieldName(field.getSourceField().getFieldName(), sourceInterval,
                            sourceFieldOverride);
                    sourceEntity = summary.getSource().getEntity();
                } else {
                    sourceField = VMMSummaryHelper.buildSummaryFieldName(field.getSourceField().getFieldName(), sourceInterval,
                            sourceFieldOverride);
                    // Strips a leading "raw" plus one more character, presumably a separator; for
                    // example "raw_x" becomes "x".
                    if(sourceField.startsWith("raw")){
                        sourceField = sourceField.substring(4);
                    }
                    sourceEntity = field.getSourceField().getEntity();
                }
                String targetField = VMMSummaryHelper.buildSummaryFieldNameTarget(field.getSourceField().getFieldName(), targetInterval,
                        destFieldOverride);
                String targetEntity = summary.getSource().getEntity();
                buildTargetField(targetField, targetEntity, sourceField, sourceEntity, null);
            }
            // A single field from an entity other than the summary's source entity marks the whole
            // summary as a rollup.
            if (!focalEntity.equalsIgnoreCase(field.getSourceField().getEntity())) {
                isRollup = true;
            }
        } // for each field        
    }
    
    
    
    /**
     * A map of outbound source field names ... linked to existence in source rdfm'd tp tables to support selection disqualification of summary 
     * table for complex summaries 
     */
    private Map sourceFields = new HashMap(10);
    
    
    
    /**
     * Helper fn to add a target field (and associated source field) to the fieldColumns and summaryColumns 
     * lists in the summary field set.
     * @param targetField
     * @param targetEntity
     * @param sourceField
     * @param sourceEntity
     * @param withAggregator included if known
     */
    private void buildTargetField(String targetField, String targetEntity, String sourceField, String sourceEntity, String withAggregator){
        Map targetFieldProps = new HashMap();
        targetFieldProps.put(ENTITY, targetEntity);
        Map sourceFieldProps = new HashMap();
        sourceFieldProps.put(ENTITY, sourceEntity);
        // fieldColumns is keyed by field name only, so a later field with the same name replaces
        // earlier properties even if it comes from a different entity.
        fieldColumns.put(targetField, targetFieldProps);
        fieldColumns.put(sourceField, sourceFieldProps);
        // Only the keys of sourceFields are used; its size is compared against the table field
        // count in resolveSourceTable.
        sourceFields.put(sourceField, null);
        Map summaryColumn = new HashMap();
        summaryColumn.put(SOURCE_FIELD, sourceField);
        summaryColumn.put(TARGET_FIELD, targetField);
        if (withAggregator != null ){
            summaryColumn.put(AGGREGATOR, withAggregator);
        }
        summaryColumn.put(SOURCE_ENTITY, sourceEntity);
        summaryColumn.put(ENTITY, targetEntity);
        summaryColumns.add(summaryColumn);
    }
    
    
    /**
     * Add source and target field column names to the summaryColumns which currently only
     * contain source and target field names, together with the aggregator (if not already set)
     * and vendor found for the target field.
     */
    private void appendColumnsToFieldRelations() {
        Iterator it = summaryColumns.iterator();
        while (it.hasNext()) {
            Map summaryCol = (Map) it.next();
            String targetField = (String) summaryCol.get(TARGET_FIELD);
            String sourceField = (String) summaryCol.get(SOURCE_FIELD);
            Map source = (Map) fieldColumns.get(sourceField);
            Map target = (Map) fieldColumns.get(targetField);
            if (source != null) {
                // If no properties exist for the source field, SOURCE_COLUMN is left unset instead
                // of being stored as null.
                summaryCol.put(SOURCE_COLUMN, source.get(FIELD_COLUMN));
            }
            if (target == null){
                // Every target field was registered by buildTargetField, so a missing entry means
                // fieldColumns and summaryColumns have fallen out of step.
                throw new RuntimeException("Expecting properties at key "+targetField+" in map:"+fieldColumns.keySet());
            }
            summaryCol.put(TARGET_COLUMN, target.get(FIELD_COLUMN));
            
            // do not override unless not already set
            if (!summaryCol.containsKey(AGGREGATOR)) {
                // An aggregator given per field in the summary xml takes precedence over the
                // dictionary aggregator fetched for the target field.
                summaryCol.put(AGGREGATOR, target.get(AGGREGATOR));
            }
            
            // always update vendor just in case
            summaryCol.put(VENDOR, target.get(VENDOR));
        }
    }
    
    
    /**
     * Build the canonical summary column definition as a list of summary relations. 
     * Each item in the list is a map of summary specs: the source field name, the
     * target field name, the source field column name, the target field column name,
     * the source field entity, the target field entity, the source data aggregator for 
     * the target field.
     * @return list of objects the represent the canonical definition of a summary report's columns
     * @throws RuntimeException if there was an problem building the column set
     * @throws IllegalStateException if the constructor params were not set
     */
    public List getSummaryColumns() throws RuntimeException, IllegalStateException {
        // fieldColumns must be non-empty for appendColumnMappings, so calling this on a simple
        // summary, whose field sets were never built, throws.
        if (summary == null) {
            throw new IllegalStateException(
                    getClass() + "Illegal State: the summary property must be set.");
        }
        if (connection == null) {
            throw new IllegalStateException(
                    getClass() + "Illegal State: the connection property must be set.");
        }
        if (targetInterval == null) {
            throw new IllegalStateException(
                    getClass() + "Illegal State: the targetInterval property must be set.");
        }
        if (sourceInterval == null) {
            throw new IllegalStateException(
                    getClass() + "Illegal State: the sourceInterval property must be set.");
        }
        // Column mappings must be fetched first, since appendColumnsToFieldRelations reads
        // FIELD_COLUMN, AGGREGATOR and VENDOR from fieldColumns.
        appendColumnMappings(); // add in table column names to relations
        appendColumnsToFieldRelations();
        // Each call re-runs the query and overwrites entries in the same maps, then returns the
        // internal list itself rather than a copy.
        return summaryColumns;
    }

    
    /**
     * The source table of the wrapped summary.
     */
    private String sourceTable = null;
    
    
    /**
     * @return wrapped summary's source table if set, null otherwise.
     */
    public String getSourceTable() {
        return sourceTable;
    }
    
    
    /**
     * Convenience predicate to indicate whether the underlying summary is a simple summary or not.
     * A summary is simple if its source defines a table.
     * @return TRUE if summary is simple, false otherwise
     */
    public boolean isSimple() {
        // Both a null table and an empty table string make the summary complex.
        if (summary.getSource().getTable() == null || summary.getSource().getTable().length() == 0) {
            // complex
            return false;
        }
        return true;
    }
    
    
    /**
     * TRUE if this summary's fields are all from one source table (peg), false otherwise.
     * Note FALSE is the default state whether or not this summary is complex or is a rollup;
     * this is not known until resolveSourceTable is run (from the constructor).
     */
    private boolean isComplexBasedOnPegs = false;
    
    
    /**
     * TRUE if this summary's fields are all from one source table (peg), false otherwise
     * Note FALSE is the default state whether or not this summary is complex or is a rollup;
     * this is not known until resolveSourceTable is run (from the constructor).
     * @return 
     */
    public boolean isComplexBasedOnPegs(){
        return isComplexBasedOnPegs;
    }
    
    
    /**
     * Find out if there is a source table required to build the underlying summary. Set it on the property
     * to allow it be accessed and returned directly.
     * The logic applied here is as follows:
     *            not rollup       rollup
     *            ----------    ----------------
     *    simple    summary 
     *    table 
     *    defined
     * 
     *    
     *                  summary full          N/A
     *    one source    join, 
     *       table       based
     *                  on first
     *                   field
     *                   
     *                 don't create   don't create
     * multi-source        table         table
     *     table
     *     
     */
    private void resolveSourceTable(){
        if(isSimple()){
            // the underlying summary has a simple source table definition element
            isComplexBasedOnPegs = false;
            // A simple summary always gets a source table name, built from its own table and the
            // source interval.
            sourceTable = VMMSummaryHelper.buildSummaryTableName(summary.getSource().getTable(),sourceInterval);
        } else {
            // the underlying summary has fields sourced from multiple tables
            isComplexBasedOnPegs = false;
            if(isRollup){
                if (logger.isDebug4On()) logger.debug4("summary is a rollup summary...");
                // do not create the summary tab and complex summaries are not supported anyway
                return;
            } 
            
            // Summaries with any non-standard aggregator get no source table, so sourceTable stays
            // null.
            if( !hasStandardAggregators ){
                if (logger.isDebug4On()) logger.debug4("summary does not have standard aggregators...");
                // cannot join on all partitions because there are non-partitionName aggregators
                return;
            };
            
            // this may be a complex summary created from tp or mtx (single) rdfm
            List sourceTables = retrieveSourceTables(); // across all fields this summary found in underlying trans perf/mtx data
            
            if(sourceTables.size() == 1){
                // join on all partitionName this summary's fields and generate the sql
                Map table = (Map)sourceTables.get(0);
                
                // procede only if number of fields for this pegcount matches source fields list, this source table can be queried
                Integer numberOfFields = (Integer)table.get("fieldcount");
                // A table is used only when it holds exactly as many fields as the summary's
                // distinct source names; for example, a count of 5 against 4 names rejects it.
                if(numberOfFields.intValue() == sourceFields.size()){
                    isComplexBasedOnPegs = true;
                    sourceTable = (String)table.get("tablename");
                    // Only a daily source interval turns the table name into a summary table name;
                    // for other intervals the base table name is kept.
                    if (sourceInterval.equals("daily")){
                        sourceTable = VMMSummaryHelper.buildSummaryTableName(sourceTable,sourceInterval);
                    }                     
                } else {
                    if (logger.isDebug4On()) logger.debug4("source fields found "+numberOfFields.intValue()+" for table "+table+" but only"+sourceFields.size()+" were found in the summary");
                }
            } else {
                if (logger.isDebug4On()) logger.debug4("summary has "+sourceTables.size()+" source tables");
            }
            
        } 
    }
    
    
    
    /**
     * Convenience accessor to return a list of source fields that differ from summary fields list returned by {@link #getSummaryColumns}. 
     * The list of fields returned by this method is made up only of source entity and field name. This method is actually 
     * here to provide very specific information to the util producing sourecTables.xml for the for clearing raw and summaried 
     * data tasks.
     * @return list of maps where the keys are:source_entity, source_field
     */
    public List getRawSourceFields(){
        // This local list shadows the sourceFields field; the list is built from the xml
        // definition each call and does not depend on the constructor's database work.
        List sourceFields = new ArrayList();
        Iterator fields = summary.getSource().getFieldList().iterateField();
        while(fields.hasNext()){
            Field f = (Field)fields.next();
            SourceField s = f.getSourceField();
            Map sourceFieldMap = new HashMap();
            sourceFieldMap.put(SOURCE_ENTITY, s.getEntity());
            sourceFieldMap.put(SOURCE_FIELD, s.getFieldName());
            sourceFields.add(sourceFieldMap);
        }
        return sourceFields;
    }
}
