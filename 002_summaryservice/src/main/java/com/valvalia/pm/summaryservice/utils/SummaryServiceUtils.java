/*
 * Converts summary definitions between Castor-bound model objects and XML (to a file, to a String,
 * and back from a String or file), and helps store and report on them. Every marshaller and
 * unmarshaller here shares one descriptor resolver, which the static block primes before any
 * method runs. Other helpers copy a history DTO into the Status model, check the interval suffix
 * of a summary name, and look up successful run dates through the definition and history DAOs on a
 * caller-supplied Connection. The two list methods turn Summary objects into a text report for
 * standard output and the debug log.
 */
package com.valvalia.pm.summaryservice.utils;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.SummaryDefinitionDAO;
import com.valvalia.pm.summaryservice.dao.SummaryHistoryDAO;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.dto.SummaryExportDefHistoryDTO;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Interval;
import com.valvalia.pm.summaryservice.model.LastRun;
import com.valvalia.pm.summaryservice.model.Status;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.model.types.IntervalType;
import com.watchmark.common.logging.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;
import org.castor.mapping.BindingType;
import org.exolab.castor.xml.ClassDescriptorResolverFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLClassDescriptorResolver;

/**
 * Class used for misc. functions on the Summary Service
 * 
 */

public class SummaryServiceUtils {

    /**
     * _logger takes the debug4 and debug1 messages; the log4j logger is used only by
     * getLastSuccessfulRun, which writes the same final message to both.
     */
    protected static CTLogger _logger = LoggingManager.getLogger(SummaryServiceUtils.class);
    private final static Logger _4jlogger = LogHelper.getLogger(SummaryServiceUtils.class);
    // To get map file
    private static XMLClassDescriptorResolver SummariesclassDescriptorResolver = (XMLClassDescriptorResolver) ClassDescriptorResolverFactory
            .createClassDescriptorResolver(BindingType.XML);

    /**
     * This single public static formatter is shared by both list methods for run start and end
     * times. Changing its pattern changes every report.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // The class loader is set before resolve so that descriptors are looked up with the loader
        // that loaded the model classes. A ResolverException is only logged at debug4 level, so
        // the class still loads.
        SummariesclassDescriptorResolver.setClassLoader(Summaries.class.getClassLoader());
        try {
            // This resolves the descriptors for the Summaries root type once, up front, for every
            // later marshal and unmarshal call that shares this resolver.
            SummariesclassDescriptorResolver.resolve(Summaries.class);
        } catch (ResolverException e) {
            _logger.debug4("SummaryServiceUtils: " + e.getMessage());
        }
    }

    /**
     * Used to Marshal an XML model into a XML file
     * 
     * @param fileName
     *            Output filename
     * @param xmlData
     *            Object to be marshalled into fileName
     * @param encoding
     *            Output stream encoding
     * @param validate
     *            boolean value to determine whether or not to validate the XML
     * 
     * @return the File Object representing the marshalled XML data
     */
    public static File marshalXML(String fileName, Object xmlData, String encoding, boolean validate)
            throws IOException, MarshalException, ValidationException {

        // All three arguments are checked before the file is opened, so bad input never creates or
        // truncates a file.
        if (fileName == null || fileName.length() == 0)
            throw new IllegalArgumentException("fileName param is null or empty");

        if (xmlData == null)
            throw new IllegalArgumentException("xmlData param is null");

        if (encoding == null || encoding.length() == 0)
            throw new IllegalArgumentException("encoding param is null");

        File xmlFile = new File(fileName);

        // FileOutputStream creates the file, or truncates it if it already exists, before anything
        // is marshalled.
        FileOutputStream outputStream = new FileOutputStream(xmlFile);
        // The writer encodes the bytes and setEncoding sets the encoding named in the XML
        // declaration, so both take the same value.
        OutputStreamWriter outputSW = new OutputStreamWriter(outputStream, encoding);
        Marshaller marshaller = new Marshaller(outputSW);
        marshaller.setResolver(SummariesclassDescriptorResolver);
        marshaller.setEncoding(encoding);
        marshaller.setValidation(validate);
        marshaller.marshal(xmlData);
        // Flush, then close, so that the buffered encoder output reaches the file before the File
        // handle is returned.
        outputSW.flush();
        outputSW.close();
        return xmlFile;
    }

