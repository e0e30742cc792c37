package com.valvalia.pm.summaryservice.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound XML model for tablespace, partition range and retention.
 */
public class DatabaseAttributes implements java.io.Serializable {

	private java.lang.String _tablespace;
	
	private int _partitionRange;
	/**
	 * A primitive int cannot be null, so this flag records whether partitionRange was actually
	 * set.
	 */
	private boolean _has_partitionRange;
	
	private int _retention;
	/**
	 * Records whether retention was set; a retention of 0 cannot be told apart from "absent"
	 * without it.
	 */
	private boolean _has_retention;
	
	public DatabaseAttributes() {
		super();
	}
	
	/**
	 * Method deletePartitionRange.
	 */
	public void deletePartitionRange() {
		// Clears only the flag. The old value stays and getPartitionRange still returns it.
		this._has_partitionRange= false;
	} //-- void deletePartitionRange() 
	
	/**
	 * Method deleteRetention.
	 */
	public void deleteRetention() {
		// Clears only the flag. getRetention still returns the last value.
		this._has_retention= false;
	} //-- void deleteRetention() 
	
	/**
	 * Method getPartitionRange.
	 * 
	 * @return int
	 */
	public int getPartitionRange() {
		// Returns 0 if the value was never set; check hasPartitionRange first.
		return this._partitionRange;
	} //-- int getPartitionRange() 
	
	/**
	 * Method getRetention.
	 * 
	 * @return int
	 */
	public int getRetention() {
		// Returns 0 if the value was never set; check hasRetention first.
		return this._retention;
	} //-- int getRetention() 
	
	/**
	 * Returns the value of field 'tablespace'.
	 * 
	 * @return String
	 */
	public java.lang.String getTablespace() {
		return this._tablespace;
	} //-- java.lang.String getTablespace() 
	
	/**
	 * Method hasPartitionRange.
	 * 
	 * @return true if at least one PartitionRange has been added
	 */
	public boolean hasPartitionRange() {
		// True once setPartitionRange has been called, until deletePartitionRange clears it.
		return this._has_partitionRange;
	} //-- boolean hasPartitionRange() 
	
	/**
	 * Method hasRetention.
	 * 
	 * @return true if at least one Retention has been added
	 */
	public boolean hasRetention() {
		return this._has_retention;
	} //-- boolean hasRetention() 
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 
	
	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 * @throws org.exolab.castor.xml.ValidationException
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 
	
	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 
	
	/**
	 * Method setPartitionRange.
	 * 
	 * @param partitionRange
	 */
	public void setPartitionRange(int partitionRange) {
		// Stores the value and raises the presence flag together, so any value, including 0,
		// counts as set.
		this._partitionRange = partitionRange;
		this._has_partitionRange = true;
	} //-- void setPartitionRange(int) 
	
	/**
	 * Method setRetention.
	 * 
	 * @param retention
	 */
	public void setRetention(int retention) {
		// Stores the value and raises the presence flag, so a retention of 0 counts as present.
		this._retention = retention;
		this._has_retention = true;
	} //-- void setRetention(int) 
	
	/**
	 * Sets the value of field 'tablespace'.
	 * 
	 * @param tablespace
	 */
	public void setTablespace(java.lang.String tablespace) {
		this._tablespace = tablespace;
	} //-- void setTablespace(java.lang.String) 
	
	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return DatabaseAttributes
	 */
	public static DatabaseAttributes unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor fills the fields through their setters, so fields missing from the XML keep their
		// has-flags false.
		return (DatabaseAttributes) Unmarshaller.unmarshal(DatabaseAttributes.class, reader);
	} //-- DatabaseAttributes unmarshal(java.io.Reader) 
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 
	
}
