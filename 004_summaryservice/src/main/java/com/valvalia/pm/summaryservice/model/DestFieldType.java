package com.valvalia.pm.summaryservice.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound XML type for a destination field. All properties are optional strings that stay
 * null until set.
 */
public class DestFieldType implements java.io.Serializable {

	/**
	 * The Vendor
	 */
	private java.lang.String _vendor;
	
	/**
	 * The Oss Field name
	 */
	private java.lang.String _fieldName;
	
	/**
	 * verbose Oss Field name
	 */
	private java.lang.String _fieldBranch;
	
	/**
	 * Field descriptions
	 */
	private java.lang.String _fieldDescription;
	
	/**
	 * The Data type of the Field
	 */
	private java.lang.String _columnDataType;
	
	/**
	 * To cut the values to meet the length of FP
	 */
	private java.lang.String _precision;
	
	/**
	 * Builds an empty instance; Castor fills it through the setters.
	 */
	public DestFieldType() {
		super();
	}
	
	/**
	 * Returns the value of field 'columnDataType'. The field
	 * 'columnDataType' has the following description: The Data
	 * type of the Field
	 * 
	 * @return String
	 * @return the value of field 'columnDataType'.
	 */
	public java.lang.String getColumnDataType() {
		return this._columnDataType;
	} //-- java.lang.String getColumnDataType() 
	
	/**
	 * Returns the value of field 'fieldBranch'. The field
	 * 'fieldBranch' has the following description: verbose Oss
	 * Field name
	 * 
	 * @return String
	 * @return the value of field 'fieldBranch'.
	 */
	public java.lang.String getFieldBranch() {
		return this._fieldBranch;
	} //-- java.lang.String getFieldBranch() 
	
	/**
	 * Returns the value of field 'fieldDescription'. The field
	 * 'fieldDescription' has the following description: Field
	 * descriptions
	 * 
	 * @return String
	 * @return the value of field 'fieldDescription'.
	 */
	public java.lang.String getFieldDescription() {
		return this._fieldDescription;
	} //-- java.lang.String getFieldDescription() 
	
	/**
	 * Returns the value of field 'fieldName'. The field 'fieldName'
	 * has the following description: The Oss Field name
	 * 
	 * @return String
	 * @return the value of field 'fieldName'.
	 */
	public java.lang.String getFieldName() {
		return this._fieldName;
	} //-- java.lang.String getFieldName() 
	
	/**
	 * Returns the value of field 'precision'. The field 'precision'
	 * has the following description: To cut the values to meet the
	 * length of FP
	 * 
	 * @return String
	 * @return the value of field 'precision'.
	 */
	public java.lang.String getPrecision() {
		// Returned as a string, not a number; the caller must parse it.
		return this._precision;
	} //-- java.lang.String getPrecision() 
	
	/**
	 * Returns the value of field 'vendor'. The field 'vendor' has
	 * the following description: The Vendor
	 * 
	 * @return String
	 * @return the value of field 'vendor'.
	 */
	public java.lang.String getVendor() {
		return this._vendor;
	} //-- java.lang.String getVendor() 
	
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
		// Marshals through Castor, which needs a descriptor for the runtime class.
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
	 * Sets the value of field 'columnDataType'. The field
	 * 'columnDataType' has the following description: The Data
	 * type of the Field
	 * 
	 * @param columnDataType the value of field 'columnDataType'.
	 */
	public void setColumnDataType(java.lang.String columnDataType) {
		// Stored as given; no type names are checked here.
		this._columnDataType = columnDataType;
	} //-- void setColumnDataType(java.lang.String) 
	
	/**
	 * Sets the value of field 'fieldBranch'. The field 'fieldBranch'
	 * has the following description: verbose Oss Field name
	 * 
	 * @param fieldBranch the value of field 'fieldBranch'.
	 */
	public void setFieldBranch(java.lang.String fieldBranch) {
		this._fieldBranch = fieldBranch;
	} //-- void setFieldBranch(java.lang.String) 
	
	/**
	 * Sets the value of field 'fieldDescription'. The field
	 * 'fieldDescription' has the following description: Field
	 * descriptions
	 * 
	 * @param fieldDescription the value of field 'fieldDescription'.
	 */
	public void setFieldDescription(java.lang.String fieldDescription) {
		this._fieldDescription = fieldDescription;
	} //-- void setFieldDescription(java.lang.String) 
	
	/**
	 * Sets the value of field 'fieldName'. The field 'fieldName' has
	 * the following description: The Oss Field name
	 * 
	 * @param fieldName the value of field 'fieldName'.
	 */
	public void setFieldName(java.lang.String fieldName) {
		this._fieldName = fieldName;
	} //-- void setFieldName(java.lang.String) 
	
	/**
	 * Sets the value of field 'precision'. The field 'precision' has
	 * the following description: To cut the values to meet the
	 * length of FP
	 * 
	 * @param precision the value of field 'precision'.
	 */
	public void setPrecision(java.lang.String precision) {
		// Precision is kept as text and nothing is checked or parsed here.
		this._precision = precision;
	} //-- void setPrecision(java.lang.String) 
	
	/**
	 * Sets the value of field 'vendor'. The field 'vendor' has the
	 * following description: The Vendor
	 * 
	 * @param vendor the value of field 'vendor'.
	 */
	public void setVendor(java.lang.String vendor) {
		this._vendor = vendor;
	} //-- void setVendor(java.lang.String) 
	
	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return DestFieldType
	 */
	public static DestFieldType unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Unmarshals only the type form. Use DestField.unmarshal for the "dest-field" element.
		return (DestFieldType) Unmarshaller.unmarshal(DestFieldType.class, reader);
	} //-- DestFieldType unmarshal(java.io.Reader) 
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validates against the descriptor constraints for the runtime class.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 
	
}
