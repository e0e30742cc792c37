/*
 * Reports an SQLException raised while creating a file type, keeping the FileTypeData for an
 * unlocalised message.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FileTypeData;

import java.sql.SQLException;

public class CreateFileTypeException extends CommandException {
   private static final long       serialVersionUID = -5785120141000031630L;
   private final FileTypeData data;

   public CreateFileTypeException(SQLException e, FileTypeData data) {
      super(e);
      this.data = data;
   }

   public String getMessage() {
      // Needs a non-null data for toString(); the cause is concatenated, so an absent one appears
      // as null.
      StringBuffer msg = new StringBuffer();
      msg.append("Error creating field group " + data.toString() +
         "Root cause :" + getCause());
      return msg.toString();
   }
}
