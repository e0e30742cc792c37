/*
 * Reports an SQLException raised while adding an SQL table function, keeping the request data for
 * the message.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.transfer.AddSQLTableFunctionData;

import java.sql.SQLException;

public class AddSQLTableFunctionException extends CommandException {
   private static final long      serialVersionUID = -1287226684665650968L;
   private AddSQLTableFunctionData data;

   public AddSQLTableFunctionException(SQLException e,
                                       AddSQLTableFunctionData data) {
      super(e);
      this.data = data;
   }

   public String getMessage() {
      // Data must be non-null because toString() is called on it. The cause is joined by string
      // concatenation, so an absent cause prints as null, and no separator sits between the data
      // text and "Root cause".
      StringBuffer msg = new StringBuffer();
      msg.append("Error creating column " + data.toString() + 
         "Root cause :" + getCause());
      return msg.toString();
   }
}
