package com.valvalia.pm.summaryservice.model;

import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Represents a list of Status elements.
 */

public class StatusList implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _statusList.
     */
    private java.util.List _statusList;

    // ----------------/
    // - Constructors -/
    // ----------------/
 
    public StatusList() {
        super();
        // Starts empty, so every add below passes the size check until five statuses are held.
        _statusList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    
    	/**
         * Adds a Status to this list.
         * 
         * @param vStatus
         * @throws IndexOutOfBoundsException
         */
        public void addStatus(final Status vStatus)
                throws IndexOutOfBoundsException {

            // At most 5 status values are allowed.
            if (_statusList.size() < 5) {
                _statusList.add(vStatus);
            } else {
                // Once five are held, a sixth add fails here and the list keeps its five entries
                // unchanged.
                throw new IndexOutOfBoundsException("addStatus has a maximum of 5");
            }
        } // -- void addStatus(Status)

        /**
         * Adds a Status to this list.
         * 
         * @param index
         * @param vStatus
         * @throws IndexOutOfBoundsException
         */
        
	public void addStatus(final int index, final Status vStatus)
            throws IndexOutOfBoundsException {

        // At most 5 status values are allowed.
        if (_statusList.size() < 5) {
            // The index must lie in 0..size inclusive; the count check runs first.
            _statusList.add(index, vStatus);
        } else {
            throw new IndexOutOfBoundsException("addStatus has a maximum of 5");
        }
    } 

    /**
     * Method enumerateStatus.
     * 
     * @return an Enumeration over all Status elements
     */
    public java.util.Enumeration enumerateStatus() {
        return java.util.Collections.enumeration(_statusList);
    } // -- java.util.Enumeration enumerateStatus()

    /**
     * Gets the Status value.
     * 
     * @param index
     * @return the value of the Status at the given index
     * @throws IndexOutOfBoundsException
     */
    public Status getStatus(final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _statusList.size()) {
            // On an empty list the message shows the range as [0..-1].
            throw new IndexOutOfBoundsException("getStatus: Index value '"
                    + index + "' not in range [0.."
                    + (_statusList.size() - 1) + "]");
        }

        return (Status) _statusList.get(index);
    } // -- Status getStatus(int)

    /**
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public Status[] getStatus() {
        int size = _statusList.size();
        Status[] mArray = new Status[size];

        for (int index = 0; index < size; index++) {
            // Builds a new array each call; on an empty list it has length zero.
            mArray[index] = (Status) _statusList.get(index);
        }

        return mArray;
    } // -- Status[] getStatus()

    /**
     * Returns the size of this collection.
     * 
     * @return the size of this collection
     */
    public int getStatusCount() {
        return _statusList.size();
    } // -- int getStatusCount()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only a ValidationException maps to false; other exceptions still reach the caller.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Returns an Iterator over all possible elements in this collection.
     * 
     * @return an Iterator over all possible elements in this collection
     */
    public java.util.Iterator iterateStatus() {
        return _statusList.iterator();
    } // -- java.util.Iterator iterateStatus()

    /**
     * Method marshal.
     * 
     * @param out
     * @throws MarshalException
     * @throws ValidationException
     */
    public void marshal(final java.io.Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException
     * @throws MarshalException
     * @throws ValidationException
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeAllStatus.
     */
    public void removeAllStatus() {
         // - clear the collection
        _statusList.clear();
    } // -- void removeAllStatus()

    /**
     * Method removeStatus.
     * 
     * @param vStatus
     * @return true if the object was removed from the collection.
     */
    public boolean removeStatus(final Status vStatus) {
        // Removes only the first equal entry.
        boolean removed = _statusList.remove(vStatus);
        return removed;
    } // -- boolean removeStatus(Status)

    /**
     * Method removeStatusAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Status removeStatusAt(final int index) {
        // A bad index throws from ArrayList.remove, since this method has no bounds check of its
        // own.
        java.lang.Object obj = _statusList.remove(index);
        return (Status) obj;
    } // -- Status removeStatusAt(int)

    /**
     * Sets the Status value at the given index.
     * 
     * @param index
     * @param vStatus
     * @throws IndexOutOfBoundsException
     */
    public void setStatus(final int index, final Status vStatus)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _statusList.size()) {
            throw new IndexOutOfBoundsException("setStatus: Index value '"
                    + index + "' not in range [0.."
                    + (_statusList.size() - 1) + "]");
        }

        // Replacing keeps the count the same, so the limit of five does not apply.
        _statusList.set(index, vStatus);
    } // -- void setStatus(int, Status)

    /**
     * Sets the list of Status.
     * 
     * @param vStatusArray
     */
    public void setStatus(final Status[] vStatusArray) {
        // - clear collection
        _statusList.clear();
        // No limit of five here, so a longer array is stored whole; a null array throws after the
        // list has been cleared.
        for (int i = 0; i < vStatusArray.length; i++) {
            _statusList.add(vStatusArray[i]);
        }
    } // -- void setStatus(Status[])

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     *         com.valvalia.pm.summaryservice.model.StatusList
     * @throws MarshalException
     * @throws ValidationException
     */
    public static com.valvalia.pm.summaryservice.model.StatusList unmarshal(
            final java.io.Reader reader) throws MarshalException,
            ValidationException {
        // Unmarshals using this class's mapping and casts to match it.
        return (com.valvalia.pm.summaryservice.model.StatusList) Unmarshaller
                .unmarshal(com.valvalia.pm.summaryservice.model.StatusList.class,
                        reader);
    } // -- com.valvalia.pm.summaryservice.model.StatusList
      // unmarshal(java.io.Reader)

    /**
     * Method validate.
     * 
     * @throws ValidationException
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    } // -- void validate()

}
