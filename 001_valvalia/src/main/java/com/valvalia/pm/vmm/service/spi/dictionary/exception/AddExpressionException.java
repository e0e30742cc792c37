/*
 * Reports a failed expression add caused by an SQLException and builds its message from the
 * ExpressionData.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;

import java.sql.SQLException;

public class AddExpressionException extends CommandException {
   private static final long serialVersionUID = -5427921380796701676L;
   private ExpressionData    data = null;
   private String            msg;

   public AddExpressionException(
      SQLException e,
      ExpressionData data) {
      super(e);
      this.data = data;
   }

   /**
    * With data present, returns localised message 14 over the data and the inherited message;
    * otherwise falls back to msg, or to the cause's own message when msg is null.
    */
   public String getMessage() {
      if (data != null) {
         return logger.localise(14, new Object[] { data, super.getMessage() });
      } else {
         return msg == null ? getCause().getMessage() : msg;
      }
   }
}
