/*
 * Carries one summary definition, made of a name, a Source, SummaryAttributes, a StatusList, an
 * enabled flag and a priority, and converts itself to and from XML with Castor. Each of the two
 * primitive fields pairs with a has-flag. The setter sets that flag and the matching delete method
 * clears it, so callers can tell an explicit value from the default.
 */
package com.valvalia.pm.summaryservice.model;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Java class for summary element declaration.
 * 
 */
public class Summary implements Serializable {
	private String _name;
	private Source _source;
	private SummaryAttributes _summaryAttributes;
	private StatusList _statusList;
	private boolean _enabled;
	/**
	 * True only after setEnabled; deleteEnabled clears it but leaves _enabled as it was.
	 */
	private boolean _has_enabled;
	/**
	 * Defaults to 99, so getPriority returns 99 on a new object while hasPriority is false; check
	 * hasPriority to tell the default from an explicit 99.
	 */
	private int _priority = 99;
	private boolean _has_priority;

	public Summary() {
		super();
	}

	public void deleteEnabled() {
		this._has_enabled = false;
	}

	/**
	 * Clears only the flag: after setPriority(5) then deletePriority(), getPriority still returns
	 * 5 and hasPriority returns false.
	 */
	public void deletePriority() {
		this._has_priority = false;
	}

	public boolean getEnabled() {
		return this._enabled;
	}

	public String getName() {
		return this._name;
	}

	public int getPriority() {
		return this._priority;
	}

	public Source getSource() {
		return this._source;
	}

	public StatusList getStatusList() {
		return this._statusList;
	}

	/**
	 * @return the value of field 'summaryAttributes'.
	 */
	public SummaryAttributes getSummaryAttributes() {
		return this._summaryAttributes;
	}

	/**
	 * 
	 * 
	 * @return true if at least one Enabled has been added
	 */
	public boolean hasEnabled() {
		return this._has_enabled;
	}

	/**
	 * 
	 * 
	 * @return true if at least one Priority has been added
	 */
	public boolean hasPriority() {
		return this._has_priority;
	}

	/**
	 * 
	 * 
	 * @return the value of field 'enabled'.
	 */
	public boolean isEnabled() {
		// Reads the same field as getEnabled; both return false for a new object.
		return this._enabled;
	}

	/**
	 * Turns a ValidationException from validate into false rather than passing it on.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws IOException,
			MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setEnabled(boolean enabled) {
		this._enabled = enabled;
		this._has_enabled = true;
	}

	public void setName(String name) {
		this._name = name;
	}

	public void setPriority(int priority) {
		this._priority = priority;
		this._has_priority = true;
	}

	public void setSource(Source source) {
		this._source = source;
	}

	public void setStatusList(StatusList statusList) {
		this._statusList = statusList;
	}

	/**
	 * @param summaryAttributes
	 *            the value of field 'summaryAttributes'.
	 */
	public void setSummaryAttributes(SummaryAttributes summaryAttributes) {
		this._summaryAttributes = summaryAttributes;
	}

	public static Summary unmarshal(Reader reader) throws MarshalException,
			ValidationException {
		return (Summary) Unmarshaller.unmarshal(Summary.class, reader);
	}

	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}
}
