/*
 * Keeps summary definitions in step on two sides: the summary objects built in the vmm engine
 * through VMMHelper, and the XML definition rows stored through SummaryDefinitionDAO, together
 * with their history, summarized dates and export views. Creation from the CLI first builds each
 * missing interval in the vmm, then inserts or rewrites the stored XML. Deletion removes intervals
 * from the vmm, then either drops the definition row or rewrites its XML and removes the matching
 * history rows. Query and export methods read the DAOs, unmarshal stored XML into Summary objects
 * and attach status entries built from history records. The vmmHelper field must be set through
 * setVMMHelper before postProcessSummaries or createSummaryFromCli, while deleteSummary and
 * summaryExists build their own helper from the connections they receive.
 */
package com.valvalia.pm.summaryservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.SummaryDefinitionDAO;
import com.valvalia.pm.summaryservice.dao.SummaryEngineInstancesDAO;
import com.valvalia.pm.summaryservice.dao.SummaryExportDefHistoryDAO;
import com.valvalia.pm.summaryservice.dao.SummaryHistoryDAO;
import com.valvalia.pm.summaryservice.dao.SummarySummarizedDatesDAO;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryEngineInstancesDTO;
import com.valvalia.pm.summaryservice.dto.SummaryExportDefHistoryDTO;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;
import com.valvalia.pm.summaryservice.exception.InvalidFieldAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.InvalidSummaryAggregationMethodException;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Status;
import com.valvalia.pm.summaryservice.model.StatusList;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.valvalia.pm.summaryservice.utils.VMMHelper;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidTablespaceException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMUnknownTableException;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * <p/>
 * The service responsible for summary management and manipulation in the PM system.
 * </p>
 *
 */
public class SummaryCfgService implements ISummaryCfgService {
    private static final String AVERAGE_AGGREGATOR = "A";
    /**
     * Static, so all instances share it; most failures are logged at debug4 before being wrapped
     * in a SummaryServiceException.
     */
    protected static CTLogger _logger = LoggingManager.getLogger(SummaryCfgService.class);
    /**
     * Used by the vmm creation path and by postProcessSummaries; it stays null until setVMMHelper
     * is called, so those calls need it set first.
     */
    private VMMHelper vmmHelper = null;
    /**
     * Read at call time and passed unchanged to getDestinationKPIs and createSimpleSummary for
     * each interval created in the vmm; false by default.
     */
    private boolean ignoreaggr = false;

    public SummaryCfgService() {
    }

    public void setVMMHelper(VMMHelper vmm) {
        this.vmmHelper = vmm;
    }

    /**
     * Works on the injected helper, so setVMMHelper must have run before this call.
     */
    public void postProcessSummaries() {
        vmmHelper.compileExpressions();
    }

