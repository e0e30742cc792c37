package com.valvalia.vmm.dbservice.object;

/**
 * Represents a character column (VARCHAR2) in an Oracle relation.
 */
public class StringColumn extends Column
{
   /** Length used while none is set, e.g. for enumerations. */
   public static final int DEFAULT_LENGTH = 255;

   private int length = DEFAULT_LENGTH;

   public StringColumn(Relation relation)
   {
      super(relation);
   }

   public void setLength(int length)
   {
      // The value is not checked here and appears as given inside VARCHAR2(n).
      this.length = length;
   }

   /** A null length keeps the current length. */
   public void setLength(Integer length)
   {
      if (length != null)
      {
         this.length = length.intValue();
      }
   }

   protected String getTypeDDL()
   {
      return "VARCHAR2(" + length + ")";
   }

   protected String getDefault()
   {
      // String columns are given no default value.
      return null;
   }

   /**
    * @return the value as a quoted SQL literal, quotes doubled, e.g. O'Neil gives 'O''Neil';
    *    null for a null value
    */
   public String format(Object value)
   {
      if (value == null)
      {
         return null;
      }

      StringBuffer buffer = new StringBuffer("'");
      String text = value.toString();
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         buffer.append(c);
         // Doubling each quote keeps the value a single SQL literal. Every other character is
         // copied unchanged.
         if (c == '\'')
         {
            buffer.append(c);
         }
      }
      return buffer.append("'").toString();
   }

   Column copyToRelation(Relation relation)
   {
      StringColumn column = new StringColumn(relation);
      // The length is copied directly, so the copy keeps it even when it was never set.
      column.length = length;

      return super.copyCommon(column);
   }
}
