package com.valvalia.pm.vmm.service.spi.audit.exception;

import java.sql.SQLException;

/**
 * This exception is to be thrown by the server component when an issue occurs
 * in service AuditLogService.
 * 
 */
public class AuditLogException extends Exception {
    
  /** Serial id used to identify this exception during serialization. */
  private static final long serialVersionUID = -3573178418957311342L;

  /**
   * Default constructor.
   */
  public AuditLogException() {
    // No message and no cause are set.
    super();
  }

  /**
   * Creates a AuditLogException exception.
   * 
   * @param e
   */
  public AuditLogException(SQLException e) {
    // The SQL error becomes the cause of this exception, so its stack trace stays available.
    super(e);
  }

  /**
   * @param msg
   */
  public AuditLogException(String msg) {
    super(msg);
  }
}