    /**
     * Deletes the summary definition from the PM system
     *
     * @throws SummaryServiceException
     */
    public void deleteSummary(String summaryName, String intervalToDelete,
                              boolean removeAll, Connection ddl, Connection dml)
            throws SummaryServiceException {

        // Works in two passes: first the requested intervals, or all three when removeAll is true,
        // are removed from the vmm; then the stored definition row is either deleted or rewritten
        // with fewer intervals. Any exception from either pass is wrapped in a
        // SummaryServiceException that carries the cause's message.
        if (_logger.isDebug4On())
            _logger.debug4("attempting to delete summary=" + summaryName + ", interval=" + intervalToDelete +
                    ", removeAll=" + removeAll + " from the system...");
        Connection ddlConnection = null;
        Connection dmlConnection = null;
        ArrayList summaryToDelete = null;

        try {

            // Reads go over the ddl connection and writes over the dml connection throughout this
            // method.
            ddlConnection = ddl;
            dmlConnection = dml;

            // A local helper built from the caller's connections, so this method does not depend
            // on setVMMHelper; it shadows the field for the rest of the method.
            VMMHelper vmmHelper = new VMMHelper(dml, ddl);

            // remove the summary from the vmm engine.
            List intervalsToDelete = new ArrayList();
            // With removeAll, intervalToDelete is ignored and the three fixed interval names are
            // targeted.
            if (removeAll) {
                intervalsToDelete.add("daily");
                intervalsToDelete.add("weekly");
                intervalsToDelete.add("monthly");
            } else {
                intervalsToDelete.add(intervalToDelete);
            }
            // This vmm removal runs before the definition lookup, so it happens even when no
            // stored definition exists for the name.
            vmmHelper.deleteSummaries(summaryName, intervalsToDelete);

            SummaryDefinitionDAO defDao = SummaryDefinitionDAO.getInstance();
            SummaryDefinitionDTO summaryDTO = defDao.findSummary(summaryName, ddlConnection);

            // No stored definition means there is nothing more to clean up; the vmm pass above has
            // already run.
            if (summaryDTO == null) {
                _logger.debug1("deleteSummary(): Summary not found");
                return;
            }

            // With removeAll the whole row goes in one call, without parsing the XML.
            if (removeAll) {
                // remove the summary entry from SUMMARY_DEFINITION table
                defDao.deleteSummary(summaryName, dmlConnection);

                if (_logger.isDebug1On())
                    _logger.debug1("Summary with name=" + summaryName + " and all intervals completely deleted from the system");
            } else {

                // update the summary definition xml by removing the interval from the Interval required section
                summaryDTO = findSummaryDefinition(summaryName, intervalToDelete, ddlConnection);

                // The second lookup returns null when the stored XML has no interval whose type
                // matches intervalToDelete, ignoring case.
                if (summaryDTO == null) {
                    if (_logger.isDebug1On())
                        _logger.debug1("Summary with name=" + summaryName + " has no such interval " + intervalToDelete);

                    return;
                }

                String summaryXML = summaryDTO.getSummary();
                // Only the first summary in the stored Summaries is read and edited; the interval
                // array fetched here stays usable for matching while entries are later removed
                // from intReq.
                Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(summaryXML, true);
                IntervalsRequired intReq = summaries.getSummary()[0].getSummaryAttributes().getIntervalsRequired();
                Interval[] intervals = intReq.getInterval();

                // Example: intervals daily, weekly with source daily, and monthly with source
                // weekly; deleting daily gives [daily, weekly], while deleting weekly gives
                // [weekly] only.
                summaryToDelete = getDepSummariesToDelete(intervals, intervalToDelete);

                if (summaryToDelete.size() == 0) {
                    if (_logger.isDebug1On())
                        _logger.debug1("interval " + intervalToDelete + " does not exist in summary definition: " +
                                summaryXML + ". Deleting nothing...");
                    // there is no such interval in the summary, aborting
                    return;
                }

                // Second vmm pass over the dependent list; for a daily delete this also removes
                // the weekly and monthly summaries built from daily, which the first pass did not
                // target.
                vmmHelper.deleteSummaries(summaryName, summaryToDelete);
                // When every stored interval is being removed, the row is dropped rather than left
                // with an empty IntervalsRequired. Example: stored daily and weekly with source
                // daily; deleting daily gives a list of size 2, equal to intervals.length, so the
                // row is deleted.
                if ((summaryToDelete.size() == 3) || (summaryToDelete.size() == intervals.length)) {

                    // just remove the summary entirely from the summary definitions table
                    defDao.deleteSummary(summaryName, dmlConnection);

                    if (_logger.isDebug1On())
                        _logger.debug1("Summary with name=" + summaryName + " and intervals=" + summaryToDelete.size() +
                                " completely deleted from the system");
                } else {
                    // Each name in the list removes every interval whose type matches it ignoring
                    // case.
                    Iterator iter = summaryToDelete.iterator();
                    while (iter.hasNext()) {
                        String inter = (String) iter.next();

                        for (int i = 0; i < intervals.length; i++) {
                            if (inter.equalsIgnoreCase(intervals[i].getType().toString()))
                                intReq.removeInterval(intervals[i]);
                        }
                    }

                    // The edited IntervalsRequired is put back on summary 0 before marshalling, so
                    // the new XML holds only the remaining intervals.
                    summaries.getSummary(0).getSummaryAttributes().setIntervalsRequired(intReq);

                    //marshall summary def back to xml and perform an update into summary_definition table.
                    String XMLString = SummaryServiceUtils.marshalXML(summaries, "UTF-8", true);
                    summaryDTO.setSummary(XMLString);
                    defDao.updateSummary(summaryDTO, dmlConnection);
                    // History rows are keyed by the interval's first letter. The literal names
                    // give 'd', 'w' and 'm'; for example, deleting daily with a dependent weekly
                    // removes the history for 'd', then for 'w'. No history call is made in the
                    // other branches of this method.
                    Iterator histIter = summaryToDelete.iterator();
                    SummaryHistoryDAO historyDao = SummaryHistoryDAO.getInstance();
                    while (histIter.hasNext()) {
                        historyDao.deleteHistory(summaryDTO.getSummary_id(), ((String) histIter.next()).charAt(0), dmlConnection);
                    }

                    if (_logger.isDebug1On())
                        _logger.debug1("Summary with name=" + summaryName + " and interval=" + intervalToDelete +
                                " completely deleted from the system");
                }
            }
        } catch (Exception ex) {
            throw new SummaryServiceException(ex.getMessage(), ex);
        }

        if (_logger.isDebug4On())
            _logger.debug4("sucessfully cleaned summary name=" + summaryName + ", interval=" + intervalToDelete + " from summary xml definition and vmm");
    }

