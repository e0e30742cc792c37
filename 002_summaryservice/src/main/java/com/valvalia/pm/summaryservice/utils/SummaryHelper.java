package com.valvalia.pm.summaryservice.utils;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.common.SummaryConstants;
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
 *
 * SummaryHelper
 * Resolves the source table and the source/target column mappings of a summary.
 */

public class SummaryHelper {
    protected static CTLogger logger = LoggingManager.getLogger(SummaryHelper.class);
    //these are the keys that form the maps in getSummaryColumns
    public static final String SOURCE_FIELD = "source_field";
    public static final String SOURCE_COLUMN = "source_column";
    public static final String TARGET_FIELD = "target_field";
    public static final String TARGET_COLUMN = "target_column";
    public static final String AGGREGATOR = "aggregator";
    public static final String FIELD_COLUMN = "field_column";
    public static final String ENTITY = "entity";
    public static final String SOURCE_ENTITY = "source_entity";
    public static final String VENDOR = "vendor";
    
    private Connection connection = null;
    private Summary summary = null;
    private String targetInterval = null;
    /**
     * This stays "raw" unless a required interval's type matches the target interval.
     */
    private String sourceInterval = "raw";
    private Map fieldColumns = new HashMap();
    private List summaryColumns = new ArrayList();
    private boolean isRollup = false;
    private boolean hasStandardAggregators = true;
    /**
     * Each single aggregator code is looked up by indexOf, so any substring of this string, such
     * as a comma, also counts as standard.
     */
    private static final String STANDARD_AGGREGATORS = "S,M,A,C";
    private Map sourceFields = new HashMap( 10 );
    private String sourceTable = null;
    private boolean isComplexBasedOnPegs = false;
    
    /**
     * Create a new SummaryHelper for the given summary and interval.
     * If aSummary is a simple summary then its source columns and target
     * columns can be retrieved by calling getSummaryColumns. Additionally, 
     * the getSourceTable method can be used to get the source table name.
     *
     * If aSummary is complex, then after creating, use isComplexBasedOnPegs
     * to determine if the summary is valid for building a snapshot. If using
     * a Complex summary based on the same measurement data, then you can get
     * the table name via getSourceTable. Getting the source table name for
     * this case can take a few seconds as this requires running queries against the
     * metadata tables. If you are using a Complex summary that is not 
     * based on PegCounter or DSM data, links between the summary and the
     * elemental data are not kept in the database tables so much more
     * sophisticated logic will have to be used. This is not supported by 
     * this class.
     *
     * If the summary has a required interval whose type matches the
     * targetInterval parameter, its source is used as the source interval
     * for snapshot
     *
     * @param aSummary is the summary for which a snapshot fragment is to be built.The summary does not need to be
     *        fully parsed and initialized. However, the Summary Name, Source table, Source Interval, 
     *        Source Entity and target intervals must be intialized.
     * @param aTargetInterval is the interval to build the snapshot for
     */
    public SummaryHelper( Summary aSummary, String aTargetInterval, Connection c ) {
        summary = aSummary;
        this.targetInterval = aTargetInterval;
        this.connection = c;
        
        // The first required interval whose type matches the target, ignoring case, supplies the
        // source interval, and later matches are ignored.
        IntervalsRequired req = aSummary.getSummaryAttributes().getIntervalsRequired();
        Enumeration it = req.enumerateInterval();
        while ( it.hasMoreElements() ) {
            Interval interval = ( Interval ) it.nextElement();
            if ( interval.getType().toString().equalsIgnoreCase( this.targetInterval ) ) {
                this.sourceInterval = interval.getSource().toString();
                break;
            }
        }
        
        //for complex summaries, build the set of all fields used by the
        //indicator so that the source table can be extracted.
        if ( !isSimple() ) 
            buildFieldSets();
        
        resolveSourceTable();
    }
    
    /**
     * Return the source interval to be used for reading this summary.
     * Returns raw if no source interval was found.
     */
    public String getSourceInterval() {
        return this.sourceInterval;
    }
    
