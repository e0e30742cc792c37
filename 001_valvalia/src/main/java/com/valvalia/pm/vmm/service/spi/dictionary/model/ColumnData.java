/*
 * Base for field definitions backed by a physical table column. It holds the column name, the Y/N
 * flags readonly, nullOk and frozen, and the sizing data: length, scale, min and max. Min and max
 * fall back to bounds derived from precision and scale when not set. Equality and hashing use only
 * column, table and entity, ignoring case, so instances work as hash keys across case variants.
 * Calc source operations are refused, while the UUID is derived from entity, full column name and
 * datatype code.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.service.summary.DataType;

public abstract class ColumnData extends FieldData {
	// =============================================================
	// constants
	public static final String COLUMN_PHYSICAL_TOKEN_SEPARATOR = "_";
	/**
	 * Upper bound enforced by setColumn.
	 */
	public static final int COLUMN_NAME_MAX_LENGTH = 30;
	// =============================================================

	@Override
	public DataType getValueType() {
		return this.getDataType();
	}

	// =============================================================

	private String booleanAsString(boolean b) {
		// Pairs with stringAsBoolean so the *AsString getters and *FromString setters round-trip:
		// true gives "Y" and back.
		if (b) {
			return "Y";
		} else {
			return "N";
		}
	}

	private boolean stringAsBoolean(String s) {
		// Only the exact string "Y" reads as true; null, "y" and "N" all give false.
		if (s == null) {
			return false;
		} else {
			return (s.equals("Y"));
		}
	}

	// ==========================================================
	private String column; // name of the data column

	/**
	 * Copies the column attributes and the inherited field attributes from another column,
	 * including table and precision. Used to duplicate a column definition.
	 */
	protected void copyColumnAttributes(ColumnData met) {
		super.copyFieldAttributes(met);
		this.table = met.table;
		this.column = met.column;
		this.readonly = met.readonly;
		this.nullOk = met.nullOk;
		this.frozen = met.frozen;

		this.precision = met.precision;
		this.length = met.length;
		this.fieldOrder = met.fieldOrder;
		this.defaultValue = met.defaultValue;

		this.minValue = met.minValue;
		this.maxValue = met.maxValue;
		this.units = met.units;
		this.scale = met.scale;
	}

	public String getColumn() {
		return this.column;
	}

	public void setColumn(String column) {
		// A null column throws NullPointerException here. Over 30 characters is rejected and the
		// old value is kept.
		if (column.length() > COLUMN_NAME_MAX_LENGTH) {
			throw (new IllegalArgumentException("Column " + column + " too big"));
		} else {
			this.column = column;
		}
	}

	// =========================================================================
	// this is to cater for phy-cols
	// (where the col name is mangled due to validchars)
	@Override
	public String getFullColumnName(String defaultToName) {
		// Composes the name from vendor, classifier, group and name. If that gives null it uses
		// defaultToName, then converts the result to a valid column name.
		String name = FieldData.getFullName(

				getVendor(), getClassifier(), getGroup(), getName());

		if (name == null) {
			name = defaultToName;
		}

		name = convertToColumnName(name);
		return name;
	}

	// column may have had invalid characters removed, so that column name is
	// different from field name
	@Override
	public String getLogicalColumnName() {
		// Returns the stored physical column, which may differ from the field name after invalid
		// characters were removed.
		return getColumn();
	}

	// =========================================================================

	private boolean readonly;
	private boolean nullOk = true; // default is true
	private boolean frozen; // don't change, even if enterprise changes
	public static final int DEFAULT_COLUMN_LENGTH = 50;
	public static final Integer MAX_COLUMN_LENGTH = new Integer(255);
	/**
	 * Starts at 50 until setLength overrides it.
	 */
	private Integer length = new Integer(DEFAULT_COLUMN_LENGTH);
	private Integer fieldOrder;
	private String defaultValue;
	private Float minValue;
	private Float maxValue;
	private String units;
	private Integer scale;

	// ==========================================================
	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Integer getFieldOrder() {
		return this.fieldOrder;
	}

	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

	public boolean isFrozen() {
		return this.frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public String isFrozenAsString() {
		return booleanAsString(this.frozen);
	}

	// String is "Y" or "N"
	public void setFrozenFromString(String frozen) {
		this.frozen = stringAsBoolean(frozen);
	}

	// ==========================================================
	public Integer getLength() {
		return this.length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	/**
	 * With no explicit max, derives the largest value from precision and scale. Example: precision
	 * 5, scale 2 gives decimalPos 3, so the string is "999.99", because the dot goes before index
	 * 3.
	 */
	public Float getMaxValue() {
		if (maxValue == null && precision != null) {
			StringBuffer maxVal = new StringBuffer();
			int precisionVal = precision.intValue();
			int decimalPos = -1;
			if (scale != null) {
				int scaleVal = scale.intValue();
				decimalPos = precisionVal - scaleVal;
			}
			// When scale is null, decimalPos stays -1, and when scale is 0 it equals precisionVal.
			// In both cases no dot is written, so precision 3 gives "999f", which is 999.0.
			for (int i = 0; i < precisionVal; i++) {
				if (i == decimalPos) {
					maxVal.append('.');
				}
				maxVal.append('9');
			}
			// Float.valueOf accepts a trailing 'f' float suffix, so the string parses as is.
			maxVal.append('f');
			return Float.valueOf(maxVal.toString());
		} else {
			return maxValue;
		}
	}

	public void setMaxValue(String maxValue) {
		// A null or empty string leaves the current value. Non-numeric text throws
		// NumberFormatException from Float.valueOf.
		if ((maxValue != null) && (maxValue.length() != 0)) {
			this.maxValue = Float.valueOf(maxValue);
		} // end of if
	}

	/**
	 * Mirrors getMaxValue with a leading minus: precision 5, scale 2 gives -999.99.
	 */
	public Float getMinValue() {
		if (minValue == null && precision != null) {
			StringBuffer minVal = new StringBuffer();
			minVal.append('-');
			int precisionVal = precision.intValue();
			int decimalPos = -1;
			if (scale != null) {
				int scaleVal = scale.intValue();
				decimalPos = precisionVal - scaleVal;
			}
			// Same digit layout as getMaxValue after the leading '-': precision 3 with no scale
			// gives "-999f", which is -999.0.
			for (int i = 0; i < precisionVal; i++) {
				if (i == decimalPos) {
					minVal.append('.');
				}
				minVal.append('9');
			}
			minVal.append('f');
			return Float.valueOf(minVal.toString());
		} else {
			return minValue;
		}
	}

	public void setMinValue(String minValue) {
		// A null or empty string leaves the current value unchanged.
		if ((minValue != null) && (minValue.length() != 0)) {
			this.minValue = Float.valueOf(minValue);
		} // end of if
	}

	public boolean isNullOk() {
		return this.nullOk;
	}

	public void setNullOk(boolean nullOk) {
		this.nullOk = nullOk;
	}

	public String isNullOkAsString() {
		return booleanAsString(this.nullOk);
	}

	// String is "Y" or "N"
	public void setNullOkFromString(String frozen) {
		this.nullOk = stringAsBoolean(frozen);
	}

	public boolean isReadonly() {
		return this.readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	// is Y/N as string
	public String isReadOnlyAsString() {
		return booleanAsString(this.readonly);
	}

	public void setReadOnlyFromString(String value) {
		this.readonly = stringAsBoolean(value);
	}

	public String getUnits() {
		return this.units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	@Override
	public String toString() {
		return toShortString();
	}

	public String toShortString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(field_name, " + super.getFullName() + ") ");
		buffer.append(") (entity, " + getEntity());
		buffer.append(") (table, " + this.getTable());
		buffer.append(") (column, " + this.getColumn());
		buffer.append(")]");
		return buffer.toString();
	}

	public Integer getScale() {
		return this.scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	/**
	 * Matches on column, table and entity ignoring case. "CELL_ID" equals "cell_id" when table and
	 * entity match too. Other fields are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ColumnData)) {
			return false;
		}
		ColumnData that = (ColumnData) obj;

		if (this.column.equalsIgnoreCase(that.getColumn())
				&& this.table.equalsIgnoreCase(that.getTable())
				&& this.entity.equalsIgnoreCase(that.getEntity())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses case-insensitive hashes, so columns that are equal apart from case hash the same.
	 */
	public int hashCode() {
		int result = 17;
		// Summing the three hashes keeps the result equal for any two objects that equals accepts.
		result = 37 * result + (caseInsensitiveHash(this.column) + caseInsensitiveHash(this.table)
				+ caseInsensitiveHash(this.entity));
		return result;
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Folding each char through upper then lower case mirrors equalsIgnoreCase, so strings
			// equal ignoring case hash alike.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	@Override
	public String getCalcSource() throws RuntimeException {
		// Columns carry no expression, so reading or setting a calc source always throws.
		throw new RuntimeException("ColumnData#getCalcSource - operation not allowed");
	}

	@Override
	public void setCalcSource(String name) throws RuntimeException {
		throw new RuntimeException(this.getClass() + "#setCalcSource: operation not supported");
	}

	@Override
	public void generateUUID() {
		// Uses the full column name, falling back to the bare name. The datatype must be set
		// first, or getCode throws NullPointerException.
		setUUID(FieldData.generateUUID(new String[] { entity, getFullColumnName(name), getDataType().getCode() }));
	}
}
