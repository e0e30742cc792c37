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
import org.exolab.castor.types.Date;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.ClassDescriptorResolverFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLClassDescriptorResolver;

/**
 * This class contains helper or Utility methods for the Summary Service.
 */

public class SummaryServiceUtils {

  /** Logger for this class. */
  protected static CTLogger _logger = LoggingManager
      .getLogger(SummaryServiceUtils.class);

  /**
   * Log4j logger.
   */
  private static final Logger _4jlogger = LogHelper.getLogger(SummaryServiceUtils.class);

  /** Castor XMLClassDescriptorResolver */
  private static XMLClassDescriptorResolver SummariesclassDescriptorResolver;

  static {
    // cast to XMLClassDescriptorResolver
    SummariesclassDescriptorResolver = (XMLClassDescriptorResolver) ClassDescriptorResolverFactory
        .createClassDescriptorResolver(BindingType.XML);
    // The resolver loads descriptors through the class loader that loaded Summaries, so generated
    // descriptor classes are found even when this class was loaded by a different loader.
    SummariesclassDescriptorResolver.setClassLoader(Summaries.class
        .getClassLoader());
    try {
      // Resolving eagerly warms the descriptor cache once for all marshallers and unmarshallers; a
      // failure is only logged, so later marshalling can still fail at first use.
      SummariesclassDescriptorResolver.resolve(Summaries.class);
      // a stored definition may have a summary as its root element
      SummariesclassDescriptorResolver.resolve(Summary.class);
    }
    catch (ResolverException e) {
      // Log unable to get Describer
      _logger.debug4("SummaryServiceUtils: " + e.getMessage());
    }
  }

  /**
   * Method getSummariesDescriptor returns the Summaries class descriptor
   * resolver.
   *
   * @return the Summaries class descriptor resolver.
   */
  public static XMLClassDescriptorResolver getSummariesDescriptor() {
    // The same static resolver instance is shared by every caller, including all marshal and
    // unmarshal methods here.
    return (SummariesclassDescriptorResolver);
  }

  /**
   * Marshalls a Summaries Document Object into the Specified file.
   *
   * @param filename
   *          File name of new xml document.
   * @param xmlData
   *          Document Object of new document.
   * @param encoding
   *          Encoding for marshalling.
   * @param doValidate
   *          Validate the xml file when marshalling
   * @return the written file
   * @throws ValidationException
   *           problem marshalling
   * @throws MarshalException
   *           problem marshalling
   * @throws IOException
   *           problem marshalling
   */
  public static File marshalXML(String filename, Object xmlData,
      String encoding, boolean doValidate) throws IOException,
      MarshalException, ValidationException {

    // Every argument is checked before the file is opened, so a bad call never creates or
    // truncates the target file.
    if (filename == null || filename.length() == 0) {
      throw new IllegalArgumentException("fileName param is null or empty");
    }
    else if (xmlData == null) {
      throw new IllegalArgumentException("xmlData param is null");
    }
    else if (encoding == null || encoding.length() == 0) {
      throw new IllegalArgumentException("encoding param is null");
    }

    // set up IO
    File xmlFile = new File(filename);
    // Opening the stream truncates an existing file, and if marshalling throws, the writer is
    // never closed and a partial file stays on disk.
    FileOutputStream outputStream = new FileOutputStream(xmlFile);
    OutputStreamWriter outputSW = new OutputStreamWriter(outputStream,
        encoding);
    // The writer already encodes the bytes; the encoding is also passed to the marshaller so the
    // XML declaration names the same charset.
    Marshaller marshaller = new Marshaller(outputSW);

    // marshall xml to file
    marshaller.setResolver(SummariesclassDescriptorResolver);
    marshaller.setEncoding(encoding);
    marshaller.setValidation(doValidate);
    marshaller.marshal(xmlData);
    outputSW.flush();
    // Closing the writer also closes the underlying file stream.
    outputSW.close();
    return xmlFile;
  }