    /**
     * Add the fieldName->dbColumnName mapping to a map of field split
     * keyed by name, where:
     * <li> fieldName is the name of the field in the DB defintion in
     *      WMD_DICT_NAME,
     * <li> entityName and vendorName come from the entity and vendor attributes
     *
     * in the summary xml.
     */
    private void appendColumnMappings() {
        // This is only filled by buildTargetField, which the constructor runs only for complex
        // summaries, so a simple summary reaches this throw when asked for its columns.
        if ( fieldColumns.isEmpty() )
            throw new RuntimeException( "no field columns extracted from summary " + summary.getName() + ". This is a bug. " );
        
        //get the actual wmd col mappings
        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            StringBuffer sql = new StringBuffer( 500 );
            List params = new ArrayList();
            //we have the field name and which entity it is related to
            //and we want to get all the entities that have a field with the
            //given name. We can return the field name then, in the extraction
            //part we have to switch on field name
            sql.append("SELECT wmd_dict_name.name , wmd_col_def.col_name,  " )
               .append(" wmd_field_def.field_aggregator,  wm_vendor.vendor_name, wmn_entity.entity_name " )
               .append("FROM wmd_dict_name JOIN wmd_field_def ON " )
               .append("wmd_field_def.field_id = wmd_dict_name.field_id " )
               .append(" JOIN wmn_entity ON wmn_entity.entity_id = wmd_dict_name.entity_id " )
               .append(" JOIN wmd_col_def ON wmd_col_def.field_id = wmd_dict_name.field_id " )
               .append(" LEFT OUTER JOIN wm_vendor ON wm_vendor.vendor_id = wmd_field_def.vendor_id " )
               .append(" WHERE ( " );
            
            Iterator it = fieldColumns.entrySet().iterator();
            while ( it.hasNext() ) {
                Map.Entry entry = ( Map.Entry ) it.next();
                String field = ( String ) entry.getKey(); 
                Map props = ( Map ) entry.getValue();
                
                // The LIKE pattern "%" + field matches dictionary names ending in the field name,
                // such as a name stored with a leading "&", so one field may return rows for
                // several entities.
                sql.append( " ( name like ? " );
                sql.append( " AND wmn_entity.entity_name = ? ) " );
                params.add( "%" + field );
                params.add( String.valueOf( props.get( "entity" ) ) );
                
                // An OR goes between the clauses but not after the last one, so the closing
                // parenthesis completes a valid WHERE clause.
                if ( it.hasNext() )
                    sql.append( " OR " );
            }
            
            sql.append(")");
            
            if ( logger.isDebug4On() )
                logger.debug4( sql );
            
            ps = connection.prepareStatement( sql.toString() );
            // Parameters were collected in the same order as the placeholders were appended, two
            // per field: the name pattern, then the entity.
            for ( int i = 0; i < params.size(); i++ )
                ps.setString( i + 1, ( String ) params.get( i ) );
            r = ps.executeQuery();
            
            while ( r.next() ) {
                //substring starting at one to remove the &
                String fName = r.getString( 1 ).substring( 1 );
                String entityName = r.getString( 5 );
                Map props = ( Map ) fieldColumns.get( fName );
                
                if ( props == null ) {
                    if ( logger.isDebug4On() )
                        logger.debug4( "found field entity=" + entityName + ", fieldName=" + fName + 
                                " with no match in the field columns built from the summary xml definition. This may be ok..." );
                    continue;
                }
                
                //if the target or the source entity matches
                String targetEntity = ( String ) props.get( "entity" );
                String sourceEntity = ( String ) props.get( "source_entity" );
                
                // A row is kept only when its entity matches the target or source entity recorded
                // for that field, and a later matching row overwrites an earlier one.
                if ( (targetEntity != null && entityName.equalsIgnoreCase( targetEntity )) ||
                     (sourceEntity != null && entityName.equalsIgnoreCase( sourceEntity)) ) {
                
                    props.put( "field_column", r.getString( 2 ) );
                    props.put( "aggregator", r.getString( 3 ) );
                    //vendor name might be null if there is no vendor attributed
                    props.put( "vendor", r.getString( 4 ) );
                } else {
                    if ( logger.isDebug4On() )
                        logger.debug4( "found field" + " entity=" 
                                + entityName + ", fieldName=" + fName + 
                                " with no match in the field columns built from the summary xml definition. This may be ok..." );
                    continue;
                }   
            }
        } catch ( Exception e ) {
            String errorMessage = "Unable to get column mappings for summary: "
                    + summary.getName() + ". Reason: " + e.getMessage();
            throw new RuntimeException( errorMessage, e );
        } finally {
            WmSqlUtil.close( r, ps );
        }
    }

    /**
     * Find all the tables involved in the source of a complex summary
     * We do this by gettintg all the table names used by each source field
     * then returning a map of table names to field count.
     * We can ignore the aggregator for this purpose we just want table names.
     *
     * Accessing the db is expensive, so this should be for infrequently used cases only.
     * This method should only be called after calling isSimple and isRollup.
     * 
     * The map for each table name entry has the form:
     * <li> tablename
     * <li> fieldcount
     */
    private java.util.List retrieveSourceTables() {
        java.util.List sourceTables = new ArrayList();
        
        if ( sourceFields.isEmpty() )
            throw new RuntimeException( "no source fields list could be built from source xml for summary " + summary.getName() + ". This is a bug " );
        
        PreparedStatement ps = null;
        ResultSet r = null;
        StringBuffer sql = new StringBuffer( 500 );
        
        try {
            
            StringBuffer namesClause = new StringBuffer( 500 );
            List names = new ArrayList();
            // The same clause text is placed in both halves of the UNION, so its placeholders are
            // bound twice, as in the loop below.
            namesClause.append( "(" );
            Iterator it = sourceFields.keySet().iterator();
            while( it.hasNext() ) {
                String field = ( String ) it.next();
                namesClause.append( " name = ? " );
                // The dictionary stores names with a leading "&", so exact matches need it added
                // here.
                names.add( "&" + field );
                if ( it.hasNext() )
                    namesClause.append( " OR " );
            }
            
            namesClause.append( ") " );
            
            // The outer query sums the per-table counts of both halves of the UNION; a table
            // reached through both mappings gets its counts added together.
            sql.append("SELECT sourcetable, sum( fieldcount ) \n " );
            sql.append( "FROM \n " );
            sql.append( "( SELECT wmd_dict_table.table_name as sourcetable, count(wmd_col_def.field_id) as fieldcount " );
            sql.append( "FROM wmd_dict_name JOIN vmm_tp_field_mapping ON vmm_tp_field_mapping.field_id = wmd_dict_name.field_id " );
            sql.append( "JOIN wmd_col_def ON wmd_col_def.field_id = wmd_dict_name.field_id " )
               .append( "JOIN wmd_field_group ON wmd_field_group.field_group_id = vmm_tp_field_mapping.field_group_id " )
               .append( "JOIN wmd_dict_table on wmd_dict_table.table_id=wmd_col_def.table_id  " );
            // Only fields in the PEG or DSM groups count in this half; the standard field mapping
            // half has no group filter.
            sql.append( "WHERE ( wmd_field_group.field_group_short = 'PEG' or wmd_field_group.field_group_short = 'DSM' ) " );
            sql.append( "AND  \n " ).append( namesClause )
               .append( " GROUP BY wmd_dict_table.table_name \n" );
            sql.append( "UNION \n " );
            sql.append( "SELECT wmd_dict_table.table_name as sourcetable, count(wmd_col_def.field_id) as fieldcount " );
            sql.append( "FROM wmd_dict_name JOIN vmm_tp_std_field_mapping ON vmm_tp_std_field_mapping.field_id = wmd_dict_name.field_id " );
            sql.append( "JOIN wmd_col_def ON wmd_col_def.field_id = wmd_dict_name.field_id " )
               .append( "JOIN wmd_dict_table on wmd_dict_table.table_id=wmd_col_def.table_id  " );
            sql.append( "WHERE \n " ).append( namesClause )
               .append(" \n GROUP BY wmd_dict_table.table_name \n " );
            sql.append( " ) GROUP BY sourcetable " );
            
            if ( logger.isDebug4On() )
                logger.debug4( sql );
            
            ps = connection.prepareStatement( sql.toString() );
            //the names clause is used twice, once in each part of the union
            int index = 1;
            // Two passes bind the same names to the first and then the second copy of the clause;
            // with n names there are 2n parameters, for example 3 names give indexes 1 to 6.
            for ( int pass = 0; pass < 2; pass++ ) {
                for ( int i = 0; i < names.size(); i++ )
                    ps.setString( index++, ( String ) names.get( i ) );
            }
            r = ps.executeQuery();
            while( r.next() ) {
                Map props = new HashMap();
                props.put( "tablename", r.getString( 1 ) );
                props.put( "fieldcount", new Integer( r.getInt( 2 ) ) );
                
                sourceTables.add( props );
            }
        } catch ( Exception e ) {
            String errorMessage = "Unable to get source columns for summary: "
                + summary.getName() + ", sql=" + sql + ". Reason: " + e.getMessage();
            throw new RuntimeException( errorMessage, e );
        } finally {
            WmSqlUtil.close( r, ps );
        }
         
        return sourceTables;
    }

    /**
     * Builds Field SourceField to TragetField Mapped map
     * 
     */
    private void buildFieldSets()  {
        String focalEntity = summary.getSource().getEntity();
        // The fields of a raw summary carry its acronym; "raw" alone names the traffic fields.
        String targetRate = this.targetInterval.equalsIgnoreCase( "raw" ) ? SummaryConstants.RAW_INTERVAL_ACR : this.targetInterval;
        
        Iterator fields = summary.getSource().getFieldList().iterateField();
        while ( fields.hasNext() ) {
            Field field = ( Field ) fields.next();
            
            //process source fields
            Properties sourceFieldOverride = new Properties();
            
            // Vendor override applies to source fields only when they are read from a summary
            // interval, not from raw data.
            if ( !this.sourceInterval.equals( "raw" ) )
                sourceFieldOverride.put( "override_vendor", new Boolean( true ));
            
            //process target fields
            Properties destFieldOverride = new Properties();
            destFieldOverride.put( "override_vendor", new Boolean( true ) );
            
            // The destination name and branch override the source field only when there is exactly
            // one destination field.
            if ( field.getDestFieldCount() == 1 ) {
                DestField dest = field.getDestField( 0 );
                
                if ( dest.getFieldName() != null ) {
                    sourceFieldOverride.put( "name", dest.getFieldName() );
                    destFieldOverride.put( "name", dest.getFieldName() );
                }
                    
                if ( dest.getFieldBranch() != null ) {
                    sourceFieldOverride.put( "classifier", dest.getFieldBranch() );
                    destFieldOverride.put( "classifier", dest.getFieldBranch() );
                }
            }
                
            // Without aggregators a single mapping is built with a null aggregator; otherwise one
            // mapping is built for each aggregator.
            if ( field.getAggregators() == null || field.getAggregators().getFieldAggregatorCount() == 0 ) {
                //do the one way mapping
                String sourceField = null;
                String sourceEntity = null;
                
                // For a summarized source the field belongs to the summary's source entity; for
                // raw data it keeps the source field's own entity.
                if ( !this.sourceInterval.equals( "raw" ) ) {
                    sourceField = VMMSummaryHelper.buildSummaryFieldName(
                            field.getSourceField().getFieldName(),
                            this.sourceInterval,
                            sourceFieldOverride );
                    sourceEntity = summary.getSource().getEntity();
                } else {
                    sourceField = VMMSummaryHelper.buildSummaryFieldName( 
                            field.getSourceField().getFieldName(),
                            this.sourceInterval,
                            null );
                    sourceEntity = field.getSourceField().getEntity();
                }
                    
                String targetField = VMMSummaryHelper.buildSummaryFieldName(
                        field.getSourceField().getFieldName(),
                        targetRate,
                        destFieldOverride );
                String targetEntity = summary.getSource().getEntity();
                
                    buildTargetField( targetField, targetEntity, sourceField, sourceEntity, null );
            } else {
                //do the mapping to each of the aggregates
                Iterator aggregators = field.getAggregators().iterateFieldAggregator();
                
                while ( aggregators.hasNext() ) {
                    String aggr = ( String ) aggregators.next();
                    String aggrDisplayName = AggregationType.make( aggr ).getName();
                    // The same override Properties are reused, so each aggregator replaces the
                    // previous one's value before the names are built.
                    sourceFieldOverride.put( "aggregator", aggrDisplayName );
                    destFieldOverride.put( "aggregator", aggrDisplayName );
                    
                    String sourceField = null;
                    String sourceEntity = null;
                    
                    if ( !this.sourceInterval.equals( "raw" ) ) {
                        sourceField = VMMSummaryHelper.buildSummaryFieldName(
                                field.getSourceField().getFieldName(),
                                this.sourceInterval,
                                sourceFieldOverride );
                        sourceEntity = summary.getSource().getEntity();
                    } else {
                        sourceField = VMMSummaryHelper.buildSummaryFieldName( 
                                field.getSourceField().getFieldName(),
                                this.sourceInterval,
                                null );
                        sourceEntity = field.getSourceField().getEntity();
                    }
                    
                    String targetField = VMMSummaryHelper.buildSummaryFieldName(
                            field.getSourceField().getFieldName(),
                            targetRate,
                            destFieldOverride );
                    String targetEntity = summary.getSource().getEntity();
                    
                    buildTargetField( targetField, targetEntity, sourceField, sourceEntity, aggr );
                    
                    // A single non-standard aggregator clears the flag for the whole summary, and
                    // it is never set back.
                    if ( STANDARD_AGGREGATORS.indexOf( aggr ) == -1 )
                        this.hasStandardAggregators = false;
                }
            }
            
            //a source field on an entity other than the focal one makes this a rollup
            String eName = field.getSourceField().getEntity();            
            // One field on another entity, compared ignoring case, is enough to mark the summary
            // as a rollup and leave its source table null.
            if ( !focalEntity.equalsIgnoreCase( eName ) )
                this.isRollup = true;
        }
    }
        
    /**
     * Add an entry to the summaryColumns list.
     * Mapped Properties from source fields to Target with Aggregation
     * @param targetField 
     * @param sourceField
     * @param withAggregator
     */
    private void buildTargetField( String targetField, String targetEntity, String sourceField, String sourceEntity, String withAggregator ) {
        //add mappings for lookup on the db table
        Map targetFieldProps = new HashMap();
        targetFieldProps.put( "entity", targetEntity );
        
        Map sourceFieldProps = new HashMap();
        sourceFieldProps.put( "entity", sourceEntity );
        
        // When the source and target names are equal, the source entry replaces the target entry
        // under the same key.
        fieldColumns.put( targetField, targetFieldProps );
        fieldColumns.put( sourceField, sourceFieldProps );
        // Only the keys matter here; the number of distinct source fields is later compared with
        // the table's field count.
        sourceFields.put( sourceField, null );
        
        //add to column relations to reduce db lookups
        Map summaryColumn = new HashMap();
        summaryColumn.put( SOURCE_FIELD, sourceField );
        summaryColumn.put( TARGET_FIELD, targetField );
        
        if ( withAggregator != null )
            summaryColumn.put( AGGREGATOR, withAggregator );
        
        summaryColumn.put( "source_entity", sourceEntity );
        summaryColumn.put( ENTITY, targetEntity );
        summaryColumns.add( summaryColumn );
    }
    
    /**
     * Use the field column mapping to add table column names into the map that also
     * includes the equivalent target and source field
     */
    private void appendColumnsToFieldRelations() {
        Iterator it = summaryColumns.iterator();
        while ( it.hasNext() ) {
            Map summaryCol = ( Map ) it.next();
            String targetField = ( String ) summaryCol.get( TARGET_FIELD );
            String sourceField = ( String ) summaryCol.get( SOURCE_FIELD );
            
            Map source = ( Map ) fieldColumns.get( sourceField );
            Map target = ( Map ) fieldColumns.get( targetField );
            
            //TODO: should throw an error here, but you never know if some 
            //foreign key examination will take place...
            if ( source != null )
                summaryCol.put( SOURCE_COLUMN, source.get( "field_column" ) );
            
            if ( target != null ) {
                summaryCol.put( TARGET_COLUMN, target.get( "field_column" ) );
                //AGGREGATOR will be null for the self mapping
                if ( !summaryCol.containsKey( AGGREGATOR ) )
                    summaryCol.put( AGGREGATOR, target.get( "aggregator" ) );
                
                summaryCol.put( VENDOR, target.get( "vendor" ) );
            } else {
                throw new RuntimeException( "Expecting properties at key " + 
                        targetField + " in map:" + fieldColumns.keySet() );
            }
        }
    }
    
    /**
     * Get the column names that should be straight moved from
     * one table to another table. This is used for simple summaries.
     *
     * @return a list of map entries of the form 
     *  Map( "source_field", <source measurement field name>,
     *      "source_column", <source table table column name>,
     *      "target_field", <target field name from summary xml>
     *      "target_column", <target table column name>,
     *      "aggregator" , <summary aggregation abbreviation>
     *      "vendor", < vendor.short_name > ( may be null )
     *      "entity", < summary entity name >
     *      "source_entity", < source entity name >
     *  );
     * @exception RuntimeException if there is a problem
     * @exception IllegalStateException if not all the properties have been
     * set.
     */
    public java.util.List getSummaryColumns() throws RuntimeException, IllegalStateException {
        // The mappings are requeried and rewritten on every call, and the same list is returned
        // each time, not a copy.
        if ( this.summary == null )
            throw new IllegalStateException( getClass() + "Illegal State: the summary property must be set." );
        if ( connection == null )
            throw new IllegalStateException( getClass() + "Illegal State: the connection property must be set." );
        if ( targetInterval == null )
            throw new IllegalStateException( getClass() + "Illegal State: the targetInterval property must be set." );
        if ( sourceInterval == null )
            throw new IllegalStateException( getClass() + "Illegal State: the sourceInterval property must be set." );
        
        appendColumnMappings();
        appendColumnsToFieldRelations();
        
        return this.summaryColumns;
    }
    
    
    /**
     * Get the source measurement table to be used for building this summary.
     * If isSimple is true, this will be from {source_table} with the interval suffix.
     * For complex summaries this is only set when isComplexBasedOnPegs is true.
     *<P>
     * <P>The source table will be NULL for the following cases:
     * <li> a summary was found to have no source fields
     * <li> a summary was found to be a rollup summary
     * <li> the summary does not contain entirely summary indicators that support snapshot optimization
     * <li> the summary references elemental data from many tables
     * <li> the summary references elemental data from a single foreign key
     *
     * @return String which is the name of the measurement data table that should be used
     * when building the snapshot.
     */
    public String getSourceTable() {
        return sourceTable;
    }
    
    /**
     * Is this a simple summary. The definition of simple summaries is those that
     * have a source table element. All others are considered complex.
     *
     * @return true if and only if the summary has a source table defined in
     * it's xml.
     */
    public boolean isSimple() {
        // A null or empty source table both mean the summary is complex.
        if ( summary.getSource().getTable() == null || summary.getSource().getTable().length() == 0 )
            return false;
        
        return true;
    }
    
    
    /**
     * Is this a complex summary and based on raw counters. If so, it might
     * be optimizable based on the raw counters or daily interval, and it 
     * should be OK to use a summary snapshot built for the same interval.
     * Note that if this is true, then getSourceTable should be used to get
     * the source table name for the snapshot.
     *
     * @return true if and only if the flag indicating the summary complexity
     * is true and the summary is based on DSM or Peg counter - but not a rollup
     */
    public boolean isComplexBasedOnPegs() {
        return isComplexBasedOnPegs;
    }
    
    /**
     * Figure out the source table for the summary. For simple summary types
     * This is just the source table in the xml interval. For complex summaries, 
     * it will be the source table of all the raw pegs, based on indicator field
     * attributes.
     */
    private void resolveSourceTable() {
        if ( isSimple() ) {
            isComplexBasedOnPegs = false;
            // For simple summaries the table name always includes the source interval.
            sourceTable = VMMSummaryHelper.buildSummaryTableName( summary.getSource().getTable(), sourceInterval );
        } else {
            isComplexBasedOnPegs = false;
            
            //this is a set based complex summary based on pegcounters 
            if ( this.isRollup ) {
                if ( logger.isDebug4On() )
                    logger.debug4( "summary is a rollup summary..." );
                // Rollups and non-standard aggregators leave sourceTable null and
                // isComplexBasedOnPegs false.
                return;
            }
            if ( !hasStandardAggregators ) {
                if ( logger.isDebug4On() )
                    logger.debug4( "summary does not have standard aggregators..." );
                return;
            }
            
            //this is a complex summary, so find the source table
            java.util.List sourceTables = retrieveSourceTables();
            // The summary qualifies only if every source field resolves to one single table;
            // several tables or none leave it unresolved.
            if ( sourceTables.size() == 1 ) {
                Map table = ( Map ) sourceTables.get( 0 );
                Integer numberOfFields = ( Integer ) table.get( "fieldcount" );
                // The count must equal the number of distinct source fields, for example 4 rows
                // counted for a table against 4 fields.
                if ( numberOfFields.intValue() == sourceFields.size() ) {
                    isComplexBasedOnPegs = true;
                    
                    sourceTable = ( String ) table.get( "tablename" );
                    // Only the daily interval gets a suffixed table name; any other interval uses
                    // the plain table name.
                    if ( this.sourceInterval.equals( "daily" ) ) 
                        sourceTable = VMMSummaryHelper.buildSummaryTableName( 
                                                                    sourceTable, 
                                                                    sourceInterval );
                } else {
                    if ( logger.isDebug4On() )
                        logger.debug4( "source fields found " + numberOfFields.intValue() +
                                " for table " + table + " but only" +
                                sourceFields.size() + " were found in the summary" );
                }
            } else {
                if ( logger.isDebug4On() )
                    logger.debug4( "summary has " + sourceTables.size() + " source tables" );
            }
        }
    }

    
    /**
     * Get the Raw Source Fields
     * @return List Raw source fields like 
     *	Map( "source_field", < source measurement field name >,
     *  "source_entity", < source measurement entity >
     */
    public List getRawSourceFields() {
		// Fields are listed as written in the summary xml, without interval or aggregator naming,
		// and repeats are kept.
		List sourceFields = new ArrayList();
		
        Iterator fields = summary.getSource().getFieldList().iterateField();
        while ( fields.hasNext() ) {
            Field field = ( Field ) fields.next();
            SourceField source = field.getSourceField();
			Map sourceFieldMap = new HashMap();
			sourceFieldMap.put( "source_entity", source.getEntity() );
			sourceFieldMap.put( "source_field", source.getFieldName() );

			sourceFields.add( sourceFieldMap );
        }
        
		return sourceFields;    	
    }
    
     
}
