package com.valvalia.vmm.dbservice.object;

/**
 * A trigger on a relation. The constructor registers the trigger with its relation; subclasses
 * give the trigger's DDL.
 */
public abstract class Trigger
{
   protected final Relation relation;
   private final OracleID id;

   protected Trigger(Relation relation, String name)
   {
      if (name == null)
      {
         throw new IllegalArgumentException("Trigger name cannot be null");
      }
      this.relation = relation;
      this.id = new OracleID(name);
      // The trigger is registered at once, before any subclass constructor body has run.
      relation.addTrigger(this);
   }

   public OracleID getID()
   {
      return id;
   }
}