  /**
   * Marshalls a Summaries Document Object into the Specified file for export to
   * file
   *
   * @param filename
   *          File name of new xml document.
   * @param xmlData
   *          Document Object of new document.
   * @param encoding
   *          Encoding for marshalling.
   * @param doValidate
   *          Validate the xml file when marshalling
   * @return the written file
   * @throws ValidationException
   *           problem marshalling
   * @throws MarshalException
   *           problem marshalling
   * @throws IOException
   *           problem marshalling
   */
  public static File marshalXMLForExport(String filename, Object xmlData,
      String encoding, boolean doValidate) throws IOException,
      MarshalException, ValidationException {

    if (filename == null || filename.length() == 0) {
      throw new IllegalArgumentException("fileName param is null or empty");
    }
    else if (xmlData == null) {
      throw new IllegalArgumentException("xmlData param is null");
    }
    else if (encoding == null || encoding.length() == 0) {
      throw new IllegalArgumentException("encoding param is null");
    }

    // This is to add new line per Castor
    LocalConfiguration.getInstance().getProperties().setProperty(
        "org.exolab.castor.indent", "true");

    // set up IO
    File xmlFile = new File(filename);
    FileOutputStream outputStream = new FileOutputStream(xmlFile);
    OutputStreamWriter outputSW = new OutputStreamWriter(outputStream,
        encoding);
    Marshaller marshaller = new Marshaller(outputSW);

    // marshall xml to file
    marshaller.setResolver(SummariesclassDescriptorResolver);
    marshaller.setEncoding(encoding);
    marshaller.setValidation(doValidate);
    marshaller.marshal(xmlData);
    outputSW.flush();
    outputSW.close();

    // This is to turn the Castor indentation back off
    LocalConfiguration.getInstance().getProperties().setProperty(
        "org.exolab.castor.indent", "false");

    return xmlFile;
  }

  /**
   * Unmarshall an XML string to a model object.
   *
   * @param xmlString
   * @param doValidate
   * @return Object
   * @throws ValidationException
   *           problem unmarshalling the XML.
   * @throws MarshalException
   *           problem unmarshalling the XML.
   * @throws FileNotFoundException
   *           problem unmarshalling the XML.
   */
  public static Object unmarshalXML(String xmlString, boolean doValidate)
      throws FileNotFoundException, MarshalException, ValidationException {

    // create useful temp objects
    Unmarshaller unmarshaller = null;
    StringReader reader = null;
    Object objModel = null;

    // make sure the xml string is not null
    if (xmlString == null) {
      throw new IllegalArgumentException("xmlFile param is null");
    }

    // create a StringReader from the xml string
    reader = new StringReader(xmlString);

    // Now, perform Castor Unmarshaling method
    unmarshaller = new Unmarshaller();
    unmarshaller.setResolver(SummariesclassDescriptorResolver);
    unmarshaller.setValidation(doValidate);

    // unmarshall
    objModel = unmarshaller.unmarshal(reader);
    // close reader
    reader.close();

    // return Object Model
    return objModel;
  }

  /**
   * Create a temporary CLOB from an XML string.
   *
   * @param xmlString
   *          a string of XML
   * @param connection
   *          database connection
   * @return created temporary CLOB
   * @throws SummaryServiceDAOException
   *           DAO errors
   */
  public static CLOB getTempCLOB(String xmlString, Connection connection)
      throws SummaryServiceDAOException {

    if (xmlString == null) {
      throw new IllegalArgumentException("xmlString is null");
    }

    CLOB clob = null;
    try {
      // The temporary CLOB is cached and lives for the database session, so it must be used or
      // freed before the connection's session ends.
      clob = CLOB.createTemporary(connection, true, CLOB.DURATION_SESSION);
      // The CLOB must be opened read-write before its character stream can be written, and closed
      // after, so writes are committed to the LOB.
      clob.open(CLOB.MODE_READWRITE);
      Writer writer = clob.getCharacterOutputStream();
      writer.write(xmlString);
      writer.flush();
      writer.close();
      clob.close();
    }
    catch (SQLException e) {
      _logger.debug4("getTempCLOB(): " + e.getMessage());
      throw new SummaryServiceDAOException(e);
    }
    catch (Exception ex) {
      _logger.debug4("getTempCLOB(): " + ex.getMessage());
      throw new SummaryServiceDAOException(ex);
    }

    return clob;
  }

