package com.valvalia.pm.vmm.service.spi;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;

import java.sql.SQLException;

/**
 * Abstract super class for all command exception. Note that this class extends 
 * <code>VMMException</code> too.
 * 
 * @see VMMException
 * 
 */
public abstract class CommandException extends VMMException {

  /**
   * Logger used to log debug/error messages.
   */
  protected final CTLogger logger = LoggingManager.getLogger(this.getClass());

  /**
   * Default constructor.
   */
  protected CommandException() {
    super();
  }

  /**
   * Construct a command exception that wraps a JDBC exception.
   * 
   * @param e
   */
  protected CommandException(SQLException e) {
    // The JDBC exception is passed to the superclass unchanged so callers can still reach the
    // original SQL error.
    super(e);
  }

  /**
   * Construct a command exception with a message.
   * @param msg   Message used to build the exception.
   */
  protected CommandException(String msg) {
    super(msg);
  }

  /**
   * Any exception can be wrapped here, and the caller's exception is passed straight to the
   * superclass as the cause.
   */
  protected CommandException(Exception ex) {
    super(ex);
  }
}
