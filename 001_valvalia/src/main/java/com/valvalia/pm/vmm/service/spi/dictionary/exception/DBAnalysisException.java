/*
 * Wraps any Throwable from database analysis and reports it through the same localised messages 26
 * and 27 that CompilationException uses.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;

/**
 * Used to notify that exception has occurred during database analysis activity
 */
public class DBAnalysisException extends CommandException {
   private static final long serialVersionUID = -49776242874111111L;

   public DBAnalysisException() {
      super();
   }

   public DBAnalysisException(Throwable e) {
      // Any Throwable is accepted as cause, unlike CompilationException, which takes only a
      // WmDictionaryException.
      super.initCause(e);
   }

   /*
    * @see java.lang.Throwable#getMessage()
    */
   public String getMessage() {
      // Without a cause the message is code 26 with no arguments; with one, code 27 receives the
      // cause's message, which may itself be null.
      Throwable cause = super.getCause();
      if (cause == null)
         return logger.localise(26, new String[] {});
      return logger.localise(27, new String[] { cause.getMessage() });
   }
}
