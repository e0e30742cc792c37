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
 * Resolves UUIDs for summary KPIs by looking them up in a UUID cache.
 *
 * When no match is found, a UUID is derived or generated and added to the cache.
 */
public class SummariesUUIDResolver implements SummariesOutputMessaging {

   /**
    * Placeholder used as the table name on reference counter KPIs and as both table and column on
    * source-field cache entries.
    */
   private static final String DUMMY_TABCOL = "n/a";

   private UUIDGenerator uuidGen;

   private UUIDCache uuidCache;

   public SummariesUUIDResolver(UUIDGenerator gen, UUIDCache cache) {
      this.uuidGen = gen;
      this.uuidCache = cache;
   }

   private String findUUID(KPIDefinition kpi) {
      // The entity is passed twice, and the same pair of arguments is used for every lookup and
      // insert in this class.
      return uuidCache.getUUID(kpi.getEntity(), kpi.getEntity(), kpi.getFullName());
   }

   private String findOrCreateUUID(KPIDefinition kpi) {
      String uuid = findUUID(kpi);
      if (uuid == null) {
         uuid = addNewUUID(kpi, uuidGen.generateUUID());
      }
      return uuid;
   }

   /**
    * If the KPI is not cached, the UUID of a reference counter built from the source field and
    * dest is used as the seed, creating that counter's entry first if needed.
    */
   private String findOrCreateUUID(KPIDefinition kpi, SourceField source, DestField dest) {
      String uuid = findUUID(kpi);
      if (uuid == null) {
         // Create a counter kpi to search in the cache
         ExpressionData refKPI = new ExpressionData();
         refKPI.setFullName(source.getFieldName());
         refKPI.setEntity(source.getEntity());
         refKPI.setTable(DUMMY_TABCOL);
         SummaryKPINamingUtils.merge(refKPI, dest);

         // This will add it if it does not exist. Use its UUID as the seed for the new one
         uuid = findOrCreateUUID(refKPI);

         // The counter's UUID is reused unchanged as this KPI's UUID, so the counter and the KPI
         // share one value.
         uuid = addNewUUID(kpi, uuid);
      }
      return uuid;
   }

   private String findOrCreateUUID(SourceField source) {
      String uuid = uuidCache.getUUID(source.getEntity(), source.getEntity(), source.getFieldName());
      if (uuid == null) {
         uuid = uuidCache.addUUID(source.getEntity(), source.getEntity(), source.getFieldName(), DUMMY_TABCOL,
               DUMMY_TABCOL, uuidGen.generateUUID());
      }
      return uuid;
   }

   /**
    * 
    * Adds newly generated uuid to the cache for future reference
    */
   public String addNewUUID(KPIDefinition kpi, String uuid) {
      // Upper-cased before storing, so the cache holds the same value whether the seed came from
      // the generator, a field id or a prefix.
      uuid = uuid.toUpperCase();
      return uuidCache.addUUID(kpi.getEntity(), kpi.getEntity(), kpi.getFullName(), kpi.getTable(), uuid, uuid);
   }

   protected String resolveUUID(SourceField source) {

      String uuid = null;
      // A non-empty tpFieldId wins over the cache and is returned as given, with no upper-casing.
      if (source.getTpFieldId() != null && source.getTpFieldId().length() > 0) {
         // Use seed provided by the source field
         uuid = source.getTpFieldId();
      } else {
         // Use seed from the cache, creating one if absent
         uuid = findOrCreateUUID(source);
      }
      return uuid;
   }

   /**
    * 
    * Assigns uuid to KPI
    * 
    * If UUID needs relocation, it will add to output
    */
   private void assignUUID(KPIDefinition kpi, String uuid) {

      // The cache may already hold this UUID under another table. When it moves the entry, a
      // relocation message is queued for output.
      boolean wasUpdated = uuidCache.updateUUIDIfNecessary(kpi.getEntity(), kpi.getEntity(), kpi.getFullName(),
            kpi.getTable(), uuid, uuid);
      if (wasUpdated) {
         String localizedMessage = WmStringUtil.getLocalizedMessage("valvalia.summary.print.kpi.relocated", new Object[] {
               kpi.getFullName(), kpi.getTable(), uuid.toUpperCase() });
         addOutput(localizedMessage);
      }
      kpi.setUUID(uuid);
   }

