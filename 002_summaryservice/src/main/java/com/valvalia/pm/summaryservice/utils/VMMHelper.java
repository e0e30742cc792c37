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
import com.valvalia.pm.summaryservice.model.SourceField;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.vmm.service.dictionary.Rate;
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
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * VMM Helper class: it proxies the <code>VMMSummaryProviderImpl</code>
 * for simple/complex summary creation.
 * Instances of this class are meant to be short-lived objects that must
 * be discarded and re-instantiated at each transaction/commit cycle.
 * Indeed, the commit() method may be called any number of times pending
 * different summary definitions building.
 */
public class VMMHelper {

    public static final String SOURCE_ENTITY_KEY = "sourceEntity";
    public static final String SOURCE_FULL_NAME_KEY = "sourceFullName";
    public static final String DEST_KPI_KEY = "destKPI";
    public static final String DEST_AGGREGATOR_KEY = "destAggregator";
    private static final CTLogger logger = LoggingManager.getLogger(VMMHelper.class);
    private boolean testMode = false;
    private final VMMSummaryProviderImpl vmm;
    /**
     * Kpi container for reaggregated expressions.
     */
    private ArrayList reAggregatedExpressions = new ArrayList();

    /**
     * the DML connection which is used in the underlying transaction
     */
    private final Connection dml;
    private static final String AVERAGE_AGGREGATOR = "A";

    /**
     * Creates a new instance of <code>VMMHelper</code>.
     */
    public VMMHelper(Connection dml, Connection ddl) throws SummaryServiceException {
        this.dml = dml;
        // testMode is always false at this point, so the factory's second flag is always true.
        VMMSummaryProviderFactory factory = new VMMSummaryProviderFactory(false, !testMode);
        this.vmm = factory.createInstanceForManualMode(ddl, dml);
    }

    /**
     * Returns the kpis which composes a summary for the given interval. This method
     * collects the kpis for each fields contained in the source section and builds
     * the aggregated kpi corresponding to the aggregators in the destination section.
     *
     * @param summary           the summary dto
     * @param interval          the interval we're targeting
     * @param sourceInterval    the interval the summary is driven from
     * @param ignoreAggregation if true, bypasses the aggregator checks
     * @return a Collection of KPIDefinitions
     * @throws InvalidFieldException if a problem occurs while retrieving destination kpi for some field
     */
    public Collection getDestinationKPIs(Summary summary,
                                         String interval,
                                         String sourceInterval,
                                         boolean ignoreAggregation) throws IllegalArgumentException, InvalidFieldAggregationMethodException, InvalidFieldException, SummaryServiceException {

        Collection kpis = new ArrayList();
        Iterator fields = summary.getSource().getFieldList().iterateField();
        String focalEntity = summary.getSource().getEntity();

        try {

            Field field;
            while (fields.hasNext()) {
                field = (Field) fields.next();

                kpis.addAll(this.resolveKPIDefinitions(
                        focalEntity,
                        /*the entity that will appear in the summary definition*/
                        field,
                        interval,
                        sourceInterval,
                        ignoreAggregation));
            }

            return (kpis);
        } catch (VMMUnknownKPIException exp) {
            SummaryServiceException ssexp = new SummaryServiceException(new StringBuffer()
                    .append("Unable to retrieve destination kpi for summary ")
                    .append(summary.getName())
                    .append(", interval=")
                    .append(interval)
                    .append(". Reason: ")
                    .append(exp.getMessage()).toString(), exp);

            // An unknown kpi gets a localised key naming the summary, so it can be shown to the
            // user. Other VMM failures are reported as an invalid field.
            ssexp.setLocalisedMessageKey("summary.error.task.create.summary.kpi.does.not.exist");
            ssexp.setLocalisedMessageParams(new Object[]{summary.getName()});
            throw ssexp;
        } catch (VMMSummaryException e) {
            final String errorMessage = new StringBuffer()
                    .append("Unable to retrieve destination kpi for summary ")
                    .append(summary.getName())
                    .append(", interval=")
                    .append(interval)
                    .append(". Reason: ")
                    .append(e.getMessage()).toString();
            // The failure is only logged at debug level because it is rethrown to the caller.
            logger.debug4(errorMessage, e);

            // report any other VMM failure as an invalid field
            throw new InvalidFieldException(errorMessage, e);
        }
    }

