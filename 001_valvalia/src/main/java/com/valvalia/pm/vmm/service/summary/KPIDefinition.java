/*
 * Declares a KPI as a view column, since it extends DBViewColumn. It carries identity, naming,
 * numeric shape, limits, display attributes and aggregation settings, plus setters so a definition
 * can be edited or copied through cloneKPI. Some setters, such as setClassifier, setType, setTechs
 * and setSourceKPIName, have no matching getter here. setType takes a String while getValueType
 * returns a DataType.
 */
package com.valvalia.pm.vmm.service.summary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidKPILogicalNameException;
import com.valvalia.vmm.dbservice.DBViewColumn;

public interface KPIDefinition extends DBViewColumn 
	{
	
	/**
	 * These are single-letter aggregator codes for sum and average.
	 */
	public final static String AGGREGATION_METHOD_SUM = "S";
	public final static String AGGREGATION_METHOD_AVG = "A";
	
	public int getId();
	public int getTechPack();
	public void setTechPack(int pTechPack);
	public String getEntity();
	public String getName();
	public String getFullName();
	public String getFullColumnName(String schemaName) throws VMMException;
	
	/**
	 * Callers must handle VMMInvalidKPILogicalNameException when a logical name cannot be formed.
	 */
	public String getLogicalColumnName() throws VMMInvalidKPILogicalNameException;
	/**
	 * The flag chooses whether illegal symbols are removed from the returned physical name.
	 */
	public String getPhysicalColumnName(boolean pRemoveIllegalSymbols);
	
	public DataType getValueType();
	public Integer getPrecision();
	public Integer getScale();
	public Integer getLength();
	public Integer getFieldOrder();
	public Float getMinValue();
	public Float getMaxValue();
	public String getUUID();
	public void generateUUID();
	public void generateCalcSource();
	public String getDescription();
	public String getAggregator();
	public String getDataSource();
	public String getHeader();
	public String getHeader2();
	public int getColour();
	public int getFontStyleMask();
	public String getVendor();
	public String getCalcSource();
	public void setCalcSource(String calcSource);
	public String getTable();
	public void setTable(String targetTable);
	/**
	 * These three flags are exposed as strings rather than booleans.
	 */
	public String isReadOnlyAsString();
	public String isNullOkAsString();
	public String isFrozenAsString();
	public String getDefaultValue();
	public String getUnits();
	public void setGroup(String pGroup);
	public String getGroup();
	public void setVendor(String pVendor);
	public void setClassifier(String pClassifier);
	public void setName(String pName);
	public void setType(String pType);
	public void setAggregator(String pAggregator);
	public void setPrecision(Integer pPrecision);
	public void setDescription(String pDescription);
	
	public KPIDefinition cloneKPI();
	public void setUUID(String pUUID);
	/**
	 * @param entity
	 */
	public void setEntity(String entity);
	/**
	 * @param tokens
	 */
	public void setTechs(String[] tokens);
	/**
	 * @param sourceKPIName
	 */
	public void setSourceKPIName(String sourceKPIName);
 }