   /**
    * Resolve and assigns uuid to KPI
    * 
    * Will search cache for field name
    */
   public void resolveUUID(KPIDefinition kpi, SourceField source) {

      String uuid = findUUID(kpi);
      if (uuid == null) {
         // derive seed uuid (if possible) and assign 
         uuid = resolveUUID(source);
         uuid = addNewUUID(kpi, uuid);
      }
      // Assigned even when the UUID was just added, so the relocation check always runs.
      assignUUID(kpi, uuid);
   }

   /**
    * 
    * Sets the name of an aggregated KPI based on the aggregator
    */
   private void renameWithUniqueAggregatorName(KPIDefinition kpi, String aggregator) {
      String oldName = kpi.getName();
      // For example, an aggregator whose type name is "SUM" turns "calls" into "SUM_calls". A name
      // that already has the prefix is left alone, so the rename can be repeated safely.
      String prefix = AggregationType.make(aggregator).getName() + "_";
      if (!oldName.startsWith(prefix)) {
         kpi.setName(prefix + oldName);
      }
   }

   /**
    * Resolve and assigns uuid to KPI
    * 
    * Based on a counter
    */
   public void resolveUUID(KPIDefinition kpi, SourceField source, DestField dest) {
      assignUUID(kpi, findOrCreateUUID(kpi, source, dest));
   }

   /**
    * Resolve and assigns uuid to KPI
    * 
    * Based on aggregator
    */
   public void resolveUUID(KPIDefinition kpi, SourceField source, String aggregator) {

      // The rename has to happen before the lookup, since findUUID keys on the KPI's full name.
      renameWithUniqueAggregatorName(kpi, aggregator);

      String uuid = findUUID(kpi);
      if (uuid == null) {
         // derive seed uuid (if possible) and assign 
         uuid = resolveUUID(source);

         // Prefixing keeps aggregated KPIs built from the same seed distinct, for example "AVG_"
         // plus the seed.
         uuid = prefixWithAggregator(aggregator, uuid);

         uuid = addNewUUID(kpi, uuid);

      }
      assignUUID(kpi, uuid);

   }

   /**
    * Resolve and assigns uuid to KPI
    * 
    * Based on counter and aggregator
    */
   public void resolveUUID(KPIDefinition kpi, SourceField source, DestField dest, String aggregator) {
      // As above, rename before looking up so the cache key includes the aggregator prefix.
      renameWithUniqueAggregatorName(kpi, aggregator);

      String uuid = findUUID(kpi);
      if (uuid == null) {
         // Create a counter kpi to search in the cache
         ExpressionData refKPI = new ExpressionData();
         refKPI.setFullName(source.getFieldName());
         refKPI.setEntity(source.getEntity());
         refKPI.setTable(DUMMY_TABCOL);
         SummaryKPINamingUtils.merge(refKPI, dest);

         // This will add it if it does not exist. Use its UUID as the seed for the new one
         uuid = findOrCreateUUID(refKPI);
         // We got our counter's uuid seed, now make aggregator prefix it up
         uuid = prefixWithAggregator(aggregator, uuid);
         uuid = addNewUUID(kpi, uuid);
      }

      assignUUID(kpi, uuid);
   }

   /**
    * 
    * Combine aggregator and seed
    */
   private String prefixWithAggregator(String aggregator, String uuid) {
      // The whole result is upper-cased, including the seed.
      return new StringBuffer(50).append(AggregationType.make(aggregator).getName().toUpperCase()).append("_").append(
            uuid).toString().toUpperCase();
   }

   // Output messages about the processing performed by this class
   private List output = new ArrayList();

   /**
    * Messages pile up until clearOutput is called. getOutput returns the live list, not a copy.
    */
   public void addOutput(String message) {
      output.add(message);
   }

   public List getOutput() {
      return output;
   }

   public void clearOutput() {
      output.clear();

   }
}