    /**
     * returns the source KPI (a VMM <code>ExpressionData</code>) for the given source <code>Field</code>
     * object (parsed from a summary definition). When the source field carries a uuid, the lookup uses
     * entity/full name/uuid and checks the uuid of the result; otherwise it uses entity/full name.
     *
     * @param field - the <code>Field</code> object whose source KPI we want to resolve
     * @return the KPI as an <code>ExpressionData</code>
     * @throws RuntimeException if the resolved kpi has a null or unexpected uuid
     */
    private ExpressionData resolveSourceKPI(Field field) {
        SourceField sourceField = field.getSourceField(); // data from xml file
        String entity = sourceField.getEntity();
        String fullName = sourceField.getFieldName();
        /*might be null*/
        String uuid = sourceField.getTpFieldId();
        ExpressionData template = null;

        // With a uuid, the returned kpi's uuid must match it, ignoring case. A null or different
        // uuid is treated as a corrupt lookup and stops processing.
        if (uuid != null) {
            // note: will throw VMMUnknownKPIException if cannot find field
            template = this.vmm.getExistingKPIDefinition(entity, fullName, uuid);
            if (template.getUUID() == null) {
                throw new RuntimeException(
                        new StringBuffer()
                                .append("obtained source field ")
                                .append(template)
                                .append(" with a null uuid (uuid from source xml is ")
                                .append(uuid)
                                .append(")")
                                .toString());
            } else {
                if (!template.getUUID().equalsIgnoreCase(uuid)) {
                    throw new RuntimeException(
                            new StringBuffer()
                                    .append("obtained source field ")
                                    .append(template)
                                    .append(" with an unexpected uuid (expected=")
                                    .append(uuid)
                                    .append(")")
                                    .toString());
                } else {
                    if (logger.isDebug1On()) {
                        logger.debug1(new StringBuffer()
                                .append("got source field with name: ")
                                .append(template.getFullName())
                                .append(" and uuid=")
                                .append(template.getUUID())
                                .append("(uuid was=")
                                .append(uuid)
                                .append(")")
                                .toString());
                    }
                }
            }
        } else {
            // note: will throw VMMUnknownKPIException if cannot find field
            template = this.vmm.getExistingKPIDefinition(entity, fullName);
            if (logger.isDebug1On()) {
                logger.debug1(new StringBuffer()
                        .append("got source field with name: ")
                        .append(template.getFullName())
                        .append(" and uuid=")
                        .append(template.getUUID())
                        .append("(no uuid was specified)")
                        .toString());
            }
        }

        return (template);
    }

    /**
     * returns the destination field from a <code>Field</code> parsed from an xml
     * summary definition. The return value may be null if no 'destination'
     * section is specified.
     *
     * @param field - the <code>Field</code> object from which to extract
     *              the first element of the 'destination' section which
     *              is of type <code>DestField</code>
     * @return a <code>DestField</code> or null if no 'destination' section
     * is specified in the summary xml file.
     */
    private DestField extractDestinationField(Field field) {
        // Only the first destination element is used and any others are ignored. An empty array
        // yields null.
        DestField[] destinationFields = field.getDestField();

        if (destinationFields.length > 0) {
            return destinationFields[0];
        }

        return (null);
    }

    /**
     * returns the destination aggregators from a <code>Field</code> parsed
     * from an xml summary definition. The return value may be null if no
     * 'destination' section is specified or if no aggregator is defined.
     *
     * @param field - the <code>Field</code> object from which to retieve the <code>Aggregators</code>
     * @return am <code>Aggregators</code> or null if no aggregators section
     * if defined.
     */
    private Aggregators extractDestinationAggregators(Field field) {
        return (field.getAggregators());
    }

    /*
     * convenient method for retrieving the "fancy" name of an aggregator
     * given its system name (which is actually a very short string, remeniscent
     * of the qualifier used in KPIs)
     */
    private String getAggregatorFancyName(String aggr) {
        return (AggregationType.make(aggr).getName());
    }

    /**
     * builds the destination kpi name from the source one by prefixing it
     * with the fancy name of the given aggregator followed by an underscore.
     *
     * @param baseName   - the name of the source kpi as a string
     * @param aggregator - the character symbolizing the aggregator whose "fancy" name should prefix the
     *                   source field's base name
     * @return the target kpi name
     */
    private String buildTPDKFieldName(String baseName,
                                      String aggregator) {
        return new StringBuffer(50).append(getAggregatorFancyName(aggregator)).append("_").append(baseName).toString();

    }

