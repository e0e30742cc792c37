package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.model.DestField;
import com.valvalia.pm.summaryservice.model.SourceField;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.util.uuid.UUIDCache;
import com.valvalia.util.uuid.UUIDGenerator;
import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.util.WmStringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds or creates UUIDs for KPIs through the cache, deriving new ones from source fields or
 * reference KPIs so the same inputs keep the same UUID.
 */
public class SummariesUUIDResolver implements SummariesOutputMessaging
{
    /**
     * Placeholder table and column value for cache entries that have no real table, such as source
     * fields and reference KPIs.
     */
    private static final String DUMMY_TABCOL = "n/a";
    private UUIDGenerator       uuidGen          = null;
    private UUIDCache       uuidCache        = null;
    
    public SummariesUUIDResolver(UUIDGenerator gen, UUIDCache cache)
    {
        this.uuidGen = gen;
        this.uuidCache = cache;
    }
    
    private String findUUID(KPIDefinition kpi)
    {
        // Entity is passed twice, matching the entity, entity, name key under which addNewUUID
        // stores entries.
        return uuidCache.getUUID(kpi.getEntity(), kpi.getEntity(), kpi.getFullName());
    }
    
    private String findOrCreateUUID(KPIDefinition kpi)
    {
        String uuid = findUUID(kpi);
        
        if(uuid==null)
        {
            uuid = uuidGen.generateUUID();
            // A newly generated UUID is upper-cased and stored, so the next lookup for this KPI
            // finds it.
            uuid = addNewUUID(kpi, uuid);
        }
        return uuid;
    }
    
    /**
     * Finds a UUID on a given KPI definition leveraging a dependent kpi as a reference.
     * This function leverages a reference KPI and builds a dependency on that referenced KPI through a consistent derivation algorithm.
     * In doing so, it uses the field name and entity of the source field.
     * @param kpi the KPIDefinition we are trying to identify the UUID for
     * @param source the SourceField representing the source field we are going to aggregate
     * @param dest the DestField we are assigning the aggregated field to.
     * @return the uuid assigned to the kpi
     */
    private String findOrCreateUUID(KPIDefinition kpi, SourceField source, DestField dest)
    {
        // A new UUID is taken from a reference KPI built from the source field and destination, so
        // KPIs sharing source and destination share it.
        String uuid = findUUID(kpi);
        
        if(uuid==null)
        {
            // construct a reference kpi from the source field name and entity
            ExpressionData  refKPI = new ExpressionData();
            refKPI.setFullName(source.getFieldName());
            refKPI.setEntity(source.getEntity());
            refKPI.setTable(DUMMY_TABCOL);
            // merge the destination field details into the reference kpi
            SummaryKPINamingUtils.merge(refKPI, dest);
    
            // assign thisKPI to that of reference KPI
            uuid = findOrCreateUUID(refKPI);
            // Stores the reference UUID under this KPI too, so later lookups skip the derivation.
            uuid = addNewUUID(kpi, uuid);
        }
        return uuid;
    }
    
    private String findOrCreateUUID(SourceField source)
    {
        String uuid = uuidCache.getUUID(source.getEntity(), source.getEntity(), source.getFieldName());
        if(uuid == null)
        {
            // Stored with the generated UUID as-is, not upper-cased, unlike entries written
            // through addNewUUID.
            uuid = uuidCache.addUUID(source.getEntity(),
                                     source.getEntity(),
                                     source.getFieldName(),
                                     DUMMY_TABCOL,
                                     DUMMY_TABCOL,
                                     uuidGen.generateUUID());
        }
        return uuid;
    }
    
    /**
     * Upper-cases the UUID before storing it and returns the value the cache reports back, which
     * callers use from then on.
     */
    public String addNewUUID(KPIDefinition kpi, String uuid)
    {
        uuid = uuid.toUpperCase();
        return uuidCache.addUUID(kpi.getEntity(),
                                 kpi.getEntity(),
                                 kpi.getFullName(),
                                 kpi.getTable(),
                                 uuid,
                                 uuid);
    }

    protected String resolveUUID(SourceField source)
    {
        String uuid = null;
        // An explicit non-empty tech pack field id takes priority over any cached or generated
        // UUID.
        if(source.getTpFieldId()!=null &&
           source.getTpFieldId().length()>0)
        {
            uuid = source.getTpFieldId();
        }
        else
        {
            uuid = findOrCreateUUID(source);
        }
        return uuid;
    }

