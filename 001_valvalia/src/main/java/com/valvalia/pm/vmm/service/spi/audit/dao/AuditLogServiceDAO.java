package com.valvalia.pm.vmm.service.spi.audit.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.ArchiveServiceImpl;
import com.valvalia.pm.vmm.service.spi.audit.exception.AuditLogException;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each call prepares its own statement on the connection handed to the constructor, and closes
 * that statement before returning.
 */
public class AuditLogServiceDAO {
    /**
     * Logger use to log message in this class.
     */
	
	private static final CTLogger logger = LoggingManager.getLogger(ArchiveServiceImpl.class);
  
	  /** JDBC connection. */
	  private Connection conn = null;
  
	  /** Stored procedure to executed to insert an entry into an audit log. */
	  private static final String INSERT_AUDIT_LOG = "{call vmm_tp_audit_pkg.insert_vmm_audit_log(?, ?, ?, ?)}";

	  /** Stored procedure to executed to update an entry in an audit log. */
	  private static final String UPDATE_AUDIT_LOG = "{call vmm_tp_audit_pkg.update_vmm_audit_log(?, ?)}";
  
	  /** Stored procedure to executed to delete all entries as selected in a audit log. */
	  private static final String DELETE_AUDIT_LOG = "{call vmm_tp_audit_pkg.delete_vmm_audit_log(?)}";
	
	  /** Stored procedure to select all entries from a specificed audit log. */
	  private static final String SELECT_AUDIT_LOG = "begin vmm_tp_audit_pkg.select_vmm_audit_log(?,?); end;";
  
	  /** Stored procedure to select all entries from an audit log. */
	  private static final String SELECT_ALL_AUDIT_LOG = "begin vmm_tp_audit_pkg.select_all_vmm_audit_log(?); end;";
	 
	  /** Stored procedure to select all table counts*/
	  private static final String GET_TABLE_COUNT = "begin vmm_tp_audit_pkg.get_tp_table_count(?,?); end;";
	  
	  /** Stored procedure to select all std field counts*/
	  private static final String GET_STD_FIELD_COUNT = "begin vmm_tp_audit_pkg.get_tp_std_field_count(?,?); end;";
	  
	  /** Stored procedure to select all field counts*/
	  private static final String GET_FIELD_COUNT = "begin vmm_tp_audit_pkg.get_tp_field_count(?,?); end;";
	  
	  /**
	   * Constructor used to build DAO for audit log entries.
	   * 
	   * @param conn    JDBC connection used by DAO to execute stored
	   *                procedures.
	   */
	  public AuditLogServiceDAO(Connection conn) {
	    setConn(conn);
	  }
  
	  /**
	   * Insert an audit log entry
	   * 
	   * @param data Audit log entry to insert
	   * 
	   * @throws AuditLogException
	   */
	  public void insertAuditLog(AuditLogData data) throws AuditLogException {
	    CallableStatement stmt = null;
	    // The whole entry is logged through its toString, so the logged text includes the wrapped
	    // message.
	    logger.debug1(new StringBuffer()
	        .append("insertArchiveTable() Executing ")
	        .append(INSERT_AUDIT_LOG)
	        .append(" for ")
	        .append(data)
	        .toString());
	    try {
	      stmt =  conn.prepareCall(INSERT_AUDIT_LOG);
	      stmt.setString(1, data.getTechPackName());	        
	      stmt.setString(2, data.getValvaliaRelease());
	      stmt.setLong(3,data.getTimeStamp());
	      stmt.setString(4,data.getMessage());
	      stmt.execute();
	    } catch (SQLException ex) {
	      throw new AuditLogException(ex);
	    } finally {
	      // The statement is closed whether or not the insert succeeds.
	      WmSqlUtil.close(stmt);
	    } 
	  }  	  	 
	  