    /**
     * Collects the interval to delete together with the weekly and monthly intervals
     * that are summarized from it when a daily interval is removed.
     */
    private ArrayList getDepSummariesToDelete(Interval[] intervals, String intervalToDelete) {
        // Only intervals whose type equals intervalToDelete, ignoring case, contribute, so an
        // unknown name yields an empty list, which the caller reads as nothing to delete. A daily
        // match also adds weekly and monthly when their source is daily; a weekly or monthly match
        // adds only its own type string and leaves intervals sourced from it in place.
        ArrayList summaryToDelete = new ArrayList();
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i].getType().toString().equalsIgnoreCase(intervalToDelete)) {
                if (intervals[i].getType().toString().equalsIgnoreCase("daily")) {
                    summaryToDelete.add("daily");
                    for (int j = 0; j < intervals.length; j++) {
                        // One entry is added per matching interval, so a type repeated in the XML
                        // appears more than once in the list.
                        if (intervals[j].getType().toString().equalsIgnoreCase("weekly") &&
                                intervals[j].getSource().toString().equalsIgnoreCase("daily"))
                            summaryToDelete.add("weekly");

                        if (intervals[j].getType().toString().equalsIgnoreCase("monthly") &&
                                intervals[j].getSource().toString().equalsIgnoreCase("daily"))
                            summaryToDelete.add("monthly");
                    }
                } else {
                    summaryToDelete.add(intervals[i].getType().toString());
                }
            }
        }
        return summaryToDelete;
    }


    /**
     * Stores the XML definition of the given summary.
     *
     * @param summary
     * @throws SummaryServiceException
     *
     */
    public void createSummaryFromVMM(Summary summary, int tpId, Connection connection)
            throws SummaryServiceException {

        try {

            SummaryDefinitionDTO summDefDTO = null;

            // Looks up by name only, so an existing row for any interval makes this call fail.
            summDefDTO = findSummaryDefinition(summary.getName(), connection);

            if (summDefDTO != null) {
                _logger.debug4("Summary :" + summary.getName() + " already exists");
                // This throw is caught by the catch below and rewrapped, so callers see "Unable to
                // create summary from vmm: X. Reason: Summary :X already exists".
                throw new SummaryServiceException("Summary :" + summary.getName() + " already exists");
            }

            summDefDTO = new SummaryDefinitionDTO();

            // The single summary is wrapped in a Summaries root, so the stored XML has the shape
            // that deleteSummary and findSummaryDefinition unmarshal, reading summary 0.
            Summaries sum = new Summaries();
            sum.addSummary(summary);
            String XMLString = SummaryServiceUtils.marshalXML(sum, "UTF-8", true);

            summDefDTO.setSummary(XMLString);
            summDefDTO.setSummary_name(summary.getName());

            // The row is owned by tpId; unlike createSummaryFromCli, no vmm objects are created
            // here.
            summDefDTO.setUser_id(tpId);

            SummaryDefinitionDAO defDAO = SummaryDefinitionDAO.getInstance();
            defDAO.insertSummary(summDefDTO, connection);

        } catch (Exception e) {
            String errorMessage = "Unable to create summary from vmm: " + summary.getName() + ". Reason: " + e.getMessage();

            _logger.debug4(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);
        }
    }

    /**
     * Creates the summary in the vmm and inserts or updates its XML definition.
     *
     * @param summary
     * @throws SummaryServiceException
     *
     */
    public void createSummaryFromCli(Summary summary, Connection ddl, Connection dml)
            throws SummaryServiceException {
        Connection ddlConnection = null;
        Connection dmlConnection = null;
        String summaryName = summary.getName();
        try {

            // Lookups go over ddl, and the insert or update goes over dml.
            ddlConnection = ddl;
            dmlConnection = dml;
            SummaryDefinitionDTO summDefDTO = null;

            // The lookup and the vmm creation both happen before any write, so a vmm failure
            // leaves the stored definition unchanged.
            summDefDTO = findSummaryDefinition(summaryName, ddlConnection);

            // overriding or adding an interval from the cli is handled like a fresh creation in the vmm.
            createSummaryInVMM(summary);

            // A new row gets user id 1; an existing row keeps its id and owner and only has its
            // XML replaced.
            if (summDefDTO == null) {

                if (_logger.isDebug1On())
                    _logger.debug1("found existing summary xml definition for summary=" + summaryName +
                            ". about to create summary in the vmm...");

                summDefDTO = new SummaryDefinitionDTO();

                Summaries sum = new Summaries();
                sum.addSummary(summary);
                String xmlString = SummaryServiceUtils.marshalXML(sum, "UTF-8", true);

                summDefDTO.setSummary(xmlString);
                summDefDTO.setSummary_name(summaryName);
                summDefDTO.setUser_id(1);

                SummaryDefinitionDAO defDAO = SummaryDefinitionDAO.getInstance();
                defDAO.insertSummary(summDefDTO, dmlConnection);
            } else {
                String summaryXML = summDefDTO.getSummary();
                Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(summaryXML, true);
                // Summary 0 of the stored XML is replaced whole by the incoming summary, so
                // intervals absent from it drop out of the stored definition; this method does not
                // remove their vmm objects.
                summaries.setSummary(0, summary);
                String xmlString = SummaryServiceUtils.marshalXML(summaries, "UTF-8", true);
                summDefDTO.setSummary(xmlString);

                SummaryDefinitionDAO defDao = SummaryDefinitionDAO.getInstance();
                defDao.updateSummary(summDefDTO, dmlConnection);
            }

        } catch (VMMUnknownTableException exp) {
            // Unknown source tables and average-of-average violations map to localised message
            // keys, with the summary name as parameter; every other failure goes to the generic
            // wrapper below.
            SummaryServiceException ssexp = new SummaryServiceException("Unable to return summary definition for specified source ", exp);
            ssexp.setLocalisedMessageKey("summary.error.task.create.summary.source.table.does.not.exist");
            ssexp.setLocalisedMessageParams(new Object[]{summaryName});
            throw ssexp;
        } catch (InvalidSummaryAggregationMethodException e) {
            SummaryServiceException ssexp = new SummaryServiceException("Average aggregator violation " + e.getMessage(), e);
            ssexp.setLocalisedMessageKey("summary.error.task.create.avg.of.avg.violation");
            ssexp.setLocalisedMessageParams(new Object[]{summaryName});
            throw ssexp;
        } catch (Exception ex) {
            // The message embeds this service's toString rather than the summary name.
            String debug4 = new StringBuffer(64).append("debug4 while creating summary (task=").append(this).append("). Reason: ").append(ex.getMessage()).toString();
            _logger.debug4(debug4, ex);
            throw new SummaryServiceException(debug4, ex);
        }
    }

    /**
     * Complex and simple summaries are keyed differently in the vmm: complex ones by summary name,
     * simple ones by the upper-cased source table.
     */
    private void createSummaryInVMM(Summary summary) throws SummaryServiceException {

        if (SummaryServiceUtils.isComplexSummary(summary))
            createComplexSummaryInVMM(summary);
        else
            createSimpleSummaryInVMM(summary);
    }

    /**
     * Returns null when the summary has no attributes or no database attributes, and that null is
     * passed on to the vmm calls as the tablespace.
     */
    private String resolveTableSpace(Summary summary) {

        String tableSpace = null;

        if (summary.getSummaryAttributes() != null &&
                summary.getSummaryAttributes().getDatabaseAttributes() != null) {

            tableSpace = summary.getSummaryAttributes().getDatabaseAttributes().getTablespace();
        }

        if (_logger.isDebug1On())
            _logger.debug1("resolved custom tablespace from summary:" + summary.getName());

        return tableSpace;
    }

    private void createComplexSummaryInVMM(Summary summary)
            throws VMMSummaryException, InvalidFieldAggregationMethodException, SummaryServiceException {

        // Each required interval is handled on its own, so existing intervals are skipped and only
        // new ones are created; re-running with one added interval creates just that interval.
        Interval[] intervals = summary.getSummaryAttributes().getIntervalsRequired().getInterval();
        String name = summary.getName();
        String entity = summary.getSource().getEntity();
        String tableSpace = resolveTableSpace(summary);

        for (int i = 0; i < intervals.length; i++) {

            // The vmm takes a one-letter interval code, the first character of the type string
            // (for example 'd' for a daily type), while the source interval is passed as its full
            // string.
            String interval = intervals[i].getType().toString().substring(0, 1);
            String sourceInterval = intervals[i].getSource().toString();

            if (vmmHelper.summaryExists(name, interval)) {

                if (_logger.isDebug4On())
                    _logger.debug4("complex summary name=" + name + ", interval=" + interval +
                            " already exists in vmm, skipping creation...");

            } else {

                SummaryDefinition summDef =
                        vmmHelper.createComplexSummaryDefinition(name, entity, interval, tableSpace);

                // The KPI set depends on the source interval and on the shared ignoreaggr flag;
                // the definition object is built first, then handed to createSummary together with
                // that set.
                Collection kpis =
                        vmmHelper.getDestinationKPIs(summary, interval, sourceInterval, ignoreaggr);

                vmmHelper.createSummary(summDef, kpis);

                if (_logger.isDebug4On())
                    _logger.debug4("created summary " + name + ", interval=" + interval +
                            " with " + kpis.size() + " pegs in the vmm...");
            }
        }
    }

    private void createSimpleSummaryInVMM(Summary summary)
            throws VMMSummaryException, InvalidSummaryAggregationMethodException, SummaryServiceException {

        Interval[] intervals = summary.getSummaryAttributes().getIntervalsRequired().getInterval();
        // Upper-casing makes the existence check and the creation use the same key, whatever case
        // the table name has in the XML.
        String source = summary.getSource().getTable().toUpperCase();
        String tableSpace = resolveTableSpace(summary);

        if (_logger.isDebug4On())
            _logger.debug4("attempting to create intervals for simple summary " + summary.getName() +
                    ", tablespace=" + tableSpace + "  in the vmm...");

        for (int i = 0; i < intervals.length; i++) {

            String interval = intervals[i].getType().toString().substring(0, 1);
            String sourceInterval = intervals[i].getSource().toString();

            if (vmmHelper.summaryExists(source, interval)) {

                if (_logger.isDebug4On())
                    _logger.debug4("simple summary name=" + source + ", interval=" + interval +
                            " already exists in vmm, skipping creation...");
            } else {
                try {
                    // Only an invalid tablespace is translated into a localised error, with the
                    // tablespace as parameter; other vmm exceptions propagate to the caller.
                    // Intervals created earlier in this loop stay in the vmm if a later one fails.
                    vmmHelper.createSimpleSummary(source, interval, sourceInterval, tableSpace, ignoreaggr);
                } catch (VMMInvalidTablespaceException e) {
                    //Raise exception to get request failed.
                    SummaryServiceException ssexp = new SummaryServiceException("Invalid Tablespace provided. " + e.getMessage(), e);
                    ssexp.setLocalisedMessageKey("summary.error.task.create.summary.invalid.tablespace");
                    ssexp.setLocalisedMessageParams(new Object[]{tableSpace});
                    throw ssexp;
                }

                if (_logger.isDebug4On())
                    _logger.debug4("created " + summary.getName() + ", interval=" +
                            intervals[i].getType() + "  in the vmm...");
            }

        }

    }

    /**
     * Returns the DAO's result for the update; a DAO failure is wrapped, so callers get either a
     * boolean or a SummaryServiceException.
     */
    public boolean updateNumOfInstances(int numOfinst, Connection connection) throws SummaryServiceException {
        boolean success = false;
        SummaryEngineInstancesDTO instanceDTO = new SummaryEngineInstancesDTO();
        instanceDTO.setNumOfInstance(numOfinst);
        try {
            success = SummaryEngineInstancesDAO.getInstance().updateNumInstances(instanceDTO, connection);
        } catch (SummaryServiceDAOException e) {
            _logger.debug4("updateNumOfInstances(): " + e.getMessage());
            throw (new SummaryServiceException(e));
        }
        return success;
    }

    /**
     * @param connection - the jdbc connection, cannot be null
     * @param summaryName - the name of summary to be listed, used when listAll is false
     * @param listAll - true to list all summaries
     * @return Collection<Summary>; empty collection if there are no summaries matching with the filter parameters.
     * @throws SummaryServiceException
     */
    public Collection listSummaries(Connection connection, String summaryName, boolean listAll) throws SummaryServiceException {

        // Both branches end with a Summaries object or null; a null one, such as for an unknown
        // name, yields an empty collection rather than null.
        Collection ListOfSummaries = new ArrayList();
        Summaries summaryToExport = null;

        if (listAll)
            summaryToExport = exportAllSummaries(connection);
        else {
            Summary summary = exportSummaryByName(summaryName, connection);
            if (summary != null) {
                summaryToExport = new Summaries();
                summaryToExport.addSummary(summary);
            }

        }

        if (summaryToExport != null) {
            Summary[] summaries = summaryToExport.getSummary();
            for (int i = 0; i < summaries.length; i++)
                ListOfSummaries.add(summaries[i]);

        } else
            _logger.debug4("listSummaries(): No summaries to list");

        return ListOfSummaries;
    }

    /**
     * Name-only lookup that returns whatever the DAO finds; callers treat null as absent, and only
     * DAO failures are wrapped.
     */
    public SummaryDefinitionDTO findSummaryDefinition(String summaryName, Connection connection) throws SummaryServiceException {

        SummaryDefinitionDTO summDefDTO = null;

        try {
            summDefDTO = SummaryDefinitionDAO.getInstance().findSummary(summaryName, connection);

        } catch (SummaryServiceDAOException e) {
            _logger.debug4("findSummaryDefinition(): " + e.getMessage(), e);
            throw new SummaryServiceException(e);
        }

        return summDefDTO;
    }

    /**
     * @see com.valvalia.pm.summaryservice.ISummaryCfgService#findSummaryDefinition(java.lang.String, java.lang.String, java.sql.Connection)
     */
    public SummaryDefinitionDTO findSummaryDefinition(String summaryName, String interval, Connection connection) throws SummaryServiceException {

        // Returns the row only when its XML lists the requested interval. A missing row and a
        // missing interval both give null, so callers cannot tell them apart.
        SummaryDefinitionDTO summDefDTO = null;

        try {
            summDefDTO = SummaryDefinitionDAO.getInstance().findSummary(summaryName, connection);

            // return null if no summary def was found in the SUMMARY_DEFINITION table
            if (summDefDTO == null)
                return null;

            if (_logger.isDebug1On())
                _logger.debug1("found xml definition for summary=" + summaryName + ", interval=" + interval);

            // now check if the interval is indeed in the summary definition
            String summaryXML = summDefDTO.getSummary();

            Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(summaryXML, true);
            IntervalsRequired intReq = summaries.getSummary()[0].getSummaryAttributes().getIntervalsRequired();
            Interval[] intervals = intReq.getInterval();

            boolean success = false;

            // Matching ignores case and the loop does not stop at the first hit; for example,
            // "WEEKLY" matches a weekly type.
            for (int i = 0; i < intervals.length; i++) {
                
                if (intervals[i].getType().toString().equalsIgnoreCase(interval)) {
                    
                    if (_logger.isDebug1On())
                        _logger.debug1("found interval " + interval + " in xml definition: " + summaryXML);
                    
                    success = true;
                }
            }

            // no such interval was found in tha summary xml definition
            if (success == false)
                return null;

            return summDefDTO;

        } catch (SummaryServiceDAOException e) {

            // Each DAO or parse failure is logged and wrapped; only the DAO case copies the
            // cause's message into the new exception.
            _logger.debug4("findSummaryDefinition(): " + e.getMessage(), e);
            throw new SummaryServiceException(e.getMessage(), e);

        } catch (MarshalException e) {

            _logger.debug4("findSummaryDefinition(): " + e.getMessage(), e);
            throw new SummaryServiceException(e);

        } catch (ValidationException e) {

            _logger.debug4("findSummaryDefinition(): " + e.getMessage(), e);
            throw new SummaryServiceException(e);

        } catch (FileNotFoundException e) {

            _logger.debug4("findSummaryDefinition(): " + e.getMessage(), e);
            throw new SummaryServiceException(e);
        }
    }


    /**
     * @param definitionDTO
     * @return Collection<SummaryHistoryDTO>
     * @throws SummaryServiceException
     */
    public Collection getSummaryStatus(SummaryDefinitionDTO definitionDTO, Connection connection) throws SummaryServiceException {

        // History rows for the definition's summary id, returned as the DAO gives them.
        List records = new ArrayList();

        try {
            records = (ArrayList) SummaryHistoryDAO.getInstance().findHistory(
                    definitionDTO.getSummary_id(), connection);
        } catch (SummaryServiceDAOException e) {
            _logger.debug4("getSummaryStatus(): " + e.getMessage(), e);
            throw new SummaryServiceException(e);
        }
        return records;
    }


    /**
     * @param histDTO
     * @return Collection<SummarySummarizedDateDTO>
     * @throws SummaryServiceException
     *
     */
    public Collection getSummaryDates(SummaryHistoryDTO histDTO, Connection connection) throws SummaryServiceException {
        // Summarized dates for one history row, looked up by its history id.
        List records = new ArrayList();
        try {
            records = (ArrayList) SummarySummarizedDatesDAO.getInstance().findSummarized(
                    histDTO.getSummary_history_id(), connection);
        } catch (SummaryServiceDAOException e) {
            _logger.debug4("getSummaryDates(): " + e.getMessage(), e);
            throw new SummaryServiceException(e);
        }
        return records;
    }

    /**
     * <p>
     * Cleans up when finished with the task
     * </p>
     *
     * @throws SummaryServiceException
     */
    public void cleanUp(Connection connection) throws SummaryServiceException {
        // Closes the given connection if it is not null; a close failure is wrapped with its
        // message only, without the cause attached.
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (SQLException e) {
            _logger.debug4("cleanUp(): " + e.getMessage(), e);
            throw new SummaryServiceException(e.getMessage());
        }

    }

    /**
     * <p>
     * Export Summary definitions by interval
     * </p>
     *
     * @param interval
     * @return Summaries
     */
    public Summaries exportSummareisIntv(String interval, Connection connection) throws SummaryServiceException {

        // Builds one Summary per export record for the interval. The result is null when the DAO
        // returns no records, not an empty Summaries.
        ArrayList records = null;
        Summaries summaries = null;

        SummaryExportDefHistoryDTO exportDTO = null;
        String definition = null;

        try {
            records = (ArrayList) SummaryExportDefHistoryDAO.getInstance().findExDefSummaries(interval, connection);
            if (records.size() != 0) {
                // create a castor object
                summaries = new Summaries();
                Summary summary = null;
                // iterate through the records
                for (int i = 0; i < records.size(); i++) {
                    exportDTO = (SummaryExportDefHistoryDTO) records.get(i);
                    // get the summary definition of the record
                    definition = exportDTO.getDefinitioin();
                    // unmarshall it
                    summary = (Summary) SummaryServiceUtils.unmarshalXML(definition, true);
                    // create a status list and store it in
                    StatusList newStatusList = new StatusList();
                    // Each summary gets a fresh status list, so any status list in the stored
                    // definition XML is replaced.
                    summary.setStatusList(newStatusList);
                    // add the status history entry if the record has one
                    if (exportDTO.getHistory_id() != -1) {
                        Status status = SummaryServiceUtils.buildSummaryStatusHistory(exportDTO);
                        newStatusList.addStatus(status);
                    }
                    // add the summary to the castor object
                    summaries.addSummary(summary);

                }

            }

        } catch (Exception e) {
            // Any failure, including a record whose XML does not parse, aborts the whole export.
            String errorMessage = "Unable to export summary for interval: " + interval + ". Reason:" + e.getMessage();
            _logger.debug4(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);
        }

        //return the result
        return summaries;
    }

    
    /**
     * Joined definition and history records for one summary id; exportSummaryByName parses the
     * definition of the first record and builds statuses from all of them.
     */
    public Collection exportSummary(long summary_id, Connection connection) throws SummaryServiceException {

        List records = new ArrayList();
        try {
            records = (ArrayList) SummaryExportDefHistoryDAO.getInstance().findExDefSummary(summary_id, connection);
        } catch (SummaryServiceDAOException e) {
            _logger.debug4("exportSummary(): " + e.getMessage());
            throw new SummaryServiceException(e);
        }
        return records;
    }


    /**
     * (non-Javadoc)
     *
     * @see com.valvalia.pm.summaryservice.ISummaryCfgService#summaryExists(java.lang.String, java.lang.String, java.sql.Connection)
     */
    public boolean summaryExists(String summaryName, String interval, Connection connection) throws NullPointerException, SummaryServiceException {

        // Empty strings are rejected like nulls, and all three checks raise NullPointerException
        // before any lookup.
        if (summaryName == null || summaryName.length() == 0)
            throw new NullPointerException(this.getClass() + "#summaryExists: the specified summary name cannot be null or empty");

        if (interval == null || interval.length() == 0)
            throw new NullPointerException(this.getClass() + "#summaryExists: the specified interval cannot be null or empty");

        if (connection == null)
            throw new NullPointerException(this.getClass() + "#summaryExists: the specified connection cannot be null");

        boolean xmlDefExists = false;

        // True when the stored XML lists the interval, compared ignoring case.
        Object xmlDef = findSummaryDefinition(summaryName, interval, connection); // check whether the key or interval exists

        if (xmlDef != null)
            xmlDefExists = true;

        // may be the whole summary exists in vmm but not the whole definition.
        VMMHelper vmmHelper = new VMMHelper(connection, connection);
        boolean existsInVMM = false;

        try {
            // An unknown table reported by the vmm counts as absent rather than as an error.
            existsInVMM = vmmHelper.summaryExists(summaryName, interval);

        } catch (VMMUnknownTableException e) {
            existsInVMM = false;
        }

        // Either source is enough: a summary present in the vmm without a stored definition, or
        // the reverse, is reported as existing.
        boolean exists = xmlDefExists || existsInVMM;

        if (_logger.isDebug4On())
            _logger.debug4("summary name=" + summaryName + ", interval=" + interval + " exists=" + exists + "(xml exists=" + xmlDefExists + ", vmm def exists=" + existsInVMM + ")");

        return exists;
    }

    /**
     * @see com.valvalia.pm.summaryservice.ISummaryCfgService#getLastSuccessfulRun(java.lang.String, java.lang.String, java.sql.Connection)
     */
    public Date getLastSuccessfulRun(String summaryName, String interval, Connection connection) throws SummaryServiceException {

        // These argument checks raise IllegalArgumentException, unlike summaryExists; empty
        // strings count as missing.
        if (summaryName == null || summaryName.length() == 0)
            throw new IllegalArgumentException("summaryName param is null");

        if (interval == null || interval.length() == 0)
            throw new IllegalArgumentException("interval param is null");

        if (connection == null)
            throw new IllegalArgumentException("connection param is null");


        Date lastSuccesRun = null;
        // Delegated without a try block, so the utility's exceptions reach the caller unchanged.
        lastSuccesRun = SummaryServiceUtils.getLastSuccessfulRun(summaryName, interval, connection);
        return lastSuccesRun;
    }

    /**
     * See interface for javadoc
     */
    public Date getFirstSuccessfulRun(String summaryName, String interval, Connection connection) throws SummaryServiceException {

        if (summaryName == null || summaryName.length() == 0)
            throw new IllegalArgumentException("summaryName param is null");

        if (interval == null || interval.length() == 0)
            throw new IllegalArgumentException("interval param is null");

        if (connection == null)
            throw new IllegalArgumentException("connection param is null");

        Date lastSuccesRun = null;

        try {
            // Same checks as getLastSuccessfulRun, but here a DAO failure is wrapped in a
            // SummaryServiceException.
            lastSuccesRun = SummaryServiceUtils.getFirstSuccessRun(summaryName, interval, connection);

        } catch (SummaryServiceDAOException e) {

            _logger.debug4("getFirstSuccessfulRun(): " + e.getMessage());
            throw new SummaryServiceException(e);
        }
        return lastSuccesRun;

    }

    /**
     * See interface for javadocs
     */
    public Summaries exportAllSummaries(Connection connection) throws SummaryServiceException {
        Summaries result = null;
        // A new helper is made on each call; listSummaries and exportSummariesType both read from
        // this export.
        SummaryExportHelper helper = new SummaryExportHelper();
        result = helper.exportAllSummaries(connection);
        return result;
    }

    /**
     * See interface for javadocs
     */
    public Summaries exportSummariesType(String type, Connection connection) throws SummaryServiceException {
        Summaries result = new Summaries();

        // Filters by summary type, ignoring case; when nothing matches, the result is an empty
        // Summaries rather than null.
        Summary[] allSummaries = exportAllSummaries(connection).getSummary();
        for (int i = 0; i < allSummaries.length; i++) {
            if (allSummaries[i].getSummaryAttributes().getSummaryType().toString().equalsIgnoreCase(type))
                result.addSummary(allSummaries[i]);
        }

        return result;

    }

    /**
     * See interface for javadocs
     */
    public Summary exportSummaryByName(String summaryName, Connection connection) throws SummaryServiceException {

        Summary summary = null;

        try {
            // Null is returned when no row has the name or when the export holds no records.
            SummaryDefinitionDTO sumaryDTO = SummaryDefinitionDAO.getInstance().findSummary(summaryName, connection);
            if (sumaryDTO != null) {

                ArrayList records = (ArrayList) exportSummary(sumaryDTO.getSummary_id(), connection);
                if (records.size() != 0) {

                    // Only the first record's XML is parsed; every record then contributes its
                    // history as a status, except those with history id -1. Example: records with
                    // history ids 5, 7 and -1 give one Summary with two statuses.
                    SummaryExportDefHistoryDTO exportDTO = (SummaryExportDefHistoryDTO) records.get(0);
                    // get the first definition
                    String definition = exportDTO.getDefinitioin();
                    // parse the first one
                    summary = (Summary) SummaryServiceUtils.unmarshalXML(definition, true);
                    StatusList newStatus = new StatusList();
                    summary.setStatusList(newStatus);
                    // iterate through all records and add the statuses
                    for (int i = 0; i < records.size(); i++) {
                        SummaryExportDefHistoryDTO exportStatusDTO = (SummaryExportDefHistoryDTO) records.get(i);
                        if (exportStatusDTO.getHistory_id() != -1) {
                            Status status = SummaryServiceUtils.buildSummaryStatusHistory(exportStatusDTO);
                            newStatus.addStatus(status);
                        }
                    }

                }

            }

        } catch (SummaryServiceDAOException dao) {
            _logger.debug4("exportSummaryByName(): " + dao.getMessage(), dao);
            throw new SummaryServiceException(dao);
        } catch (MarshalException mx) {
            _logger.debug4("exportSummaryByName(): " + mx.getMessage(), mx);
            throw new SummaryServiceException(mx);
        } catch (ValidationException vx) {
            _logger.debug4("exportSummaryByName(): " + vx.getMessage(), vx);
            throw new SummaryServiceException(vx);
        } catch (FileNotFoundException fx) {
            _logger.debug4("exportSummaryByName(): " + fx.getMessage(), fx);
            throw new SummaryServiceException(fx);
        }
        return summary;
    }

    /**
     * The creation methods read this flag when they run, so a change through the setter affects
     * only later creations.
     */
    public boolean getIgnoreaggr() {
        return ignoreaggr;
    }

    public void setIgnoreaggr(boolean ignoreaggr) {
        this.ignoreaggr = ignoreaggr;
    }
}
