package com.valvalia.vmm.dbservice.object;

/**
 * Type code for database objects that VMM can create.
 * 
 */
public class DBObjectType
{
  /** Name of this enum value */
  private String name;

  /** Int value of this DBOBJECT */
  private int enumVal;

  /** Enum count */
  private static int enumCount = 1;

  /** Private constructor */
  private DBObjectType(String name)
  {
    // Values are numbered in declaration order starting at 1: TABLE=1, VIEW=2, INDEX=3,
    // SEQUENCE=4, TRIGGER=5.
    this.name = name;
    enumVal = enumCount++;
  }

  /** String representation */
  public String toString()
  {
    return name;
  }

  /** Int representation */
  public int toInt()
  {
    return enumVal;
  }

  /** Table enum */
  public static final DBObjectType TABLE = new DBObjectType("TABLE");

  /** View enum */
  public static final DBObjectType VIEW = new DBObjectType("VIEW");

  /** Index enum */
  public static final DBObjectType INDEX = new DBObjectType("INDEX");

  /** Sequence enum */
  public static final DBObjectType SEQUENCE = new DBObjectType("SEQUENCE");

  /** Trigger enum */
  public static final DBObjectType TRIGGER = new DBObjectType("TRIGGER");
}
