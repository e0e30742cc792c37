package com.valvalia.pm.vmm.service.summary;

/**
 * Defines a summary table
 */
public interface SummaryDefinition 
	{
  /**
   * Check if the corresponding source is a raw table
   */
  public boolean isFromRawSource();
  /**
   * Check if this definition is user defined
   */
  public boolean isUserDefined();
  /**
   * Returns the name of the table represented by this definition
   */
  public String getName();
  /**
   * Returns the data source that this definition is based on
   */
  public String getSource();
  /**
   * Returns the associated frequency
   */
  public Frequency getFrequency();
  /**
   * Changes the associated classifier
   * @param pClassifier
   * @throws NullPointerException if the specified classifier is null
   */
  public void setClassifier(String pClassifier) throws NullPointerException;
  /**
   * Returns the specified classifier
   */
  public String getClassifier();
  /**
   * Returns the tablespace the current summary table belongs to.
   */
  public String getTablespace();
  /**
   * specifies the tablespace
   * @param pTablespace
   * @throws NullPointerException, if the specified tablespace is null.
   */
  public void setTablespace(String pTablespace) throws NullPointerException;
  /**
   * returns the techPack that is associated with this summary
   */
  public int getTechPack();
	}
