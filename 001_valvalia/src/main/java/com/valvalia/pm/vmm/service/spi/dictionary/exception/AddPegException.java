/*
 * Reports a failed peg column add, with or without an SQLException cause. The PegData goes to
 * AddColumnException and is also held in a protected field that subclasses can read.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;

import java.sql.SQLException;

public class AddPegException extends AddColumnException {
   private static final long serialVersionUID = -764892679042354855L;
   protected PegData         data;

   public AddPegException(PegData peg) {
      super(peg);
      this.data = peg;
   }

   public AddPegException(SQLException e,
                          PegData peg) {
      super(e, peg);
      this.data = peg;
   }

   /**
    * Embeds the AddColumnException message, possibly its out-of-scope form, in localised message
    * 12 with the peg.
    */
   public String getMessage() {
      return logger.localise(12,
                             new Object[] { data, super.getMessage() });
   }
}