  /**
   * @param statusDTO
   *          contains information needed to build and instance of Status model
   *          object.
   * @return Status a model object for Status.
   */
  public static Status buildSummaryStatusHistory(
      SummaryExportDefHistoryDTO statusDTO) {

    if (statusDTO == null) {
      throw new IllegalArgumentException("statusDTO is null");
    }

    // populate Status
    Status status = new Status();

    // populate LastRun
    LastRun lastrun = new LastRun();
    lastrun.setStartTime(statusDTO.getLast_run_start());
    lastrun.setEndTime(statusDTO.getLast_run_end());
    lastrun.setReason(statusDTO.getLast_run_text());
    lastrun.setLastRunSuccess(statusDTO.getLast_run_success());
    // The result is stored as text, so a numeric result of 1 becomes "1", which the list
    // formatters compare against.
    lastrun.setResult(String.valueOf(statusDTO.getLast_run_result()));

    // check for_null
    if (statusDTO.getFirst_avail() != null) {
      status.setFirstAvailable(new Date(statusDTO.getFirst_avail()));
    }
    if (statusDTO.getLast_avail() != null) {
      status.setLastAvailable(new Date(statusDTO.getLast_avail()));
    }

    // An interval code outside D, W, M, R and H maps to null, and IntervalType.valueOf is then
    // given null.
    status.setInterval(IntervalType.valueOf(convertCharIntvToStr(statusDTO
        .getSummary_interval())));
    status.setLastRun(lastrun);

    return status;
  }

  /**
   * Converts IntervalType char to String
   *
   * @param interval
   *          character of interval
   * @return convert
   */
  public static String convertCharIntvToStr(char interval) {
    String out = null;
    if (interval == 'D') {
      out = "daily";
    }
    if (interval == 'W') {
      out = "weekly";
    }
    if (interval == 'M') {
      out = "monthly";
    }
    if (interval == 'R') {
      out = "raw";
    }
    if (interval == 'H') {
      out = "hourly";
    }
    return out;
  }

  /**
   * Determine whether the specified summary is complex.
   *
   * @param summary
   *          the summary to check for complex enablement
   * @return true if the summary is complex
   */
  public static boolean isComplexSummary(Summary summary) {

    if (summary == null) {
      throw new RuntimeException(
          "SummaryServiceUtils.isComplexSummary: the specified summary cannot be null");
    }
    // A summary with no source table, null or empty, is treated as complex; a summary without a
    // source element throws a NullPointerException here.
    String sourceTable = summary.getSource().getTable();
    return sourceTable == null //$NON-NLS-1$
        || sourceTable.length() == 0; //$NON-NLS-1$
  }

  /**
   * Populate the DTO with complex flag, priority and enabled flag.
   *
   * @param dto
   *          the DTO to populate in respect to complex and priority flags
   */
  public static void populateDTO(SummaryDefinitionDTO dto) {
    // The DTO's XML must hold at least one summary; only the first one is read, and any failure,
    // including validation, is rethrown unchecked.
    try {
      Summaries summaries = (Summaries) SummaryServiceUtils.unmarshalXML(dto
          .getSummary(), true);
      Summary summary = summaries.getSummary(0);

      dto.setComplex(SummaryServiceUtils.isComplexSummary(summary));
      dto.setPriority(summary.getPriority());
      dto.setEnabled(summary.getEnabled());
    }
    catch (Exception e) {

      String errorMessage = "populateDTO() Unable to unmarshall XML to extract complex flag and priority"; //$NON-NLS-1$
      throw new RuntimeException(errorMessage, e);
    }
  }

