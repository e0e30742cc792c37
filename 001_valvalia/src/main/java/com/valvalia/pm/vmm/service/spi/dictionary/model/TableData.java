/*
 * Abstract base for a dictionary table definition, built on ExtendEntityData. It holds the name,
 * file type, managed object class, primary key name, type and length, tablespace, activation
 * scenario and tech pack, while subclasses decide the frequency and whether the table is a time
 * series.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.service.spi.network.transfer.ExtendEntityData;
import com.valvalia.pm.vmm.service.summary.TableDefinition;

public abstract class TableData extends ExtendEntityData implements TableDefinition
{
	private String name = null;
	private String fileType = null;
	/**
	 * Read and written by both the ManagedObjectClass and the MoClass accessor pairs.
	 */
	private String moClass = null;
	private String pkey_name = null;
	private String pkey_datatype = null;
	private String tablespace = null;
	/**
	 * Key length is 50 until setPkey_length changes it.
	 */
	private int pkey_length = 50;
	private String activateScenario = null;
	private int techPack = 0;

	public int getTechPack()
	{
		return techPack;
	}

	public void setTechPack(int techPack)
	{
		this.techPack = techPack;
	}
	
	/**
	 * TrafficTableData overrides this to require a "_TAB" ending.
	 */
	public void setName(String name)
	{
		this.name = name;
	}


	public void setFileType(String type)
	{
		this.fileType = type;
	}



	public void setManagedObjectClass(String moc)
	{
		this.moClass = moc;
	}


	public void setPrimaryKey(String key)
	{
		this.pkey_name = key;
	}


	public String getManagedObjectClass()
	{
		return moClass;
	}


	/**
	 * Upper-cases on every read, so the stored case is kept but callers always see upper case; a
	 * key that was never set makes this throw NullPointerException.
	 */
	public String getPrimaryKey()
	{
		return pkey_name.toUpperCase();
	}


	public String getFileType()
	{
		return fileType;
	}


	public String getName()
	{
		return name;
	}

	
	public abstract String getFrequency();


  public abstract boolean isTimeSeries();


  /**
   * Tablespace and frequency are left out here; TrafficTableData appends them.
   */
  public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("[ "); 
		buffer.append(super.toString());
		buffer.append(" (name, " + this.name + ") ");
		buffer.append("(file_type, " + this.fileType + ") ");
		buffer.append("(mo_class, " + this.moClass + ") ");
		buffer.append("(primary_key, " + this.pkey_name + ") ");
		buffer.append(" ] "); 
		return buffer.toString();
	}


	public String getMoClass()
	{
		return moClass;
	}


	public void setMoClass(String moClass)
	{
		this.moClass = moClass;
	}

	/**
	 * Getter
	 * @return Returns the pkey_datatype.
	 */
	public String getPkey_datatype()
	{
		return pkey_datatype;
	}


	/**
	 * Setter
	 * @param pkey_datatype The pkey_datatype to set.
	 */
	public void setPkey_datatype(String pkey_datatype)
	{
		this.pkey_datatype = pkey_datatype;
	}

	public int getPrimaryKeyLength()
	{
		return pkey_length;
	}

	public void setPkey_length(int pkey_length)
	{
		this.pkey_length = pkey_length;
	}


	public String getActivateScenario()
	{
		return activateScenario;
	}


	public void setActivateScenario(String activateScenario)
	{
		this.activateScenario = activateScenario;
	}


	/**
	 * Stored as given, with no check; TrafficTableData overrides this to refuse null or empty
	 * values.
	 */
	public void setTablespace(String tablespace) {
		this.tablespace = tablespace;
	}


	public String getTablespace() {
		return tablespace;
	}
}
