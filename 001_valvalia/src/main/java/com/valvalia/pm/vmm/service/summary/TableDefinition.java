package com.valvalia.pm.vmm.service.summary;

/**
 * Defines information about a traffic table
 */
public interface TableDefinition 
	{
	/**
	 * Returns associated entity
	 */
  public String getEntity();
  /**
   * returns the table name
   */
  public String getName();
  /**
   * Returns primary key
   */
  public String getPrimaryKey();
  /**
   * Returns key length
   */
  public int getPrimaryKeyLength();
  /**
   * Technology pack
   */
  public int getTechPack();

  /**
   * Tablespace of the traffic table.
   */
  public String getTablespace();
	}