  /**
   * Get the base name of the Summary. For example: Given
   * "sum_test_source_table_WSM" return "sum_test_source_table"
   *
   * @param fullName
   *          the full name of the summary
   * @return the base name of the Summary
   * @throws SummaryParserException
   *           if the name cannot be parsed
   */
  public static String getSummaryBaseName(String fullName)
      throws SummaryParserException {
    if (fullName == null) {
      throw new IllegalArgumentException("fullName param is null"); //$NON-NLS-1$
    }
    // A name needs a base of at least one character, a separator and a three-letter acronym, so at
    // least 5 characters.
    if (fullName.length() < 5) { // we must have at least 1 base char+acr
      throw new SummaryParserException("fullName param could not be parsed."); //$NON-NLS-1$
    }
    // Called only to validate the suffix; it throws if the last three letters are not a known
    // acronym, and the result is ignored.
    convertAcrToIntervalStr(getSummaryNameAcrInterval(fullName));
    // Four characters are dropped: the separator and the acronym, e.g. "sum_test_source_table_WSM"
    // gives "sum_test_source_table".
    return fullName.substring(0, fullName.length() - 4);
  }

  /**
   * Get the acronym of the interval.
   *
   * @param fullName
   *          the full name of the Summary with the interval acronym
   * @return acronym of the interval
   * @throws SummaryParserException
   *           if the name cannot be parsed
   */
  public static String getSummaryNameAcrInterval(String fullName)
      throws SummaryParserException {
    if (fullName == null) {
      throw new IllegalArgumentException("fullName param is null"); //$NON-NLS-1$
    }
    // The length limit here is 4, one less than in getSummaryBaseName, so a name like "xWSM"
    // passes here but not there.
    if (fullName.length() < 4) { // we must have at least 1 base char+acr
      throw new SummaryParserException("fullName param could not be parsed."); //$NON-NLS-1$
    }
    // Takes the last three characters, e.g. "sum_a_HSM" gives "HSM", then validates them, so only
    // recognized acronyms are returned.
    String temp = fullName.substring(fullName.length() - 3, fullName.length());
    convertAcrToIntervalStr(temp);
    return temp;
  }

  /**
   * Convert 3 letter acronym to interval string.
   *
   * @param acr
   *          acronym string
   * @return interval string
   * @throws SummaryParserException
   *           if string could not be parsed
   */
  public static String convertAcrToIntervalStr(String acr)
      throws SummaryParserException {
    if (acr == null) {
      throw new IllegalArgumentException("acr param is null"); //$NON-NLS-1$
    }
    // Matching ignores case, so "wsm" and "WSM" both give "weekly".
    String convert = null;
    boolean converted = false;

    if (acr.equalsIgnoreCase("DSM")) { //$NON-NLS-1$
      convert = "daily"; //$NON-NLS-1$
      converted = true;
    }
    if (acr.equalsIgnoreCase("WSM")) { //$NON-NLS-1$
      convert = "weekly"; //$NON-NLS-1$
      converted = true;
    }
    if (acr.equalsIgnoreCase("MSM")) { //$NON-NLS-1$
      convert = "monthly"; //$NON-NLS-1$
      converted = true;
    }
    if (acr.equalsIgnoreCase("RSM")) { //$NON-NLS-1$
      convert = "raw"; //$NON-NLS-1$
      converted = true;
    }
    if (acr.equalsIgnoreCase("HSM")) { //$NON-NLS-1$
      convert = "hourly"; //$NON-NLS-1$
      converted = true;
    }
    // The flag rather than a null check decides success, and any unrecognized acronym ends in the
    // parse exception below.
    if (converted) {
      return convert;
    }

    throw new SummaryParserException("acr param could not be parsed."); //$NON-NLS-1$
  }

  /**
   * Get the entity for the specified UDC name. The database is not queried;
   * a fixed name is returned.
   *
   * @param udcName
   *          the name of the UDC provided by the user
   * @param conn
   *          database connection
   * @return the summary name to use
   * @throws SummaryServiceException
   *           declared for database problems
   */
  public static String getEntityForUDC(String udcName, Connection conn) throws SummaryServiceException {

    // The query text is built but never executed; the method returns the same fixed name for every
    // input.
    String find_udc_list = "SELECT name, entity_name FROM wmd_dict_name n " //$NON-NLS-1$
        + "JOIN wmn_entity e ON e.entity_id = n.entity_id\n" //$NON-NLS-1$
        + "JOIN wmd_field_def f ON f.field_id = n.field_id\n" //$NON-NLS-1$
        + "JOIN wmd_field_group g ON f.field_group_id = g.field_group_id\n" //$NON-NLS-1$
        + "WHERE field_group_short = 'UDC' AND field_type in ( 'E', 'U' )"; //$NON-NLS-1$

    SummaryDefinitionDAO.getInstance();
    String summaryName = "test";
    
    return summaryName;
  }

