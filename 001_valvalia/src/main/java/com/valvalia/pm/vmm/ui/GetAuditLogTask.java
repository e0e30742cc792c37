package com.valvalia.pm.vmm.ui;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.AuditLogServiceImpl;
import com.valvalia.pm.vmm.service.spi.audit.exception.AuditLogException;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.Project;

/***********************************************************************
 * Class to perform Reports of DataLoad Audit history, including:
 *  List of records for a given Tech Pack or All:
 *
 *  This Java includes several ant properties to
 *  be used from the build.xml file:
 *
 *   The following is an example of a typical VMM.XML entry.
 *
 *   Optional Properties:
 *   techPackName: The Tech Pack Module for which to retrieve the audit log.
 *       If not supplied the task will report the audit log of all
 *       TP modules.
 *   datetimeFormat: The Date-Time format to display all dates in
 *       the audit history.
 *
 *  <target name="GetAuditLogTP"
 *          description="Retrieve audit load history details for a TechPack">
 *
 *     <db:GetAuditLogTask dbConnection="vt"
 *                     techPackName="Event Logs R10.5"
 *            datetimeFormat="yyyy-MM-dd HH:mm:ss"/>
 *   </target>
 *
 *   or to run for all TP modules:
 *
 *   <target name="GetAuditLogAll"
 *          description="Retrieve audit load history details for all TechPack">
 *
 *     <db:GetAuditLogTask dbConnection="vt"/>
 *
 *   </target>
 *
 ***********************************************************************/

public class GetAuditLogTask extends DatabaseTask {

    /**
     * The Date Time format used on all audit log dates
     */
    private static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Logger for debug tracing of entry and exit; task output goes through the Ant log instead.
     */
    private CTLogger logger = LoggingManager.getLogger(GetAuditLogTask.class);

    /**
     * Stays at the default unless the build file supplies a non-empty value, because the setter
     * ignores null and empty input.
     */
    private String datetimeFormat = DEFAULT_DATETIME_FORMAT;

    /**
     * Null or empty selects the all-modules report in execute().
     */
    private String techPackName = null;

    /**
     * The task's entry point.
     */
    public void execute() {
      // The report is written at MSG_INFO, so it only shows when Ant logs at info level or lower.
      try {
        logger.debug2("Entering GetAuditLogTask.execute()");
        // An empty name is treated the same as an unset one, so both run the report for every
        // module.
        if (techPackName != null && techPackName.length() >= 1) {
            //Do it for tp only
              log(getTPAuditLogDetails(), Project.MSG_INFO);
          } else {
            //Do it for all
              log(getAllAuditLogDetails(), Project.MSG_INFO);
          }

      } catch (AuditLogException e) {
        // The failure is logged at info level and not rethrown, so the build carries on and the
        // exception details are not shown.
        log("Error occurred retrieving info", Project.MSG_INFO);
      } finally {
        // Runs on success and on AuditLogException alike, so the connection opened by either
        // report method is always released.
        closeConnections();
      }
        // Reached on every path that does not throw an unchecked exception, because the
        // AuditLogException is swallowed above.
        logger.debug2("Exiting GetAuditLogTask.execute()");
    }

    /**
     * Retrieve all audit log details for a given TP.
     * @return An appropriate message, containing the audit log details
     * of the Tech Pack module.
     * @throws AuditLogException
     */
    private String getTPAuditLogDetails() throws AuditLogException {

        // The connection is owned by the task and released by closeConnections() in execute(), not
        // here.
        Connection connection = getConnection();
      AuditLogServiceImpl auditLogService = null;
        auditLogService = AuditLogServiceImpl.getInstance(connection);
        // The collection is copied to a list so it can be read by index.
        Collection coll = auditLogService.getAuditLogDetails(techPackName);

        ArrayList collList = new ArrayList(coll);
        StringBuffer buf = new StringBuffer();

        boolean hasRows = false;
        boolean first = true;
        for (int i = 0; i < collList.size(); i++) {
            // The heading is written once, before the first row, so an empty result gets only the
            // not-found message.
            if (first) {
              buf.append("\n\nThe following is the Audit Log for the "
                    + getTechPackName() + " Tech Pack Module:\n");
                buf.append('\n');
            }
            AuditLogData auditLogData = (AuditLogData) collList.get(i);
            // Each row is given the task's format before it is rendered, so all dates follow the
            // datetimeFormat setting.
            auditLogData.setDatetimeFormat(datetimeFormat);
            buf.append(auditLogData.formatAuditLog());
            buf.append('\n');
            first = false;
            hasRows = true;
        }
        // With no rows the buffer is empty at this point, so the message becomes the whole output.
        if (!hasRows) {
          buf.append("No Audit Log info was found on the: " + getTechPackName() + ", Tech Pack module.");
        }

        return buf.toString();

    }

    /**
     * Retrieve all audit log details for all TP modules.
     *
     * @return An appropriate message, containing details of all audit
     * loads done against all TP Modules.
     * @throws AuditLogException if an unrecoverable error occurred
     * retrieving the audit log.
     */
    private String getAllAuditLogDetails() throws AuditLogException {

        Connection connection = getConnection();
      AuditLogServiceImpl auditLogService = null;
        auditLogService = AuditLogServiceImpl.getInstance(connection);
        // The overload without a name returns rows for every module.
        Collection coll = auditLogService.getAuditLogDetails();

        ArrayList collList = new ArrayList(coll);
        StringBuffer buf = new StringBuffer();

        boolean hasRows = false;
        boolean first = true;
        for (int i = 0; i < collList.size(); i++) {
            // Only a leading blank line is written, with no heading, unlike the single-module
            // report.
            if (first) {
                buf.append('\n');
            }
            AuditLogData auditLogData = (AuditLogData) collList.get(i);
            auditLogData.setDatetimeFormat(datetimeFormat);
            buf.append(auditLogData.formatAuditLog());
            buf.append('\n');
            first = false;
            hasRows = true;
        }
        if (!hasRows) {
          // Reached only when techPackName is null or empty, so this message prints that value in
          // place of a module name.
          buf.append("No Audit Log info was found on the: " + getTechPackName() + ", Tech Pack module.");
        }

        return buf.toString();
    }

    /**
     * gets the name of the Tech Pack Module
     *
     * @return name of the Tech Pack module
     */
    public String getTechPackName() {
        return techPackName;
    }

    /**
     * sets the name of the Tech Pack module
     *
     * @param techPackName string representing the name of the tech pack to set
     */
    public void setTechPackName(String techPackName) {

        this.techPackName = techPackName;

    }

    /**
     * Sets the format of all Date-Time fields within this reporting
     * tool, the String should conform to Java Date Formatting rules,
     * for example: 'yyyy-MM-dd HH:mm:ss'
     *
     * @param datetimeFormat the Date-Time format
     */
    public void setDatetimeFormat(String datetimeFormat) {

        // A null or empty value keeps the current format, which means an empty attribute in the
        // build file does not clear the default.
        if (datetimeFormat == null || datetimeFormat.length() == 0) {
          return;
        }

        this.datetimeFormat = datetimeFormat;
    }

    /**
     * gets the Date-Time format
     *
     * @return the Date-Time as String
     */
    public String getDatetimeFormat() {
        return datetimeFormat;
    }

}