    /**
     * similar to buildTPDKFieldName, builds the destination kpi
     * uuid from the source uuid by prefixing it with the fancy name
     * of the given aggregator followed by an underscore.
     *
     * @param uuid - the uuid as a string
     * @return the destination uuid.
     */
    private String buildTPDKFieldUUID(String uuid,
                                      String aggregator) {
        return new StringBuffer(30).append(getAggregatorFancyName(aggregator)).append("_").append(uuid).toString();
    }

    /**
     * Commits the work done (i.e. modifications to the data)
     *
     * @throws SummaryServiceException
     */
    public void commit() throws SummaryServiceException {

        try {

            // Only the dml connection is committed; the ddl connection passed to the constructor
            // is not touched here.
            this.dml.commit();
        } catch (Exception ex) {
            logger.error(ex);
            throw new SummaryServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Queues a re-aggregated kpi for each aggregator of the given field
     * that differs from the aggregator of its source kpi.
     */
    public void appendKPIField(Field field) throws SummaryServiceException {
        ExpressionData sourceField = this.resolveSourceKPI(field);
        // Unlike resolveKPIDefinitions, this assumes the field has an aggregators section; a null
        // one fails here.
        Iterator aggregators = field.getAggregators().iterateFieldAggregator();
        String aggregator;
        while (aggregators.hasNext()) {
            aggregator = (String) aggregators.next();

            // FIXME Don't forget Summary Aggregator checks here!
            // Don't forget to check if summaries are created at the same
            // time in which case Entity and interval must match.
            if (aggregator.equals(sourceField.getAggregator())) {
                continue;
            }

            ReAggregatedKPI kpi = new ReAggregatedKPI();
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
     * Registers the queued re-aggregated kpis as calc/UDC fields in the kpi
     * mapping cache, then empties the queue.
     */
    public void syncKPI() {
        try {
            WmCalcField[] fields = new WmCalcField[reAggregatedExpressions.size()];
            try {
                KPICacheDictionary dictionary = new KPICacheDictionary(this.dml);
                for (int i = 0; i < reAggregatedExpressions.size(); i++) {
                    ReAggregatedKPI kpi = (ReAggregatedKPI) reAggregatedExpressions.get(i);
                    WmEntity entity = dictionary.findEntity(kpi.entity);
                    int vendorId = dictionary.findVendorId(kpi.vendor);
                    // The field type "U" is the only one that gives a UDC field; any other type,
                    // including null, gives a plain calc field.
                    fields[i] = kpi.isUDC ? new WmUDCField(kpi.fieldName, entity,
                            kpi.expression, kpi.aggregationType, vendorId) :
                            new WmCalcField(kpi.fieldName, entity,
                                    kpi.expression, kpi.aggregationType, vendorId);
                    // The new field keeps the source kpi id, so the aggregator is attached to the
                    // existing field and not to a new one.
                    fields[i].setFieldId(kpi.id);
                }

                KPIMappingServiceImpl cache = new KPIMappingServiceImpl(this.dml);
                cache.addKPIAggregators(dictionary, fields);
            } catch (LocalizedException ex) {
                logger.error(ex);
                // A checked LocalizedException is rethrown unchecked, keeping its message key and
                // arguments.
                throw new LocalizedRuntimeException(ex.getKey(), ex.getArguments());
            }

        } finally {
            // The queue is emptied even when the lookup or registration fails, so a failed sync is
            // never replayed on the next call; the queued kpis are lost.
            this.reAggregatedExpressions.clear();
        }
    }

    /**
     * resolve all KPI definitions
     *
     * @param focalEntity      - the focal entity used by VMM to determine the source table.
     * @param field            - the <code>Field</code> object parsed from the xml summary definition
     * @param interval         - the target interval
     * @param sourceInterval   - the source interval
     * @param ignoreAggregator - boolean flag allowing to bypass some aggreator checks
     *                         if true.
     * @return a <code>Collection</code> of KPIDefinition instances (VMM)
     * @throws SummaryServiceException
     */
    private Collection resolveKPIDefinitions(
            String focalEntity,
            Field field,
            String interval,
            String sourceInterval,
            boolean ignoreAggregator) throws SummaryServiceException {

        List kpis = new ArrayList();
        // obtain source kpi
        ExpressionData template = this.resolveSourceKPI(field);
        DestField destField = extractDestinationField(field);
        Aggregators aggregators = extractDestinationAggregators(field);
        int aggregatorCount = 0;
        if (aggregators != null) {
            aggregatorCount = aggregators.getFieldAggregatorCount();
        }

        if (aggregatorCount == 0) {
            // we must use the source aggregator
            // in this case, we do not append the source aggregator to
            // the base name of the kpi
            template.setGroup(Rate.toGroupShortName(interval));

            if (!ignoreAggregator) {
                this.validateKPIAggregator(template, template.getAggregator(), sourceInterval);
            }
            if (destField != null) {
                overrideKPIProperties(destField, template);
            }
            template.setEntity(focalEntity);
            // if the classifier or the name is changed from the destination element in the
            // summary definition, generate a new UUID
            if (destField != null && (destField.getFieldBranch() != null || destField.getFieldName() != null)) {
                template.generateUUID();
            }
            // This also covers a source kpi that came back without any uuid; generateUUID runs at
            // most twice here and the second call only fills an empty value.
            if (template.getUUID() == null || template.getUUID().length() == 0) {
                template.generateUUID();
            }
            // The calc source is rebuilt after the entity, group and properties are changed, so it
            // reflects the final values.
            template.generateCalcSource();
            template.setTechPack(-1);
            kpis.add(template);

            if (logger.isDebug1On()) {
                logger.debug1(new StringBuffer()
                        .append("generated new kpi with name=")
                        .append(template.getName())
                        .append(", aggregator=")
                        .append(template.getAggregator())
                        .append(", UUID=")
                        .append(template.getUUID())
                        .toString());
            }

        } else {
            Iterator aggregatorsIt = aggregators.iterateFieldAggregator();
            String aggregator = null;

            // create a new kpi per given aggregator in target summary (TPDK)
            if (destField != null && (destField.getFieldBranch() != null || destField.getFieldName() != null)) {
                template.generateUUID();
            }
            if (template.getUUID() == null || template.getUUID().length() == 0) {
                template.generateUUID();
            }


            while (aggregatorsIt.hasNext()) {
                aggregator = (String) aggregatorsIt.next();
                if (!ignoreAggregator) {
                    this.validateKPIAggregator(template, aggregator.toString(), sourceInterval);
                }
                // in this case, we must add an aggregator to the source kpi
                if (!aggregator.equals(template.getAggregator())) {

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

                ExpressionData cloned = (ExpressionData) template.cloneKPI();
                // cloneKPI must keep the template's uuid; each destination uuid below is derived
                // from it, so a clone with a different uuid stops the build rather than producing
                // an unrelated id.
                if (!cloned.getUUID().equals(template.getUUID())) {
                    throw new RuntimeException(
                            new StringBuffer()
                                    .append("cloned kpi ")
                                    .append(cloned.getFullName())
                                    .append(" has a uuid=")
                                    .append(cloned.getUUID())
                                    .append(" which is different from the source uuid=")
                                    .append(template.getUUID())
                                    .toString());
                }

                if (destField != null) {
                    overrideKPIProperties(destField, cloned);
                }
                cloned.setEntity(focalEntity);
                cloned.setGroup(Rate.toGroupShortName(interval));
                cloned.setAggregator(aggregator);
                cloned.setTechPack(-1);
                // The name and uuid get the same prefix, the fancy name of the aggregator plus an
                // underscore. For a source named X with uuid U and an aggregator whose fancy name
                // is Max, the result is Max_X and Max_U, so one source field gives one distinct
                // kpi per aggregator.
                cloned.setName(buildTPDKFieldName(cloned.getName(), aggregator));
                cloned.setUUID(buildTPDKFieldUUID(cloned.getUUID(), aggregator));

                cloned.generateCalcSource();
                kpis.add(cloned);

                if (logger.isDebug1On()) {
                    logger.debug1(new StringBuffer()
                            .append("generated new kpi with name=")
                            .append(cloned.getFullName())
                            .append(", aggregator=")
                            .append(cloned.getAggregator())
                            .append(", UUID=")
                            .append(cloned.getUUID())
                            .toString());
                }
            }
        }

        // return the resolved kpis
        return (kpis);
    }

    /**
     * overrides properties in the source kpi by those defined
     * in the 'destination' section (if any) of the summary xml file:
     * vendor, classifier, name, description, type and precision.
     *
     * @param dest - the <code>DestField</code> instance parsed out of the xml file
     * @param kpi  - the source KPI (VMM API)
     */
    public void overrideKPIProperties(DestField dest, KPIDefinition kpi) {
        if (dest.getVendor() != null) {
            kpi.setVendor(dest.getVendor());
        }
        if (dest.getFieldBranch() != null) {
            kpi.setClassifier(dest.getFieldBranch());
        }
        if (dest.getFieldName() != null) {
            kpi.setName(dest.getFieldName());
        }
        if (dest.getFieldDescription() != null) {
            kpi.setDescription(dest.getFieldDescription());
        }
        if (dest.getColumnDataType() != null) {
            kpi.setType(dest.getColumnDataType());
        }
        if (dest.getPrecision() != null) {
            // Precision must be a decimal integer string; anything else throws
            // NumberFormatException.
            kpi.setPrecision(new Integer(Integer.parseInt(dest.getPrecision())));
        }
    }

    /**
     * checks that the aggregator defined by the user is valid.
     *
     * @param kpi            - the <code>KPIDefinition</code> that is the source for the
     *                       target kpi.
     * @param destAggregator - the aggregator defined by user in the xml file (may be null
     *                       if user has not declared the aggregator)
     * @param sourceInterval - the interval which must be used for driving summary creation
     * @throws InvalidFieldAggregationMethodException
     *          if aggregation
     *          method is obviously wrong
     * @throws SummaryServiceException
     *          if neither a source nor a destination aggregator is defined
     */
    private void validateKPIAggregator(
            KPIDefinition kpi,
            String destAggregator,
            String sourceInterval) throws InvalidFieldAggregationMethodException, SummaryServiceException {

        String sourceAggregator = kpi.getAggregator();
        // At least one aggregator must be known. A null destination combined with a null source
        // aggregator cannot be summarised.
        if (sourceAggregator == null
                && destAggregator == null) {
            throw new SummaryServiceException(
                    new StringBuffer()
                            .append("kpi ")
                            .append(kpi.getFullName())
                            .append(" has no source aggregator, and no destination aggregation was defined!")
                            .toString());
        }

        // An average source aggregator cannot be averaged again unless the data is raw. Outside
        // raw, a source aggregator of "A" with a destination of none or "A" is rejected, in any
        // letter case.
        if (!sourceInterval.equalsIgnoreCase("raw")
                && AVERAGE_AGGREGATOR.equalsIgnoreCase(sourceAggregator)
                &&
                (destAggregator == null
                        || destAggregator.equalsIgnoreCase(AVERAGE_AGGREGATOR))) {

            throw new InvalidFieldAggregationMethodException(
                    new StringBuffer()
                            .append("Invalid aggregation type in destination field for ")
                            .append(kpi.getFullName())
                            .append(" (driving summary from: ")
                            .append(sourceInterval)
                            .append(")")
                            .toString());
        }
        if (logger.isDebug4On()) {
            logger.debug4(new StringBuffer()
                    .append("checks for aggregation method on field ")
                    .append(kpi.getFullName())
                    .append(" passed: source-interval=")
                    .append(sourceInterval)
                    .append(", source-aggregator=")
                    .append(sourceAggregator)
                    .append(", dest-aggregator=")
                    .append(destAggregator)
                    .toString());

        }
    }

    public void deleteSummaries(String name,
                                List intervals) throws SummaryServiceException {
        if (logger.isDebug4On()) {
            logger.debug4(new StringBuffer()
                    .append("Attempting to delete summary=")
                    .append(name)
                    .append(" from VMM...").toString());
        }

        String intervalToDelete = null;
        try {
            Iterator intervalsIterator = intervals.iterator();
            // intervalToDelete keeps the interval being processed so the error message can name
            // it. Intervals before it have already been deleted and are not rolled back here.
            intervalToDelete = null;
            while (intervalsIterator.hasNext()) {
                intervalToDelete = (intervalsIterator.next()).toString();
                // Each element's toString() is taken as the interval name.
                this.vmm.deleteSummary(name, intervalToDelete);
                if (logger.isDebug4On()) {
                    logger.debug4(
                            new StringBuffer()
                                    .append("deleting summary=")
                                    .append(name)
                                    .append(", interval=")
                                    .append(intervalToDelete)
                                    .append(" from vmm done...")
                                    .toString());
                }
            }
        } catch (Exception e) {
            final String errorMessage = new StringBuffer()
                    .append("Unable to delete summary from VMM: name=")
                    .append(name)
                    .append(", interval=")
                    .append(intervalToDelete)
                    .append(". Reason: ")
                    .append(e.getMessage()).toString();

            logger.debug4(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);
        }
    }

    public SummaryDefinition createComplexSummaryDefinition(String name,
                                                            String entity,
                                                            String interval,
                                                            String tableSpace) {
        SummaryDefinition summary = this.vmm.getNewUserDefinedSummaryDefinition(name, entity, interval);
        if (tableSpace != null
                && tableSpace.length() != 0) {
            summary.setTablespace(tableSpace);
        }
        return (summary);
    }

    public boolean summaryExists(String name, String interval) {
        return (this.vmm.summaryExists(name, interval));
    }

    public void createSummary(SummaryDefinition summary, Collection kpis) {
        this.vmm.createSummary(summary, kpis);
    }

    public void compileExpressions() {
        this.vmm.compileExpressions();
        // Expressions are compiled before the queued re-aggregated kpis are pushed to the mapping
        // cache.
        this.syncKPI();
    }

    public void createSimpleSummary(String baseName,
                                    String interval,
                                    String sourceInterval,
                                    String tablespace,
                                    boolean ignoreAggregation) throws InvalidSummaryAggregationMethodException {

        String summarySource = null;
        // Only the comparison is case-insensitive. "DAILY" and "daily" both take the day-table
        // branch.
        if (sourceInterval.equalsIgnoreCase("daily")) {
            // for driving summary creation
            // from the daily interval, the given
            // name is really a KPI day table name.
            summarySource = this.vmm.buildSummaryTableName(baseName, sourceInterval);

        } else {
            // for other "intervals", the source table
            // name is the given name with a "_tab"
            // suffix (upper-cased), unless it already
            // ends with it.
            if (!baseName.toUpperCase().endsWith("tab".toUpperCase())) {
                summarySource = new StringBuffer(40)
                        .append(baseName)
                        .append("_")
                        .append("tab")
                        .toString()
                        .toUpperCase();
            } else {
                summarySource = baseName;
            }

        }

        if (!ignoreAggregation) {
            this.validateSummaryAggregator(summarySource, sourceInterval);
        }

        this.vmm.createSummary(summarySource, interval, tablespace);
    }

    private void validateSummaryAggregator(String summarySource, String sourceInterval)
            throws InvalidSummaryAggregationMethodException {
        // This is the table-level form of the kpi check: outside raw, any average aggregator in
        // the source table rejects the whole summary.
        if (!sourceInterval.equalsIgnoreCase("raw")
                && this.vmm.hasAggregator(summarySource, AVERAGE_AGGREGATOR)) {
            throw new InvalidSummaryAggregationMethodException(
                    new StringBuffer().append(this.getClass())
                            .append("#summary from source: ").append(summarySource)
                            .append(" has an invalid aggregation method: driven from ")
                            .append(sourceInterval).append(
                            " with a least one kpi with an average aggregator in its source table").toString());
        }

    }

    private Properties getAggregators(Connection connection) throws SummaryServiceException {
        Properties container = new Properties();
        Statement statement = null;
        ResultSet rs = null;
        String query = "select aggr_id, aggr_name from wmd_aggregator_base";
        try {
            statement = connection.createStatement();
            rs = statement.executeQuery(query);
            while (rs.next()) {
                String agg_key = rs.getString(1);
                String agg_value = rs.getString(2);
                // Aggregator ids map to their names. Properties rejects null keys and values, so a
                // null column value would fail here.
                container.put(agg_key, agg_value);
            }
        } catch (SQLException ex) {
            logger.debug4("getAggregationType(): Failed to load aggregation type from database");
            throw new SummaryServiceException("getAggregationType(): dictionary.sqldebug4 ",
                    ex);
        } finally {
            // The result set and statement are closed whether the query succeeds or fails.
            WmSqlUtil.close(rs, statement);
        }
        return container;
    }

    /**
     * This holds the source kpi data needed to register one extra aggregator on it during syncKPI.
     */
    private static class ReAggregatedKPI {
        int id;
        String vendor;
        String entity;
        String fieldName;
        AggregationType aggregationType;
        String expression;
        boolean isUDC;
    }
}