  /**
   * The time formatter object.
   */
  public static SimpleDateFormat dateFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

  /**
   * Given: Collection records contains Summary objects. Process: This method
   * places each record into a string buffer and then outputs that buffer to
   * stdout.
   *
   * @param records
   */
  public static void formatListAllSummaries(Collection records) {

    StringBuffer message = new StringBuffer();
    Iterator iter = records.iterator();

    // if there are no summaries
    if (records.size() == 0) {
      message.append("There are no Summaries installed:\n");
    }
    else {
      message.append("The following Summaries are installed:\n");
    }

    while (iter.hasNext()) {
      Summary rec = (Summary) iter.next();
      String summaryName = rec.getName();
      // A summary without a status list throws a NullPointerException here, while a null status
      // array inside it is skipped below.
      Status[] status = rec.getStatusList().getStatus();

      message.append("************************************\n");
      message.append("Summary: ").append(summaryName + "\n");
      message.append("priority: ").append(rec.getPriority() + "\n");
      message.append("enabled: ").append(rec.getEnabled() + "\n");

      if (status != null) {
        for (int i = 0; i < status.length; i++) {
          LastRun lastrun = status[i].getLastRun();
          String result = lastrun.getResult();
          String lastStart = null;
          String lastEnd = null;

          if (lastrun.getStartTime() != null) {
            lastStart = dateFormat.format(lastrun.getStartTime());
          }
          else {
            lastStart = "Summary never ran.";
          }

          if (lastrun.getEndTime() != null) {
            lastEnd = dateFormat.format(lastrun.getEndTime());
          }
          else {
            lastEnd = "Summary never ran.";
          }

          String runningResult = null;

          // Only a result of exactly "1" counts as successful; any other value, or a missing
          // result, is reported as unsuccessful.
          if (result != null) {
            if (result.equalsIgnoreCase(String.valueOf(1))) {
              runningResult = "successful";
            }
            else {
              runningResult = "unsuccessful";
            }
          }
          else {
            runningResult = "unsuccessful";
          }

          message.append("interval: " + status[i].getInterval() + "\n");
          message.append("last run start time: " + lastStart + "\n");
          message.append("last run end time: " + lastEnd + "\n");
          message.append("result: " + runningResult + "\n");
        }
      }
    }

    // The text always goes to standard output; it is logged too only when debug level 1 is
    // enabled.
    System.out.println(message.toString());

    if (_logger.isDebug1On()) {
      _logger.debug1(message.toString());

    }
  }

  /**
   * Given: Collection contains an array of Summary objects and an array of
   * Status objects Process: This method takes a collection of records and
   * places each record into a string buffer and then outputs that buffer to
   * stdout.
   *
   * @param record
   */
  public static void formatListSummary(Collection record) {

    StringBuffer message = new StringBuffer();
    Iterator iter = record.iterator();

    message.append("The following Summaries are installed:\n");

    while (iter.hasNext()) {
      Summary rec = (Summary) iter.next();
      String summaryName = rec.getName();
      Status[] status = rec.getStatusList().getStatus();

      message.append("************************************\n");
      message.append("Summary: ").append(summaryName + "\n");
      message.append("priority: ").append(rec.getPriority() + "\n");
      message.append("enabled: ").append(rec.getEnabled() + "\n");

      // Unlike formatListAllSummaries, a null status array is not checked here and throws, and the
      // header does not vary for an empty collection.
      for (int i = 0; i < status.length; i++) {
        LastRun lastrun = status[i].getLastRun();
        String result = lastrun.getResult();
        String lastStart = null;
        String lastEnd = null;

        if (lastrun.getStartTime() != null) {
          lastStart = dateFormat.format(lastrun.getStartTime());
        }
        else {
          lastStart = "Summary never ran.";
        }

        if (lastrun.getEndTime() != null) {
          lastEnd = dateFormat.format(lastrun.getEndTime());
        }
        else {
          lastEnd = "Summary never ran.";
        }

        String runningResult = null;

        // Here a missing result is reported as successful, the opposite of formatListAllSummaries;
        // only a non-null value other than "1" is unsuccessful.
        if (result != null) {
          if (result.equalsIgnoreCase(String.valueOf(1)) == false) {
            runningResult = "unsuccessful";
          }
          else {
            runningResult = "successful";
          }
        }
        else {
          runningResult = "successful";
        }

        message.append("interval: " + status[i].getInterval() + "\n");
        message.append("last run start time: " + lastStart + "\n");
        message.append("last run end time: " + lastEnd + "\n");
        message.append("result: " + runningResult + "\n");
      }
    }

    System.out.println(message.toString());

    if (_logger.isDebug1On()) {
      _logger.debug1(message.toString());
    }
  }

