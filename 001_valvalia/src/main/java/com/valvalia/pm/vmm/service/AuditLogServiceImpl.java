/*
 * Exposes audit log insert, update, delete, lookup and count operations by logging a debug line
 * and passing each call to an AuditLogServiceDAO bound to one connection. getInstance caches one
 * shared instance in a static field and reuses it until that instance's connection reports closed.
 */
package com.valvalia.pm.vmm.service;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.spi.audit.AuditLogService;
import com.valvalia.pm.vmm.service.spi.audit.dao.AuditLogServiceDAO;
import com.valvalia.pm.vmm.service.spi.audit.exception.AuditLogException;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

public class AuditLogServiceImpl implements AuditLogService {

  private static final CTLogger logger = LoggingManager.getLogger(AuditLogServiceImpl.class);
  /**
   * Shared by all callers of getInstance, so the connection it wraps is the one passed on the
   * first call, or on the first call after that connection closed.
   */
  private static AuditLogServiceImpl instance = null;
  private AuditLogServiceDAO dao = null;

  public AuditLogServiceImpl(Connection conn) {

    try {
      // Auto-commit is switched on before the DAO is built, so each statement the DAO runs commits
      // by itself; if this fails, the error is only logged and construction carries on.
      conn.setAutoCommit(true);
    } catch (SQLException e) {
      logger.debug2("The following Error was thrown when attempting to set auto commit to true: "
          + e.getMessage());
    }

    dao = new AuditLogServiceDAO(conn);
  }

  public static AuditLogServiceImpl getInstance(Connection conn) {
    if (null == conn)
      return null;
    try {
      // An open cached instance is returned as is, even when conn is a different connection; a
      // SQLException from isClosed makes the method return null instead.
      if (null == instance || instance.dao.getConn().isClosed())
        instance = new AuditLogServiceImpl(conn);
    } catch (SQLException e) {
      logger.debug1("Error creating new AuditLogServiceImpl instance in "
          + "AuditLogServiceImpl.getInstance(Connection conn).");
      return null;
    }
    return instance;
  }

  public void insertAuditLog(AuditLogData data) throws AuditLogException {
    logger.debug1("Inserting Audit Log data");
    dao.insertAuditLog(data);
  }

  public void updateAuditLog(AuditLogData data) throws AuditLogException {
    logger.debug1("Updating Audit Log data");
    dao.updateAuditLog(data);
  }

  public void deleteAuditLogDetails(TPModuleInfo tpModuleInfo) throws AuditLogException {
    logger.debug1("Deleting Audit Log data");
    dao.deleteAuditLog(tpModuleInfo);
  }

  public Collection getAuditLogDetails(String techPackName) throws AuditLogException {
    logger.debug1("Get Audit Log data");
    return dao.getAuditLogDetails(techPackName);
  }

  public Collection getAuditLogDetails() throws AuditLogException {
    logger.debug1("Get Audit Log data");
    return dao.getAuditLogDetails();
  }

  public int getTechPackTableCount(int techPackID) throws AuditLogException {

    logger.debug1("Get the Tech Pack Table Count");
    return dao.getTechPackTableCount(techPackID);
  }

  public int getTechPackColumnCount(int techPackID) throws AuditLogException {

    logger.debug1("Get the Tech Pack Column Count");
    return dao.getTechPackColumnCount(techPackID);
  }
}
