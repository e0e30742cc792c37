/*
 * Keeps summary definitions in step on two sides: XML definitions stored through the summary
 * definition DAO, and the matching summary tables built or dropped through a VMMHelper. Creation
 * builds each required interval in the VMM first, then marshals the Summary model into a Summaries
 * XML document and inserts or updates it. Deletion asks the VMM to drop intervals, then edits or
 * removes the stored XML; deleting daily also removes the weekly and monthly intervals built from
 * daily. Read paths unmarshal stored or exported XML back into Summary objects and attach status
 * history. Callers pass open JDBC connections, and create and compile paths need setVMMHelper to
 * have run first.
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
import com.valvalia.pm.summaryservice.exception.UserMessageException;
import com.valvalia.pm.summaryservice.model.Field;
import com.valvalia.pm.summaryservice.model.FieldList;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.IntervalsRequired;
import com.valvalia.pm.summaryservice.model.Status;
import com.valvalia.pm.summaryservice.model.StatusList;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.DefaultVMMHelperImpl;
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

public class SummaryCfgService implements ISummaryCfgService {

private static final String AVERAGE_AGGREGATOR = "A";

/**
 * One logger shared by every instance; most messages are guarded by a level check so strings are
 * only built when that level is on.
 */
protected static CTLogger _logger = LoggingManager.getLogger(SummaryCfgService.class);

    /**
     * Null until setVMMHelper runs, so createSummaryFromCli and postProcessSummaries fail if
     * called before it; deleteSummary and summaryExists build their own helper instead.
     */
    private VMMHelper vmmHelper = null;

    /**
     * This method needs to be called prior to performing any operations.
     * The specified VMMHelpere instance will be utilized for doing VMM
     * access.
     * 
     * @param vmm the VMMHelpere instance.
     */
    public void setVMMHelper(VMMHelper vmm) {
        vmmHelper = vmm;
    }

    /**
     * This method needs to be called after one or more summaries have been stored
     * in the VMM and the XML definitions. The method compiles the persistent
     * expressions of Expression-based summaries. 
     */ 
    public void postProcessSummaries() {
        vmmHelper.compileExpressions();
    }
    
    /*
     * @param summaryName (String) the name of the summary to delete 
     * @param intervalToDelete (String) the summary interval type to delete			
     * @param removeAll (boolean): if true, delete everything (all intervals), if false, delete only the specified interval. Also,
     *  							if true, ignore the interval parameter and delete all intervals and the complete summary. 
     * @throws SummaryServiceException
     * @throws UserMessageException
     */
    public void deleteSummary(String summaryName , String intervalToDelete , boolean removeAll,Connection ddl,Connection dml ,boolean removeUDCFields,String udcName) throws SummaryServiceException,UserMessageException {
    	
        // Works in three modes. removeAll drops all five intervals in the VMM and the whole stored
        // definition. removeUDCFields drops one UDC field from the VMM tables and from the
        // definition's field list. Otherwise one interval and its dependants are dropped and
        // removed from the definition, or the whole definition goes when no interval would remain.
        // A missing definition raises a UserMessageException keyed as does-not-exist. Every other
        // failure inside the try is wrapped in SummaryServiceException.
        if (_logger.isDebug4On())
        {
            _logger.debug4("attempting to delete summary=" + summaryName + ", interval=" + intervalToDelete + ", removeAll=" + removeAll + " from the system...");
        }

        Connection ddlConnection = null;
        Connection dmlConnection = null;
        String entityNameIn = null;
        String fieldNameIn = null;
        // udcName must have the form EntityName.UDCName: for "Cell.Drops" indexOf gives 4, split
        // yields ["Cell","Drops"], so entityNameIn is "Cell" and fieldNameIn is "Drops". A name
        // with no dot splits to one element, and the RuntimeException is thrown before the try, so
        // it is not wrapped.
        if (removeUDCFields && udcName != null) {
        	int pos = udcName.indexOf(".");
           	String[] names = udcName.split("\\.", pos);
           	if (names.length != 2) {
        		throw new RuntimeException("UDC name specified must be of the format EntityName.UDCName");
        	}
        	entityNameIn = names[0];
        	fieldNameIn = names[1];
        }
        ArrayList summaryToDelete = null;       
        try
        {
            ddlConnection = ddl;
            dmlConnection = dml;
            // This local helper hides the field of the same name, so deletion runs on the passed
            // dml and ddl connections whatever setVMMHelper was given.
            DefaultVMMHelperImpl vmmHelper = new DefaultVMMHelperImpl(dml,ddl);
            List intervalsToDelete = new ArrayList();
            // Names the VMM intervals to drop. removeAll lists all five. A UDC removal with a null
            // or empty interval also lists all five. Any other call lists only the requested
            // interval.
            if (removeAll)
            {
                intervalsToDelete.add("hourly");
                intervalsToDelete.add("raw");
                intervalsToDelete.add("daily");
                intervalsToDelete.add("weekly");
                intervalsToDelete.add("monthly");
            }
            else if (removeUDCFields && (intervalToDelete == null || intervalToDelete.length() == 0))
            {
                intervalsToDelete.add("raw");
                intervalsToDelete.add("hourly");
                intervalsToDelete.add("daily");
                intervalsToDelete.add("weekly");
                intervalsToDelete.add("monthly");
            }
            else
            {
                intervalsToDelete.add(intervalToDelete);
            }            

            // The VMM deletion request is made here, before the definition lookup below, so it has
            // already been sent when the lookup reports that the summary does not exist.
            if (removeUDCFields)
            {
            	vmmHelper.deleteSummariesUDC(summaryName, intervalsToDelete, udcName);             
            }
            
            else
            {            
            	vmmHelper.deleteSummaries(summaryName, intervalsToDelete);
            }

            // outta here if the requested summary doesn't exist
            SummaryDefinitionDAO defDao = SummaryDefinitionDAO.getInstance();
            // Read through the ddl connection; every write later in the method goes through dml.
            SummaryDefinitionDTO summaryDTO =  defDao.findSummary(summaryName, ddlConnection);
            if (summaryDTO == null) {
                _logger.debug1("deleteSummary(): Summary not found");
                UserMessageException umexp = new UserMessageException();
                umexp.setLocalisedMessageKey("summary.message.task.list.summary.does.not.exist");
                umexp.setLocalisedMessageParams(new Object[] {summaryName});
                umexp.setIsAntError(true);
                throw umexp;
            }

            // The whole stored definition is removed in one DAO call, with no XML editing.
            if (removeAll)
            {
                defDao.deleteSummary(summaryName, dmlConnection);
                if (_logger.isDebug1On())
                {
                    _logger.debug1("Summary with name=" + summaryName + " and all intervals completely deleted from the system");
                }
            }
            else if (removeUDCFields)
            {
	            // Read again through the wrapper, so DAO errors come back as
	            // SummaryServiceException. A null result returns without writing anything.
	            summaryDTO = findSummaryDefinition(summaryName, ddlConnection);
	            if (summaryDTO == null)
	            {
	                if (_logger.isDebug1On())
	                {
	                    _logger.debug1("Summary with name=" + summaryName + " has no such interval " + intervalToDelete);
	                }
	                return;
	            }            
	            // remove the UDC field from the summary defintion
	            String summaryXML = summaryDTO.getSummary();
	            Summaries summaries = (Summaries)SummaryServiceUtils.unmarshalXML(summaryXML, true);
	            Summary summary = summaries.getSummary(0);
	            FieldList fieldList = summary.getSource().getFieldList();
	            Field[] fields = fieldList.getField();
	            // Only the first summary in the document is edited. Each field whose source entity
	            // and field name both equal the parsed UDC parts exactly, with case counted, is
	            // removed from the FieldList.
	            for(int i= 0; i < fields.length; i++)
	            {
	            	 String entityName = fields[i].getSourceField().getEntity();
	            	 String fieldName = fields[i].getSourceField().getFieldName();
	            	 _logger.debug1("Skipping paramaters " + entityName + " " + fieldName);
	            	 _logger.debug1("Skipping paramaters " + entityName + " " + fieldName);
	            	 if (entityName.toString().equals(entityNameIn) &&  fieldName.toString().equals(fieldNameIn))
	            	 {
	                  	_logger.debug1("Removing paramaters " + entityName + " " + fieldName);	                    		
	            		fieldList.removeField(fields[i]);
	            	 }
                   
	            }	         
	            // The edited list is set back, and the document is marshalled again as UTF-8. The
	            // DTO read above is reused for the update through dml.
	            summary.getSource().setFieldList(fieldList); // update the fieldlist
	
	            // save the new summary definition
	            String XMLString = SummaryServiceUtils.marshalXML(summaries, "UTF-8", true);
	            summaryDTO.setSummary(XMLString);
	            defDao.updateSummary(summaryDTO, dmlConnection);
            }

            
            else
            {
	            // The interval-aware lookup checks the interval name and throws
	            // UserMessageException when the definition lacks that interval. A null here
	            // therefore only means no definition is stored.
	            summaryDTO = findSummaryDefinition(summaryName, intervalToDelete, ddlConnection);            	
	            if (summaryDTO == null)
	            {
	                if (_logger.isDebug1On())
	                {
	                    _logger.debug1("Summary with name=" + summaryName + " has no such interval " + intervalToDelete);
	                }
	                return;
	            }
	
	            // remove the interval from the summary defintion
	            String summaryXML = summaryDTO.getSummary();
	            Summaries summaries = (Summaries)SummaryServiceUtils.unmarshalXML(summaryXML, true);	           	           
	
	            // Only the first summary's IntervalsRequired is consulted and edited.
	            IntervalsRequired intReq = summaries.getSummary()[0].getSummaryAttributes().getIntervalsRequired();
	
	            Interval[] intervals = (Interval[])intReq.getInterval();
	
	            // if deleting a daily interval, then remove weekly and monthly also since they
	            // are dependent on the daily summaries 
	            summaryToDelete = getDepSummariesToDelete(intervals, intervalToDelete);
	
	            // An empty list means the requested type is not among the definition's intervals,
	            // so nothing more is changed in the VMM or the XML.
	            if (summaryToDelete.size() == 0)
	            {
	                // interval does not exists in summary definition
	                if (_logger.isDebug1On())
	                {
	                    _logger.debug1("interval " + intervalToDelete + " does not exist in summary definition: " + summaryXML + ". Deleting nothing...");
	                }
	                return;
	            }
	
	            // remove the affected intervals from the vmm
	            vmmHelper.deleteSummaries(summaryName, summaryToDelete);
	
	            // if summary to delete does not delete all intervals, then remove
	            // the specific intervals from summary defintion
	            if (summaryToDelete.size() != intervals.length)
	            {
	                // Fewer names than intervals means some intervals remain. Each deleted name
	                // removes every Interval of that type, ignoring case. Example: hourly, daily,
	                // weekly and monthly, with weekly and monthly sourced from daily. Deleting
	                // daily gives [daily, weekly, monthly], 3 of 4, so only hourly stays.
	                Iterator iter = summaryToDelete.iterator();
	
	                while (iter.hasNext())
	                {
	                    String inter = (String) iter.next();
	                    for (int i = 0; i < intervals.length; i++)
	                    {
	                        if (inter.equalsIgnoreCase(intervals[i].getType().toString()))
	                        {
	                            intReq.removeInterval(intervals[i]);
	                        }
	                    }
	                }
	
	                // save the new summary definition
	                summaries.getSummary(0).getSummaryAttributes().setIntervalsRequired(intReq);
	                // The trimmed document is written over the stored definition through dml
	                // before the history rows are cleared.
	                String XMLString = SummaryServiceUtils.marshalXML(summaries, "UTF-8", true);
	                summaryDTO.setSummary(XMLString);
	                defDao.updateSummary(summaryDTO, dmlConnection);
	
	                // delete the status history records for the specified intervals.
	                Iterator histIter = summaryToDelete.iterator();
	                SummaryHistoryDAO historyDao = SummaryHistoryDAO.getInstance();
	                while (histIter.hasNext())
	                {
	                    // History rows are keyed by a one-letter interval code, the first
	                    // character of the name: "weekly" becomes 'w', the same code the VMM
	                    // create methods derive with substring(0, 1).
	                    historyDao.deleteHistory(summaryDTO.getSummary_id(), ((String) histIter.next()).charAt(0), dmlConnection);
	                }
	
	                if (_logger.isDebug1On())
	                {
	                    _logger.debug1("Summary with name=" + summaryName + " and interval=" + intervalToDelete + " completely deleted from the system");
	                }
	            }
	            // if all intervals in the summary definition have been deleted, then
	            // just delete the entire summary details
	            else
	            {
	                // Equal counts mean every interval is being removed. Example: daily, weekly
	                // and monthly, the last two sourced from daily. Deleting daily returns three
	                // names for three intervals, so the whole definition is deleted instead of
	                // being saved with no intervals.
	                defDao.deleteSummary(summaryName, dmlConnection);
	                if (_logger.isDebug1On())
	                {
	                    _logger.debug1("Summary with name=" + summaryName + " and intervals=" + summaryToDelete.size() + " completely deleted from the system");
	                }
	            }
            }
        }
        catch (UserMessageException umex)
        {
            // Rethrown unchanged so the caller keeps the localised message key, its parameters and
            // the ant-error flag.
            throw umex;
        }
        catch (Exception ex)
        { 
            // Any other failure, including SummaryServiceException from the helper lookups, is
            // wrapped again with the cause's message.
            throw new SummaryServiceException(ex.getMessage(), ex);
        }

        if (_logger.isDebug4On())
        {
            _logger.debug4("sucessfully cleaned summary name=" + summaryName + ", interval=" + intervalToDelete + " from summary xml definition and vmm");
        }
    }
	
    /**
     * Builds the list of interval names to drop, matching the requested type while ignoring case.
     * Only daily cascades: it adds daily, then weekly and monthly when those intervals name daily
     * as their source. Any other match adds just its own type, so deleting hourly leaves a daily
     * sourced from hourly in place. A type missing from the array gives an empty list, and a type
     * listed twice is added twice.
     */
    private ArrayList getDepSummariesToDelete(Interval[] intervals, String intervalToDelete) {

        ArrayList summaryToDelete = new ArrayList();
        for (int i = 0; i < intervals.length; i++)
        {
            if (intervals[i].getType().toString().equalsIgnoreCase(intervalToDelete))
            {
                // delete the dependent intervals
                if (intervals[i].getType().toString().equalsIgnoreCase("daily"))
                {  				 
                    summaryToDelete.add("daily");
                    for (int j = 0; j < intervals.length; j++)
                    {
                        if (intervals[j].getType().toString().equalsIgnoreCase("weekly") && intervals[j].getSource().toString().equalsIgnoreCase("daily"))
                        {

                            summaryToDelete.add("weekly");
                        }
                        if (intervals[j].getType().toString().equalsIgnoreCase("monthly") && intervals[j].getSource().toString().equalsIgnoreCase("daily"))
                        {

                            summaryToDelete.add("monthly");
                        }
                    }
                }				
                else
                { 
                    summaryToDelete.add(intervals[i].getType().toString());
                }
            }
        }
        return summaryToDelete;

    }

    /**
     * Stores only the XML definition, owned by user id tpId; no VMM tables are touched. An
     * existing definition with the same name aborts the call. Because the catch also covers that
     * throw, the caller receives it wrapped again with the "Unable to create summary from vmm"
     * prefix.
     */
    public void createSummaryFromVMM(Summary summary, int tpId, Connection connection) throws SummaryServiceException {



        try
        {
            // fail if a summary xml definition already exists
            SummaryDefinitionDTO summDefDTO = null;
            summDefDTO = findSummaryDefinition(summary.getName(), connection);

            if(summDefDTO != null)
            {
                _logger.debug4("Summary :"+summary.getName()+" already exists");
                throw new SummaryServiceException("Summary :"+summary.getName()+" already exists");
            }
            // fresh summary, store its xml definition
            summDefDTO = new SummaryDefinitionDTO();
            Summaries sum = new Summaries();
            sum.addSummary(summary);
            // The one summary is wrapped in a Summaries root, the shape the read paths unmarshal
            // and index with getSummary(0).
            String XMLString = SummaryServiceUtils.marshalXML(sum, "UTF-8", true);
            summDefDTO.setSummary(XMLString);
            summDefDTO.setSummary_name(summary.getName());
            summDefDTO.setUser_id(tpId);
            SummaryDefinitionDAO defDAO = SummaryDefinitionDAO.getInstance();
            defDAO.insertSummary(summDefDTO, connection);


        }
        catch (Exception e) {
            String errorMessage = "Unable to create summary from vmm: " + summary.getName() + ". Reason: " + e.getMessage();
            _logger.debug4(errorMessage,e);
            throw new SummaryServiceException(errorMessage, e);
        }
    }

    /**
     * Builds every required interval in the VMM through the injected helper, then writes the XML.
     * When no definition exists, a new one is inserted with user id 1. Otherwise the stored
     * document's first summary is replaced by the given one. The lookup reads through ddl and the
     * writes go through dml. VMM creation runs before the XML write, so a VMM failure leaves the
     * stored definition as it was.
     */
    public void createSummaryFromCli(Summary summary,Connection ddl,Connection dml) throws SummaryServiceException {

        Connection ddlConnection = null;
        Connection dmlConnection = null;
        String summaryName = summary.getName();

        try
        {
            ddlConnection = ddl;
            dmlConnection = dml;

            // look up any existing summary xml definition
            SummaryDefinitionDTO summDefDTO = null;
            summDefDTO = findSummaryDefinition(summaryName, ddlConnection);

            createSummaryInVMM(summary);

            if (summDefDTO == null)
            {
                // no pre-existing summary xml definiton.
                // need to create one and add to summary xml definition
                if (_logger.isDebug1On())
                {
                    _logger.debug1("found existing summary xml definition for summary=" + summaryName + ". about to create summary in the vmm...");
                }

                summDefDTO = new SummaryDefinitionDTO();
                Summaries sum = new Summaries();
                sum.addSummary(summary);
                String xmlString = SummaryServiceUtils.marshalXML(sum, "UTF-8", true);
                summDefDTO.setSummary(xmlString);
                summDefDTO.setSummary_name(summaryName);
                summDefDTO.setUser_id(1);
                SummaryDefinitionDAO defDAO = SummaryDefinitionDAO.getInstance();
                defDAO.insertSummary(summDefDTO, dmlConnection);
            }
            else
            {
                String summaryXML = summDefDTO.getSummary();
                Summaries summaries = (Summaries)SummaryServiceUtils.unmarshalXML(summaryXML, true);

                // setSummary(0, ...) replaces the first entry in place; any further summaries in
                // the stored document are kept.
                summaries.setSummary(0, summary);
                String xmlString = SummaryServiceUtils.marshalXML(summaries, "UTF-8", true);
                summDefDTO.setSummary(xmlString);
                SummaryDefinitionDAO defDao = SummaryDefinitionDAO.getInstance();
                defDao.updateSummary(summDefDTO, dmlConnection);

            }
        }
        catch (VMMUnknownTableException exp)
        {
            // A missing source table becomes a localised error that names the summary.
            SummaryServiceException ssexp = new SummaryServiceException("Unable to return summary definition for specified source ", exp);
            ssexp.setLocalisedMessageKey("summary.error.task.create.summary.source.table.does.not.exist"); 
            ssexp.setLocalisedMessageParams(new Object[]{summaryName});
            throw ssexp;
        }
        catch (InvalidSummaryAggregationMethodException e)
        {			
            // Rethrown as is, so an aggregation clash keeps its own exception type.
            throw e;
        }
        catch (SummaryServiceException sse)
        {			
            throw sse;
        }		
        catch (Exception ex)
        { 
            // Remaining failures, marshalling errors among them, are wrapped without an added
            // message.
            throw new SummaryServiceException(ex);
        }

    }

    /**
     * SummaryServiceUtils.isComplexSummary picks the path. Both paths walk IntervalsRequired and
     * skip intervals the VMM already has, so a repeated call only adds the intervals that are
     * missing.
     */
    private void createSummaryInVMM(Summary summary) throws SummaryServiceException {
        if (SummaryServiceUtils.isComplexSummary(summary))
        {
            createComplexSummaryInVMM(summary);
        }
        else
        {
            createSimpleSummaryInVMM(summary);
        }    	
    }

    /**
     * Returns null when the summary has no attributes or no database attributes; that null is
     * passed unchanged to the VMM create calls.
     */
    private String resolveTableSpace(Summary summary)
    {
        String tableSpace = null;
        if (summary.getSummaryAttributes() != null && summary.getSummaryAttributes().getDatabaseAttributes() != null)
        {
            tableSpace = summary.getSummaryAttributes().getDatabaseAttributes().getTablespace();
        }

        if (_logger.isDebug1On())
        {
            _logger.debug1("resolved custom tablespace from summary:" + summary.getName());
        }

        return tableSpace;
    }

    /**
     * Complex summaries are keyed in the VMM by summary name and one-letter interval code. For
     * each missing interval, a definition is created on the source entity and the destination KPIs
     * are derived from the summary and the source interval. The table is then created, and
     * removeSummaryKpiClash is called with the same KPI collection. ignoreaggr is passed on to the
     * KPI derivation.
     */
    private void createComplexSummaryInVMM(Summary summary) throws VMMSummaryException, InvalidFieldAggregationMethodException,  SummaryServiceException {

        Interval[] intervals = (Interval[])summary.getSummaryAttributes().getIntervalsRequired().getInterval();     
        String name = summary.getName();
        String entity = summary.getSource().getEntity();
        String tableSpace = resolveTableSpace(summary);

        for (int i = 0; i < intervals.length; i++)
        {                
            // The first letter of the type is kept: "monthly" gives "m". The source interval keeps
            // its full name.
            String interval = intervals[i].getType().toString().substring(0, 1);                
            String sourceInterval = intervals[i].getSource().toString();

            // Skipping intervals that already exist lets a partly built summary be completed by
            // calling again.
            if (vmmHelper.summaryExists(name, interval))
            {
                if (_logger.isDebug4On())
                {
                    _logger.debug4("complex summary name=" + name + ", interval=" + interval + " already exists in vmm, skipping creation...");
                }
            }
            else
            {
                SummaryDefinition summDef = vmmHelper.createComplexSummaryDefinition(name, entity, interval, tableSpace);
                Collection kpis = vmmHelper.getDestinationKPIs(summDef, summary , interval , sourceInterval , getIgnoreaggr());
                vmmHelper.createSummary(summDef, kpis);
                vmmHelper.removeSummaryKpiClash(summary, kpis, interval);

                if (_logger.isDebug4On())
                {
                    _logger.debug4("created summary " + name + ", interval=" + interval + " with " + kpis.size() + " pegs in the vmm...");
                }
            }
        }

    }

    /**
     * Simple summaries are keyed by the upper-cased source table name, so "cell_stats" is checked
     * and created as "CELL_STATS" for each one-letter interval code. The tablespace and ignoreaggr
     * are passed on unchanged.
     */
    private void createSimpleSummaryInVMM(Summary summary) throws VMMSummaryException, InvalidSummaryAggregationMethodException, SummaryServiceException {

        Interval[] intervals = (Interval[])summary.getSummaryAttributes().getIntervalsRequired().getInterval();
        String source = summary.getSource().getTable().toUpperCase(); 
        String tableSpace = resolveTableSpace(summary);		

        if (_logger.isDebug4On())
        {
            _logger.debug4("attempting to create intervals for simple summary " + summary.getName() + ", tablespace=" + tableSpace + "  in the vmm...");
        }

        for (int i = 0; i < intervals.length; i++)
        {
            String interval = intervals[i].getType().toString().substring(0, 1);
            String sourceInterval = intervals[i].getSource().toString();

            if (vmmHelper.summaryExists(source, interval))
            {
                if (_logger.isDebug4On())
                {
                    _logger.debug4("simple summary name=" + source + ", interval=" + interval + " already exists in vmm, skipping creation...");
                }
            }
            else
            {


                try {
                    vmmHelper.createSimpleSummary(source, interval, sourceInterval, tableSpace , getIgnoreaggr());		
                } catch (VMMInvalidTablespaceException e) {
                    // A rejected tablespace stops the loop and becomes a localised error carrying
                    // the tablespace. Intervals created earlier in the loop are not undone here.
                    SummaryServiceException ssexp = new SummaryServiceException("Invalid Tablespace provided. "+e.getMessage(), e);
                    ssexp.setLocalisedMessageKey("summary.error.task.create.summary.invalid.tablespace");
                    ssexp.setLocalisedMessageParams(new Object[]{tableSpace});
                    throw ssexp;

                }
                if (_logger.isDebug4On())
                {
                    _logger.debug4("created " + summary.getName() + ", interval=" + intervals[i].getType() + "  in the vmm...");
                }
            }

        }	
    }

    /**
     * Sends a DTO that carries only the instance count and returns the DAO's success flag. DAO
     * errors become SummaryServiceException.
     */
    public boolean updateNumOfInstances(int numOfinst, Connection connection)  throws SummaryServiceException{
        boolean success = false;    
        
        SummaryEngineInstancesDTO instanceDTO = new SummaryEngineInstancesDTO();
        instanceDTO.setNumOfInstance(numOfinst);
        
        try{
            success = SummaryEngineInstancesDAO.getInstance().updateNumInstances(instanceDTO, connection);           
        }
        catch (SummaryServiceDAOException e){
            _logger.debug4("updateNumOfInstances(): " + e.getMessage());
            throw new SummaryServiceException(e);
        }
        return success;
    }

    /**
     * listAll takes every exported summary; otherwise only summaryName is looked up, and it may
     * match nothing. Either way a fresh list is returned, empty rather than null when there is
     * nothing to list.
     */
    public ArrayList<Summary> listSummaries(Connection connection,String summaryName, boolean listAll) throws SummaryServiceException {     

        ArrayList ListOfSummaries = new ArrayList();

        // here we will get the summary definition of a particular summary, 
        // or all summaries, and return them as a list
        Summaries summaryToExport = null;

        if (listAll)
        {
            summaryToExport = exportAllSummaries(connection);
        }
        else
        {
            Summary summary = exportSummaryByName(summaryName, connection);
            if (summary != null)
            {
                summaryToExport = new Summaries();
                summaryToExport.addSummary(summary);
            }
        }

        if (summaryToExport != null)
        {
            // The Summaries array is copied entry by entry into the list, keeping its order.
            Summary[] summaries = (Summary[])summaryToExport.getSummary();

            for (int i = 0; i < summaries.length; i++)
            {
                ListOfSummaries.add(summaries[i]);
            }
        }
        else 
        {
            _logger.debug4("listSummaries(): No summaries to list");
        }

        return ListOfSummaries;
    }

    /**
     * Plain lookup by name: returns null when no definition is stored, and wraps DAO errors.
     */
    public SummaryDefinitionDTO findSummaryDefinition(String summaryName, Connection connection) throws SummaryServiceException {
        SummaryDefinitionDTO summDefDTO = null;
        try{
            summDefDTO = SummaryDefinitionDAO.getInstance().findSummary(summaryName, connection);
        }
        catch (SummaryServiceDAOException e){
            _logger.debug4("findSummaryDefinition(): " + e.getMessage(),e);
            throw new SummaryServiceException(e);
        }    	
        return summDefDTO;
    }

    /**
     * Returns the stored definition only when its first summary requires the given interval. The
     * name is first checked against raw, hourly, daily, weekly and monthly, ignoring case: "Daily"
     * passes, while "yearly" raises an ant-flagged UserMessageException. A null interval throws
     * NullPointerException at that check. A summary with no stored definition returns null, while
     * a definition that lacks the interval raises a different UserMessageException.
     */
    public SummaryDefinitionDTO findSummaryDefinition(String summaryName, String interval, Connection connection) throws SummaryServiceException, UserMessageException {
        SummaryDefinitionDTO summDefDTO = null;
        try{

            // sanity check permissible interval.
            if (!interval.equalsIgnoreCase("raw") && 
                    !interval.equalsIgnoreCase("hourly") &&
                    !interval.equalsIgnoreCase("daily") &&
                    !interval.equalsIgnoreCase("weekly") &&
                    !interval.equalsIgnoreCase("monthly"))
            {
                UserMessageException umex = new UserMessageException();
                umex.setLocalisedMessageKey("summary.message.task.delete.interval.notsupported");
                umex.setLocalisedMessageParams(new Object[] {interval});
                umex.setIsAntError(true);
                throw umex;                     
            }
            summDefDTO = SummaryDefinitionDAO.getInstance().findSummary(summaryName, connection);

            // summary does not even exist, return a null summary definition.
            if (summDefDTO == null)
            {
                return null;
            }

            if (_logger.isDebug1On())
            {
                _logger.debug1("found xml definition for summary=" + summaryName + ", interval=" + interval);
            }

            String summaryXML = summDefDTO.getSummary();            
            Summaries summaries = (Summaries)SummaryServiceUtils.unmarshalXML(summaryXML, true);

            // Only the first summary in the stored document is checked.
            IntervalsRequired intReq = summaries.getSummary()[0].getSummaryAttributes().getIntervalsRequired();
            Interval[] intervals = (Interval[])intReq.getInterval();
            boolean success = false;

            // The loop does not stop at the first match, but a match anywhere is enough to set
            // success.
            for (int i = 0; i < intervals.length; i++)
            {
                if (intervals[i].getType().toString().equalsIgnoreCase(interval))
                {
                    if (_logger.isDebug1On())
                    {
                        _logger.debug1("found interval " + interval + " in xml definition: " + summaryXML);
                    }
                    success = true;
                }
            }   

            if (!success)
            {                
                // the interval does not exist in the definition for the summary
                UserMessageException messageException = new UserMessageException();
                messageException.setLocalisedMessageKey("summary.message.task.list.summary_interval.does.not.exist");
                messageException.setLocalisedMessageParams(new Object[] {interval});

                // Since this method is used for delete summary interval to check on valid interval
                // this causes ant to fail on this thus having a string boolean to test if this exception
                // is being thrown from ant or from user who field exported
                messageException.setIsAntError(true);
                throw messageException;
            }

        }
        catch (SummaryServiceDAOException e){
            // DAO and XML errors are logged and wrapped. UserMessageException is not caught here
            // and reaches the caller unchanged.
            _logger.debug4("findSummaryDefinition(): " + e.getMessage(),e);
            throw new SummaryServiceException(e.getMessage(), e);
        } catch (MarshalException e) {
            _logger.debug4("findSummaryDefinition(): " + e.getMessage(),e);
            throw new SummaryServiceException(e);
        } catch (ValidationException e) {
            _logger.debug4("findSummaryDefinition(): " + e.getMessage(),e);
            throw new SummaryServiceException(e);
        } catch (FileNotFoundException e) {
            _logger.debug4("findSummaryDefinition(): " + e.getMessage(),e);
            throw new SummaryServiceException(e);
        }

        return summDefDTO;
    }

    /**
     * Returns the history rows for the definition's summary id. The DAO result is cast to
     * ArrayList, so it must be an ArrayList to avoid a ClassCastException.
     */
    public Collection getSummaryStatus(SummaryDefinitionDTO definitionDTO, Connection connection) throws SummaryServiceException {
        List records = new ArrayList();
        try{
            records = (ArrayList) SummaryHistoryDAO.getInstance().findHistory(definitionDTO.getSummary_id(), connection);
        }
        catch (SummaryServiceDAOException e){
            _logger.debug4("getSummaryStatus(): " + e.getMessage(),e);
            throw new SummaryServiceException(e);
        }    	
        return records;
    }

    /**
     * Returns the summarized-dates rows for one history record, looked up by its history id.
     */
    public Collection getSummaryDates(SummaryHistoryDTO histDTO, Connection connection) throws SummaryServiceException {
        List records = new ArrayList();
        try{
            records = (ArrayList) SummarySummarizedDatesDAO.getInstance().findSummarized(histDTO.getSummary_history_id(), connection);
        }
        catch (SummaryServiceDAOException e){
            _logger.debug4("getSummaryDates(): " + e.getMessage(),e);
            throw new SummaryServiceException(e);
        }    	
        return records;
    }

    /**
     * Closes a connection the caller hands over, and ignores a null one. A close failure is
     * rethrown carrying only its message.
     */
    public void cleanUp(Connection connection) throws SummaryServiceException {
        if(connection != null){
            try {
                connection.close();
                connection = null;
            } catch (SQLException e) {
                _logger.debug4("cleanUp(): " + e.getMessage(),e);
                throw new SummaryServiceException(e.getMessage());
            }
        }        
    }
    
    /**
     * Each export row for the interval is unmarshalled as a single Summary rather than a Summaries
     * document, and given a fresh status list. A history id of -1 marks a row with no status
     * history, so no Status is added for it. Returns null, not an empty Summaries, when the DAO
     * finds no rows; any failure is wrapped with the interval in the message.
     */
    public Summaries exportSummareisIntv(String interval, Connection connection) throws SummaryServiceException {
        
        ArrayList records = null;
        Summaries summaries = null;
        try {                     
            records = (ArrayList)SummaryExportDefHistoryDAO.getInstance().findExDefSummaries(interval, connection);           
            if(records.size() != 0){
                summaries = new Summaries();
                Summary summary = null;
                for (int i=0; i<records.size(); i++){
                    SummaryExportDefHistoryDTO exportDTO = (SummaryExportDefHistoryDTO) records.get(i);
                    String definition = exportDTO.getDefinitioin();
                    summary = (Summary)SummaryServiceUtils.unmarshalXML(definition,true);
                    StatusList newStatusList = new StatusList();
                    summary.setStatusList(newStatusList);
                    if(exportDTO.getHistory_id() != -1){
                        Status status = SummaryServiceUtils.buildSummaryStatusHistory(exportDTO);
                        newStatusList.addStatus(status);
                    }
                    summaries.addSummary(summary);
                }
            }            
            return summaries;
        }catch (Exception e) {
            String errorMessage = "Unable to export summary for interval: " + interval + ". Reason:" + e.getMessage();
            _logger.debug4(errorMessage,e);
            throw new SummaryServiceException(errorMessage, e);
        }
    }

    /**
     * Returns the raw export rows for one summary id; exportSummaryByName turns them into a
     * Summary with statuses.
     */
    public Collection exportSummary(long summary_id, Connection connection) throws SummaryServiceException {    	
        List records = new ArrayList();    	
        try{
            records = (ArrayList) SummaryExportDefHistoryDAO.getInstance().findExDefSummary(summary_id, connection);
        }
        catch (SummaryServiceDAOException e){
            _logger.debug4("exportSummary(): " + e.getMessage());
            throw new SummaryServiceException(e);
        }    	
        return records;
    }

     /**
      * True when either side knows the summary: the stored XML definition lists the interval, or
      * the VMM reports it. A blank name or interval, or a null connection, throws
      * NullPointerException before any lookup. A stored definition that lacks the interval makes
      * findSummaryDefinition throw UserMessageException, so the VMM is never consulted in that
      * case.
      */
     public boolean summaryExists(String summaryName, String interval, Connection connection) throws NullPointerException, SummaryServiceException, UserMessageException {

        if (summaryName == null || summaryName.length() == 0)
            throw new NullPointerException(getClass() + "#summaryExists: the specified summary name cannot be null or empty");

        if (interval == null || interval.length() == 0)
            throw new NullPointerException(getClass() + "#summaryExists: the specified interval cannot be null or empty");

        if (connection == null)
            throw new NullPointerException(getClass() + "#summaryExists: the specified connection cannot be null");

        boolean xmlDefExists = false;
        Object xmlDef = findSummaryDefinition(summaryName, interval, connection);
        if (xmlDef != null)
            xmlDefExists = true;

        // The same connection serves both roles of the helper, and an unknown table below counts
        // as not existing.
        DefaultVMMHelperImpl vmmHelper = new DefaultVMMHelperImpl(connection, connection);
        boolean existsInVMM = false;
        try {
            existsInVMM = vmmHelper.summaryExists(summaryName, interval);
        }
        catch (VMMUnknownTableException e) {
            existsInVMM = false;
        }

        boolean exists = xmlDefExists || existsInVMM;

        if (_logger.isDebug4On())
        {
            _logger.debug4("summary name=" + summaryName + ", interval=" + interval + " exists=" + exists + "(xml exists=" + xmlDefExists + ", vmm def exists=" + existsInVMM + ")");
        }

        return exists;
    }

    /**
     * A null or empty name or interval, or a null connection, throws IllegalArgumentException;
     * otherwise the date lookup is delegated to SummaryServiceUtils.
     */
    public Date getLastSuccessfulRun(String summaryName, String interval, Connection connection) throws SummaryServiceException {
        if (summaryName == null || summaryName.length() == 0)
        {
            throw new IllegalArgumentException("summaryName param is null");
        }

        if (interval == null || interval.length() == 0)
        {
            throw new IllegalArgumentException("interval param is null");
        }

        if (connection == null)
        {	
            throw new IllegalArgumentException("connection param is null");
        }

        Date lastSuccesRun = null;
        
        lastSuccesRun = SummaryServiceUtils.getLastSuccessfulRun(summaryName, interval, connection);

        return lastSuccesRun;
    }


    /**
     * Runs the same argument checks as getLastSuccessfulRun, and here the DAO exception from the
     * lookup is wrapped in SummaryServiceException.
     */
    public Date getFirstSuccessfulRun(String summaryName, String interval, Connection connection) throws SummaryServiceException {
        if (summaryName == null || summaryName.length() == 0)
        {
            throw new IllegalArgumentException("summaryName param is null");
        }

        if (interval == null || interval.length() == 0)
        {
            throw new IllegalArgumentException("interval param is null");
        }

        if (connection == null)
        {
            throw new IllegalArgumentException("connection param is null");
        }

        Date lastSuccesRun = null;
        try{
            lastSuccesRun = SummaryServiceUtils.getFirstSuccessRun(summaryName, interval, connection);
        }
        catch (SummaryServiceDAOException e){
            _logger.debug4("getFirstSuccessfulRun(): " + e.getMessage());
            throw new SummaryServiceException(e);
        } 
        return lastSuccesRun;
    }

    /**
     * Returns a collection of all the summaries in the system.
     * 
     * @return a Summaries object with all the currently defined summaries.
     * @throws SummaryServiceException 
     */
    public Summaries exportAllSummaries(Connection connection) throws SummaryServiceException {
        
        // A new SummaryExportHelper is made on each call, and its result is returned as is.
        Summaries result = null;
        SummaryExportHelper helper = new SummaryExportHelper();
        result = helper.exportAllSummaries(connection);       
        return result;
    }
    
    /**
     * Filters the full export by summary type name, ignoring case. No match gives an empty
     * Summaries rather than null. Every summary's attributes and type are dereferenced, so each
     * summary must carry them.
     */
    public Summaries exportSummariesType(String type, Connection connection) throws SummaryServiceException 
    {
        Summaries result = new Summaries();
        // export all summaries
        Summary[] allSummaries = exportAllSummaries(connection).getSummary();
        // and keep those of the requested type
        for (int i=0; i<allSummaries.length; i++)
        {
            if (allSummaries[i].getSummaryAttributes().getSummaryType().toString().equalsIgnoreCase(type))
            {
                result.addSummary(allSummaries[i]);            
            }
        }
        return result;
    }

    /**
     * Builds a summary definition object from the info in the database, and returns it
     * to the caller as an instance of the Summary object.
     * 
     * @param summaryName (String): the name of the summary to retrieve
     * @return Summary instance which represents the summary 
     * @throws SummaryServiceException
     */
    public Summary exportSummaryByName(String summaryName, Connection connection) throws SummaryServiceException {

        // Returns null when no definition is stored or no export rows exist for its id. Otherwise
        // the first row's definition text gives the Summary, and each row whose history id is not
        // -1 adds one Status. For example, three rows with one -1 give two statuses.
        Summary summary = null;

        try {
            SummaryDefinitionDAO sumaryDefDAO = SummaryDefinitionDAO.getInstance();
            SummaryDefinitionDTO sumaryDTO =  sumaryDefDAO.findSummary(summaryName , connection);
            if(sumaryDTO != null){
                long summaryID = sumaryDTO.getSummary_id();
                ArrayList records = (ArrayList)exportSummary(summaryID , connection);
                if(records.size() != 0){
                    SummaryExportDefHistoryDTO exportDTO = (SummaryExportDefHistoryDTO)records.get(0);
                    String definition = exportDTO.getDefinitioin();
                    summary = (Summary)SummaryServiceUtils.unmarshalXML(definition,true);
                    StatusList newStatus = new StatusList();
                    summary.setStatusList(newStatus);
                    for (int i=0; i<records.size(); i++){
                        SummaryExportDefHistoryDTO exportStatusDTO = (SummaryExportDefHistoryDTO)records.get(i);
                        if(exportStatusDTO.getHistory_id() != -1){
                            Status status = SummaryServiceUtils.buildSummaryStatusHistory(exportStatusDTO);
                            newStatus.addStatus(status);

                        }
                    }
                }
            } 

            return summary;
        }
        catch(SummaryServiceDAOException dao){
            _logger.debug4("exportSummaryByName(): " + dao.getMessage(),dao);
            throw new SummaryServiceException(dao);             
        }
        catch(MarshalException mx){
            _logger.debug4("exportSummaryByName(): " + mx.getMessage(),mx);
            throw new SummaryServiceException(mx); 
        }
        catch(ValidationException vx){
            _logger.debug4("exportSummaryByName(): " + vx.getMessage(),vx);
            throw new SummaryServiceException(vx); 
        }
        catch(FileNotFoundException fx){
            _logger.debug4("exportSummaryByName(): " + fx.getMessage(),fx);
            throw new SummaryServiceException(fx); 
        }  
    }

    /**
     *  If value set to true then we ignore the aggregation method of the KPI in the VMM if it clashes with the
     *  summary aggregation method. Otherwise, we will throw an exception.
     */
    private boolean ignoreaggr = false;

    /**
     * Accessor for the ignoreaggr field.
     * @return value of the ignoreaggr field.
     */
    public boolean getIgnoreaggr() {
        return ignoreaggr;
    }

    /**
     * Explicitly sets the ignoreaggr field to the value specified.
     * @param ignoreaggr  The value to set ignoreaggr to.
     */
    public void setIgnoreaggr(boolean ignoreaggr) {
        this.ignoreaggr = ignoreaggr;
    }

    public void deleteSummary(String summaryName, String interval, boolean removeAll, Connection ddl, Connection dml) throws SummaryServiceException, UserMessageException {
    }

}
