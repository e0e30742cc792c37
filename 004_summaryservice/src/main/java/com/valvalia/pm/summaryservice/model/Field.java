package com.valvalia.pm.summaryservice.model;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound XML model linking one source field to its destination fields and optional
 * aggregators.
 */
public class Field implements java.io.Serializable {

	/**
	 * Null until set. Nothing here requires a source field.
	 */
	private SourceField _sourceField;
	private java.util.List _destFieldList;
	/**
	 * Null until set. It is not created by the constructor, unlike the dest field list.
	 */
	private Aggregators _aggregators;
	
	public Field() {
		super();
		// The list is created up front so the dest-field accessors never see null.
		_destFieldList = new java.util.ArrayList();
	}
	
	/**
	 * 
	 * 
	 * @param vDestField
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addDestField(DestField vDestField) throws java.lang.IndexOutOfBoundsException {
		// Appends without checks, so duplicates and nulls are allowed.
		_destFieldList.add(vDestField);
	} //-- void addDestField(DestField) 
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vDestField
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addDestField(int index, DestField vDestField) throws java.lang.IndexOutOfBoundsException {
		// An index equal to the size appends; the list itself rejects anything outside 0..size.
		_destFieldList.add(index, vDestField);
	} //-- void addDestField(int, DestField) 
	
	/**
	 * Method enumerateDestField.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateDestField() {
		// The enumeration is backed by the live list.
		return java.util.Collections.enumeration(_destFieldList);
	} //-- java.util.Enumeration enumerateDestField() 
	
	/**
	 * Returns the value of field 'aggregators'.
	 * 
	 * @return Aggregators
	 */
	public Aggregators getAggregators() {
		return this._aggregators;
	} //-- Aggregators getAggregators() 
	
	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 * @return DestField
	 */
	public DestField getDestField(int index) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= _destFieldList.size()) {
			throw new IndexOutOfBoundsException("getDestField: Index value '" + index + "' not in range [0.." +  
			(_destFieldList.size() - 1) + "]");
		}
		
		return (DestField) _destFieldList.get(index);
	} //-- DestField getDestField(int) 
	
	/**
	 * Method getDestField.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return DestField
	 */
	public DestField[] getDestField() {
		// Copies into a new array; changes to it do not affect this object.
		int size = _destFieldList.size();
		DestField[] mArray = new DestField[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (DestField) _destFieldList.get(index);
		}
		return mArray;
	} //-- DestField[] getDestField() 
	
	/**
	 * Method getDestFieldCount.
	 * 
	 * @return int
	 */
	public int getDestFieldCount() {
		// Counts destination fields only; the source field and aggregators are not included.
		return _destFieldList.size();
	} //-- int getDestFieldCount() 
	
	/**
	 * Returns the value of field 'sourceField'.
	 * 
	 * @return SourceField
	 */
	public SourceField getSourceField() {
		return this._sourceField;
	} //-- SourceField getSourceField() 
	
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
	 * Method iterateDestField.
	 * 
	 * @return an Iterator over all elements of this collection
	 */
	public java.util.Iterator iterateDestField() {
		// The iterator is over the live list; its remove() changes this object.
		return _destFieldList.iterator();
	} //-- java.util.Iterator iterateDestField() 
	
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
	 * Method removeAllDestField.
	 */
	public void removeAllDestField() {
		_destFieldList.clear();
	} //-- void removeAllDestField() 
	
	/**
	 * 
	 * 
	 * @param vDestField
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeDestField(DestField vDestField) {
		// Removes the first element equal to the argument. DestField does not override equals, so
		// matching is by identity.
		boolean removed = _destFieldList.remove(vDestField);
		return removed;
	} //-- boolean removeDestField(DestField) 
	
	/**
	 * 
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public DestField removeDestFieldAt(int index) {
		// Has no explicit bounds check; a bad index throws from the list.
		Object obj = _destFieldList.remove(index);
		return (DestField) obj;
	} //-- DestField removeDestFieldAt(int) 
	
	/**
	 * Sets the value of field 'aggregators'.
	 * 
	 * @param aggregators the value of field 'aggregators'.
	 */
	public void setAggregators(Aggregators aggregators) {
		this._aggregators = aggregators;
	} //-- void setAggregators(Aggregators) 
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vDestField
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setDestField(int index, DestField vDestField) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= _destFieldList.size()) {
			throw new IndexOutOfBoundsException("setDestField: Index value '" + index + "' not in range [0.." + (_destFieldList.size() - 1) + "]");
		}
		
		_destFieldList.set(index, vDestField);
	} //-- void setDestField(int, DestField) 
	
	/**
	 * 
	 * 
	 * @param vDestFieldArray
	 */
	public void setDestField(DestField[] vDestFieldArray) {
		//-- copy array
		_destFieldList.clear();
		for (int i = 0; i < vDestFieldArray.length; i++) {
			_destFieldList.add(vDestFieldArray[i]);
		}
	} //-- void setDestField(DestField[]) 
	
	/**
	 * Sets the value of field 'sourceField'.
	 * 
	 * @param sourceField the value of field 'sourceField'.
	 */
	public void setSourceField(SourceField sourceField) {
		this._sourceField = sourceField;
	} //-- void setSourceField(SourceField) 
	
	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return Field
	 */
	public static Field unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast assumes the XML root maps to Field.
		return (Field) Unmarshaller.unmarshal(Field.class, reader);
	} //-- Field unmarshal(java.io.Reader) 
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validation follows Castor descriptor constraints, which cover nested dest fields and
		// aggregators.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 
	
}
