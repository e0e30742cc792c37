/*
 * Primary key or unique constraint over a list of columns; the two-argument constructor makes a
 * primary key. getDDL appends PRIMARY KEY or UNIQUE and the column names to Constraint's prefix,
 * for example "PRIMARY KEY (ID, NAME)".
 */
package com.valvalia.vmm.dbservice.object;

/**
 * represents Primary Key and Unique Constraint
 *
 */
public class Key extends Constraint implements DBObject
{
   static final long serialVersionUID = 8427853513162145313L;

   public static final String PK_SUFFIX = "_PK";
   public static final String UK_SUFFIX = "_UK";

   private final boolean primary;

   protected String  tablespace;


   protected Key(Relation relation, String uniqueID)
   {
      this(relation, uniqueID, true);
   }


   protected Key(Relation relation, String uniqueID, boolean primary)
   {
      super(relation, uniqueID);
      this.primary = primary;
   }


   public void addColumn(Column column)
   {
      // Registers with the relation only when the first column arrives, so a key is added to the
      // constraints once and an empty key is not added through this path.
      if (super.size() == 0)
      {
         relation.addConstraint(this);
      }
      
      super.addColumn(column);
   }


   /**
    * Goes through addAll, so the registration step in addColumn is not run.
    */
   protected void subsume(Key key)
   {
      addColumns((Cols)key);
   }

   
   public String getDDL()
   {
      if (isValid() == false)
      {
         throw new IllegalArgumentException("key is invalid");
      }

      StringBuffer buffer = new StringBuffer(super.getDDL());
      buffer.append(primary ? "PRIMARY KEY" : "UNIQUE");

      buffer.append(" "); 
      buffer.append("("); buffer.append(getNames()); buffer.append(")"); 

      return buffer.toString();
   }
}
