/*
 * Column whose type, default and value formatting come from a target column in another relation.
 * Building it registers the column with its relation, then creates a ForeignKeyConstraint that
 * holds this column and registers itself as a constraint; setForeignKey must run before any DDL or
 * formatting, since those read the target.
 */
package com.valvalia.vmm.dbservice.object;

public class ForeignKeyColumn extends Column 
{
   public static final String FK_SUFFIX = "_FK"; 

   class ForeignKeyConstraint extends Constraint implements DBObject
   {
      static final long serialVersionUID = -5325429605150194000L;
      
      ForeignKeyConstraint(Relation relation)
      {
         this(relation, null);
      }

      ForeignKeyConstraint(Relation relation, String uniqueID)
      {
         super(relation, uniqueID);
         addColumn(ForeignKeyColumn.this);
         relation.addConstraint(this);
      }

      /**
       * Appends to the prefix from Constraint.getDDL; for column DEPT_ID pointing at column ID of
       * relation DEPT it adds "FOREIGN KEY (DEPT_ID) REFERENCES DEPT(ID)".
       */
      public String getDDL()
      {
         StringBuffer buffer = new StringBuffer(super.getDDL());
         buffer.append("FOREIGN KEY ("); 
         buffer.append(ForeignKeyColumn.this.id.getName()); 
         buffer.append(") REFERENCES ");
         buffer.append(ForeignKeyColumn.this.fk.relation.getID()); 
         buffer.append("("); buffer.append(ForeignKeyColumn.this.fk.id); buffer.append(")");

         return buffer.toString();
      }
      
      public boolean isValid()
      {
         return ForeignKeyColumn.this.fk != null;
      }

      
      public ForeignKeyColumn getColumn()
      {
         return ForeignKeyColumn.this;
      }
   }
   
   private Column fk = null;
   private ForeignKeyConstraint constraint = null;


   public ForeignKeyColumn(Relation relation)
   {
      this(relation, relation.getNextFKName());
   }

   
   public ForeignKeyColumn(Relation relation, String name)
   {
      super(relation);
      constraint = new ForeignKeyConstraint(relation, name);
   }

   
   /**
    * Refuses a target from this column's own relation, and takes over the target's identifier only
    * when no name was set.
    */
   public void setForeignKey(Column column)
   {
      if (relation != null && relation.equals(column.relation))
      {
         throw new IllegalArgumentException("Column is from same relation");
      }

      fk = column;

      if (id == null)
      {
         id = column.id;
      }
   }


   protected String getDefault()
   {
      return fk.getDefault();
   }


   protected String getTypeDDL() 
   {
      return fk.getTypeDDL();
   }


   public String format(Object o)
   {
      return fk.format(o); 
   }

   /**
    * The copy points at the same target column and gets a fresh constraint name from the new
    * relation; copyCommon then copies identifier and nullability.
    */
   Column copyToRelation(Relation relation)
   {
      ForeignKeyColumn column = new ForeignKeyColumn(relation);
      column.fk = fk;

      return super.copyCommon(column);
   }
   
   
   public ForeignKeyConstraint getConstraint()
   {
      return constraint;
   }
}