  /**
   * Given: summary is a summary model object interval is the e.g. weekly that
   * the caller wants to know about dependency for ensures: this will return
   * true if the summary relies on the daily summary
   *
   * @param summary
   *          summary
   * @param interval
   *          interval
   * @return relies
   */
  public static boolean isSummaryDependsOnDaily(Summary summary,
      String interval) {
    if (interval == null || interval.length() == 0) {
      throw new IllegalArgumentException("interval param is null");
    }

    if (summary == null) {
      throw new IllegalArgumentException("summary param is null");
    }

    boolean flag = false;

    // currently only one <intervalrequired> tag
    Interval[] intervals = summary.getSummaryAttributes()
        .getIntervalsRequired().getInterval();

    // test to see if this <intervalrequired> has tag interval="daily"
    for (int i = 0; i < intervals.length; i++) {
      // Matches when the required interval's type equals the requested interval and its source is
      // daily, both ignoring case; any match sets the result to true.
      if (intervals[i].getType().toString().equalsIgnoreCase(interval)
          && intervals[i].getSource().toString().equalsIgnoreCase("daily")) { // TODO:
        // daily=>
        // should
        // be
        // lookedup
        // instead
        // of
        // "daily"
        flag = true;
      }
    }
    return flag;
  }

  /**
   * Marshalls a Summaries Document Object into a String.
   *
   * @param doValidate
   *          Validate the xml file when marshalling
   * @param xmlData
   *          Document Object of new document.
   * @param encoding
   *          Encoding for marshalling.
   * @return xml document as a string.
   * @throws ValidationException
   *           problem marshalling
   * @throws MarshalException
   *           problem marshalling
   * @throws IOException
   *           problem marshalling
   */
  public static String marshalXML(Object xmlData, String encoding,
      boolean doValidate) throws IOException, MarshalException,
      ValidationException {
    if (xmlData == null) {
      throw new IllegalArgumentException("xmlData param is null");
    }
    else if (encoding == null || encoding.length() == 0) {
      throw new IllegalArgumentException("encoding param is null");
    }

    // set up IO
    Writer out = new StringWriter();
    Marshaller marshaller = new Marshaller();
    // A StringWriter holds everything in memory, so flushing and closing have no effect on the
    // returned text.
    marshaller.setWriter(out);

    // marshall xml
    marshaller.setResolver(SummariesclassDescriptorResolver);
    // The encoding only names the charset in the XML declaration; the returned String itself is
    // not encoded.
    marshaller.setEncoding(encoding);
    marshaller.setValidation(doValidate);
    marshaller.marshal(xmlData);

    // close/flush writer
    out.flush();
    out.close();

    return out.toString();
  }

