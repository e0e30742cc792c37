/*
 * Records and reads per-tech-pack archive entries (table, trigger, sequence and view names) by
 * calling stored procedures in the vmm_tp_archive_pkg package over one JDBC connection given at
 * construction. Each write method prepares a CallableStatement on that connection, binds the tech
 * pack ID and usually a name, executes it, wraps any SQLException in a kind-specific exception and
 * closes the statement in a finally block. getArchiveDetails reads a returned Oracle cursor into
 * ArchiveData objects. No method commits, rolls back or closes the connection, so the caller owns
 * its transaction and lifetime.
 */
package com.valvalia.pm.vmm.service.spi.archive.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.ArchiveServiceImpl;
import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveDetailsException;
import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveSequenceException;
import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveTableException;
import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveTriggerException;
import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveViewException;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveData;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveSequenceData;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveTableData;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveTriggerData;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveViewData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.vmm.dbservice.object.DBObjectType;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.jdbc.OracleTypes;

public class ArchiveServiceDAO {

	/**
	 * Shared by every method; each call prepares its own statements on it, so the caller must keep
	 * it open for as long as this DAO is used.
	 */
	private Connection conn = null;

	// Insert SQL statements
	private static final String INSERT_ARCHIVE_TABLE = "{call vmm_tp_archive_pkg.INSERT_VMM_TP_TABLE(?, ?)}";
	private static final String INSERT_ARCHIVE_TRIGGER = "{call vmm_tp_archive_pkg.INSERT_VMM_TP_TRIGGER(?, ?)}";
	private static final String INSERT_ARCHIVE_SEQUENCE = "{call vmm_tp_archive_pkg.INSERT_VMM_TP_SEQUENCE(?, ?)}";
	private static final String INSERT_ARCHIVE_VIEW = "{call vmm_tp_archive_pkg.INSERT_VMM_TP_VIEW(?, ?)}";
	
	// Update SQL statements
	private static final String UPDATE_ARCHIVE_TABLE = "{call vmm_tp_archive_pkg.UPDATE_VMM_TP_TABLE(?, ?)}";
	private static final String UPDATE_ARCHIVE_TRIGGER = "{call vmm_tp_archive_pkg.UPDATE_VMM_TP_TRIGGER(?, ?)}";
	private static final String UPDATE_ARCHIVE_SEQUENCE = "{call vmm_tp_archive_pkg.UPDATE_VMM_TP_SEQUENCE(?, ?)}";
	private static final String UPDATE_ARCHIVE_VIEW = "{call vmm_tp_archive_pkg.UPDATE_VMM_TP_VIEW(?, ?)}";

	// Delete SQL Statements
	private static final String DELETE_ARCHIVE_TABLE = "{call vmm_tp_archive_pkg.DELETE_VMM_TP_TABLE(?)}";
	private static final String DELETE_ARCHIVE_TRIGGER = "{call vmm_tp_archive_pkg.DELETE_VMM_TP_TRIGGER(?)}";
	private static final String DELETE_ARCHIVE_SEQUENCE = "{call vmm_tp_archive_pkg.DELETE_VMM_TP_SEQUENCE(?)}";
	private static final String DELETE_ARCHIVE_VIEW = "{call vmm_tp_archive_pkg.DELETE_VMM_TP_VIEW(?)}";
	
	// Select SQL Statements
	public static final String SELECT_ARCHIVE_TABLE = "begin vmm_tp_archive_pkg.SELECT_VMM_TP_TABLE(?,?); end;";
	public static final String SELECT_ARCHIVE_TRIGGER = "{call vmm_tp_archive_pkg.SELECT_VMM_TP_TRIGGER(?,?)}";
	public static final String SELECT_ARCHIVE_SEQUENCE = "{call vmm_tp_archive_pkg.SELECT_VMM_TP_SEQUENCE(?,?)}";
	public static final String SELECT_ARCHIVE_VIEW = "{call vmm_tp_archive_pkg.SELECT_VMM_TP_VIEW(?,?)}";

	public static final String UPDATE_ARCHIVE_DETAILS = "{call vmm_tp_archive_pkg.UPDATE_ARCHIVE_DETAILS(?)}";

	// Logger
	private static final CTLogger logger = LoggingManager.getLogger(ArchiveServiceImpl.class);

	/**
	 * Initialize.
	 */
	public ArchiveServiceDAO(Connection conn) {
		// Stored without a check; with a null connection the first prepareCall throws
		// NullPointerException, which no catch block here wraps.
		this.conn = conn;
	}