	  /**
	   * Update an audit log entry
	   * 
	   * @param data Audit log entry to update
	   * 
	   * @throws AuditLogException
	   */
	  public void updateAuditLog(AuditLogData data) throws AuditLogException {
		    CallableStatement stmt = null;
		    try {
		      stmt =  conn.prepareCall(UPDATE_AUDIT_LOG);
		      stmt.setString(1, data.getTechPackName());
		      stmt.setString(2, data.getMessage());
		      stmt.execute();
		    } catch (SQLException ex) {
		      throw new AuditLogException(ex);
		    } finally {
		      WmSqlUtil.close(stmt);
		    }		
	  }
  
	  /**
	   * Delete an audit log entry
	   * 
	   * @param toModuleInfo TechPack Module information
	   * 
	   * @throws AuditLogException
	   */
	  public void deleteAuditLog(TPModuleInfo toModuleInfo) throws AuditLogException {
		    CallableStatement stmt = null;
		    try {
		      stmt =  conn.prepareCall(DELETE_AUDIT_LOG);
		      stmt.setString(1, toModuleInfo.getName());
		      stmt.execute();
		    } catch (SQLException ex) {
		      throw new AuditLogException(ex);
		    } finally {
		      WmSqlUtil.close(stmt);
		    }  
	  } 
 
	  /**
	   * Get a collection of AuditLogData for a specifed Tech Pack
	   * 
	   * @param techPackName Tech Pack name
	   * 
	   * @throws AuditLogException
	   */
	  public Collection getAuditLogDetails(String techPackName) throws AuditLogException {
		CallableStatement stmt = null;
		ResultSet rs = null;
		List auditLogList = new ArrayList();
		try {
			stmt = conn.prepareCall(SELECT_AUDIT_LOG);
			// The out cursor must be registered before execute, and the cursor is read from index
			// 2 once execute returns.
			stmt.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
			stmt.setString(1, techPackName);
			stmt.execute();
			// The cursor comes back as a ResultSet from getObject, and its rows are only valid
			// while the statement is open.
			rs = (ResultSet) stmt.getObject(2);
			while (rs.next()) {
				String valvaliaRelease = rs.getString("VALVALIA_RELEASE");
				long timeStamp = rs.getLong("TIMESTAMP");
				String message = rs.getString("MESSAGE");
				// Rows carry no module name, so the name passed in as the query argument is stored
				// in every entry.
				AuditLogData auditLogData = new AuditLogData(techPackName, valvaliaRelease, timeStamp, message);
				logger.debug2(auditLogData.toString());
				auditLogList.add(auditLogData);
			}
			// The statement is closed here on success, and the finally block closes it again
			// together with the ResultSet.
			stmt.close(); 
		} catch (SQLException ex) {
			throw new AuditLogException(ex);
		} finally {
			WmSqlUtil.close(stmt, rs);
		}  
		// A name that matches no rows gives an empty list, never null.
		return auditLogList;  
	  }  
  
	  /**
	   * Return a List of all audit log details
	   * 
	   * @throws AuditLogException
	   */
	  public Collection getAuditLogDetails() throws AuditLogException {
		CallableStatement stmt = null;
		ResultSet rs = null;
		List auditLogList = new ArrayList();
		try {
			stmt = conn.prepareCall(SELECT_ALL_AUDIT_LOG);
			// This call has only one parameter, and it is the out cursor, so the cursor is
			// registered and read at index 1.
			stmt.registerOutParameter(1, oracle.jdbc.OracleTypes.CURSOR);
			stmt.execute();
			rs = (ResultSet) stmt.getObject(1);
			while (rs.next()) {
				// Unlike the per-module query, each row names its own module, so the name is read
				// from the TPMNAME column.
				String techPackName = rs.getString("TPMNAME");
				String valvaliaRelease = rs.getString("VALVALIA_RELEASE");
				long timeStamp = rs.getLong("TIMESTAMP");
				String message = rs.getString("MESSAGE");
				AuditLogData auditLogData = new AuditLogData(techPackName, valvaliaRelease, timeStamp, message);
				logger.debug2(auditLogData.toString());
				auditLogList.add(auditLogData);
			}
			stmt.close(); 
		} catch (SQLException ex) {
			throw new AuditLogException(ex);
		} finally {
			WmSqlUtil.close(stmt, rs);
		}  
		return auditLogList;
	  } 
	  