  /**
   * Unmarshall an xml file to a Summaries model object.
   *
   * @param file
   *          the file to unmarshall
   * @return the Summaries model object
   * @throws NullPointerException
   *           when file is null
   * @throws RuntimeException
   *           when problems encountered unmarshalling the specified file
   */
  public static Summaries unmarshall(File file) throws NullPointerException,
      RuntimeException {
    if (file == null) {
      throw new NullPointerException(
          "SummaryServiceUtils.unmarshall: the specified file cannot be null"); //$NON-NLS-1$
    }

    Summaries summaries = null;
    try {
      // read the file into a string buffer
      FileReader reader = new FileReader(file);
      BufferedReader bufReader = new BufferedReader(reader);
      String line = null;
      StringBuffer strBuffer = new StringBuffer();
      // readLine drops line terminators, so a newline is appended after each line to keep the
      // lines apart.
      while ((line = bufReader.readLine()) != null) {
        strBuffer.append(line).append('\n');
      }
      bufReader.close();

      summaries = (Summaries) SummaryServiceUtils.unmarshalXML(strBuffer
          .toString(), true);
    }
    catch (Exception e) {
      // Every failure, including a missing file or invalid XML, is wrapped in an unchecked
      // exception naming the file.
      String errorMessage = "Unable to marshall summaries object from file: " + //$NON-NLS-1$
          file + ". Reason: " + e.getMessage(); //$NON-NLS-1$
      _logger.debug1(errorMessage, e);
      throw new RuntimeException(errorMessage, e);
    }

    return summaries;
  }

  /**
   * Retrieve the latest time a Summary was run.
   *
   * @param summaryName
   *          the name of the summary
   * @param interval
   *          the interval to check for the last run time
   * @param conn
   *          database connection
   * @return the last successful run time
   * @throws SummaryServiceException
   *           sql error encountered
   */
  public static java.util.Date getLastSuccessfulRun(String summaryName, String interval,
      Connection conn) throws SummaryServiceException {
    // get the database proxy and find the latest run time.
    java.util.Date lastSuccess = null;

    try {
      SummaryDefinitionDAO summaryDefDao = SummaryDefinitionDAO.getInstance();
      SummaryDefinitionDTO summaryVO = summaryDefDao.findSummary(summaryName,
          conn);

      // An unknown summary or missing history gives null, not an exception.
      if (summaryVO != null) {
        SummaryHistoryDAO histDao = SummaryHistoryDAO.getInstance();
        SummaryHistoryDTO history = histDao.findHistory(summaryVO
            .getSummary_id(), interval.charAt(0), conn);
        if (history != null) {
          if (history.get_last_successful_run() != null) {
            if (_4jlogger.isDebugEnabled()) {
              _4jlogger.debug("found summary history: interval=" + history.getSummary_interval() + ", date=" + history.get_last_successful_run());
            }
            lastSuccess = history.get_last_successful_run();
          }
        }
      }
    }
    catch (SummaryServiceDAOException e) {
      _logger.debug4("findLastSuccess() sql error " + e.getMessage(), e);
      throw new SummaryServiceException(e.getMessage(), e);
    }

    if (_logger.isDebug4On()) {
      _logger.debug4("found last sucessful run at " + lastSuccess + " for summary=" //$NON-NLS-1$ //$NON-NLS-2$
          + summaryName + ", interval=" + interval); //$NON-NLS-1$
    }

    if (_4jlogger.isDebugEnabled()) {
      _4jlogger.debug("found last sucessful run at " + lastSuccess + " for summary=" //$NON-NLS-1$ //$NON-NLS-2$
          + summaryName + ", interval=" + interval); //$NON-NLS-1$
    }

    return lastSuccess;
  }

