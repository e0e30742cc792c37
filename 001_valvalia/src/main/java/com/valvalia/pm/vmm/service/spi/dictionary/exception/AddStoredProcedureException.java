/*
 * Reports an SQLException raised while adding a stored procedure and builds a plain, unlocalised
 * message from the request data and the cause.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.transfer.AddStoredProcedureData;

import java.sql.SQLException;

public class AddStoredProcedureException extends CommandException {
   private static final long        serialVersionUID = -6520882158087722786L;
   private AddStoredProcedureData data;

   public AddStoredProcedureException(SQLException e,
                                      AddStoredProcedureData data) {
      super(e);
      this.data = data;
   }

   public String getMessage() {
      // Calls toString() on data, so data must not be null; the cause text comes from string
      // concatenation of getCause(), which gives null when no cause is set.
      StringBuffer msg = new StringBuffer();
      msg.append("Error creating column " + data.toString() +
         "Root cause :" + getCause());
      return msg.toString();
   }
}