	/**
	 * Inserts the given data into the VMM_TP_TABLE table
	 * 
	 * @param data
	 * @throws ArchiveTableException
	 */
	public void insertArchiveTable(ArchiveTableData data) throws ArchiveTableException {

		CallableStatement stmt = null;

		logger.debug1("insertArchiveTable() Executing " + INSERT_ARCHIVE_TABLE + " for " + data);

		try {
			stmt = conn.prepareCall(INSERT_ARCHIVE_TABLE);
			// Binding order follows the "(?, ?)" in the constant: tech pack ID at 1, name at 2. A
			// null data argument throws NullPointerException instead of ArchiveTableException.
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());
			stmt.execute();

		} catch (SQLException ex) {
			// The finally block still runs after this throw, so the statement is released on the
			// failure path as well.
			throw new ArchiveTableException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}
	
	/**
	 * Update Archive Table
	 * @param data
	 * @throws ArchiveTableException
	 */
	public void updateArchiveTable(ArchiveTableData data) throws ArchiveTableException {

		CallableStatement stmt = null;

		try {
			stmt = conn.prepareCall(UPDATE_ARCHIVE_TABLE);
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());

			logger.debug1("Updating Archive Table "+data);
			
			stmt.execute();
		} catch (SQLException ex) {
			throw new ArchiveTableException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}
	
	/**
	 * Binds the same two parameters as insertArchiveTable, but against the sequence procedure, and
	 * reports failures as ArchiveSequenceException.
	 */
	public void insertArchiveSequence(ArchiveSequenceData data) throws ArchiveSequenceException {

		CallableStatement stmt = null;

		try {
			stmt = conn.prepareCall(INSERT_ARCHIVE_SEQUENCE);
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());
			
			logger.debug1("Inserting Archive Sequence "+data);
			
			stmt.execute();

		} catch (SQLException ex) {
			throw new ArchiveSequenceException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}
	
	/**
	 * Counterpart of updateArchiveTable for sequences: ID at 1, name at 2, then execute.
	 */
	public void updateArchiveSequence(ArchiveSequenceData data) throws ArchiveSequenceException {

		CallableStatement stmt = null;

		try {
			stmt = conn.prepareCall(UPDATE_ARCHIVE_SEQUENCE);
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());

			logger.debug1("Updating Archive Sequence "+data);
			
			stmt.execute();

		} catch (SQLException ex) {
			throw new ArchiveSequenceException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}
	
	/**
	 * Same ID and name binding as the other inserts; failures surface as ArchiveTriggerException.
	 */
	public void insertArchiveTrigger(ArchiveTriggerData data) throws ArchiveTriggerException {

		CallableStatement stmt = null;

		try {
			stmt = conn.prepareCall(INSERT_ARCHIVE_TRIGGER);
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());

			logger.debug1("Inserting Archive Trigger "+data);
			
			stmt.execute();

		} catch (SQLException ex) {
			throw new ArchiveTriggerException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}
	
	/**
	 * Counterpart of updateArchiveTable for triggers.
	 */
	public void updateArchiveTrigger(ArchiveTriggerData data) throws ArchiveTriggerException {

		CallableStatement stmt = null;

		try {
			stmt = conn.prepareCall(UPDATE_ARCHIVE_TRIGGER);
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());

			logger.debug1("Updating Archive Trigger "+data);
			
			stmt.execute();

		} catch (SQLException ex) {
			throw new ArchiveTriggerException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}
	
	/**
	 * Same ID and name binding as the other inserts; failures surface as ArchiveViewException.
	 */
	public void insertArchiveView(ArchiveViewData data) throws ArchiveViewException {

		CallableStatement stmt = null;

		try {
			stmt = conn.prepareCall(INSERT_ARCHIVE_VIEW);
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());
			
			logger.debug1("Inserting Archive View "+data);
			
			stmt.execute();

		} catch (SQLException ex) {
			throw new ArchiveViewException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}
	