    /**
     * Works the same way as marshalXML, except that the output is indented for export.
     */
    public static File marshalXMLForExport(String fileName, Object xmlData, String encoding, boolean validate)
            throws IOException, MarshalException, ValidationException {

        if (fileName == null || fileName.length() == 0)
            throw new IllegalArgumentException("fileName param is null or empty");

        if (xmlData == null)
            throw new IllegalArgumentException("xmlData param is null");

        if (encoding == null || encoding.length() == 0)
            throw new IllegalArgumentException("encoding param is null");

        // The indent flag is a property of the shared Castor LocalConfiguration. It therefore
        // applies to any marshaller that runs while it is set, not only to this one.
        org.exolab.castor.util.LocalConfiguration.getInstance().getProperties().setProperty(
                "org.exolab.castor.indent", "true");

        File xmlFile = new File(fileName);
        FileOutputStream outputStream = new FileOutputStream(xmlFile);
        OutputStreamWriter outputSW = new OutputStreamWriter(outputStream, encoding);
        Marshaller marshaller = new Marshaller(outputSW);
        marshaller.setResolver(SummariesclassDescriptorResolver);
        marshaller.setEncoding(encoding);
        marshaller.setValidation(validate);
        marshaller.marshal(xmlData);
        outputSW.flush();
        outputSW.close();

        // Indentation is set to "false" explicitly rather than back to whatever value it held
        // before the call.
        org.exolab.castor.util.LocalConfiguration.getInstance().getProperties().setProperty(
                "org.exolab.castor.indent", "false");

        return xmlFile;
    }

    /**
     * Parses an XML string with the shared resolver. The root element decides which model type
     * comes back, so callers cast the result; in this class it is always cast to Summaries.
     */
    public static Object unmarshalXML(String xmlString, boolean validate) throws FileNotFoundException,
            MarshalException, ValidationException {

        // Only null is rejected here; any other string goes straight to Castor.
        if (xmlString == null) {
            throw new IllegalArgumentException("xmlFile param is null");
        }

        Object objModel = null;
        StringReader reader = new StringReader(xmlString);

        // A fresh Unmarshaller is made per call, so the validate flag applies to this call only.
        Unmarshaller unmarshaller = new Unmarshaller();
        unmarshaller.setResolver(SummariesclassDescriptorResolver);
        unmarshaller.setValidation(validate);
        objModel = unmarshaller.unmarshal(reader);
        reader.close();

        return objModel;
    }

    /**
     * Gets an Oracle CLOB within the scope of the active database connection
     * representing the supplied xmlString
     * 
     * @param xmlString
     *            - XML File representing a Summary's XML file
     * @throws SummaryServiceDAOException
     * @return CLOB - oracle.sql.CLOB
     */
    public static CLOB getTempCLOB(String xmlString, Connection connection) throws SummaryServiceDAOException {

        // Only the string is checked. The connection is passed unchecked to CLOB.createTemporary.
        if (xmlString == null)
            throw new IllegalArgumentException("xmlString is null");

        CLOB clob = null;
        try {
            // The temporary CLOB is Oracle-specific, is cached, and lasts for the database session
            // (DURATION_SESSION). It must be opened in read-write mode before its character stream
            // is written.
            clob = CLOB.createTemporary(connection, true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);

            // The character stream writes from the start of the empty temporary CLOB, so the CLOB
            // holds exactly xmlString.
            Writer writer = clob.getCharacterOutputStream();
            /**** Writing a Unicode String to the Writer ******/
            writer.write(xmlString);
            writer.flush();
            writer.close();
            // The CLOB is closed before it is returned, which pairs with the open above; the
            // caller receives a closed temporary LOB that is ready to bind.
            clob.close();
        } catch (SQLException e) {
            // Both catch branches log at debug4 and wrap the cause in SummaryServiceDAOException,
            // so callers see one checked exception type.
            _logger.debug4("getTempCLOB(): " + e.getMessage());
            throw new SummaryServiceDAOException(e);
        } catch (Exception ex) {
            _logger.debug4("getTempCLOB(): " + ex.getMessage());
            throw new SummaryServiceDAOException(ex);
        }
        return clob;
    }

