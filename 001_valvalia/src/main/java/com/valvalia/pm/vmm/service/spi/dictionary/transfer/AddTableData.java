package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

import com.valvalia.pm.vmm.service.spi.network.transfer.ExtendEntityData;

/**
 * Common fields for a table to be added; subclasses decide the frequency and whether the table is
 * a time series.
 */
public abstract class AddTableData extends ExtendEntityData {
	private String name=null ;

	private String fileType = null;

	/** The managed object class the table is associated with. Default is null
	 */
	private String  moClass = null;

	private String  pkey_name = null;

	/**
	 * The datatype of primary key column
	 */
	private String pkey_datatype = null;

	/**
	 * The maximum length of the primary key column
	 */
	private int pkey_length = -1;
	
	private String activateScenario = null;

	public abstract String getFrequency();

	public void setName(String name) { this.name = name; }
	public void setFileType(String fileType) {this.fileType = fileType;}
	/**
	 * Writes the same field as setMoClass, so the two setters are interchangeable.
	 */
	public void setManagedObjectClass(String moClass) {this.moClass = moClass;}
	public void setPrimaryKey(String pkName) { pkey_name = pkName;}

	public String getManagedObjectClass() {return moClass;}

	public String getPkey() {
		// Throws NullPointerException when no primary key has been set; the name is stored as
		// given and upper-cased only when read.
		return pkey_name.toUpperCase();
	}
	public String getFileType() { return fileType;}

	public String getName() {return name;}

	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("[ ");

		sbuff.append(super.toString());
		sbuff.append(" (name, "+this.name+") ");
		sbuff.append("(file_type, "+this.fileType+") ");
		sbuff.append("(mo_class, "+this.moClass+") ");
		// Prints the primary key as stored, not upper-cased as getPkey returns it.
		sbuff.append("(primary_key, "+this.pkey_name+") ");

		sbuff.append(" ] ");
		return sbuff.toString();
	}

	/** MO class to associate the table with.
	 */
	public String getMoClass() {return moClass; }

	/** Sets MO class to associate the table with.
	 */
	public void setMoClass(String moClass) { this.moClass = moClass; }

	public abstract boolean isTimeSeries();

	public String getPkey_datatype() { return this.pkey_datatype; }

	public void setPkey_datatype(String dt){ this.pkey_datatype = dt; }

	public int getPkey_length() { return this.pkey_length; }

	public void setPkey_length(int l) { this.pkey_length = l; }
	
	public String getActivateScenario() { return this.activateScenario; }
	
	public void setActivateScenario( String activateScenario ) { this.activateScenario = activateScenario; }

} // AddTableData
