/*
 * Carries a vendor's full and short names, prints both for display, and matches vendors by full
 * name without regard to letter case.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

public class AddVendorData
{
	private String vendorName;
	private String vendorShortName;
	public String getVendorName() { return vendorName; }
	public void setVendorName(String param) {this.vendorName = param;}

	/** Overrides the toString method
	 *  @return String representation of this class instance
	 */
	public String toString()
	{
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("[ ");
		sbuff.append("(vendorName, "+this.vendorName+") ");
		sbuff.append("(vendorShortName, "+this.vendorShortName+") ");
		sbuff.append(" ]");

		return sbuff.toString();
	}
	/**
	 * Only the full names are compared, so "abc" and "ABC" match whatever their short names are;
	 * this object's name must be non-null, while a null name on the other object gives false.
	 */
	public boolean equals(AddVendorData that)
	{
		if(this.vendorName.equalsIgnoreCase(that.getVendorName()))
			return true;
		else
			return false;
	}
	public String getVendorShortName() {return vendorShortName;}
	public void setVendorShortName(String param) {this.vendorShortName = param;}
} // AddVendorData