  /**
   * Retrieve the highest complete time a Summary was till date.
   *
   * @param summaryName
   *          the name of the summary
   * @param interval
   *          the interval to check for the complete time
   * @param conn
   *          database connection
   * @return the last available time
   * @throws SummaryServiceException
   *           sql error encountered
   */
  public static java.util.Date getLastAvailable(String summaryName, String interval,
      Connection conn) throws SummaryServiceException {
    // get the database proxy and find the last available time.
    java.util.Date lastAvailable = null;

    try {
      SummaryDefinitionDAO summaryDefDao = SummaryDefinitionDAO.getInstance();
      SummaryDefinitionDTO summaryVO = summaryDefDao.findSummary(summaryName,
          conn);

      if (summaryVO != null) {
        SummaryHistoryDAO histDao = SummaryHistoryDAO.getInstance();
        SummaryHistoryDTO history = histDao.findHistory(summaryVO
            .getSummary_id(), interval.charAt(0), conn);
        if (history != null) {
          // Last availability is returned only when a last successful run is also recorded;
          // otherwise the result stays null even if availability is set.
          if (history.get_last_successful_run() != null) {
            if (_4jlogger.isDebugEnabled()) {
              _4jlogger.debug("found summary history: interval=" + history.getSummary_interval() + ", date=" + history.get_last_successful_run());
            }
            lastAvailable = history.getLast_avail();
          }
        }
      }
    }
    catch (SummaryServiceDAOException e) {
      _logger.debug4("findLastAvailable() sql error " + e.getMessage(), e);
      throw new SummaryServiceException(e.getMessage(), e);
    }

    if (_logger.isDebug4On()) {
      _logger.debug4("found last avaliable at " + lastAvailable + " for summary=" //$NON-NLS-1$ //$NON-NLS-2$
          + summaryName + ", interval=" + interval); //$NON-NLS-1$
    }

    if (_4jlogger.isDebugEnabled()) {
      _4jlogger.debug("found last available at " + lastAvailable + " for summary=" //$NON-NLS-1$ //$NON-NLS-2$
          + summaryName + ", interval=" + interval); //$NON-NLS-1$
    }

    return lastAvailable;

  }

  /**
   * Get the latest successful run time recorded in the summary history for
   * the given interval of the summary.
   *
   * @param summaryName
   *          a summarry name
   * @param interval
   *          interval as a string; only the first character is compared, e.g.
   *          "hourly" or "raw"
   * @param conn
   *          database connection
   * @return the latest successful run time of the summary, or null
   * @throws SummaryServiceDAOException
   *           thrown if unable to retrieve the history for the specified
   *           summary.
   */
  public static java.util.Date getFirstSuccessRun(String summaryName, String interval,
      Connection conn) throws SummaryServiceDAOException {

    java.util.Date firstSuccess = null;

    // first go thru summary_definition find the SummaryId for given
    // SummaryName
    SummaryDefinitionDAO defDAO = SummaryDefinitionDAO.getInstance();
    SummaryDefinitionDTO defDTO = defDAO.findSummary(summaryName, conn);

    // if summaryId is not null then go thru summary_history and fetch all the
    // records of that ID
    if (defDTO != null) {
      SummaryHistoryDAO histDao = SummaryHistoryDAO.getInstance();
      ArrayList listOfHist = (ArrayList) histDao.findHistory(defDTO
          .getSummary_id(), conn);

      // if ArrayList is not empty add all the sucessful date run in hash
      // set
      if (listOfHist != null && listOfHist.size() > 0) {
        // The set drops duplicate dates, and null run times from matching rows are skipped.
        HashSet listOfSucssExe = new HashSet();

        for (int i = 0; i < listOfHist.size(); i++) {
          SummaryHistoryDTO histDTO = (SummaryHistoryDTO) listOfHist.get(i);

          // here check only for given interval; here String is required
          // for comparision in String IntervalType
          if (String.valueOf(histDTO.getSummary_interval())
              .equalsIgnoreCase(
                  String.valueOf(interval.toCharArray()[0]))) {
            // add Successful run in hash set
            if (histDTO.get_last_successful_run() != null) {
              listOfSucssExe.add(histDTO.get_last_successful_run());
            }
          }
        }

        if (listOfSucssExe.size() > 0) {
          // find out the later run option
          Iterator iter = listOfSucssExe.iterator();

          java.util.Date[] successfulRuns = new java.util.Date[listOfSucssExe
              .size()];

          for (int index = 0; iter.hasNext(); index++) {
            successfulRuns[index] = (java.util.Date) iter.next();
          }

          // order it in ascending order and take the latest successful run
          Arrays.sort(successfulRuns);
          firstSuccess = successfulRuns[successfulRuns.length - 1];
        }
      }
    }

    return firstSuccess;
  }
}
