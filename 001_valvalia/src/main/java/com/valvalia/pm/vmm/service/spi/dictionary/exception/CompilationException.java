/*
 * Signals a failed expression dictionary compilation, optionally chaining the
 * WmDictionaryException that caused it.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.watchmark.common.expressions.WmDictionaryException;

public class CompilationException extends CommandException {
   private static final long serialVersionUID = -497762428742222222L;

   public CompilationException() {
      super();
   }

   public CompilationException(WmDictionaryException e) {
      // The cause is attached with initCause after the implicit no-argument super constructor has
      // run.
      super.initCause(e);
   }

   /*
    * @see java.lang.Throwable#getMessage()
    */
   public String getMessage() {
      // Chooses localised message 26 with no arguments when there is no cause, else message 27
      // carrying the cause's message.
      Throwable cause = super.getCause();
      if (cause == null)
         return logger.localise(26, new String[] {});
      return logger.localise(27, new String[] { cause.getMessage() });
   }
}
