/*
 * Holds a sequence's Oracle identifier and renders its CREATE SEQUENCE statement; a name is
 * required when it is built.
 */
package com.valvalia.vmm.dbservice.object;

/**
 * A database sequence, starting at 1.
 */
public class Sequence implements DBObject
{
   private final OracleID id;

   public Sequence(String name)
   {
      if (name == null)
      {
         throw new IllegalArgumentException("Sequence name cannot be null");
      }
      id = new OracleID(name);
   }

   public OracleID getID()
   {
      return id;
   }

   public String getDDL()
   {
      // No trailing semicolon, e.g. "create sequence ORDER_SEQ start with 1 increment by 1".
      return "create sequence " + id.getName() + " start with 1 increment by 1";
   }
}
