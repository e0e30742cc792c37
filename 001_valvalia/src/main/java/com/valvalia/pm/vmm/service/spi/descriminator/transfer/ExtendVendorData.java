package com.valvalia.pm.vmm.service.spi.descriminator.transfer;

import com.valvalia.pm.vmm.service.spi.inventory.transfer.ExtendModuleData;

/**
 * Based on ExtendModuleData, but with the additional vendor element.
 *
 */
public abstract class ExtendVendorData extends ExtendModuleData
{

	/**
	 *  Constant which represents the fact that a discriminator implementation
	 *  is vendor neutral, in so much as it can operate in a Multi Vendor System.
	 */
	public static final String VENDOR_NEUTRAL = "Neutral";

	/**
	 *  The vendor. If this value is
	 *  set <b>VENDOR_NEUTRAL</b> has a special meaning.
	 */
	protected String vendor = null;

	/**
	 *  Copies the module fields and the <code>vendor</code> field from the specified <code>ExtendVendorData</code> object.
	 *
	 *@param  data  The ExtendVendorData object to copy from.
	 */
	protected void copyVendorFields( ExtendVendorData data )
	{
		// The superclass copy runs first so module fields are set before the vendor field is added
		// on top.
		super.copyModuleFields( data );
		// The reference is shared, not duplicated; String is immutable, so the copy cannot be
		// changed through the source.
		vendor = data.vendor;
	}


	/**
	 *  Sets the cellular vendor to which this module is related. The validity of the vendor values is
	 *  to be determined by the implementation. </p> Some particular values however have a designated use :
	 *  <ul>
	 *    <li> If this value is set to <code>VENDOR_NEUTRAL</code>, this module implementation is deemed to
	 *  be a Multi Vendor System.</li>
	 *  </ul>
	 *
	 *@param  vendor  The new vendor
	 */
	public void setVendor( String vendor )
	{
		// No check is made here; null and VENDOR_NEUTRAL are both stored as given, and validity is
		// left to the implementation.
		this.vendor = vendor;
	}


	/**
	 *  Gets the vendor attribute of the ExtendVendorData object
	 *
	 *@return    The vendor value
	 */
	public String getVendor()
	{
		return vendor;
	}


	/**
	 *  A helper method to assist with the debug and tracing of data objects derived from this one.
	 *
	 *@return    A description of the object for use in debugging output.
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append( super.toString() );
		// A null vendor prints as "vendor=null" through string concatenation rather than failing.
		buff.append( " (vendor=" + vendor + ")" );
		return buff.toString();
	}

}