    /**
     * Copies one SummaryExportDefHistoryDTO into a Castor Status with a nested LastRun, converting
     * the interval char and the availability dates on the way.
     */
    public static Status buildSummaryStatusHistory(SummaryExportDefHistoryDTO statusDTO) {

        if (statusDTO == null)
            throw new IllegalArgumentException("statusDTO is null");

        Status status = new Status();

        // Build last run a summary history.
        LastRun lastrun = new com.valvalia.pm.summaryservice.model.LastRun();
        lastrun.setStartTime(statusDTO.getLast_run_start());
        lastrun.setEndTime(statusDTO.getLast_run_end());
        lastrun.setReason(statusDTO.getLast_run_text());
        lastrun.setLastRunSuccess(statusDTO.getLast_run_success());
        // result cannot be null
        lastrun.setResult(String.valueOf(statusDTO.getLast_run_result()));

        // First and last availability are optional; each is set as a Castor date only when the DTO
        // holds a value.
        if (statusDTO.getFirst_avail() != null)
            status.setFirstAvailable(new org.exolab.castor.types.Date(statusDTO.getFirst_avail()));

        if (statusDTO.getLast_avail() != null)
            status.setLastAvailable(new org.exolab.castor.types.Date(statusDTO.getLast_avail()));

        // Finally set the required status attributes
        status.setInterval(IntervalType.valueOf(convertCharIntvToStr(statusDTO.getSummary_interval())));
        status.setLastRun(lastrun);

        return status;
    }

    /**
     * Converts the char value representing an interval into the string value representing that interval, or null
     * if the char is not a known interval
     */
    public static String convertCharIntvToStr(char interval) {

        // Matching is case-sensitive: only uppercase 'D', 'W' and 'M' map, so 'd' returns null.
        // The three checks are independent, and at most one can match.
        String out = null;
        if (interval == 'D')
            out = "daily";
        if (interval == 'W')
            out = "weekly";
        if (interval == 'M')
            out = "monthly";
        return out;
    }

    /**
     * Returns a boolean value indicating whether or not the supplied summary definition is a complex summary
     * 
     * @param summary
     *            the Summary to evaluate
     * @return true if the supplied summary is a complex summary. Otherwise, false.
     */
    public static boolean isComplexSummary(Summary summary) {
        // A null summary raises a plain RuntimeException, not IllegalArgumentException.
        if (summary == null) {
            throw new RuntimeException("SummaryServiceUtils.isComplexSummary: the specified summary cannot be null");
        }

        // A summary counts as complex when its source has no table name, either null or empty.
        // getSource() itself must not be null.
        String sourceTable = summary.getSource().getTable();
        return (sourceTable == null || sourceTable.length() == 0);
    }

    /**
     * Returns a boolean value indicating whether or not the supplied summary definition is a complex summary
     * 
     * @param dto
     *            the SummaryDefinitionDTO to evaluate
     * @return true if the supplied DTO is a complex summary. Otherwise, false.
     */
    public static boolean isComplexSummary(SummaryDefinitionDTO dto) {
        // The DTO's XML is unmarshalled with validation, and only the first summary in it is
        // tested.
        try {
            Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(dto.getSummary(), true);
            Summary summary = summaries.getSummary(0);
            return SummaryServiceUtils.isComplexSummary(summary);
        } catch (Exception e) {
            // Any failure, including a null dto or XML that does not parse, is rethrown as a
            // RuntimeException whose message names the DTO and the reason.
            String errorMessage = "Unable to check whether DTO " + dto + " contains a " + " complex summary. Reason: "
                    + e.getMessage();
            throw new RuntimeException(errorMessage, e);
        }
    }

