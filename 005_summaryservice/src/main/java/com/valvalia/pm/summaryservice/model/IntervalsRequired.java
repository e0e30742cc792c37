package com.valvalia.pm.summaryservice.model;

import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class IntervalsRequired.
 */

public class IntervalsRequired implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _intervalList.
     */
    private java.util.List _intervalList;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public IntervalsRequired() {
        super();
        // Starts empty, so every add below passes the size check until five intervals are held.
        _intervalList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method addInterval.
     * 
     * @param vInterval
     * @throws IndexOutOfBoundsException
     */
    public void addInterval(final Interval vInterval)
            throws IndexOutOfBoundsException {

        // At most 5 intervals are allowed.
        if (_intervalList.size() < 5) {
            // A null interval is accepted here and counts toward the limit of five.
            _intervalList.add(vInterval);
        } else {
            // Once five are held, a sixth add fails here and the list keeps its five entries
            // unchanged.
            throw new IndexOutOfBoundsException("addInterval has a maximum of 5");
        }
    } // -- void addInterval(Interval)

    /**
     * Method addInterval.
     * 
     * @param index
     * @param vInterval
     * @throws IndexOutOfBoundsException
     */
    public void addInterval(final int index, final Interval vInterval)
            throws IndexOutOfBoundsException {
        // At most 5 intervals are allowed.
        
        if (_intervalList.size() < 5) {
            // The index goes straight to ArrayList.add, so it must lie in 0..size inclusive;
            // appending at index size is allowed.
            _intervalList.add(index, vInterval);
        } else {
            // The same limit of five applies to positional inserts, checked before the index is
            // looked at.
            throw new IndexOutOfBoundsException("addInterval has a maximum of 5");
        }
    } // -- void addInterval(int, Interval)

    /**
     * Method enumerateInterval.
     * 
     * @return an Enumeration over all Interval elements
     */
    public java.util.Enumeration enumerateInterval() {
        // The enumeration reads the live list, so adding or removing while it is walked may fail
        // or give a mixed view.
        return java.util.Collections.enumeration(_intervalList);
    } // -- java.util.Enumeration enumerateInterval()

    /**
     * Method getInterval.
     * 
     * @param index
     * @return the value of the Interval at the given index
     * @throws IndexOutOfBoundsException
     */
    public Interval getInterval(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _intervalList.size()) {
            // On an empty list the message shows the range as [0..-1], since size minus one is -1.
            throw new IndexOutOfBoundsException("getInterval: Index value '"
                    + index + "' not in range [0.."
                    + (_intervalList.size() - 1) + "]");
        }

        // The cast cannot fail through the typed add and set methods, because they only store
        // Interval values.
        return (Interval) _intervalList.get(index);
    } // -- Interval getInterval(int)

    /**
     * Method getInterval.Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public Interval[] getInterval() {
        int size = _intervalList.size();
        // An empty list gives a zero-length array rather than null.
        Interval[] mArray = new Interval[size];

        for (int index = 0; index < size; index++) {
            // The array is a new one, so writing to it leaves the list unchanged, though the
            // Interval objects themselves are shared.
            mArray[index] = (Interval) _intervalList.get(index);
        }

        return mArray;
    } // -- Interval[] getInterval()

    /**
     * Method getIntervalCount.
     * 
     * @return the size of this collection
     */
    public int getIntervalCount() {
        return _intervalList.size();
    } // -- int getIntervalCount()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only a ValidationException maps to false; any other runtime exception from
            // validation still reaches the caller.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method iterateInterval.
     * 
     * @return an Iterator over all possible elements in this collection
     */
    public java.util.Iterator iterateInterval() {
        // The iterator's remove goes through to the list, and changing the list during iteration
        // may fail.
        return _intervalList.iterator();
    } // -- java.util.Iterator iterateInterval()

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
     * Method removeAllInterval.
     */
    public void removeAllInterval() {
        _intervalList.clear();
    } // -- void removeAllInterval()

    /**
     * Method removeInterval.
     * 
     * @param vInterval
     * @return true if the object was removed from the collection.
     */
    public boolean removeInterval(final Interval vInterval) {
        // Removes only the first equal entry, so a duplicate added twice needs two calls.
        boolean removed = _intervalList.remove(vInterval);
        return removed;
    } // -- boolean removeInterval(Interval)

    /**
     * Method removeIntervalAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Interval removeIntervalAt(final int index) {
        // No bounds check of its own; a bad index throws from ArrayList.remove instead.
        java.lang.Object obj = _intervalList.remove(index);
        return (Interval) obj;
    } // -- Interval removeIntervalAt(int)

    /**
     * Method setInterval.
     * 
     * @param index
     * @param vInterval
     * @throws IndexOutOfBoundsException
     */
    public void setInterval(final int index, final Interval vInterval)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _intervalList.size()) {
            throw new IndexOutOfBoundsException("setInterval: Index value '"
                    + index + "' not in range [0.."
                    + (_intervalList.size() - 1) + "]");
        }

        // Replacing an entry keeps the count the same, so it is not subject to the limit of five.
        _intervalList.set(index, vInterval);
    } // -- void setInterval(int, Interval)

    /**
     * Method setInterval.
     * 
     * @param vIntervalArray
     */
    public void setInterval(final Interval[] vIntervalArray) {
        // - clear collection
        _intervalList.clear();
        // This loop skips the limit of five, so any array length ends up in the list; a null array
        // throws after the list has already been cleared.
        for (int i = 0; i < vIntervalArray.length; i++) {
            _intervalList.add(vIntervalArray[i]);
        }
    } // -- void setInterval(Interval[])

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled com.valvalia.pm.summaryservice.model.IntervalsRequired
     * @throws MarshalException
     * @throws ValidationException
     */
    public static com.valvalia.pm.summaryservice.model.IntervalsRequired unmarshal(
            final java.io.Reader reader) throws MarshalException,
            ValidationException {
        // The cast matches the class passed to the unmarshaller.
        return (com.valvalia.pm.summaryservice.model.IntervalsRequired) Unmarshaller
                .unmarshal(com.valvalia.pm.summaryservice.model.IntervalsRequired.class,
                        reader);
    } // -- com.valvalia.pm.summaryservice.model.IntervalsRequired unmarshal(java.io.Reader)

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
