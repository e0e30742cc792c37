/*
 * Stores and reads tech pack module entries in a vmm_catalog table over a JDBC connection
 * inherited from ServiceImpl, using plain SQL and stored procedures in vmm_tp_inventory_pkg. Rows
 * are marked installed or uninstalled through uninstalled_flag, and every select on vmm_catalog
 * skips rows named UDC. addTPM inserts an entry, takes back its generated catalog ID, then
 * resolves each required module through getTPModuleInfo and records the link. The read methods map
 * rows to TPModuleInfo and fill its required and dependent lists through two cursor-returning
 * procedures keyed on that ID. The uninstall, patch and delete methods all rely on the ID already
 * held by the TPModuleInfo passed in.
 */
package com.valvalia.pm.vmm.service;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.RequiredTPModule;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPVersion;
import com.valvalia.pm.vmm.service.spi.inventory.InventoryService;
import com.valvalia.pm.vmm.service.spi.inventory.exception.TPModuleInfoException;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>InventoryServiceImpl</code> is responsible
 * communicating with the database to handle
 * Techpack module objects.
 *
 */
public class InventoryServiceImpl
    extends ServiceImpl
    implements InventoryService {

    //Constants
    private static final String UDC_TECHPACK = "UDC";
    //Constants for Prepared Statements
    private static final String ADD_TPM =
        "{? = call vmm_tp_inventory_pkg.add_vmm_catalog_entry(?, ?, ?, ?, "
        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) }";
    /**
     * Binds, in order, the new entry's catalog ID, the required module's catalog ID and the
     * required release; addTPM runs it once per requirement.
     */
    private static final String ADD_REQUIRED_TPM_SP =
        "begin vmm_tp_inventory_pkg.add_required_tpm(?, ?, ?); end;";
    /**
     * Lists installed entries (uninstalled_flag 'N') in tp_id order; getInstallTPMList reads the
     * columns of this select * by name, so those names must stay in step with the table.
     */
    private static final String LIST_TPMS =
        "select * from vmm_catalog where uninstalled_flag ='N' AND "
        + "tpmname != 'UDC' ORDER BY tp_id";
    /**
     * Same as LIST_TPMS but for entries flagged 'Y', read by getUninstallTPMList.
     */
    private static final String LIST_UNINSTALL_TPMS =
        "select * from vmm_catalog where uninstalled_flag ='Y' AND "
        + "tpmname != 'UDC' ORDER BY tp_id";
    /**
     * The first parameter is a catalog ID and the second an out cursor whose rows are read by
     * position as ID, name, release and compatible release.
     */
    private static final String GET_REQUIRED_TPMS_SP =
        "{ call vmm_tp_inventory_pkg.get_required_tpms(?, ?) }";
    /**
     * Same shape as GET_REQUIRED_TPMS_SP, but it returns the modules that depend on the given ID.
     */
    private static final String GET_DEPENDENT_TPMS_SP =
        "{ call vmm_tp_inventory_pkg.get_dependent_tpms(?, ?) }";
    /**
     * Matches on name only among installed rows; COUNT(*) always yields exactly one row, holding
     * zero when nothing matches.
     */
    private static final String CHECK_CATALOG =
        "select COUNT(*) from vmm_catalog where tpmname = ? and"
        + " uninstalled_flag = 'N' AND tpmname != 'UDC'";
    /**
     * The release is compared with LIKE, so the bound value may carry % or _ wildcards, and a
     * bound SQL NULL matches no row.
     */
    private static final String CHECK_FOR_VERSION =
        "select COUNT(*) from vmm_catalog where tpmname = ? and "
        + "valvalia_release like ? and uninstalled_flag ='N' AND tpmname != 'UDC'";

    /**
     * Fetches full rows for an installed name; getTPModuleInfo picks this or GET_DELETED_TP_MODULE
     * from its isUninstalled argument.
     */
    private static final String GET_TP_MODULE = 
      "select * from vmm_catalog where tpmname = ? AND tpmname != 'UDC' and uninstalled_flag = 'N'";
    private static final String GET_DELETED_TP_MODULE =
      "select * from vmm_catalog where tpmname = ? AND tpmname != 'UDC' and uninstalled_flag = 'Y'";

    /**
     * Receives the catalog ID, a release string and the current time in milliseconds, as bound by
     * unInstallTPM.
     */
    private static final String MARK_TP_AS_UNINSTALLED =
        "begin vmm_tp_inventory_pkg.uninstall_tpm(?, ?, ?); end;";

    /**
     * Receives the catalog ID, the module's version (not its release) and the current time in
     * milliseconds, as bound by patchTPM.
     */
    private static final String MARK_TP_AS_PATCHED =
        "begin vmm_tp_inventory_pkg.patch_tpm(?, ?, ? ); end;";
    /**
     * Keyed only on the catalog ID, so the TPModuleInfo given to deleteTPM must carry an ID that
     * came from the catalog.
     */
    private static final String DELETE_TPM =
        "begin vmm_tp_inventory_pkg.delete_tpm(?); end;";
    /**
     * Check TP exist in catalog
     */
    private static final String FIND_TP_IN_CATALOG =
        "select COUNT(*) from vmm_catalog where tpmname = ? AND tpmname != 'UDC' AND uninstalled_flag = 'N'";

    /**
     * Get Currently installed TP details
     */
    private static final String GET_TP_DETAILS_FROM_CATALOG =
        "select VALVALIA_RELEASE, VALVALIA_COMPATIBLE_RELEASE from vmm_catalog where tpmname = ? AND tpmname != 'UDC' AND uninstalled_flag = 'N'";

    /**
     * Static, so one logger is shared by every instance and by subclasses.
     */
    protected static CTLogger ctlogger =
        LoggingManager.getLogger(InventoryServiceImpl.class);

    /**
     * Constructs a <code>InventoryServiceImpl</code> object.
     */
    public InventoryServiceImpl() {
        super();
    }
    /**
     * persist the Techpackmodule object into the backend datastore
     *
     * @param data TPModuleInfo object that has all the Valvalia related information
     * @throws TPModuleInfoException
     */
    public void addTPM(TPModuleInfo data)
        throws TPModuleInfoException {
        String context = null;
        // The log message dereferences data and its required list before any statement is
        // prepared, so a null data or null list fails here with NullPointerException and nothing
        // is written.
        ctlogger.debug1("addTPM tech pack " + data
                        + " dependency list size: "
                        + data.getRequiredTPMList().
                                               size());

        CallableStatement stmt = null;
        CallableStatement addDependencyStmt = null;

        try {
            // colCount starts at 1 for the function's return slot, and each setter below
            // post-increments it, so only the order of these calls decides which procedure
            // parameter gets which value; inserting or moving one line shifts every later binding.
            int colCount = 1;
            context = ADD_TPM;
            // The call has one out slot for the return value plus sixteen inputs, and indexes 2
            // through 17 are filled below in that order.
            stmt = conn.prepareCall(ADD_TPM);
            stmt.registerOutParameter(colCount++, Types.INTEGER);
            stmt.setString(colCount++, data.getName());
            stmt.setString(colCount++, data.getRelease());
            stmt.setString(colCount++, data.getCompatibleRelease());
            stmt.setString(colCount++, data.getVendor());
            stmt.setString(colCount++, data.getVendorShortName());
            stmt.setString(colCount++, data.getTechpack());
            stmt.setString(colCount++, data.getVendorVersion());
            stmt.setString(colCount++, data.getVersion());
            stmt.setString(colCount++, data.getTechnology());
            stmt.setString(colCount++, data.getSubSystem());
            // The twelfth placeholder gets the current wall-clock time in milliseconds; the fixed
            // 0, 0 and "N" values around it are the same for every new entry.
            stmt.setLong(colCount++, System.currentTimeMillis());
            stmt.setLong(colCount++, 0);
            stmt.setString(colCount++, data.getDropFile());
            // The boolean is stored as the string Y or N, the form that the read methods later
            // compare against.
            String isCustomised = (data.isCustomisedFlag()) ? "Y" : "N";
            stmt.setString(colCount++, isCustomised);
            stmt.setLong(colCount++, 0);
            stmt.setString(colCount++, "N");

            stmt.execute();
            // Index 1 holds the function's return value, which becomes the entry's ID; it must be
            // set before the loop, since each dependency row uses it as its owner.
            data.setID(stmt.getInt(1));

            Iterator iterator = data.getRequiredTPMList().iterator();

            context = ADD_REQUIRED_TPM_SP;
            // One prepared call serves every requirement, and all three parameters are rebound on
            // each pass, so no value carries over between iterations. With an empty required list
            // the loop never runs and only the catalog entry is added.
            addDependencyStmt = conn.prepareCall(ADD_REQUIRED_TPM_SP);

            while (iterator.hasNext()) {

                RequiredTPModule requirement =
                    (RequiredTPModule) iterator.next();

                ctlogger.debug4(
                    "addTPM() adding tech pack requirement: " + requirement);
                ctlogger.debug4(
                    "addTPM() adding tech pack requirement:  data.getID " +
                    data.getID());
                ctlogger.debug4("addTPM() adding tech pack requirement: requirement.getName " +
                                requirement.getName());

                ctlogger.debug4("addTPM() adding tech pack requirement: requirement.getRelease " +
                                requirement.getRelease());

                TPModuleInfo moduleInfoForRequiredTP = null;
                try{
                   // Each required tech pack is looked up among installed (not uninstalled)
                   // entries to get its catalog ID. A lookup failure, or no installed row of that
                   // name, is rethrown as TPModuleInfoException, but the catalog row and any dependencies already added
                   // are not undone here.
                   moduleInfoForRequiredTP = this.getTPModuleInfo(requirement.getName(), false);
                   if (moduleInfoForRequiredTP == null) {
                       throw new VMMException("Required tech pack is not installed: " + requirement.getName());
                   }
                } catch (VMMException ve){
                    ctlogger.error(
                        MessageCodes.UNABLE_TO_RETRIEVE_TECHPACK_ID, new Object[] {
                        requirement.getName()});
                    throw new TPModuleInfoException(ve.getMessage(),
                                                           data);
                }

                // Links the new entry's ID to the required module's catalog ID. Example: a new
                // module given ID 42 that needs an installed module with ID 7 at release 5.1 runs
                // add_required_tpm(42, 7, "5.1").
                addDependencyStmt.setInt(1, data.getID());
                addDependencyStmt.setInt(2,
                                         moduleInfoForRequiredTP.getID());
                addDependencyStmt.setString(3, requirement.getRelease());
                addDependencyStmt.execute();
            }

            ctlogger.debug1("add_tpm added tech pack " + data.getName() +
                            " id " + data.getID());
        }
        catch (SQLException e) {
            // context holds whichever statement was last prepared, ADD_TPM or ADD_REQUIRED_TPM_SP,
            // so the log shows which of the two calls failed.
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), context});
            throw new TPModuleInfoException(e, data);
        }
        finally {
            WmSqlUtil.closeStatement(stmt);
            WmSqlUtil.closeStatement(addDependencyStmt);
        }
    }

    /**
     * gets the list of TP install modules
     * @return List of TPModuleInfo objects based on uninstall flag
     * @throws VMMException
     */
    public List getInstallTPMList()
        throws VMMException {
        ResultSet result = null;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            result = stmt.executeQuery(LIST_TPMS);
            // Starts empty, so a catalog with no installed rows returns an empty list rather than
            // null.
            List installedModules = new ArrayList();
            TPModuleInfo data = null;
            while (result.next()) {
                // A fresh TPModuleInfo is built for each row, so no object is shared across list
                // entries.
                data = new TPModuleInfo();
                data.setID(result.getInt("TP_ID"));
                data.setName(result.getString("TPMNAME"));
                data.setVendorVersion(result.getString("TPMRELEASE"));
                data.setVendor(result.getString("VENDOR"));
                data.setVersion(result.getString("TPMVERSION"));
                data.setVendorShortName(result.getString("VENDOR_SHORT_NAME"));
                data.setInstallDate(result.getLong("INSTALL_TIME"));
                data.setLastUpdateTime(result.getLong("LAST_UPDATE"));
                data.setTechnology(result.getString("TECHNOLOGIES"));
                data.setSubSystem(result.getString("SUBSYSTEM"));
                data.setTechpack(result.getString("TECHPACK"));
                data.setRelease(result.getString("VALVALIA_RELEASE"));
                data.setCompatibleRelease(result.getString("VALVALIA_COMPATIBLE_RELEASE"));
                
                String isCustomised = result.getString("CUSTOMISED_FLAG");
                // The column value is the receiver here, so a null CUSTOMISED_FLAG raises
                // NullPointerException instead of reading as false; both Y and y read as true.
                data.setCustomisedFlag(isCustomised.equalsIgnoreCase("Y"));

                String isPatched = result.getString("PATCH_FLAG");
                // Calling equalsIgnoreCase on the literal makes a null PATCH_FLAG read as false,
                // as does any value other than Y or y.
                data.setPatchedFlag("Y".equalsIgnoreCase(isPatched));

                // getLong returns 0 for an SQL NULL, so a row with no patch time yields 0.
                data.setPatchTime(result.getLong("PATCH_TIME"));
                //Set required tp list
                List requiredList =
                    getRequiredTPMList(data.getTPModuleIdentifier());
                data.setRequiredTPMList(requiredList);
                //Set Dependent tp list
                List dependentList =
                    getDependentTPMList(data.getTPModuleIdentifier());
                data.setDependentTPMList(dependentList);

                installedModules.add(data);
            }
           return installedModules;
        }
        catch (SQLException e) {
            // An SQLException from either nested lookup also lands here and is logged with the
            // listing query as its context.
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), LIST_TPMS});
            throw new VMMException(e);
        } finally {
            WmSqlUtil.closeResultSet(result);
            WmSqlUtil.closeStatement(stmt);
        }
    }//end of getInstallTPMList

    /**
     * gets the list of uninstalled TP modules
     * @return List of TPModuleInfo objects based on uninstall flag
     * @throws VMMException
     */
    public List getUninstallTPMList()
        throws VMMException {
        ResultSet result = null;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            result = stmt.executeQuery(LIST_UNINSTALL_TPMS);
            // Starts empty, so no uninstalled rows gives an empty list rather than null.
            List installedModules = new ArrayList();
            TPModuleInfo data = null;
            while (result.next()) {
                data = new TPModuleInfo();
                data.setID(result.getInt("TP_ID"));
                data.setName(result.getString("TPMNAME"));
                data.setVendorVersion(result.getString("TPMRELEASE"));
                data.setVendor(result.getString("VENDOR"));
                data.setVersion(result.getString("TPMVERSION"));
                data.setVendorShortName(result.getString("VENDOR_SHORT_NAME"));
                data.setInstallDate(result.getLong("INSTALL_TIME"));
                data.setLastUpdateTime(result.getLong("LAST_UPDATE"));
                data.setTechnology(result.getString("TECHNOLOGIES"));
                data.setSubSystem(result.getString("SUBSYSTEM"));
                data.setTechpack(result.getString("TECHPACK"));
                data.setRelease(result.getString("VALVALIA_RELEASE"));
                data.setCompatibleRelease(result.getString("VALVALIA_COMPATIBLE_RELEASE"));
                
                String isCustomised = result.getString("CUSTOMISED_FLAG");
                // Here the literal is the receiver, so a null CUSTOMISED_FLAG reads as false
                // rather than failing as it does in getInstallTPMList.
                data.setCustomisedFlag("Y".equalsIgnoreCase(isCustomised));
                
                String isPatched = result.getString("PATCH_FLAG");
                data.setPatchedFlag("Y".equalsIgnoreCase(isPatched));

                data.setPatchTime(result.getLong("PATCH_TIME"));
                //Set required tp list
                List requiredList =
                    getRequiredTPMList(data.getTPModuleIdentifier());
                data.setRequiredTPMList(requiredList);
                //Set Dependent tp list
                List dependentList =
                    getDependentTPMList(data.getTPModuleIdentifier());
                data.setDependentTPMList(dependentList);

                installedModules.add(data);
            }
            return installedModules;
        }
        catch (SQLException e) {
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), LIST_TPMS});
            throw new VMMException(e);
        } finally {
            WmSqlUtil.closeResultSet(result);
            WmSqlUtil.closeStatement(stmt);
        }
    }//end of get getUninstallTPMList

    /**
     * queries the backend store to find the existence of the techpack.
     * @param moduleIdentifier Object that has the techpack name and and release values
     * @return true or false based on the existence of the techpack.
     * @throws VMMException
     */
    public boolean isTPMInstalled(TPModuleIdentifier moduleIdentifier)
        throws VMMException {
        ctlogger.debug1("isTPMInstalled(TPModuleIdentifier moduleIdentifier)"+" checking tech pack: "+moduleIdentifier);

        ResultSet result = null;
        PreparedStatement stmt = null;
        // Stays -1 only if the count query returns no row; since COUNT(*) returns one row, the
        // value is in practice the number of installed entries with this name. The identifier's
        // release is never consulted.
        int numRows = -1;
        try {
            stmt = conn.prepareStatement(CHECK_CATALOG);
            stmt.setString(1,moduleIdentifier.getName());
            result = stmt.executeQuery();
            if (result.next()) {
                numRows = result.getInt(1);
            }
        } catch (SQLException e) {
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), CHECK_CATALOG});
            throw new VMMException(e);
        } finally {
            WmSqlUtil.close(result);
            WmSqlUtil.closeStatement(stmt);
        }
        // Example: one installed row named X gives numRows 1 and true; no match gives 0 and false.
        return (numRows > 0);
    }//end of isTPMInstalled

    /**
     * queries the backend store to find the existence of the techpack version
     * @param moduleIdentifier Object that has the techpack name and and release values
     * @return true or false based on the existence of the version of the techpack.
     * @throws VMMException
     */
    public boolean isTPMVersionInstalled(TPModuleIdentifier moduleIdentifier)
        throws VMMException {
        ctlogger.debug1("isTPMVersionInstalled(TPModuleIdentifier moduleIdentifier)"+" checking tech pack: "+moduleIdentifier);

        ResultSet result = null;
        PreparedStatement stmt = null;
        int numRows = -1;
        try {
            // Shares CHECK_FOR_VERSION with isTPMSpecificVersionInstalled and differs from it only
            // in how a null release is bound.
            stmt = conn.prepareStatement(CHECK_FOR_VERSION);
            stmt.setString(1,moduleIdentifier.getName());
            String release = moduleIdentifier.getRelease();
            // A null release becomes "%", so the LIKE matches any VALVALIA_RELEASE and the check
            // then only asks whether the name is installed. A non-null release is passed through
            // unchanged, so any % or _ in it also act as wildcards.
            stmt.setString(2, (release == null) ? "%" : release);
            result = stmt.executeQuery();
            if (result.next()) {
                numRows = result.getInt(1);
            }
        } catch (SQLException e) {
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), CHECK_FOR_VERSION});
            throw new VMMException(e);
        } finally {
            WmSqlUtil.close(result);
            WmSqlUtil.closeStatement(stmt);
        }
        // >= 1 is the same test as the > 0 used in isTPMInstalled.
        return (numRows >= 1);
    }//end of isTPMVersionInstalled

    /**
     * queries the backend store to find the existence of the specific techpack version.
     * @param moduleIdentifier Object that has the techpack name and and release values
     * @return true or false based on the existence of the identified techpack.
     * @throws VMMException
     */
    public boolean isTPMSpecificVersionInstalled(TPModuleIdentifier moduleIdentifier)
        throws VMMException {
        ctlogger.debug1("isTPMSpecificVersionInstalled(TPModuleIdentifier moduleIdentifier)"+" checking tech pack: "+moduleIdentifier);

        ResultSet result = null;
        PreparedStatement stmt = null;
        int numRows = -1;
        try {
            stmt = conn.prepareStatement(CHECK_FOR_VERSION);
            stmt.setString(1,moduleIdentifier.getName());
            // The release is bound as given, without the null substitution of
            // isTPMVersionInstalled: a null release binds SQL NULL, LIKE NULL matches no row, the
            // count is 0 and the method returns false. Example: name X with release 5.1 counts
            // only installed X rows whose VALVALIA_RELEASE matches 5.1 as a pattern.
            stmt.setString(2, moduleIdentifier.getRelease());
            result = stmt.executeQuery();
            if (result.next()) {
                numRows = result.getInt(1);
            }
        } catch (SQLException e) {
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), CHECK_FOR_VERSION});
            throw new VMMException(e);
        } finally {
            WmSqlUtil.close(result);
            WmSqlUtil.closeStatement(stmt);
        }
        return (numRows >= 1);
    }//end of isTPMSpecificVersionInstalled


    /**
     * queries the backend store to find if a compatible version of the techpack is installed
     * @param moduleIdentifier Object that has the techpack name and and release values
     * @return true or false based on the existence of the identified techpack.
     * @throws VMMException
     */
    public boolean isTPMCompatibleInstalled(TPModuleIdentifier moduleIdentifier)
        throws VMMException {
        ctlogger.debug1("isTPMCompatibleInstalled(TPModuleIdentifier moduleIdentifier)"
                        + " checking tech pack: " + moduleIdentifier);

        ResultSet result = null;
        PreparedStatement stmt = null;
        int numRows = -1;
        //Check whether the tech pack is installed at all
        try {
            stmt = conn.prepareStatement(FIND_TP_IN_CATALOG);
            stmt.setString(1,moduleIdentifier.getName());
            result = stmt.executeQuery();
            // The count query yields one row, so this loop body runs once.
            while (result.next()) {
                numRows = result.getInt(1);
            }
        }
        catch (SQLException e) {
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), FIND_TP_IN_CATALOG});
            throw new VMMException(e);
        } finally {
            WmSqlUtil.close(result);
            WmSqlUtil.closeStatement(stmt);
        }
        // With no installed entry of that name the method returns false without reading any
        // release data.
        if (numRows < 1) {
            return false;
        }

        String versionTPBeingInstalled = moduleIdentifier.getRelease();
        // Check the installed release for compatibility with the release
        // being installed.
        result = null;
        // Resetting the shared variables means that if prepareStatement fails below, the finally
        // block sees null instead of the objects already closed after the first step.
        stmt = null;
        numRows = -1;
        String valvaliaRelease = null;
        String valvaliaCompatibleRelease = null;
        try {
            stmt = conn.prepareStatement(GET_TP_DETAILS_FROM_CATALOG);
            stmt.setString(1,moduleIdentifier.getName());
            result = stmt.executeQuery();
            // If several installed rows share the name, the last row read wins, and the query has
            // no ORDER BY, so which row that is is not fixed.
            while (result.next()) {
                valvaliaRelease = result.getString("VALVALIA_RELEASE");
                valvaliaCompatibleRelease = result.getString("VALVALIA_COMPATIBLE_RELEASE");
            }
        }
        catch (SQLException e) {
            ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE,
                           new Object[] {new Integer(e.getErrorCode()), e.getMessage(),
                                        GET_TP_DETAILS_FROM_CATALOG});
            throw new VMMException(e);
        }
        finally {
            WmSqlUtil.close(result);
            WmSqlUtil.closeStatement(stmt);
        }
        TPVersion versionTPDependedOn = null;
        try{
            // The compatible release is passed first and the installed release second; a string
            // that TPVersion rejects is logged and answered with false instead of being thrown.
            versionTPDependedOn = new TPVersion(valvaliaCompatibleRelease, valvaliaRelease);
        } catch(TPVersion.InvalidVersionStringException ve){
           ctlogger.error(MessageCodes.INVALID_TP_VERSION_STRING, new Object[] {ve.getMessage()});
           return false;
        }
        // The decision compares the caller's release against the installed entry's release pair,
        // as held by versionTPDependedOn.
        boolean  isCompatible = versionTPDependedOn.isCompatible(versionTPBeingInstalled);
        return isCompatible;
  }//end of isTPMCompatibleInstalled

    /**
     * Calls uninstall_tpm with the entry's catalog ID, its release and the current time. An
     * SQLException is wrapped in TPModuleInfoException together with data, and is not logged here,
     * unlike in deleteTPM.
     */
    public void unInstallTPM(TPModuleInfo data)
        throws TPModuleInfoException {
        ctlogger.debug1("unInstallTPM(): " + data);
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(MARK_TP_AS_UNINSTALLED);
            stmt.setInt(1, data.getID());
            stmt.setString(2, data.getRelease());
            stmt.setLong(3, System.currentTimeMillis());
            stmt.execute();

            ctlogger.debug1("tech pack removed" + data.getName() + " id " +
                            data.getID());
        }
        catch (SQLException ex) {
            throw new TPModuleInfoException(ex, data);
        }
        finally {
            WmSqlUtil.closeStatement(stmt);
        }
    } //end of unInstallTPM()

    /**
     * Passes data.getVersion() where unInstallTPM passes the release; like unInstallTPM, it wraps
     * an SQLException in TPModuleInfoException without logging it.
     */
    public void patchTPM(TPModuleInfo data)
        throws TPModuleInfoException {
        ctlogger.debug1("patchTPM(): "+data);
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(MARK_TP_AS_PATCHED);
            // This line is logged before execute, so it appears even when the call then fails.
            ctlogger.debug1("tech pack patched : "
                            + data.getName() + " id " + data.getID());
            stmt.setInt(1, data.getID());
            stmt.setString(2, data.getVersion());
            stmt.setLong(3, System.currentTimeMillis());
            stmt.execute();
        }
        catch (SQLException ex) {
            throw new TPModuleInfoException(ex, data);
        }
        finally {
            WmSqlUtil.closeStatement(stmt);
        }
    } //end of patchTPM()

    /**
     * Deletes the tech pack from the database.
     *
     * @param data
     * @throws VMMException
     *
     */
    public void deleteTPM(TPModuleInfo data)
        throws VMMException {
        // Only the catalog ID is sent; the name in data is used for the log alone. Unlike the two
        // methods above, a failure is logged with the statement and rethrown as VMMException.
        ctlogger.debug1("deleteTPM() "+data);
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall(DELETE_TPM);
            stmt.setInt(1, data.getID());
            stmt.execute();
            ctlogger.debug1("tech pack deleted " +
                            data.getName() + " id " + data.getID());
        }
        catch (SQLException e) {
            ctlogger.error(
                MessageCodes.SQL_EXCEPTION_CODE, new Object[] {
                new Integer(e.getErrorCode()), e.getMessage(), DELETE_TPM});
            throw new VMMException(e);
        }
        finally {
            WmSqlUtil.closeStatement(stmt);
        }
    } //end of deleteTPM()


    /**
     * Returns null, not an exception, when no row matches; addTPM relies on this to detect a
     * required module that is not installed.
     */
    public TPModuleInfo getTPModuleInfo(String techPackName, boolean isUninstalled) throws VMMException {

      // A null or empty name is refused before any database work is done.
      if (techPackName == null || techPackName.length() == 0)
        throw new VMMException(this.getClass() + "#getTPModuleInfo: the specified techpackName cannot be null or empty. ");

      if (ctlogger.isDebug1On())
        ctlogger.debug1("retrieving techpack info for name=" + techPackName + ", isUninstalled="+isUninstalled);

      ResultSet resultSet = null;
      PreparedStatement stmt = null;
      TPModuleInfo tpModuleInfo = null;
      String sql = null;

      try {

        // The flag picks between installed and uninstalled rows; both queries still exclude the
        // UDC name.
        if (isUninstalled)
          sql = GET_DELETED_TP_MODULE;
        else
          sql = GET_TP_MODULE;

        if (ctlogger.isDebug1On())
          ctlogger.debug1("executing statement: "+sql);

        stmt = conn.prepareStatement(sql);
        stmt.setString(1, techPackName);
        resultSet = stmt.executeQuery();

        // If several rows match, each builds a new object and only the last one is returned; the
        // name comes from the argument rather than the TPMNAME column.
        while (resultSet.next()) {
          tpModuleInfo = new TPModuleInfo();
          tpModuleInfo.setID(resultSet.getInt("TP_ID"));
          tpModuleInfo.setName(techPackName);
          tpModuleInfo.setVersion(resultSet.getString("TPMVERSION"));
          tpModuleInfo.setDropFile(resultSet.getString("DROP_FILE"));
          tpModuleInfo.setRelease(resultSet.getString("VALVALIA_RELEASE"));
          tpModuleInfo.setSubSystem(resultSet.getString("SUBSYSTEM"));
          tpModuleInfo.setTechnology(resultSet.getString("TECHNOLOGIES"));
          tpModuleInfo.setTechpack(resultSet.getString("TECHPACK"));
          tpModuleInfo.setVendor(resultSet.getString("VENDOR"));
          tpModuleInfo.setVendorShortName(resultSet.getString("VENDOR_SHORT_NAME"));
          tpModuleInfo.setVendorVersion(resultSet.getString("TPMRELEASE"));
          tpModuleInfo.setInstallDate(resultSet.getLong("INSTALL_TIME"));
          tpModuleInfo.setLastUpdateTime(resultSet.getLong("LAST_UPDATE"));

          String isCustomised = resultSet.getString("CUSTOMISED_FLAG");
          // This test is case-sensitive, unlike in the list methods, so y reads as false, and a
          // null CUSTOMISED_FLAG or PATCH_FLAG raises NullPointerException.
          tpModuleInfo.setCustomisedFlag(isCustomised.equals("Y"));

          String isPatched = resultSet.getString("PATCH_FLAG");
          tpModuleInfo.setPatchedFlag(isPatched.equals("Y"));

          tpModuleInfo.setPatchTime(resultSet.getLong("PATCH_TIME"));
          tpModuleInfo.setCompatibleRelease(resultSet.getString("VALVALIA_COMPATIBLE_RELEASE"));
          
          //Set required tp list
          List requiredList =
              getRequiredTPMList(tpModuleInfo.getTPModuleIdentifier());
          tpModuleInfo.setRequiredTPMList(requiredList);
          //Set Dependent tp list
          List dependentList =
              getDependentTPMList(tpModuleInfo.getTPModuleIdentifier());
          tpModuleInfo.setDependentTPMList(dependentList);
        }
      } catch (SQLException e) {
        String error = "Unable to retrieve techpack module for name=" + techPackName + ". Reason: " + e.getMessage();
        ctlogger.debug4(error, e);
        ctlogger.error(MessageCodes.SQL_EXCEPTION_CODE,
                       new Object[] {
                       new Integer(e.getErrorCode()),
                       e.getMessage(), GET_TP_MODULE
        });
        // The wrapped message carries the requested name and the driver's reason, and the original
        // exception is kept as the cause.
        throw new VMMException(error, e);
      } finally {
        WmSqlUtil.close(resultSet);
        WmSqlUtil.closeStatement(stmt);
      }

      // A missing row is logged only at debug level, leaving the decision to the caller.
      if (tpModuleInfo == null)
        ctlogger.debug1("getTPModuleInfo failed to find tech pack " + techPackName);
      return tpModuleInfo;
    }

    private List getRequiredTPMList(TPModuleIdentifier identifier)
        throws SQLException {
        // The list is created before the call, so an empty cursor gives an empty list rather than
        // null.
        ArrayList dependencyList = new ArrayList();
        ctlogger.debug4("getRequiredTPMList() for tech pack: " + identifier);
        CallableStatement statement = null;
        ResultSet rs = null;
        try {

            statement = conn.prepareCall(GET_REQUIRED_TPMS_SP);
            // Only the identifier's ID is bound; its name and release play no part in the lookup.
            statement.setInt(1, identifier.getID());
            // -10 is the Oracle cursor type
            statement.registerOutParameter(2, -10);
            statement.execute();
            // The out cursor comes back through getObject and is cast to ResultSet; it is handed
            // to WmSqlUtil.close together with the statement in the finally block.
            rs = (ResultSet) statement.getObject(2);

            while (rs.next()) {
                // Columns are read by position as ID, name, release and compatible release;
                // RequiredTPModule takes the first three in its constructor and the fourth through
                // a setter.
                int dependentID = rs.getInt(1);
                String name = rs.getString(2);
                String version = rs.getString(3);
                String compatibleRelease = rs.getString(4);

                RequiredTPModule requiredTPM =
                    new RequiredTPModule(
                        dependentID, name, version);
                requiredTPM.setCompatibleRelease(compatibleRelease);
                dependencyList.add(requiredTPM);
            } //end of while

        } finally {
            // There is no catch here, so an SQLException reaches the public caller, which logs and
            // wraps it.
            WmSqlUtil.close(statement, rs);
        }

        ctlogger.debug4("getRequiredTPMList() size: " + dependencyList.size());
        return dependencyList;
    } //end of getRequiredTPMList()

    /**
     * reterives the list of dependents tp for the given identifie
     * @param identifier the tech pack to look up.
     * @return the list of dependents list of TPModuleIndentifier objects
     * @throws java.sql.SQLException with db error detail
     */
    private List getDependentTPMList(TPModuleIdentifier identifier)
        throws SQLException {
        // Created before the call, so an empty cursor gives an empty list rather than null.
        ArrayList dependencyList = new ArrayList();
        ctlogger.debug4("getDependentTPMList() for tech pack: " + identifier);
        CallableStatement statement = null;
        ResultSet rs = null;
        try {

            statement = conn.prepareCall(GET_DEPENDENT_TPMS_SP);
            statement.setInt(1, identifier.getID());
            // -10 is the Oracle cursor type
            statement.registerOutParameter(2, -10);
            statement.execute();
            rs = (ResultSet) statement.getObject(2);

            // Same positional layout as getRequiredTPMList, but all four values go straight into
            // the TPModuleIdentifier constructor.
            while (rs.next()) {
                int dependentID = rs.getInt(1);
                String name = rs.getString(2);
                String version = rs.getString(3);
                String compatibleRelease = rs.getString(4);
                TPModuleIdentifier dependentTPM =
                    new TPModuleIdentifier(dependentID, name, version, compatibleRelease);
                dependencyList.add(dependentTPM);
            } //end of while

        } finally {
            // As in getRequiredTPMList, an SQLException propagates to the caller after the
            // statement and cursor are handed to WmSqlUtil.close.
            WmSqlUtil.close(statement, rs);
        }

        ctlogger.debug4("getDependentTPMList() size: " +
                        dependencyList.size());
        return dependencyList;
    } //end of getDependentTPMList()

}