    /**
     * Returns the summary name without its trailing interval suffix, e.g. for "my_summary_DSM" it returns
     * "my_summary". The suffix must be a valid interval acronym.
     * 
     * @param fullName
     * @return
     * @throws SummaryParserException
     */
    public static String getSummaryBaseName(String fullName) throws SummaryParserException {
        // The result comes from dropping the last four characters. For "my_summary_DSM" (14
        // chars), the suffix "DSM" is validated and substring(0, 10) gives "my_summary". The
        // character before the suffix is dropped whatever it is.
        if (fullName == null)
            throw new IllegalArgumentException("fullName param is null");

        // A minimum of 5 characters leaves at least one base character, for example "a_DSM" gives
        // "a".
        if (fullName.length() < 5)
            throw new SummaryParserException("fullName param could not be parsed.");

        // The result of these two calls is not used. They serve as validation: either one throws
        // SummaryParserException unless the last three characters are DSM, WSM or MSM in any case.
        String acr = getSummaryNameAcrInterval(fullName);
        acr = convertAcrToIntervalStr(acr);

        return fullName.substring(0, (fullName.length() - 4));
    }

    /**
     * Returns the Daily,Weekly or Monthly accronym within case insensitive format
     * 
     * @param fullName
     * @return
     * @throws SummaryParserException
     */
    public static String getSummaryNameAcrInterval(String fullName) throws SummaryParserException {
        if (fullName == null)
            throw new IllegalArgumentException("fullName param is null");

        // At least four characters are needed here, though only the last three are read; for
        // example "xDSM" gives "DSM".
        if (fullName.length() < 4)
            throw new SummaryParserException("fullName param could not be parsed.");

        // The suffix is returned in its original case, so "abc_dsm" gives "dsm". The conversion
        // below only validates it.
        String temp = fullName.substring(fullName.length() - 3, fullName.length());
        convertAcrToIntervalStr(temp);

        return temp;
    }

    /**
     * Converts a DSM, WSM or MSM acronym (case insensitive) into the daily, weekly or monthly interval name.
     * 
     * @param acr
     * @return
     */
    public static String convertAcrToIntervalStr(String acr) throws SummaryParserException {

        if (acr == null)
            throw new IllegalArgumentException("acr param is null");

        String convert = null;
        boolean converted = false;

        // Comparison ignores case, so "dsm", "Dsm" and "DSM" all give "daily". The checks are
        // independent, and the flag records whether any of them matched.
        if (acr.equalsIgnoreCase("DSM")) {
            convert = "daily";
            converted = true;
        }
        if (acr.equalsIgnoreCase("WSM")) {
            convert = "weekly";
            converted = true;
        }
        if (acr.equalsIgnoreCase("MSM")) {
            convert = "monthly";
            converted = true;
        }

        // There is no fallback value: any acronym that is not recognised throws
        // SummaryParserException.
        if (converted)
            return convert;
        else
            throw new SummaryParserException("acr param could not be parsed.");
    }

