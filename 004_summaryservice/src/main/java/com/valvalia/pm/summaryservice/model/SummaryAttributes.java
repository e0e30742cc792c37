/*
 * Groups the attributes of one summary and converts them to and from XML with Castor. The
 * attributes are the intervals required, a late-data flag, a SummaryType, database attributes and
 * a first-required date. The boolean calculateLateData pairs with a has-flag, so callers can tell
 * an explicitly set false from the field's default. All other fields are object references that
 * stay null until set.
 */
package com.valvalia.pm.summaryservice.model;

import com.valvalia.pm.summaryservice.model.types.SummaryType;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.types.Date;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SummaryAttributes implements Serializable {

	private IntervalsRequired _intervalsRequired;

	private boolean _calculateLateData;

	/**
	 * Set true only by setCalculateLateData and cleared by deleteCalculateLateData; neither getter
	 * consults it.
	 */
	private boolean _has_calculateLateData;

	private SummaryType _summaryType;

	private DatabaseAttributes _databaseAttributes;

	/**
	 * Castor's own Date type, not java.util.Date.
	 */
	private Date _firstRequired;

	public SummaryAttributes() {
		super();
	}

	/**
	 * Clears only the flag: after setCalculateLateData(true) and then this call,
	 * getCalculateLateData still returns true while hasCalculateLateData returns false.
	 */
	public void deleteCalculateLateData() {
		this._has_calculateLateData = false;
	}

	/**
	 * @return the value of field 'calculateLateData'.
	 */
	public boolean getCalculateLateData() {
		return this._calculateLateData;
	}

	/**
	 * @return the value of field 'databaseAttributes'.
	 */
	public DatabaseAttributes getDatabaseAttributes() {
		return this._databaseAttributes;
	}

	/**
	 * @return the value of field 'firstRequired'.
	 */
	public Date getFirstRequired() {
		return this._firstRequired;
	}

	public IntervalsRequired getIntervalsRequired() {
		return this._intervalsRequired;
	}

	public SummaryType getSummaryType() {
		return this._summaryType;
	}

	/**
	 * 
	 * 
	 * @return true if at least one CalculateLateData has been added
	 */
	public boolean hasCalculateLateData() {
		return this._has_calculateLateData;
	}

	/**
	 * 
	 * 
	 * @return the value of field 'calculateLateData'.
	 */
	public boolean isCalculateLateData() {
		// Same field as getCalculateLateData; both return false on a new object.
		return this._calculateLateData;
	}

	/**
	 * Reports validation as a boolean, catching the ValidationException that validate throws.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}

		return true;
	}

	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws IOException,
			MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setCalculateLateData(boolean calculateLateData) {
		this._calculateLateData = calculateLateData;
		this._has_calculateLateData = true;
	}

	/**
	 * @param databaseAttributes
	 *            the value of field 'databaseAttributes'.
	 */
	public void setDatabaseAttributes(DatabaseAttributes databaseAttributes) {
		this._databaseAttributes = databaseAttributes;
	}

	/**
	 * @param firstRequired
	 *            the value of field 'firstRequired'.
	 */
	public void setFirstRequired(Date firstRequired) {
		this._firstRequired = firstRequired;
	}

	public void setIntervalsRequired(IntervalsRequired intervalsRequired) {
		this._intervalsRequired = intervalsRequired;
	}

	public void setSummaryType(SummaryType summaryType) {
		this._summaryType = summaryType;
	}

	/**
	 * Builds a new SummaryAttributes from the XML on reader.
	 */
	public static SummaryAttributes unmarshal(Reader reader)
			throws MarshalException, ValidationException {
		return (SummaryAttributes) Unmarshaller.unmarshal(
				SummaryAttributes.class, reader);
	}

	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

	}
