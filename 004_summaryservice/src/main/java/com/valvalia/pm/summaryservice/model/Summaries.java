/*
 * Holds an ordered, unbounded list of Summary objects and converts it to and from XML with Castor.
 * Entries are added, replaced, removed and read by index, or as an array, Enumeration or Iterator,
 * all over the same backing list. marshal writes the object out, the static unmarshal builds one
 * from a Reader, and validate or isValid check it with Castor's Validator.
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

public class Summaries implements Serializable {
	/**
	 * Single backing list; it starts empty, so getSummaryCount is 0 and getSummary() returns a
	 * zero-length array.
	 */
	private List _summaryList;

	public Summaries() {
		super();
		this._summaryList = new ArrayList();
	}

	/**
	 * No size limit is checked, so any number of entries can be appended.
	 */
	public void addSummary(Summary vSummary) throws IndexOutOfBoundsException {

		_summaryList.add(vSummary);
	}

	/**
	 * Inserts at index and shifts later entries right; the list throws for an index outside
	 * 0..size.
	 */
	public void addSummary(int index, Summary vSummary)
			throws IndexOutOfBoundsException {

		_summaryList.add(index, vSummary);
	}

	public Enumeration enumerateSummary() {
		return Collections.enumeration(_summaryList);
	}

	public Summary getSummary(int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _summaryList.size())) {
			throw new IndexOutOfBoundsException("getSummary: Index value '"
					+ index + "' not in range [0.." + (_summaryList.size() - 1)
					+ "]");
		}

		return (Summary) _summaryList.get(index);
	}

	/**
	 * Builds a fresh array of the current count; the array is new, but the Summary objects are
	 * shared with the list.
	 */
	public Summary[] getSummary() {
		int size = _summaryList.size();
		Summary[] mArray = new Summary[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (Summary) _summaryList.get(index);
		}

		return mArray;
	}

	public int getSummaryCount() {
		return _summaryList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}

		return true;
	}

	public Iterator iterateSummary() {
		return _summaryList.iterator();
	}

	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws IOException,
			MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void removeAllSummary() {
		_summaryList.clear();
	}

	public boolean removeSummary(Summary vSummary) {
		boolean removed = _summaryList.remove(vSummary);
		return removed;
	}

	public Summary removeSummaryAt(int index) {
		Object obj = _summaryList.remove(index);
		return (Summary) obj;
	}

	/**
	 * Only replaces an existing slot; on an empty list every index fails, and the message shows
	 * the range as [0..-1].
	 */
	public void setSummary(int index, Summary vSummary)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _summaryList.size())) {
			throw new IndexOutOfBoundsException("setSummary: Index value '"
					+ index + "' not in range [0.." + (_summaryList.size() - 1)
					+ "]");
		}

		_summaryList.set(index, vSummary);
	}

	/**
	 * Clears first, then appends in array order; a null array throws NullPointerException after
	 * the list is already empty.
	 */
	public void setSummary(Summary[] vSummaryArray) {
		_summaryList.clear();

		for (int i = 0; i < vSummaryArray.length; i++) {
			_summaryList.add(vSummaryArray[i]);
		}
	}

	public static Summaries unmarshal(Reader reader) throws MarshalException,
			ValidationException {
		return (Summaries) Unmarshaller.unmarshal(Summaries.class, reader);
	}

	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}
}