    /**
     * This mehtod will get the last successfull run for a given interval and summary name
     * 
     * @param summaryName
     * @param interval
     * @return
     * @throws SummaryServiceException
     */
    public static java.util.Date getLastSuccessfulRun(String summaryName, String interval, Connection conn)
            throws SummaryServiceException {
        // Stays null when the summary name is unknown or when the history has no last successful
        // run; in those cases null is returned rather than an exception thrown.
        java.util.Date lastSuccess = null;
        try {
            SummaryDefinitionDAO summaryDefDao = SummaryDefinitionDAO.getInstance();
            // The summary is looked up by name on the caller's connection, and its id then keys
            // the history lookup.
            SummaryDefinitionDTO summaryVO = summaryDefDao.findSummary(summaryName, conn);

            if (summaryVO != null) {
                SummaryHistoryDAO histDao = SummaryHistoryDAO.getInstance();
                // Only the first character of interval is passed, so "daily" becomes 'd'. A null
                // or empty interval throws before the query runs.
                SummaryHistoryDTO history = histDao.findHistory(summaryVO.getSummary_id(), interval.charAt(0), conn);
                if (history != null && history.get_last_successful_run() != null) {
                    if (_4jlogger.isDebugEnabled())
                        _4jlogger.debug("found summary history: interval=" + history.getSummary_interval() + ", date="
                                + history.get_last_successful_run());
                    lastSuccess = history.get_last_successful_run();
                }
            }
        } catch (SummaryServiceDAOException e) {
            // DAO failures are logged at debug4 with their cause and rewrapped as
            // SummaryServiceException, keeping the message and the cause.
            _logger.debug4("findLastSuccess() sql error " + e.getMessage(), e);
            throw new SummaryServiceException(e.getMessage(), e);
        }
        // Both checks guard against building the message string when their level is off.
        if (_logger.isDebug4On())
            _logger.debug4("found last sucessful run at " + lastSuccess + " for summary=" + summaryName + ", interval="
                    + interval);

        if (_4jlogger.isDebugEnabled())
            _4jlogger.debug("found last sucessful run at " + lastSuccess + " for summary=" + summaryName + ", interval="
                    + interval);

        return lastSuccess;
    }

    /**
     * Finds the definition by name, loads all of its history rows, and keeps the successful-run
     * dates whose interval matches the first letter of interval. It returns the latest of those
     * dates, or null when the summary, its history or any match is missing. DAO exceptions
     * propagate unwrapped.
     */
    public static java.util.Date getFirstSuccessRun(String summaryName, String interval, Connection conn) throws SummaryServiceDAOException{
        java.util.Date firstSuccess = null;
        SummaryDefinitionDAO defDAO = SummaryDefinitionDAO.getInstance();
        SummaryDefinitionDTO defDTO = defDAO.findSummary(summaryName, conn);
        if (defDTO != null) {
            SummaryHistoryDAO histDao = SummaryHistoryDAO.getInstance();
            ArrayList listOfHist = (ArrayList) histDao.findHistory(defDTO.getSummary_id(), conn);
            // An empty or null history list returns null at once, before any filtering.
            if (listOfHist == null || listOfHist.size() <= 0) {
                return null;
            }
            // A HashSet removes equal dates, so two rows with the same successful-run time count
            // once.
            HashSet listOfSucssExe = new HashSet();
            for (int i = 0; i < listOfHist.size(); i++) {
                SummaryHistoryDTO histDTO = (SummaryHistoryDTO) listOfHist.get(i);
                // The comparison ignores case by comparing one-character strings, so a stored 'D'
                // matches an interval of "daily" or "Daily". Rows with no successful-run date are
                // skipped.
                if (String.valueOf(histDTO.getSummary_interval()).equalsIgnoreCase(
                        String.valueOf((interval.toCharArray()[0]))) && histDTO.get_last_successful_run() != null) {
                    listOfSucssExe.add(histDTO.get_last_successful_run());
                }
            }

            if (listOfSucssExe.size() > 0) {
                Iterator iter = listOfSucssExe.iterator();
                // The set is copied into an array sized to match, so that it can be sorted.
                java.util.Date[] successfulRuns = new java.util.Date[listOfSucssExe.size()];
                int index = 0;
                while (iter.hasNext()) {
                    successfulRuns[index] = (java.util.Date) iter.next();
                    index++;
                }

                // Dates sort ascending in natural order, so the last index holds the most recent.
                // For example runs {t3, t1, t2} sort to {t1, t2, t3}, and t3 is returned.
                Arrays.sort(successfulRuns);

                //here we get last successful run.
                firstSuccess = successfulRuns[successfulRuns.length - 1];
            }
        }
        return firstSuccess;
    }

