package com.valvalia.pm.summaryservice.model;

/**
 * Castor-bound XML model of the fields of a complex summary. Unlike StatusList, there is no limit
 * on the number of fields.
 */
public class FieldList implements java.io.Serializable {

	private java.util.List _fieldList;

	public FieldList() {
		super();
		// Starts empty and is never null, so getField gives an empty array rather than null.
		_fieldList = new java.util.ArrayList();
	}

	/**
	 * 
	 * 
	 * @param vField
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addField(Field vField) throws java.lang.IndexOutOfBoundsException {
		// Null and duplicate fields are both accepted, since nothing is checked before the add.
		_fieldList.add(vField);
	} //-- void addField(Field) 

	/**
	 * Method getField.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return Field
	 */
	public Field[] getField() {
		// Copies into a new array; changes to it do not affect this object.
		int size = _fieldList.size();
		Field[] mArray = new Field[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Field) _fieldList.get(index);
		}
		return mArray;
	} //-- Field[] getField() 

	/**
	 * Method iterateField.
	 * 
	 * @return an Iterator over all elements of this collection
	 */
	public java.util.Iterator iterateField() {
		// The iterator is over the live list; its remove() changes this object.
		return _fieldList.iterator();
	} //-- java.util.Iterator iterateField() 

	/**
	 * 
	 * 
	 * @param vField
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeField(Field vField) {
		// Field does not override equals, so matching is by identity.
		boolean removed = _fieldList.remove(vField);
		// Only the first occurrence goes when the same field was added twice.
		return removed;
	} //-- boolean removeField(Field) 

}
