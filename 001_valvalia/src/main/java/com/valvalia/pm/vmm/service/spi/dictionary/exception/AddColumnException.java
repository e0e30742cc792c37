/*
 * Base for failures while adding a column, holding the ColumnData. A caller may mark the failure
 * as caused by a table outside scope by calling tableOutOfScope() before the message is read.
 * getMessage then switches from the inherited text to one that names the table and the column.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;

import java.sql.SQLException;

public abstract class AddColumnException extends CommandException {
   private final ColumnData data;
   /**
    * Set only by tableOutOfScope(); nothing resets it.
    */
   private boolean          tableOutOfScope = false;

   public AddColumnException(ColumnData d) {
      this.data = d;
   } // AddColumnException()

   public AddColumnException(SQLException e, ColumnData d) {
      super(e);
      this.data = d;
   } // AddColumnException()

   public void tableOutOfScope() {
      this.tableOutOfScope = true;
   } // tableOutOfScope()

   public String getMessage() {
      if (!tableOutOfScope)
         return super.getMessage();

      String columnName = data.getColumn();
      String tableName = data.getTable();

      // The table name comes first and the column name second in the arguments to localised
      // message 10.
      return logger.localise(10, new String[] { tableName, columnName });
   } // getMessage()
} // AddColumnException