    /**
     * Builds one text block with a section for each Summary and a line group for each Status, then
     * prints it to standard output and also logs it when debug1 is on. Every element of records
     * must be a Summary with a non-null status list.
     */
    public static void formatListAllSummaries(Collection records) {
          StringBuffer message = new StringBuffer();   
          Iterator iter = records.iterator();
          message.append("The following Summaries are installed:\n");
          while(iter.hasNext()){
              Summary rec = (Summary)iter.next();
              String summaryName = rec.getName();
              Status status[] = rec.getStatusList().getStatus();
              message.append("************************************\n");
              message.append("Summary: " + summaryName + "\n");
              // A null status array is skipped, so such a summary prints only its name.
              if(status!=null){
                  for(int i=0;i<status.length;i++){
                      LastRun lastrun = status[i].getLastRun();
                      String result =lastrun.getResult();
                      String lastStart = null;
                      String lastEnd = null;
                      // A missing start or end time prints "Summary never ran." in its place.
                      if(lastrun.getStartTime()!=null){
                          lastStart = dateFormat.format(lastrun.getStartTime());
                      }else{
                          lastStart = "Summary never ran.";
                      }
                      if(lastrun.getEndTime()!=null){
                          lastEnd = dateFormat.format(lastrun.getEndTime());
                      }else{
                          lastEnd = "Summary never ran.";
                      }
                      String runningResult = null;
                      // Only the result text "1" counts as successful here; a null or any other
                      // value prints "unsuccessful".
                      if(result!=null && result.equalsIgnoreCase(String.valueOf(1))){
                          runningResult = "successful";
                      }else{
                          runningResult = "unsuccessful";
                      }
                      message.append("interval: " + status[i].getInterval() + "\n");
                      message.append("last run start time: " + lastStart + "\n");
                      message.append("last run end time: " + lastEnd + "\n");
                      message.append("result: " + runningResult + "\n");                    
                  }
              }
          }
        System.out.println(message.toString());
        if (_logger.isDebug1On())
            _logger.debug1(message.toString());
          
    }

    /**
     * Builds the same report layout as formatListAllSummaries, but here the status array is
     * iterated without a null check, so every Summary needs a non-null status array.
     */
    public static void formatListSummary(Collection record) {
        StringBuffer message = new StringBuffer();   
        Iterator iter = record.iterator();
        message.append("The following Summaries are installed:\n");
        while(iter.hasNext()){
            Summary rec = (Summary)iter.next();
            String summaryName = rec.getName();
            Status status[] = rec.getStatusList().getStatus();
            message.append("************************************\n");
            message.append("Summary: " + summaryName + "\n");
                for(int i=0;i<status.length;i++){
                    LastRun lastrun = status[i].getLastRun();
                    String result =lastrun.getResult();
                    String lastStart = null;
                    String lastEnd = null;
                    if(lastrun.getStartTime()!=null){
                        lastStart = dateFormat.format(lastrun.getStartTime());
                    }else{
                        lastStart = "Summary never ran.";
                    }
                    if(lastrun.getEndTime()!=null){
                        lastEnd = dateFormat.format(lastrun.getEndTime());
                    }else{
                        lastEnd = "Summary never ran.";
                    }
                    String runningResult = null;
                    // The test is inverted here: only a non-null result other than "1" prints
                    // "unsuccessful". A null result prints "successful".
                    if(result!=null && !result.equalsIgnoreCase(String.valueOf(1))){
                        runningResult = "unsuccessful";
                    }else{
                        runningResult = "successful";
                    }
                    message.append("interval: " + status[i].getInterval() + "\n");
                    message.append("last run start time: " + lastStart + "\n");
                    message.append("last run end time: " + lastEnd + "\n");
                    message.append("result: " + runningResult + "\n");                    
                }
        }
      System.out.println(message.toString());
      if (_logger.isDebug1On())
          _logger.debug1(message.toString());
    }