    /**
     * Assign the UUID to the KPI, and if necessary add it to the uuid maintenance system.
     * @param kpi the kpi to assign the uuid to
     * @param uuid the uuid to assign
     */
    private void assignUUID(KPIDefinition kpi, String uuid)
    {
        // it's possible that the same kpi details may have been added multiple times, i.e. forced summary
        // its also possible that a kpi was added with uuid's of null. There are two possibilities
        // 1. we find a match and want to update the uuid (shouldn't be more than one uuid)
        // 2. we find no match and want to insert the uuid.
        boolean wasUpdated = uuidCache.updateUUIDIfNecessary(kpi.getEntity(), kpi.getEntity(), kpi.getFullName(), kpi.getTable(), uuid, uuid);
        // The cache reports an update only when an existing entry changed, and only then is the
        // user told of the relocation.
        if(wasUpdated)
        {
            // notify user
            String localizedMessage = WmStringUtil.getLocalizedMessage( "valvalia.summary.print.kpi.relocated",
                                                                       new Object[] {kpi.getFullName(), kpi.getTable(), uuid.toUpperCase() });
            addOutput(localizedMessage);
        }
        // finally set the new uuid .. which is either the same value, or a new value depending on dependency chain
        kpi.setUUID(uuid);
    }
    
    /**
     * Identifies the UUID for the underlying column supporting this KPI
     * This KPI does not represent a derivation of an existing KPI, thus the column incarnation of 
     * the target object should be the sourced entity, and not that of the KPI itself.
     * 
     * @param kpi the kpi definition
     * @param source the source field of the system
     */
    public void resolveUUID(KPIDefinition kpi, SourceField source)
    {
        // An existing cached UUID for the KPI wins; the source field is consulted only when none
        // exists.
        String uuid = findUUID(kpi);
        
        if(uuid==null)
        {
            uuid = resolveUUID(source);
            uuid = addNewUUID(kpi, uuid);
        }
        
        assignUUID(kpi, uuid);
    }
    
    /**
     * Adds the aggregator prefix only once, e.g. name "calls" with SUM becomes "SUM_calls", and an
     * already prefixed name is left alone.
     */
    private void renameWithUniqueAggregatorName(KPIDefinition kpi, String aggregator)
    {
        String oldName = kpi.getName();
        String prefix = AggregationType.make(aggregator).getName() + "_";
        
        if(!oldName.startsWith(prefix))
        { 
            kpi.setName(prefix+oldName);
        }
        
    }
    
    public void resolveUUID(KPIDefinition kpi, SourceField source, DestField dest)
    {
        String uuid = findOrCreateUUID(kpi, source, dest);
        assignUUID(kpi, uuid);
    }    

    public void resolveUUID(KPIDefinition kpi, SourceField source, String aggregator)
    {
        // Renaming must come before the lookup, because the cache key uses the renamed KPI.
        renameWithUniqueAggregatorName(kpi, aggregator);
        
        String uuid = findUUID(kpi);
        
        if(uuid==null)
        {
            uuid = resolveUUID(source);
            // Gives each aggregation of the same source its own UUID, e.g. "abc" with MAX becomes
            // "MAX_ABC".
            uuid = prefixWithAggregator(aggregator, uuid);
            uuid = addNewUUID(kpi, uuid);
        }
        
        assignUUID(kpi, uuid);
    }
    
    /**
     * Identifies the UUID for the KPI column for this summary target by means of the 
     * source kpi and aggregator identified.
     * A newly created uuid is the uuid of the reference kpi prefixed with the aggregator name.
     * @param kpi the kpi definition
     * @param source the source field of the system
     * @param dest the destination field of the system
     * @param aggregator the aggregation function, e.g. AVG, MAX, MIN, SUM
     */
    public void resolveUUID(KPIDefinition kpi, SourceField source, DestField dest, String aggregator)
    {
        // Renamed first so the lookup and the stored entry both use the prefixed name.
        renameWithUniqueAggregatorName(kpi, aggregator);
        
        String  uuid = findUUID(kpi);
        
        if(uuid == null)
        {
            // construct a reference kpi from the source field name and entity
            ExpressionData  refKPI = new ExpressionData();
            refKPI.setFullName(source.getFieldName());
            refKPI.setEntity(source.getEntity());
            refKPI.setTable(DUMMY_TABCOL);
            
            // merge the destination field details into the reference kpi
            SummaryKPINamingUtils.merge(refKPI, dest);
            
            // assign thisKPI to that of reference KPI
            uuid = findOrCreateUUID(refKPI);
            
            // prefix the aggregator
            uuid = prefixWithAggregator(aggregator, uuid);
            
            uuid = addNewUUID(kpi, uuid);
        }
        
        assignUUID(kpi, uuid);
    }
    
    private String prefixWithAggregator(String aggregator, String uuid)
    {
        // The whole result is upper-cased, so a lower-case source UUID still gives a consistent
        // key.
        return (new StringBuffer(50)
                .append(AggregationType.make(aggregator).getName().toUpperCase())
                .append("_")
                .append(uuid)).toString().toUpperCase();
    }
    
    /**
     * Messages build up across calls until clearOutput; getOutput returns this same list, not a
     * copy.
     */
    private List output = new ArrayList();
    
    @Override
    public void addOutput(String message)
    {
        output.add(message);
    }

    @Override
    public List getOutput()
    {
        return output;
    }
    
    @Override
    public void clearOutput()
    {
        output.clear();
    }

}
