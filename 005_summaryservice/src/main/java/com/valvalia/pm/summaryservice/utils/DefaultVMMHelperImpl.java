/*
 * Turns summary definitions into KPI definitions and summary tables through a VMM summary provider
 * built from the two connections, and reads UDC listings from the dictionary tables over the DML
 * connection. For each source field of a Summary, getDestinationKPIs looks up the source KPI,
 * checks its group and aggregation, and returns one destination KPI per requested aggregator.
 * Aggregators that differ from the source KPI's own are queued in reAggregatedExpressions, which
 * syncKPI turns into calc fields for the KPI mapping service and then empties; compileExpressions
 * runs syncKPI right after the provider compiles. UUIDs of generated KPIs come from a resolver
 * that setSummariesUUIDResolver must install before getDestinationKPIs is called, because
 * resolveKPIDefinitions calls it without a null check.
 */
package com.valvalia.pm.summaryservice.utils;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.kpi.mapping.service.KPICacheDictionary;
import com.valvalia.kpi.mapping.service.KPIMappingServiceImpl;
import com.valvalia.pm.summaryservice.exception.InvalidFieldAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.InvalidFieldException;
import com.valvalia.pm.summaryservice.exception.InvalidSummaryAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Aggregators;
import com.valvalia.pm.summaryservice.model.DestField;
import com.valvalia.pm.summaryservice.model.Field;
import com.valvalia.pm.summaryservice.model.FieldList;
import com.valvalia.pm.summaryservice.model.SourceField;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownKPIException;
import com.valvalia.pm.vmm.service.summary.impl.VMMSummaryProviderFactory;
import com.valvalia.pm.vmm.service.summary.impl.VMMSummaryProviderImpl;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.exception.LocalizedRuntimeException;
import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.expressions.WmCalcField;
import com.watchmark.common.expressions.WmEntity;
import com.watchmark.common.expressions.WmUDCField;
import com.watchmark.common.expressions.kpi.Rate;
import com.watchmark.common.util.FieldGroup;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DefaultVMMHelperImpl implements VMMHelper {
    public static final String SOURCE_ENTITY_KEY = "sourceEntity";
    public static final String SOURCE_FULL_NAME_KEY = "sourceFullName";
    public static final String DEST_KPI_KEY = "destKPI";
    public static final String DEST_AGGREGATOR_KEY = "destAggregator";
    private static final CTLogger logger = LoggingManager.getLogger(DefaultVMMHelperImpl.class);
    /**
     * The constructor reads this only after the field initializer has run, so the factory always
     * gets true as its second argument.
     */
    private boolean testMode = false;
    private final VMMSummaryProviderImpl vmm;
    /**
     * Holds a source KPI together with one extra aggregation type. appendKPIField and
     * resolveKPIDefinitions queue these, and syncKPI later builds a WmCalcField or WmUDCField from
     * each one.
     */
    private static class ReAggregatedKPI {
        int id;
        String vendor;
        String entity;
        String fieldName;
        AggregationType aggregationType;
        String expression;
        /**
         * True when the source field type is "U"; syncKPI then builds a WmUDCField instead of a
         * plain WmCalcField.
         */
        boolean isUDC;
    }
    /**
     * Raw list of ReAggregatedKPI shared across calls. Entries pile up over any number of
     * appendKPIField or getDestinationKPIs calls and are removed only by the finally block of
     * syncKPI.
     */
    private ArrayList reAggregatedExpressions = new ArrayList();
	/**
	 * Used for commit, the KPI cache dictionary, the mapping service and all UDC queries; the ddl
	 * connection is only handed to the provider factory.
	 */
	private final Connection dml;
    /**
     * Tag for the average aggregation. It is compared case-insensitively with source and
     * destination aggregators and passed to hasAggregator when a summary source table is checked.
     */
    private static final String AVERAGE_AGGREGATOR = "A";

    public DefaultVMMHelperImpl(Connection dml, Connection ddl) throws SummaryServiceException {
        this.dml = dml;

        // A new provider is created in manual mode for each helper, so provider calls made here
        // share the same dml connection that commit() commits.
        VMMSummaryProviderFactory factory = new VMMSummaryProviderFactory(false,!testMode);
        vmm = factory.createInstanceForManualMode(ddl, dml);
    }

    /**
     * Adds the KPIs produced for every field of the summary's source field list into one
     * collection, in field order. The first failing field stops the loop, and the KPIs collected
     * so far are discarded.
     */
    @Override
    public Collection getDestinationKPIs(SummaryDefinition def, Summary summary, String interval,final String sourceInterval, boolean ignoreAggregation)
            throws IllegalArgumentException,InvalidFieldAggregationMethodException,InvalidFieldException,
            SummaryServiceException {
        Collection kpis = new ArrayList();
        // focalEntity, the summary's source entity, becomes the entity of every generated KPI,
        // whatever entity each source field names.
        Iterator fields = summary.getSource().getFieldList().iterateField();
        String focalEntity = summary.getSource().getEntity();

        try {
            while (fields.hasNext()) {
                Field field = (Field) fields.next();

                kpis.addAll(resolveKPIDefinitions(def, focalEntity, field,interval,sourceInterval, ignoreAggregation));

            }

        } catch (VMMUnknownKPIException exp) {
            // An unknown source KPI becomes a SummaryServiceException with a localized key, and
            // the summary name is its only parameter.
            SummaryServiceException ssexp = new SummaryServiceException(
                    "Unable to retrieve destination kpi for summary " + summary.getName()
                            + ", interval=" + interval + ". Reason: " + exp.getMessage(), exp);
            ssexp.setLocalisedMessageKey("summary.error.task.create.summary.kpi.does.not.exist");
            ssexp.setLocalisedMessageParams(new Object[]
                    { summary.getName() });
            throw ssexp;
        }
        catch (InvalidFieldException ife) {
            // Field-level rejections from resolveKPIDefinitions, such as NC attribute fields or
            // fields not allowed at a given frequency, pass through unchanged so their localized
            // keys survive.
            throw ife;
        }
        catch (VMMSummaryException e) {
            // Any other VMM summary failure is logged at debug4 and rethrown as an
            // InvalidFieldException that carries only the text message and no localized key.
            String errorMessage = "Unable to retrieve destination kpi for summary " + summary.getName()
                    + ", interval=" + interval + ". Reason: " + e.getMessage();
            logger.debug4(errorMessage,e);
            throw new InvalidFieldException(errorMessage, e);
        }

        return kpis;
    }

    /**
     * Looks up the field's source KPI by entity and field name, and also by the field's tp id when
     * one is provisioned. Any returned definition must carry that same UUID, compared without
     * regard to case, otherwise a RuntimeException aborts the resolution.
     */
    private ExpressionData resolveSourceKPI(Field field) {
        SourceField sourceField = field.getSourceField();

        //check UUID
        String entity = sourceField.getEntity();
        String fullName = sourceField.getFieldName();
        String uuid = sourceField.getTpFieldId();

        ExpressionData template = null;
        // A null or empty tp id selects the lookup by entity and name only, and the UUID of the
        // returned definition is not checked.
        if (uuid != null && uuid.length() > 0) {	//resolve UUID if provisioned - also check it matches the field name

            //resolve the source KPI
            template = vmm.getExistingKPIDefinition(entity, fullName, uuid);
            // For example, a requested uuid "ab12" passes when the dictionary returns "AB12", but
            // fails when it returns null or "ab13".
            if (template.getUUID() == null) {
                throw new RuntimeException("obtained source field " + template
                        + " with a null uuid (uuid from source xml is " + uuid + ")");
            } else if (!template.getUUID().equalsIgnoreCase(uuid)) {
                throw new RuntimeException("obtained source field " + template
                        + " with an unexpected uuid (expected=" + uuid + ")");
            }
            if (logger.isDebug1On()) {
                logger.debug1("got source field with name: " + template.getFullName() + " and uuid="
                        + template.getUUID() + "(uuid was=" + uuid + ")");
            }
        }
        else {
            //resolve the source KPI
            template = vmm.getExistingKPIDefinition(entity, fullName);
            if (logger.isDebug1On()) {
                logger.debug1("got source field with name: " + template.getFullName() + " and uuid="
                        + template.getUUID() + "(no uuid was specified)");
            }
        }
        return template;
    }

    /**
     * Return the first destination field in the list, or null if none found or it was empty
     */
    private DestField extractDestinationField(Field field) {
        // Only element 0 of the destination fields is inspected, so a blank first entry hides any
        // later ones.
        DestField destField = null;

        DestField[] destinationFields = field.getDestField();

        // The length check guards the index for an empty array. The array itself is dereferenced
        // without a null check.
        if ((destinationFields.length > 0) && (destinationFields[0] != null)) {
            String branch = destinationFields[0].getFieldBranch();
            String name = destinationFields[0].getFieldName();
            String vendor = destinationFields[0].getVendor();

            // The entry counts as present as soon as any one of vendor, branch or name is
            // non-empty. For example, vendor "" with a null branch and name "X" is kept, while all
            // three null or empty yields null.
            if (!((vendor != null && vendor.length() > 0) ||
                    (branch != null && branch.length() > 0) || (name != null && name.length() > 0))) {
                //don't consider it if empty
                destField = null;
            } else {
                destField = destinationFields[0];
            }
        }
        return destField;
    }

    /**
     * May return null; resolveKPIDefinitions treats null like an empty aggregator list.
     */
    private Aggregators extractDestinationAggregators(Field field) {
        return field.getAggregators();
    }

    /**
     * @param aggr the character representing the KPI aggregator
     * @return the name of the matching aggregation type
     */
    private String getAggregatorFancyName(final String aggr) {
        return AggregationType.make(aggr).getName();
    }

    private String buildTPDKFieldName(String baseName, String aggregator) {
        return new StringBuffer(50).append(getAggregatorFancyName(aggregator))
                .append("_").append(baseName).toString();
    }

    private String buildTPDKFieldUUID(String uuid, String aggregator) {
        return new StringBuffer(30).append(getAggregatorFancyName(aggregator)).append("_").append(uuid).toString();
    }

    /**
     * Commits only the dml connection. Any failure is logged and wrapped, and nothing is rolled
     * back here.
     */
    public void commit() throws SummaryServiceException {
        try {
            dml.commit();
        } catch (Exception ex) {
			logger.error(ex);
            throw new SummaryServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Collects a new field for an aggregation-on-the-fly sychronization
     * in {@link #syncKPI()}
     */
    public void appendKPIField(Field field) throws SummaryServiceException {
    	// Unlike resolveKPIDefinitions, this queues entries without producing any KPI definitions.
    	// The aggregators object is used directly, so the field must carry one.
    	ExpressionData sourceField = resolveSourceKPI(field);
    	Iterator aggregators = field.getAggregators().iterateFieldAggregator();
        while (aggregators.hasNext()) {
            String aggregator = (String) aggregators.next();
        	// The source KPI already stores its own aggregation, so only the other aggregators are
        	// queued. The comparison is case-sensitive.
        	if (aggregator.equals(sourceField.getAggregator())) {
        		continue;
        	}
            ReAggregatedKPI kpi = new ReAggregatedKPI();
            // makeByTag builds the type from the aggregator tag, whereas the naming helpers above
            // use AggregationType.make.
            kpi.aggregationType = AggregationType.makeByTag(aggregator);
            kpi.id = sourceField.getId();
            kpi.fieldName = sourceField.getFullName();
            kpi.entity = sourceField.getEntity();
            kpi.expression = sourceField.getCalcSource();
            kpi.isUDC = "U".equals(sourceField.getFieldType());
            kpi.vendor = sourceField.getVendor();
            reAggregatedExpressions.add(kpi);
        }
    }

    /**
     * Forces the recalculation of the aggregated KPIs related to
     * the KPIs setup via {@link #appendKPIField(Field)}
     */
    public void syncKPI() {
        // Builds one calc field per queued entry, resolving entity and vendor id through a
        // KPICacheDictionary on dml, and hands the whole array to the mapping service in one call.
        // With nothing queued, a zero-length array is passed.
        try {
            WmCalcField[] fields = new WmCalcField[reAggregatedExpressions.size()];
            KPICacheDictionary dictionary;
            try {
                dictionary = new KPICacheDictionary(dml);
                for (int i = 0; i < reAggregatedExpressions.size(); i++) {
                    ReAggregatedKPI kpi = (ReAggregatedKPI) reAggregatedExpressions
                            .get(i);
                    WmEntity entity = dictionary.findEntity(kpi.entity);
                    int vendorId = dictionary.findVendorId(kpi.vendor);
                    // For example, an entry taken from a "U" type source becomes a WmUDCField, and
                    // every other entry becomes a WmCalcField.
                    fields[i] = kpi.isUDC ? new WmUDCField(kpi.fieldName, entity,
                            kpi.expression, kpi.aggregationType, vendorId) :
                            new WmCalcField(kpi.fieldName, entity, kpi.expression,
                                    kpi.aggregationType, vendorId);
                    // Each generated field carries the id of the source KPI it was taken from.
                    fields[i].setFieldId(kpi.id);
                }
                KPIMappingServiceImpl cache = new KPIMappingServiceImpl(dml);
                // The same dictionary used for the lookups is passed along with the fields.
                cache.addKPIAggregators(dictionary, fields);
            } catch (LocalizedException ex) {
                logger.error(ex);
                // The method declares no checked exceptions, so a LocalizedException is rethrown
                // unchecked with the same message key and arguments.
                throw new LocalizedRuntimeException(ex.getKey(), ex.getArguments());
            }

        } finally {
            // The queue is cleared on success and on failure alike, so entries from a failed sync
            // are dropped and are not retried by a later call.
            reAggregatedExpressions.clear();
        }

    }

    private String resolveSourceString(Field field) throws SummaryServiceException {
        String fieldName = null;

        ArrayList kpis = new ArrayList();
        ExpressionData template = resolveSourceKPI(field);

        if ((template.getTable() == null) || (template.getTable().length() == 0)) {
        }

        return fieldName;
    }

    /**
     * Retrieves the definition of a kpi for the given parameters, defaulting where possible.
     * @param ignoreAggregator if true don't validate the aggregators
     */
    private Collection resolveKPIDefinitions(SummaryDefinition def, String focalEntity, Field field,String interval,final String sourceInterval,
        final boolean ignoreAggregator)  throws SummaryServiceException {
        // Returns either the source template itself, adjusted, when the field has no aggregators,
        // or one clone per listed aggregator. Any aggregator that differs from the source's own is
        // also queued for syncKPI.
        List kpis = new ArrayList();

        //retrieve the source kpi, and use it to populate any undefined fields in the destination
        ExpressionData template = resolveSourceKPI(field);

        // A source KPI without a table takes the summary definition's name as its table.
        if ((template.getTable() == null) || (template.getTable().length() == 0)) {
            template.setTable(def.getName());
        }

        // Fields in the EXT group are rejected at every frequency. Fields in groups other than
        // PRIMITIVE_CALC and UDC are rejected only when the definition's frequency code is "HH" or
        // "MI".
        if (FieldGroup.EXT.getCode().equals(template.getGroup()) ) {
            final String entityName = field.getSourceField().getEntity();
            final String fieldName = field.getSourceField().getFieldName();
            if(logger.isDebug1On()) {
                logger.debug1("NC Attribute field ["+entityName+"."+fieldName + "] may not be provisioned in a summary.");
            }
            InvalidFieldException ife = new InvalidFieldException();
            ife.setLocalisedMessageKey("summary.error.task.create.summary.kpi.source.nc.attribute");
            ife.setLocalisedMessageParams(new String[] { entityName, fieldName });
            ife.setIsAntError(true);
            throw ife;
        }
        else if (!FieldGroup.PRIMITIVE_CALC.getCode().equals(template.getGroup()) &&
        		!FieldGroup.UDC.getCode().equals(template.getGroup())&&
                (def.getFrequency().getCode().equals("HH")||
                		def.getFrequency().getCode().equals("MI"))) {

            // For example, a field outside PRIMITIVE_CALC and UDC ends here for an "HH" summary,
            // but passes for a summary with any other frequency code.
            final String entityName = field.getSourceField().getEntity();
            final String fieldName = field.getSourceField().getFieldName();
            if(logger.isDebug1On()) {
                logger.debug1("Field ["+entityName+"."+fieldName + "] is not allowed in summary.");
            }
            InvalidFieldException ife = new InvalidFieldException();
            ife.setLocalisedMessageKey("summary.error.task.create.summary.kpi.source.invalid.field");
            ife.setLocalisedMessageParams(new String[] { entityName, fieldName });
            ife.setIsAntError(true);
            throw ife;
        }

        DestField destField = extractDestinationField(field);
        Aggregators aggregators = extractDestinationAggregators(field);

        // Zero aggregators means a null Aggregators object or an empty list. In that case a single
        // KPI is produced, keeping the source's own aggregator.
        int aggregatorCount = 0;
        if(aggregators != null) aggregatorCount = aggregators.getFieldAggregatorCount();
        if(aggregatorCount == 0) {
            {
                // The group is derived from the target interval through Rate.toGroupShortName,
                // replacing the source KPI's group.
                template.setGroup(Rate.toGroupShortName(interval));

                // The source aggregator is checked against itself, so an average-sourced KPI with
                // no aggregators always fails unless the source interval is raw.
                if(!ignoreAggregator) validateKPIAggregator(template,template.getAggregator(),sourceInterval);
                if(destField != null) overrideKPIProperties(destField,template);
                // The entity is set after overrideKPIProperties, so the focal entity replaces
                // whatever entity the merge left. The UUID resolver runs after that, and
                // generateCalcSource runs last.
                template.setEntity(focalEntity);

                //need to know if we are doing a summary-destination or a simple aggregation
                if(destField != null) uuidResolver.resolveUUID(template, field.getSourceField(), destField);
                else uuidResolver.resolveUUID(template,field.getSourceField());
                //update the calc source expression
                template.generateCalcSource();

                template.setTechPack(-1);
                kpis.add(template);
                if(logger.isDebug1On()) logger.debug1("generated new kpi with name=" + template.getName()
                        + ", aggregator=" + template.getAggregator() + ", UUID=" + template.getUUID());
            }
        } else {
            // Each aggregator is validated, may be queued for re-aggregation, and then gets its
            // own clone that takes that aggregator, the focal entity, the interval group and a
            // resolved UUID.
            Iterator aggregatorsIt = aggregators.iterateFieldAggregator();
            String aggregator = null;
            while (aggregatorsIt.hasNext()) {
                aggregator = (String) aggregatorsIt.next();

                // For example, with source aggregator "S", aggregators "S" and "A", and an hourly
                // source interval, both pass validation. Two clones are returned, and one queue
                // entry is added for "A".
                if(!ignoreAggregator) validateKPIAggregator(template,aggregator.toString(),sourceInterval);
                //append re-aggregated expressions to the original one as well
                if(!aggregator.equals(template.getAggregator())) {
                    // The queued entry takes the template's entity, which is still the source
                    // entity, because only the clones are moved to the focal entity.
                    ReAggregatedKPI kpi = new ReAggregatedKPI();
                    kpi.aggregationType = AggregationType.makeByTag(aggregator);
                    kpi.id = template.getId();
                    kpi.fieldName = template.getFullName();
                    kpi.entity = template.getEntity();
                    kpi.expression = template.getCalcSource();
                    kpi.isUDC = "U".equals(template.getFieldType());
                    kpi.vendor = template.getVendor();
                    reAggregatedExpressions.add(kpi);
                }

                // Cloning keeps the per-aggregator changes off the shared template, which is
                // reused for the next aggregator and for queue entries.
                ExpressionData cloned = (ExpressionData) template.cloneKPI();
                if(destField != null) overrideKPIProperties(destField,cloned);
                cloned.setEntity(focalEntity);


                cloned.setGroup(Rate.toGroupShortName(interval));

                // The aggregator is set before the UUID resolver and generateCalcSource run, so
                // both see the clone's own aggregator.
                cloned.setAggregator(aggregator);
                // The source KPI name recorded here is what removeSummaryKpiClash compares against
                // for KPIs that have no field type.
                if ((template.getFullName() != null) && (!template.getFullName().equals(null))) {
                    cloned.setSourceKPIName(template.getFullName());
                }

                cloned.setTechPack(-1);
                //need to know if we are doing a summary-destination or a simple aggregation
                if(destField != null) uuidResolver.resolveUUID(cloned, field.getSourceField(), destField,aggregator);
                else uuidResolver.resolveUUID(cloned,field.getSourceField(), aggregator);
                cloned.generateCalcSource();

                kpis.add(cloned);
                if(logger.isDebug1On()) logger.debug1("generated new kpi with name=" + cloned.getFullName()
                        + ", aggregator=" + cloned.getAggregator() + ", UUID=" + cloned.getUUID());
            }
        }

        return kpis;
    }


    /**
     * Overrides the kpi properties with information supplied in the destination field section, when specified
     */
    public void overrideKPIProperties(DestField dest, KPIDefinition kpi) {
        // Public, so callers can apply the same destination-field merge to any KPIDefinition.
        SummaryKPINamingUtils.merge(kpi, dest);
    }

    /**
     * Checks the aggregation method of a kpi: unless the summary is driven from raw data,
     * a kpi with an average source aggregator may not be averaged again.
     */
    private void validateKPIAggregator(KPIDefinition kpi,String destAggregator,final String sourceInterval)
            throws InvalidFieldAggregationMethodException,SummaryServiceException {
        // Checks the KPI's aggregator against one destination aggregator. It throws
        // SummaryServiceException when both aggregators are null. When the source interval is not
        // raw, it throws InvalidFieldAggregationMethodException if an average source would be
        // averaged again.
        final String sourceAggregator = kpi.getAggregator();

        if(sourceAggregator == null && destAggregator == null) {
            throw new SummaryServiceException("kpi " + kpi.getFullName() + " has no source aggregator, and no destination aggregation was defined!");
        }

        // The source interval must be non-null. "raw" in any case skips the average check.
        if(!sourceInterval.equalsIgnoreCase("raw")) { //no checks necessary for raw intervals

            // For example, source "a" with destination "A" and an hourly source interval throws.
            // Source "A" with destination "S" passes, and source "A" with destination "A" passes
            // when the source interval is "RAW".
            if(
                (AVERAGE_AGGREGATOR.equalsIgnoreCase(sourceAggregator)) &&
                ((destAggregator == null) || (destAggregator.equalsIgnoreCase(AVERAGE_AGGREGATOR)))
                ) {
                throw new InvalidFieldAggregationMethodException("Invalid aggregation type in destination field for " + kpi.getFullName()
                        + " (driving summary from: " + sourceInterval + ")");
            }
        }

        if(logger.isDebug4On()) {
            logger.debug4("checks for aggregation method on field " + kpi.getFullName()
                  + " passed: source-interval=" + sourceInterval
                  + ", source-aggregator=" + sourceAggregator
                  + ", dest-aggregator=" + destAggregator);
        }
    }

    /**
     * Deletes the named summary once per interval, in list order. The first failure stops the
     * loop, and deletions already made are not undone here.
     */
    public void deleteSummaries(String name, List intervals) throws SummaryServiceException {
        if (logger.isDebug4On()) {
            logger.debug4("Attempting to delete summary=" + name + " from VMM...");
        }
        String intervalToDelete = null;
        try {
            for (Iterator intervalsIterator = intervals.iterator(); intervalsIterator.hasNext();) {
                Object value = intervalsIterator.next();
                // the VMM knows the intervals by their first letter, as they are created
                intervalToDelete = value.toString().substring(0, 1);
                vmm.deleteSummary(name, intervalToDelete);
                if (logger.isDebug4On()) {
                    logger.debug4("deleting summary=" + name + ", interval=" + intervalToDelete
                            + " from vmm done...");
                }
            }
        } catch (Exception e) {
            String errorMessage = "Unable to delete summary from VMM: name=" + name + ", interval="
                    + intervalToDelete + ". Reason: " + e.getMessage();
            logger.debug4(errorMessage, e);
            // Any exception, checked or not, is logged at debug4 and wrapped with the summary name
            // and interval in the message.
            throw new SummaryServiceException(errorMessage, e);
        }
    }

    /**
     * Same per-interval loop as deleteSummaries, but each call to the provider also names the UDC.
     */
    public void deleteSummariesUDC(String name, List intervals, String udcName) throws SummaryServiceException {
        if (logger.isDebug4On()) {
            logger.debug4("Attempting to delete summary=" + name + " from VMM...");
        }
        String intervalToDelete = null;
        try {
            for (Iterator intervalsIterator = intervals.iterator(); intervalsIterator.hasNext();) {
                Object value = intervalsIterator.next();
                intervalToDelete = value.toString().substring(0, 1);
                vmm.deleteSummaryUDC(name, intervalToDelete,udcName);
                if (logger.isDebug4On()) {
                    logger.debug4("deleting summary=" + name + ", UDC=" + udcName
                            + " from vmm done...");
                }
            }
        } catch (Exception e) {
            String errorMessage = "Unable to delete summary from VMM: name=" + name + ", interval="
                    + intervalToDelete + ". Reason: " + e.getMessage();
            logger.debug4(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);
        }
    }
    /**
     * Prunes the summary's source field list, removing each field that matches none of the given
     * KPIs, and then writes the list back. With an empty KPI collection every field is removed,
     * because match stays false.
     */
    @Override
    public void removeSummaryKpiClash(Summary summary
			, Collection kpis, String Interval) throws SummaryServiceException {
    	FieldList summaryFieldList = summary.getSource().getFieldList();
		Field[] summaryFields = summaryFieldList.getField();
		boolean match = false;
		for (int i=0; i<summaryFields.length; i++) {
			Field constitField = summaryFields[i];
			for(Iterator it = kpis.iterator(); it.hasNext();) {
				ExpressionData exp = (ExpressionData)it.next();
				// How a KPI matches depends on its field type. "E" matches on name, full name or
				// unparsed full name, "U" on name or full name, and a null type on the source KPI
				// name or on the name after its first underscore.
				if (exp.getFieldType() != null) {
					if (exp.getFieldType().equals("E")) {
						if (constitField.getSourceField() == null) {
							continue;
						}
						// Any one of the three name forms equal to the source field name counts as
						// a match and ends the search for this field.
						if ((exp.getName().equals(
								constitField.getSourceField().getFieldName()))
							||
							(exp.getFullName().equals(
								constitField.getSourceField().getFieldName()))
							||
						    (exp.getUnparsedFullName().equals(
									constitField.getSourceField().getFieldName()))) {
							match = true;
							break;
						} else {
							match = false;
						}
					} else if (exp.getFieldType().equals("U")) {
						if (constitField.getSourceField() == null) {
							continue;
						}
						// For "U" KPIs the unparsed full name is not consulted.
						if ((exp.getName().equals(
								constitField.getSourceField().getFieldName()))
							||
							(exp.getFullName().toString().equals(
								constitField.getSourceField().getFieldName().toString()))) {
							match = true;
							break;
						} else {
							match = false;
						}
					}
				} else {
					if (constitField.getSourceField() == null) {
						continue;
					}
					// KPIs with no field type here are the clones from resolveKPIDefinitions,
					// which carry their source KPI name.
					if (exp.getSourceKPIName().equals(
							constitField.getSourceField().getFieldName())) {
						match = true;
						break;
					} else {
						// For example, a KPI name "AVG_calls" gives "calls". A name without an
						// underscore gives an index of -1, so the whole name is compared.
						int pos = exp.getName().indexOf("_");
						String fieldName = exp.getName().substring(pos+1);
						if (fieldName.equals(constitField.getSourceField().getFieldName())) {
							match = true;
							break;
						} else {
							match = false;
						}
					}
				}
			}
			// The match state is checked once per field, after the KPI loop has ended.
			if (match == false) {
				summaryFieldList.removeField(constitField);
			}
		}
		// The pruned list is set back on the source so that the change is applied to the summary.
		summary.getSource().setFieldList(summaryFieldList);
    }

	@Override
	public SummaryDefinition createComplexSummaryDefinition(String name, String entity, String interval, String tableSpace) {
		SummaryDefinition summary =  vmm.getNewUserDefinedSummaryDefinition(name, entity, interval);
		// A tablespace is applied only when it is non-null and non-empty; otherwise whatever the
		// provider set is kept.
		if (tableSpace != null && tableSpace.length() != 0)
			summary.setTablespace(tableSpace);
		return summary;
	}
	
	@Override
	public boolean summaryExists(java.lang.String name, java.lang.String interval){
		return vmm.summaryExists(name, interval);
	}
	
	@Override
	public void createSummary(SummaryDefinition summary, Collection kpis) {
		vmm.createSummary(summary, kpis);
	}

	@Override
	public void compileExpressions() {
		// The provider compiles first, and then the queued re-aggregations are pushed and the
		// queue is cleared.
		vmm.compileExpressions();
		this.syncKPI();
	}

	/**
	 * Derives the source table name from the base name, checks it for average aggregators unless
	 * told to skip, and creates the summary for the target interval in the given tablespace.
	 */
	@Override
	public void createSimpleSummary(String baseName
			, String interval, final String sourceInterval
			, String tablespace,boolean ignoreAggregation)
			throws InvalidSummaryAggregationMethodException {

        // the source table name carries the "_tab" suffix and is upper-cased
        String summarySource = null;

		// "daily" is matched in any case.
		if(sourceInterval.equalsIgnoreCase("daily")){
			//source table name for daily summaries is built by the VMM
			summarySource = vmm.buildSummaryTableName(baseName, sourceInterval);
		}else{
			//otherwise its simple
			if (!baseName.toUpperCase().endsWith("tab".toUpperCase())) {
				// For example, "calls" becomes "CALLS_TAB". "calls_tab" and "mytab" are kept
				// exactly as given, without upper-casing, because the suffix test ignores case.
				summarySource = new StringBuffer(40).append(baseName).append("_").append("tab")
		                .toString().toUpperCase();
			} else {
				summarySource = baseName;
			}
		}

    	// Validation runs on the derived table name, before the summary is created, so a rejected
    	// source creates nothing.
    	if(!ignoreAggregation) validateSummaryAggregator(summarySource,sourceInterval);
		vmm.createSummary(summarySource, interval, tablespace);
	}

    /**
     * When the source interval is not raw, a source table that has any KPI with the average
     * aggregator rejects the whole summary.
     */
    private void validateSummaryAggregator(final String summarySource,final String sourceInterval)
            throws InvalidSummaryAggregationMethodException {
        if(!sourceInterval.equalsIgnoreCase("raw")) { //no checks necessary for raw intervals

            if(vmm.hasAggregator(summarySource, AVERAGE_AGGREGATOR)) {
                throw new InvalidSummaryAggregationMethodException(getClass()
                        + "#summary from source: " + summarySource + " has an invalid aggregation method: driven from "
                        + sourceInterval + " with a least one kpi with an average aggregator in its source table");
            }
        }
    }

    /**
     * Loads the aggregator ids and names
     */
    private Properties getAggregators(Connection connection) throws SummaryServiceException {

        Properties container = new Properties();
        Statement statement = null;
        ResultSet rs = null;
        final String query = "select aggr_id, aggr_name from wmd_aggregator_base";
        try {
            statement = connection.createStatement();
            rs = statement.executeQuery(query);
            while (rs.next()) {
                String agg_key = rs.getString(1);
                String agg_value = rs.getString(2);
                container.put(agg_key, agg_value);
            }
        } catch (SQLException ex) {
            logger.debug4("getAggregationType(): Failed to load aggregation type from database");
            throw new SummaryServiceException("getAggregationType(): dictionary.sqldebug4 ", ex);
        } finally {
            WmSqlUtil.close(rs, statement);
        }
        return container;
    }

    @Override
    public ArrayList retrieveUDCsForEntity(String entityName) throws SummaryServiceException {
    
    // Returns one "technology,name" string per UDC field of type E or U on the given entity. For
    // example, technology "T1" and field "u1" give "T1,u1". A query with no rows gives an empty
    // list.
    ArrayList container = new ArrayList();
    PreparedStatement statement = null;
    ResultSet rs = null;
    final String query = "SELECT tec.tech_name, name " +
    "FROM wmd_dict_name n " +
    "JOIN wmn_entity e ON e.entity_id = n.entity_id \n" +
    "JOIN wmd_field_def f ON f.field_id = n.field_id \n" +
    "JOIN wmd_field_group g ON f.field_group_id = g.field_group_id \n" +
    "JOIN WMD_FIELD_TECH t on t.field_id = f.field_id \n" +
    "JOIN WMD_TECHNOLOGY tec on t.tech_id = tec.tech_id \n" +
    "WHERE field_group_short = 'UDC' AND field_type in ( 'E', 'U' ) \n" +
    "and entity_name  =?";

    try {
    // The entity name is bound as a parameter and is not concatenated into the SQL.
    statement = this.dml.prepareStatement(query);
    statement.setString(1, entityName);
    rs = statement.executeQuery();
    while (rs.next()) {
    String tecName = rs.getString(1);
    String udcName = rs.getString(2);
    container.add(tecName +  ',' + udcName);
    }
    } catch (SQLException ex) {
    logger.debug4("retrieveUDCsForEntity(): Failed to load UDC from database");
    throw new SummaryServiceException("retrieveUDCsForEntity(): ", ex);
    } finally {
    // The result set and statement are closed on every path, including when the query fails.
    WmSqlUtil.close(rs, statement);
    }

    return container;
    }

    @Override
    public ArrayList retrieveUDCEntityList() throws SummaryServiceException {
    
    // Returns "entity.name" strings, built in SQL, for every UDC field of type E or U across all
    // entities.
    ArrayList container = new ArrayList();
    Statement statement = null;
    ResultSet rs = null;
    final String query = "SELECT entity_name, entity_name || '.'||name " +
    "FROM wmd_dict_name n JOIN \n" +
    "wmn_entity e ON e.entity_id = n.entity_id JOIN wmd_field_def f ON f.field_id = n.field_id \n" +
    " JOIN wmd_field_group g ON f.field_group_id = g.field_group_id  \n" +
    " WHERE field_group_short = 'UDC' AND field_type in ( 'E', 'U' )";

    try {
    statement = this.dml.createStatement();
    rs = statement.executeQuery(query);
    while (rs.next()) {
        String entityName= rs.getString(1);
        String udcName = rs.getString(2);
        container.add(udcName);
    }
    } catch (SQLException ex) {
    logger.debug4("retrieveUDCEntityList(): Failed to load UDC List from database");
    throw new SummaryServiceException("retrieveUDCsForEntity(): ", ex);
    } finally {
    WmSqlUtil.close(rs, statement);
    }
    return container;
    }

    @Override
    public HashMap retrieveUDCEntityTechnologyList() throws SummaryServiceException {
    
    // Groups every UDC field of type E or U by technology and entity. Each group keeps the entity,
    // the technology, an entity path, a summary name built in SQL and a list of UDC names.
    ArrayList container = new ArrayList();
    Statement statement = null;
    ResultSet rs = null;
    final String query = "SELECT entity_name, tec.tech_name, tec.tech_name|| '.' ||entity_name entity_path,  tec.tech_name || '_' || entity_name || '_' || 'UDC' || '#' summary_name, name " +
                        "  FROM wmd_dict_name n JOIN wmn_entity e ON e.entity_id = n.entity_id \n" +
                        " JOIN wmd_field_def f ON f.field_id = n.field_id \n"+
                        " JOIN wmd_field_group g ON f.field_group_id = g.field_group_id \n" +
                        " JOIN WMD_FIELD_TECH t on t.field_id = f.field_id \n"+
                " JOIN WMD_TECHNOLOGY tec on t.tech_id = tec.tech_id \n" +
                " WHERE field_group_short in ('UDC') AND field_type in ( 'E', 'U' )";
                        
    HashMap<String,SummaryEntityTechnology> summaryInfo = new HashMap<String,SummaryEntityTechnology>();                    
                        
    try {
    statement = this.dml.createStatement();
    rs = statement.executeQuery(query);
    // For example, technology "T" and entity "E" give the entity path "T.E" and the summary name
    // "T_E_UDC#".
    SummaryEntityTechnology summaryEntitytechnology = new SummaryEntityTechnology();
    while (rs.next()) {
        String entityName= rs.getString(1);
        String technologyName= rs.getString(2);
        String entityPath = rs.getString(3);
        String summaryName = rs.getString(4);
        String udcName = rs.getString(5);
        // group the UDCs by technology and entity
        if(summaryEntitytechnology != null){
            // Groups are looked up by the SQL-built entity path and stored under technology + "."
            // + entity. These are the same string, so later rows for the same pair find the
            // existing group and add to its UDC list.
            if(summaryInfo.get(entityPath)!= null){
                summaryEntitytechnology = summaryInfo.get(entityPath);
                summaryEntitytechnology.getUdcs().add(udcName);
            }
            else{
                summaryEntitytechnology = new SummaryEntityTechnology();
                summaryEntitytechnology.setEntityName(entityName);
                summaryEntitytechnology.setTechnologyName(technologyName);
                summaryEntitytechnology.setEntityPath(entityPath);
                summaryEntitytechnology.setSummaryName(summaryName);
                summaryEntitytechnology.getUdcs().add(udcName);
            }
            // Rewriting the key on each row stores the same group object again, so the map holds
            // one entry per technology and entity pair.
            summaryInfo.put(technologyName+"."+entityName,summaryEntitytechnology);
        }
    }
    } catch (SQLException ex) {
    logger.debug4("retrieveUDCEntityList(): Failed to load UDC List from database");
    throw new SummaryServiceException("retrieveUDCsForEntity(): ", ex);
    } finally {
    WmSqlUtil.close(rs, statement);
    }
    return summaryInfo;
    }
    
    
    /**
     * Null until setSummariesUUIDResolver is called. Both branches of resolveKPIDefinitions
     * dereference it.
     */
    private SummariesUUIDResolver uuidResolver = null;
    /**
     * The strategy for resolving UUIDs of the generated kpis
     */
    @Override
    public void setSummariesUUIDResolver(SummariesUUIDResolver r) {
        // Replaces any earlier resolver. Later resolveKPIDefinitions calls use the new one.
        uuidResolver = r;
    }
}
