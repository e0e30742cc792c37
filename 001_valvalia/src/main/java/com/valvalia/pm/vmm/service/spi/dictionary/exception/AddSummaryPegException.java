/*
 * Reports a failed summary peg add, either from a raw SQLException or by rewrapping an
 * AddPegException.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryPegData;

import java.sql.SQLException;

public class AddSummaryPegException extends CommandException {
   private static final long           serialVersionUID = -5427921380796701676L;
   private final SummaryPegData data;

   /**
    * Takes the peg exception's cause rather than the peg exception itself. That cause must
    * therefore be an SQLException or null; any other type makes the cast throw ClassCastException.
    */
   public AddSummaryPegException(AddPegException e, SummaryPegData data) {
      super((SQLException) e.getCause());
      this.data = data;
   } // AddSummaryPegException()

   public AddSummaryPegException(SQLException e, SummaryPegData data) {
      super(e);
      this.data = data;
   } // AddSummaryPegException()

   /**
    * Localised message 30 combines the summary peg data with the inherited message.
    */
   public String getMessage() {
      return logger.localise(30,
                             new Object[] { data, super.getMessage() });
   }
}