	  /**
	   * @param techPackId
	   * @return Number with number of tables in the techpack using the supplied techPackId
	   * @throws AuditLogException 
	   */
	  public int getTechPackTableCount(int techPackId) throws AuditLogException {
		  CallableStatement stmt = null;
		  ResultSet rs = null;
		  // -1 is returned only if no exception is thrown and the value is never assigned. Any SQL
		  // failure throws instead.
		  int tableCount = -1;
		  try {
			  stmt = conn.prepareCall(GET_TABLE_COUNT);	        
			  // Out parameter 2 receives the count and is read with getInt after execute, so a SQL
			  // NULL comes back as 0.
			  stmt.registerOutParameter(2, oracle.jdbc.OracleTypes.INTEGER);
			  stmt.setInt(1, techPackId);
			  stmt.execute();
			  tableCount = stmt.getInt(2);
			  stmt.close();
		  } catch (SQLException ex) {
			  throw new AuditLogException(ex);
		  } finally {
			  WmSqlUtil.close(stmt, rs);
		  }  
		  return tableCount; 
	  } 
	  
	  /**
	   * @param techPackId
	   * @return Number with number of columns in the techpack using the supplied techPackId
	   * @throws AuditLogException
	   */
	  public int getTechPackColumnCount(int techPackId) throws AuditLogException {
		  // The column count is the standard-field count plus the field count. For example, 12
		  // standard fields and 30 fields give 42.
		  return (getTechPackSTDFieldCount(techPackId) + getTechPackFieldCount(techPackId));
	  }
	  
	  /**
	   * @param techPackId
	   * @return Number with the number of standard fields in tables in the techpack using the supplied techPackId
	   * @throws AuditLogException
	   */
	  private int getTechPackSTDFieldCount(int techPackId) throws AuditLogException {
		  CallableStatement stmt = null;
		  ResultSet rs = null;
		  int fieldCount = -1;
		  try {
			  stmt = conn.prepareCall(GET_STD_FIELD_COUNT);	        
			  stmt.registerOutParameter(2, oracle.jdbc.OracleTypes.INTEGER);
			  stmt.setInt(1, techPackId);
			  stmt.execute();
			  fieldCount = stmt.getInt(2);
			  stmt.close();
		  } catch (SQLException ex) {
			  throw new AuditLogException(ex);
		  } finally {
			  WmSqlUtil.close(stmt, rs);
		  }  
		  return fieldCount; 
	  }
	  
	  /**
	   * @param techPackId
	   * @return Number with the number of fields in tables in the techpack using the supplied techPackId
	   * @throws AuditLogException
	   */
	  private int getTechPackFieldCount(int techPackId) throws AuditLogException {
		  CallableStatement stmt = null;
		  ResultSet rs = null;
		  int fieldCount = -1;
		  try {
			  stmt = conn.prepareCall(GET_FIELD_COUNT);	        
			  stmt.registerOutParameter(2, oracle.jdbc.OracleTypes.INTEGER);
			  stmt.setInt(1, techPackId);
			  stmt.execute();
			  fieldCount = stmt.getInt(2);
			  stmt.close();
		  } catch (SQLException ex) {
			  throw new AuditLogException(ex);
		  } finally {
			  WmSqlUtil.close(stmt, rs);
		  }  
		  return fieldCount; 
	  } 
	  
	  /**
	   * @return Returns the conn.
	   */
	  public Connection getConn() {
	    return conn;
	  }
	
	  /**
	   * @param conn The conn to set.
	   */
	  private void setConn(Connection conn) {
	    this.conn = conn;
	  }
}
