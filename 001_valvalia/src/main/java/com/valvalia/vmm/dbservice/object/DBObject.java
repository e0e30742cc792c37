package com.valvalia.vmm.dbservice.object;

/**
 * A database object that can describe itself as (a fragment of) Oracle DDL.
 */
public interface DBObject
{
   String getDDL();
}
