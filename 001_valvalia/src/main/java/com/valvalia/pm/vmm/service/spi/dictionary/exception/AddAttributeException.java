/*
 * Reports a failed attempt to add an attribute column, optionally wrapping the SQLException that
 * caused it. The AttributeData is handed to AddColumnException and is also kept here for the
 * message.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;

import java.sql.SQLException;

public class AddAttributeException extends AddColumnException {
   private static final long   serialVersionUID = -764892679042354855L;
   private AttributeData data;

   public AddAttributeException(
      AttributeData attribute) {
      super(attribute);
      this.data = attribute;
   }

   public AddAttributeException(SQLException e,
                                AttributeData attribute) {
      super(e, attribute);
      this.data = attribute;
   }

   /**
    * Wraps the parent message inside localised message 11 together with the attribute; the parent
    * message is the out-of-scope text from AddColumnException once tableOutOfScope() has been
    * called.
    */
   public String getMessage() {
      return logger.localise(11,
                             new Object[] { data, super.getMessage() });
   }
}
