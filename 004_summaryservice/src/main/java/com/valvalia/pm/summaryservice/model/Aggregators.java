package com.valvalia.pm.summaryservice.model;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound XML model holding an ordered list of aggregator names. Duplicates and nulls are
 * accepted.
 */
public class Aggregators implements Serializable {

	private java.util.List _fieldAggregatorList;
	
	public Aggregators() {
		super();
		_fieldAggregatorList = new java.util.ArrayList();
	}
	
	/**
	 * 
	 * 
	 * @param vFieldAggregator
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addFieldAggregator(String vFieldAggregator) throws java.lang.IndexOutOfBoundsException {
		// Appends the name. The declared IndexOutOfBoundsException can only occur in the indexed
		// overload.
		_fieldAggregatorList.add(vFieldAggregator);
	} //-- void addFieldAggregator(String) 
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vFieldAggregator
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addFieldAggregator(int index, String vFieldAggregator) throws java.lang.IndexOutOfBoundsException {
		// An index equal to the current size appends. Anything outside 0..size throws from the
		// list itself.
		_fieldAggregatorList.add(index, vFieldAggregator);
	} //-- void addFieldAggregator(int, String) 
	
	/**
	 * Method enumerateFieldAggregator.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateFieldAggregator() {
		// The enumeration reads the live list, so changing the list during enumeration is
		// undefined.
		return java.util.Collections.enumeration(_fieldAggregatorList);
	} //-- java.util.Enumeration enumerateFieldAggregator() 
	
	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 * @return String
	 */
	public String getFieldAggregator(int index) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= _fieldAggregatorList.size()) {
			throw new IndexOutOfBoundsException("getFieldAggregator: Index value '" + index + "' not in range [0.." +  
			(_fieldAggregatorList.size() - 1) + "]");
		}
		
		return (String) _fieldAggregatorList.get(index);
	} //-- String getFieldAggregator(int) 
	
	/**
	 * Method getFieldAggregator.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return String
	 */
	public String[] getFieldAggregator() {
		// Returns a fresh array, so changes to it do not affect this object.
		int size = _fieldAggregatorList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _fieldAggregatorList.get(index);
		}
		return mArray;
	} //-- String[] getFieldAggregator() 
	
	/**
	 * Method getFieldAggregatorCount.
	 * 
	 * @return int
	 */
	public int getFieldAggregatorCount() {
		return _fieldAggregatorList.size();
	} //-- int getFieldAggregatorCount() 
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Turns validation failure into false. Only ValidationException is caught.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 
	
	/**
	 * Method iterateFieldAggregator.
	 * 
	 * @return an Iterator over all elements of this collection
	 */
	public java.util.Iterator iterateFieldAggregator() {
		// The iterator is over the live list; its remove() changes this object.
		return _fieldAggregatorList.iterator();
	} //-- java.util.Iterator iterateFieldAggregator() 
	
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
	 * Method removeAllFieldAggregator.
	 */
	public void removeAllFieldAggregator() {
		_fieldAggregatorList.clear();
	} //-- void removeAllFieldAggregator() 
	
	/**
	 * 
	 * 
	 * @param vFieldAggregator
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeFieldAggregator(String vFieldAggregator) {
		// Removes only the first element equal to the argument.
		boolean removed = _fieldAggregatorList.remove(vFieldAggregator);
		return removed;
	} //-- boolean removeFieldAggregator(String) 
	
	/**
	 * 
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public String removeFieldAggregatorAt(int index) {
		// Has no explicit bounds check; a bad index throws from the list with its own message.
		Object obj = _fieldAggregatorList.remove(index);
		return (String) obj;
	} //-- String removeFieldAggregatorAt(int) 
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vFieldAggregator
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setFieldAggregator(int index, String vFieldAggregator) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= _fieldAggregatorList.size()) {
			throw new IndexOutOfBoundsException("setFieldAggregator: Index value '" + index + "' not in range [0.." + (_fieldAggregatorList.size() - 1) + "]");
		}
		
		_fieldAggregatorList.set(index, vFieldAggregator);
	} //-- void setFieldAggregator(int, String) 
	
	/**
	 * 
	 * 
	 * @param vFieldAggregatorArray
	 */
	public void setFieldAggregator(String[] vFieldAggregatorArray) {
		//-- copy array
		_fieldAggregatorList.clear();
		for (int i = 0; i < vFieldAggregatorArray.length; i++) {
			_fieldAggregatorList.add(vFieldAggregatorArray[i]);
		}
	} //-- void setFieldAggregator(String[]) 
	
	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return Aggregators
	 */
	public static Aggregators unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor builds the instance from XML through the class's descriptor. The cast assumes the
		// root maps to this class.
		return (Aggregators) Unmarshaller.unmarshal(Aggregators.class, reader);
	} //-- Aggregators unmarshal(java.io.Reader) 
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validation follows the schema constraints in Castor's descriptors, not any checks in
		// this class.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 
	
}
