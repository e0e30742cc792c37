package com.valvalia.vmm.dbservice.object;

/**
 * A named table constraint over a list of columns. The constraint is not registered with its
 * relation here; subclasses do that (Key on its first column, foreign keys at once).
 */
public abstract class Constraint extends Cols implements DBObject
{
   static final long serialVersionUID = 2384617730918813476L;

   /**
    * Not final, since setName replaces it.
    */
   protected OracleID id;


   /**
    * @param uniqueID the constraint name; null (or a name Oracle does not take) leaves the
    *    constraint without a name, so the database names it
    */
   protected Constraint(Relation relation, String uniqueID)
   {
      super(relation);
      // An OracleID is built even for a null name. getDDL then gives "" and the database picks the
      // name.
      this.id = new OracleID(uniqueID);
   }


   /**
    * Renames the constraint, also under the name the relation holds it by.
    */
   public void setName(String name)
   {
      OracleID newID = new OracleID(name);
      // The relation is told first, while id is still the old key it holds the constraint under.
      relation.renameConstraint(id, newID);
      id = newID;
   }


   /**
    * @return the constraint prefix, e.g. "CONSTRAINT ORDERS_PK ", or "" for an unnamed one;
    *    subclasses append the constraint itself
    */
   public String getDDL()
   {
      return id.getDDL("CONSTRAINT");
   }
}
