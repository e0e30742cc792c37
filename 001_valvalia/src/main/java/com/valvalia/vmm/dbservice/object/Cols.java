/*
 * Keeps an ordered list of Column objects, optionally bound to the Relation that owns them, and
 * Index extends it. getNames renders the column identifiers as a comma-separated list for DDL, and
 * hasColumn looks a name up by comparing OracleID values.
 */
package com.valvalia.vmm.dbservice.object;

import java.util.ArrayList;
import java.util.Iterator;

public class Cols extends ArrayList
{
   static final long serialVersionUID = -2759433077779533418L;

   protected final Relation relation;

   public Cols()
   {
      relation = null;
   }
   

   /**
    * Subclasses that belong to a relation use this constructor, which refuses a null relation.
    */
   protected Cols(Relation relation)
   {
      if (relation == null)
      {
         throw new IllegalArgumentException("relation is null");
      }
      this.relation = relation;
   }


   public void addColumn(Column column)
   {
      add(column);
   }


   public void addColumns(Cols cols)
   {
      addAll(cols);
   }


   public String getNames()
   {
      int last, ii;
      StringBuffer buffer = new StringBuffer();
      Column column;

      // With no columns last is -1, so the loop and the final append are both skipped and the
      // result is empty; for columns a and b the result is "A, B".
      last = size() - 1;

      for (ii = 0; ii < last; ii++)
      {
         column = (Column)get(ii);
         buffer.append(column.getID().getName()); buffer.append(", ");
      }

      if (last >= 0)
      {
         column = (Column)get(last);
         buffer.append(column.getID().getName());
      }

      return buffer.toString();
   }

   
   public boolean isValid()
   {
      return size() > 0;
   }


   protected boolean hasColumn(String name)
   {
      if (name == null)
      {
         return false;
      }

      // OracleID upper-cases the name, so "col" matches a column named COL, and an empty name
      // throws from OracleID.isValid.
      OracleID id = new OracleID(name);
      Column column;

      Iterator iter = iterator();

      while (iter.hasNext())
      {
         column = (Column)iter.next();
         if (id.equals(column.getID()))
         {
            return true;
         }
      }

      return false;
   }
}