	/**
	 * Counterpart of updateArchiveTable for views.
	 */
	public void updateArchiveView(ArchiveViewData data) throws ArchiveViewException {

		CallableStatement stmt = null;

		try {
			stmt = conn.prepareCall(UPDATE_ARCHIVE_VIEW);
			stmt.setInt(1, data.getTechPackID());
			stmt.setString(2, data.getName());
			
			logger.debug1("Updating Archive View "+data);
			
			stmt.execute();

		} catch (SQLException ex) {
			throw new ArchiveViewException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}

	/**
	 * Deletes all entries for the given TP
	 * 
	 * @param tpModuleInfo
	 * @throws ArchiveDetailsException
	 */
	public void deleteArchiveDetails(TPModuleInfo tpModuleInfo) throws ArchiveDetailsException{
		CallableStatement tableStmt = null;
		CallableStatement triggerStmt = null;
		CallableStatement sequenceStmt = null;
		CallableStatement viewStmt = null;

		try {
			// The ID is read once and bound to all four delete calls.
			int tpid = tpModuleInfo.getID();
			
			// All four statements are prepared before any executes, so a failure while preparing
			// means no delete has run yet.
			tableStmt = conn.prepareCall(DELETE_ARCHIVE_TABLE);
			triggerStmt = conn.prepareCall(DELETE_ARCHIVE_TRIGGER);
			sequenceStmt = conn.prepareCall(DELETE_ARCHIVE_SEQUENCE);
			viewStmt = conn.prepareCall(DELETE_ARCHIVE_VIEW);

			tableStmt.setInt(1, tpid);
			triggerStmt.setInt(1, tpid);
			sequenceStmt.setInt(1, tpid);
			viewStmt.setInt(1, tpid);

			logger.debug1("Removing all Archive data ");
			
			// The deletes run in the order table, trigger, sequence, view. If one throws, the
			// later ones are skipped, and the ones already run stay pending in the caller's
			// transaction.
			tableStmt.execute();
			triggerStmt.execute();
			sequenceStmt.execute();
			viewStmt.execute();
		} catch (SQLException ex) {
			throw new ArchiveDetailsException(ex);
		} finally {
			// Each statement is closed separately, so every statement that was prepared gets
			// released, even if a later prepare failed.
			WmSqlUtil.close(tableStmt);
			WmSqlUtil.close(triggerStmt);
			WmSqlUtil.close(sequenceStmt);
			WmSqlUtil.close(viewStmt);
		}
	}
	
	

	/**
	 * Get the list of archived objects for the given TPModuleInfo based on the
	 * type of objects
	 */
	public Collection getArchiveDetails(TPModuleInfo tpModuleInfo, DBObjectType type) throws ArchiveDetailsException{

		CallableStatement stmt = null;
		ResultSet rs = null;
		List archiveList = new ArrayList();

		try {

			// Any type other than these four leaves stmt null, so the following
			// registerOutParameter throws NullPointerException, which the SQLException catch does
			// not wrap.
			if (type == DBObjectType.TABLE)
				// Get list of all tables
				stmt = conn.prepareCall(SELECT_ARCHIVE_TABLE);
			else if (type == DBObjectType.VIEW)
				// Get list of all views
				stmt = conn.prepareCall(SELECT_ARCHIVE_VIEW);
			else if (type == DBObjectType.SEQUENCE)
				// Get list of all sequences
				stmt = conn.prepareCall(SELECT_ARCHIVE_SEQUENCE);
			else if (type == DBObjectType.TRIGGER)
				// Get list of all triggers
				stmt = conn.prepareCall(SELECT_ARCHIVE_TRIGGER);

			// The cursor out-parameter must be registered before execute. OracleTypes.CURSOR lets
			// getObject(2) return the cursor as a ResultSet.
			stmt.registerOutParameter(2, OracleTypes.CURSOR);
			stmt.setInt(1, tpModuleInfo.getID());

			logger.debug1("Selecting Archive data for "+type);
			
			stmt.execute();
			rs = (ResultSet) stmt.getObject(2);

			// Only column 3 of each row is read, as the object name. Each row becomes an
			// ArchiveData with the caller's tech pack ID and the requested type. An empty cursor
			// yields an empty list, not null.
			while (rs.next()) {
				String name = rs.getString(3);
				ArchiveData archiveData = new ArchiveData(tpModuleInfo.getID(), type, name);

				archiveList.add(archiveData);
			}

			// Closed here on the success path; the finally block then also passes stmt and rs to
			// WmSqlUtil.close.
			stmt.close();

		} catch (SQLException ex) {
			throw new ArchiveDetailsException(ex);
		} finally {
			WmSqlUtil.close(stmt, rs);
		}

		// A raw List whose elements are all ArchiveData.
		return archiveList;
	}

	/**
	 * Updates the archive details for the given tech pack
	 * 
	 * @param tpModuleInfo
	 * @throws ArchiveDetailsException
	 */
	public void updateArchiveDetails(TPModuleInfo tpModuleInfo) throws ArchiveDetailsException{
		CallableStatement stmt = null;

		try {
			// Only the tech pack ID is passed; the procedure call takes no names.
			int tpid = tpModuleInfo.getID();
			stmt = conn.prepareCall(UPDATE_ARCHIVE_DETAILS);

			stmt.setInt(1, tpid);

			logger.debug1("updateArchiveDetails() Updating all Archive data for tech pack "+tpModuleInfo);
			
			// As with the other methods, any effect is left uncommitted for the caller to commit
			// or roll back.
			stmt.execute();
		} catch (SQLException ex) {
			throw new ArchiveDetailsException(ex);
		} finally {
			WmSqlUtil.close(stmt);
		}
	}

}
