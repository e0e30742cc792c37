/*
 * Reports an SQLException raised while creating a field group, with an unlocalised message built
 * from the FieldGroupData and the cause.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldGroupData;

import java.sql.SQLException;

public class CreateFieldGroupException extends CommandException {
   private static final long        serialVersionUID = 4999646556595382341L;
   private final FieldGroupData data;

   public CreateFieldGroupException(SQLException e, FieldGroupData data) {
      super(e);
      this.data = data;
   }

   public String getMessage() {
      // data is final and is dereferenced here, so the constructor must receive a non-null
      // FieldGroupData; a missing cause prints as null.
      StringBuffer msg = new StringBuffer();
      msg.append("Error creating field group " + data.toString() +
         "Root cause :" + getCause());
      return msg.toString();
   }
}