    /**
     * Returns true when any required interval whose type equals interval (ignoring case) has
     * "daily" as its source. For example interval "weekly" with an entry {type weekly, source
     * daily} gives true. The loop does not stop early, but extra matches do not change the result.
     */
    public static boolean isSummaryDependsOnDaily(Summary summary,String interval) {
        // interval is checked before summary, so when both are bad the interval message is the one
        // thrown.
        if(interval==null || interval.length()==0)
            throw new IllegalArgumentException("interval param is null");
        if(summary==null)
            throw new IllegalArgumentException("summary param is null");
        boolean flag = false;
        
        // The attribute chain down to the Interval array must be non-null at every step.
        Interval[] intervals = summary.getSummaryAttributes().getIntervalsRequired().getInterval();
        for(int i = 0; i<intervals.length;i++)
            if(intervals[i].getType().toString().equalsIgnoreCase(interval)&& 
                    intervals[i].getSource().toString().equalsIgnoreCase("daily")){
                flag = true;
            }
        
        return flag;
    }
    
    /**
     * Marshals to an in-memory String instead of a file. The encoding only sets the XML
     * declaration, because the characters never pass through a byte encoder.
     */
    public static String marshalXML(Object xmlData, String encoding, boolean validate) throws IOException, MarshalException, ValidationException{
        if (xmlData == null)
            throw new IllegalArgumentException("xmlData param is null");

        if (encoding == null || encoding.length() == 0)
            throw new IllegalArgumentException("encoding param is null");

        Writer out = new StringWriter();
        Marshaller marshaller = new Marshaller();
        marshaller.setWriter(out);
        marshaller.setResolver(SummariesclassDescriptorResolver);
        marshaller.setEncoding(encoding);
        marshaller.setValidation(validate);
        marshaller.marshal(xmlData);
        // Closing a StringWriter has no effect, so toString still returns the full document
        // afterwards.
        out.flush();
        out.close();
        return out.toString();
    }

    /**
     * Initializes a Summaries object from the specified File object
     * 
     * @param file
     *            the File object containing XML data representing a summary xml file
     * @return a Summaries object storing the summary definition from the specified file parameter
     * @throws - a
     *             NullPointerException if the file parameter is null
     * @throws - a
     *             RuntimeException if a Summaries object cannot be initialized from the specified file parameter
     */
    public static Summaries unmarshall(File file) throws NullPointerException, RuntimeException {
        // A null file throws NullPointerException with a message, as the method contract above
        // states.
        if (file == null) {
            throw new NullPointerException("SummaryServiceUtils.unmarshall: the specified file cannot be null");
        }

        Summaries summaries = null;

        try {
            // FileReader decodes with the platform default charset, not the encoding named in the
            // XML declaration.
            FileReader reader = new FileReader(file);
            BufferedReader bufReader = new BufferedReader(reader);

            String line = null;
            StringBuffer strBuffer = new StringBuffer();

            // readLine strips the line terminators, so a newline is appended after each line to
            // keep the lines apart.
            while ((line = bufReader.readLine()) != null) {
                // Because of the appended newlines, the rebuilt string keeps the file's line
                // structure for the parser.
                strBuffer.append(line).append('\n');
            }

            bufReader.close();

            // Parsing goes through unmarshalXML with validation on. A root element that is not
            // Summaries causes a ClassCastException, which the catch below handles.
            summaries = (Summaries) unmarshalXML(strBuffer.toString(), true);
        } catch (Exception e) {
            String errorMessage = "Unable to marshall summaries object from file: " + file + ". Reason: "
                    + e.getMessage();
            // Every failure, whether in reading, parsing, validation or the cast, is logged at
            // debug1 and rethrown as a RuntimeException naming the file.
            _logger.debug1(errorMessage, e);
            throw new RuntimeException(errorMessage, e);
        }

        return summaries;
    }
}
