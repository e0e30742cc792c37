/*
 * Holds an ordered list of Status objects, capped at three entries on the add paths, and converts
 * it to and from XML with Castor. Every accessor, whether by index, as an array, as an Enumeration
 * or as an Iterator, works on the one backing list. marshal writes the object out, the static
 * unmarshal builds a new one from a Reader, and validate or isValid check it with Castor's
 * Validator.
 */
package com.valvalia.pm.summaryservice.model;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class StatusList implements Serializable {
	/**
	 * Backing list shared by all accessors; it starts empty, so getStatusCount is 0 and
	 * getStatus() returns a zero-length array until something is added.
	 */
	private List _statusList;

	public StatusList() {
		super();
		this._statusList = new ArrayList();
	}

	public void addStatus(Status vStatus) throws IndexOutOfBoundsException {
		if (_statusList.size() >= 3)
			throw new IndexOutOfBoundsException(
					"addStatus has a maximum of 3");

		_statusList.add(vStatus);
	}

	/**
	 * Applies the same cap as the other add: with three entries held, size is 3 and the call
	 * throws before inserting. Otherwise it inserts at index and shifts later entries right, and
	 * the list itself throws for an index outside 0..size.
	 */
	public void addStatus(int index, Status vStatus)
			throws IndexOutOfBoundsException {
		if (_statusList.size() >= 3)
			throw new IndexOutOfBoundsException(
					"addStatus has a maximum of 3");

		_statusList.add(index, vStatus);
	}

	public Enumeration enumerateStatus() {
		return Collections.enumeration(_statusList);
	}

	public Status getStatus(int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _statusList.size())) {
			throw new IndexOutOfBoundsException(
					"getStatus: Index value '" + index
							+ "' not in range [0.."
							+ (_statusList.size() - 1) + "]");
		}

		return (Status) _statusList.get(index);
	}

	/**
	 * Copies the references into a new array, so resizing that array leaves the list unchanged,
	 * but the Status objects themselves are shared.
	 */
	public Status[] getStatus() {
		int size = _statusList.size();
		Status[] mArray = new Status[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (Status) _statusList
					.get(index);
		}

		return mArray;
	}

	public int getStatusCount() {
		return _statusList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}

		return true;
	}

	public Iterator iterateStatus() {
		return _statusList.iterator();
	}

	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void removeAllStatus() {
		_statusList.clear();
	}

	public boolean removeStatus(Status vStatus) {
		boolean removed = _statusList.remove(vStatus);
		return removed;
	}

	/**
	 * No range check of its own here; the list throws for a bad index and shifts later entries
	 * left.
	 */
	public Status removeStatusAt(int index) {
		Object obj = _statusList.remove(index);
		return (Status) obj;
	}

	public void setStatus(int index, Status vStatus)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _statusList.size())) {
			throw new IndexOutOfBoundsException(
					"setStatus: Index value '" + index
							+ "' not in range [0.."
							+ (_statusList.size() - 1) + "]");
		}

		_statusList.set(index, vStatus);
	}

	/**
	 * Replaces the whole contents by clearing, then appending each element in array order; a null
	 * array throws NullPointerException after the list is already empty.
	 */
	public void setStatus(Status[] vStatusArray) {
		_statusList.clear();

		for (int i = 0; i < vStatusArray.length; i++) {
			_statusList.add(vStatusArray[i]);
		}
	}

	public static StatusList unmarshal(Reader reader)
			throws MarshalException, ValidationException {
		return (StatusList) Unmarshaller.unmarshal(
				StatusList.class, reader);
	}

	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}
}
