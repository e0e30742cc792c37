package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.service.summary.DataType;

/**
 * Column metadata for a field; equality and hashing depend on column, table and entity, so all
 * three must be set before instances go into hashed collections.
 */
public abstract class ColumnData extends FieldData {

    /** token used to concatenate the two parts of a column name */
    public static final String COLUMN_PHYSICAL_TOKEN_SEPARATOR = "_";
    
    /** the maximum length of a column name */
    public static final int COLUMN_NAME_MAX_LENGTH = 30;
	/**
	 * Return the datatype for this field. This methods wraps getDataType() for
	 * java beans compliance.
	 * 
	 * @return DataType representing the lowest order of datatype for this field
	 */
	@Override
	public DataType getValueType() {
		return getDataType();
	}

	/**
	 * Utility method
	 */
	private String booleanAsString(boolean val) {
		if (val) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * Only exactly "Y" maps to true; null, "y", "N" and any other string map to false.
	 */
	private boolean stringAsBoolean(String val) {
		if (val == null)
			return false;
		else
			return (val.equals("Y"));
	}

	private String column; // physical column name
	
	/** Indicates that the field value is read-only. */
	private boolean readonly;
	
	/**
	 * Indicates whether the field value can be NULL. This attribute indicates
	 * whether nullability is allowed for the column.
	 */
	private boolean nullOk = true;
	
	/**
	 * Indicates whether the field is frozen. See the field property
	 * {@link #setReadonly(boolean) readonly}.
	 */
	private boolean frozen;

	// useful to determine precision (numeric fields) or length (character
	// fields)
	public static final int DEFAULT_COLUMN_LENGTH = 50;
	/**
	 * Upper bound for length, kept separate from the default of 50 that new instances start with.
	 */
	public static final Integer MAX_COLUMN_LENGTH = new Integer(255);

	// field length
	private Integer length = new Integer(DEFAULT_COLUMN_LENGTH);

	// field order
	private Integer fieldOrder;

	// default value
	private String defaultValue;

	// max value
	private Float maxValue;

	// min value
	private Float minValue;

	// measurement units
	private String units;

	// scale
	private Integer scale;

	/**
	 * Implement a template method to allow subclass to copy their attributes as
	 * well.
	 */
	protected void copyColumnAttributes(ColumnData from) {
		super.copyFieldAttributes(from);
		// table, precision, entity and name are inherited fields, not declared in this class.
		table = from.table;
		column = from.column;
		readonly = from.readonly;
		nullOk = from.nullOk;
		frozen = from.frozen;
		precision = from.precision;
		length = from.length;
		fieldOrder = from.fieldOrder;
		defaultValue = from.defaultValue;
		minValue = from.minValue;
		maxValue = from.maxValue;
		units = from.units;
		scale = from.scale;
	}

	/** Returns the physical column name for this field. */
	public String getColumn() {
		return column;
	}

	/** Sets the physical column name for this field */
	public void setColumn(String newColumn) {
		// Throws NullPointerException for a null name; names over 30 characters are rejected
		// before assignment, so the old value is kept.
		if (newColumn.length() > COLUMN_NAME_MAX_LENGTH) {
			throw new IllegalArgumentException("Column " + newColumn
					+ " too big");
		}
		this.column = newColumn;
	}

	/**
	 * @return colName the name used in the database as the column name
	 */
	public String getFullColumnName(String defaultPrefix) {
		// The KPI name is used when present; defaultPrefix applies only when it is null.
		String colPrefix = this.getKPIName();
		if (colPrefix == null) {
			colPrefix = defaultPrefix;
		}
		return convertToColumnName(colPrefix);
	}
	
	/**
	 * Returns the physical name of the kpi that is to be represented by this column.
	 * @return kpiName 
	 */
	public String getKPIName() {
		return FieldData.getFullName(
			this.getVendor(), this.getClassifier(), this.getGroup(), this.getName());
	}

	/**
	 * Returns the logical column name.
	 */
	public String getLogicalColumnName() {
		return this.getColumn();
	}

	/**
	 * Returns the default column value.
	 * 
	 * @return default value
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the default column value.
	 * 
	 * @param defValue
	 *            default value
	 */
	public void setDefaultValue(String defValue) {
		defaultValue = defValue;
	}

	/**
	 * Returns the order of this KPI in the summary table.
	 * 
	 * @return order value
	 */
	public Integer getFieldOrder() {
		return fieldOrder;
	}

	/**
	 * Sets the order of this KPI in the summary table.
	 * 
	 * @param value
	 *            order value
	 */
	public void setFieldOrder(Integer value) {
		fieldOrder = value;
	}

	/**
	 * Indicates whether the field value is frozen.
	 * 
	 * @return true if column value is frozen
	 */
	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * Sets the field frozen indicator.
	 * 
	 * @param frozen
	 *            indicator for frozen
	 * @see #isFrozen()
	 */
	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/**
	 * Returns the frozen indicator as a string.
	 * 
	 * @return value either 'Y' or 'N'
	 */
	public String isFrozenAsString() {
		return booleanAsString(frozen);
	}

	/**
	 * Sets the frozen indicator from a string.
	 * 
	 * @param val
	 *            frozen indicator. Specify either 'Y' or 'N'
	 */
	public void setFrozenFromString(String val) {
		frozen = stringAsBoolean(val);
	}

	/**
	 * Returns the length of this column.
	 * 
	 * @return length of this column
	 */
	public Integer getLength() {
		return length;
	}

	/**
	 * Sets the length of this column.
	 * 
	 * @param updateLength
	 *            length to set
	 */
	public void setLength(Integer updateLength) {
		length = updateLength;
	}

	/**
	 * Returns the maximum acceptable value for this field.
	 * 
	 * @return maximum acceptable value for this field.
	 */
	public Float getMaxValue() {
		// With no explicit maximum, the value is derived from precision and scale and is not
		// stored, so it is rebuilt on every call.
		if (maxValue == null && precision != null) {
			StringBuffer maxVal = new StringBuffer();
			int precisionVal = precision.intValue();
			// -1 never matches the loop index, so with no scale the result is a whole number of
			// precision nines.
			int decimalPos = -1;
			if (scale != null) {
				int scaleVal = scale.intValue();
				decimalPos = precisionVal - scaleVal;
			}
			for (int i = 0; i < precisionVal; i++) {
				// The point goes before the digit at index precision - scale, giving precision -
				// scale integer digits; precision 5, scale 2 gives "999.99f", i.e. 999.99.
				if (i == decimalPos) {
					maxVal.append('.');
				}
				maxVal.append('9');
			}
			// The trailing 'f' is a float suffix that Float.valueOf accepts; a precision of 0
			// leaves only "f", which throws NumberFormatException.
			maxVal.append('f');
			// Float holds about 7 significant digits, so large precisions come back rounded.
			return Float.valueOf(maxVal.toString());
		}
		return maxValue;
	}

	/**
	 * Sets the maximum acceptable value for this field.
	 * 
	 * @param value
	 *            maximum acceptable value
	 */
	public void setMaxValue(String value) {
		if (value == null) {
			return;
		}
		// An empty string leaves the current maximum unchanged instead of clearing it; non-numeric
		// text throws NumberFormatException.
		if (value.length() != 0) {
			maxValue = Float.valueOf(value);
		}
	}

	/**
	 * Returns the minimum acceptable value for this field.
	 * 
	 * @return minimum acceptable value for this field.
	 */
	public Float getMinValue() {
		// Mirrors getMaxValue with a leading minus sign; precision 5, scale 2 gives -999.99.
		if (minValue == null && precision != null) {
			StringBuffer minVal = new StringBuffer();
			minVal.append('-');
			int precisionVal = precision.intValue();
			int decimalPos = -1;
			if (scale != null) {
				int scaleVal = scale.intValue();
				decimalPos = precisionVal - scaleVal;
			}
			for (int i = 0; i < precisionVal; i++) {
				if (i == decimalPos) {
					minVal.append('.');
				}
				minVal.append('9');
			}
			minVal.append('f');
			return Float.valueOf(minVal.toString());
		}
		return minValue;
	}

	/**
	 * Sets the minimum acceptable value for this field.
	 * 
	 * @param value
	 *            minimum acceptable value
	 */
	public void setMinValue(String value) {
		if (value == null) {
			return;
		}
		// An empty string leaves the current minimum unchanged; non-numeric text throws
		// NumberFormatException.
		if (value.length() != 0) {
			minValue = Float.valueOf(value);
		}
	}

	/**
	 * Indicates whether the field value can be NULL.
	 * 
	 * @return true if null value is allowed
	 */
	public boolean isNullOk() {
		return nullOk;
	}

	/**
	 * Set the nullOk indicator for this column.
	 * 
	 * @param nullOk
	 *            indicator whether or not the field can take null values
	 * @see #isNullOk()
	 */
	public void setNullOk(boolean nullOk) {
		this.nullOk = nullOk;
	}

	/**
	 * Returns the nullOk indicator as a string.
	 * 
	 * @return 'Y' for true, 'N' otherwise
	 */
	public String isNullOkAsString() {
		return booleanAsString(nullOk);
	}

	/**
	 * Sets whether or not the field can take null values.
	 * 
	 * @param frozen
	 *            indicator whether or not the field can take null values. Pass
	 *            either 'Y' or 'N'.
	 */
	public void setNullOkFromString(String frozen) {
		nullOk = stringAsBoolean(frozen);
	}

	/**
	 * Indicates that the field value is read-only. This represents whether the
	 * field value can be changed.
	 * 
	 * @return true if the field is read-only
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * Sets the field read-only indicator. For more information, see
	 * {@link #isReadonly() isReadonly}.
	 * 
	 * @param readonly
	 *            indicator for read-only field
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Returns the 'read only' attribute for this field.
	 * 
	 * @return 'Y' for true, 'N' otherwise
	 */
	public String isReadOnlyAsString() {
		return booleanAsString(readonly);
	}

	/**
	 * Sets the read only flag for this field. For more information, see
	 * {@link #isReadonly() isReadonly}.
	 * 
	 * @param val
	 *            boolean flag (specify either 'Y' or 'N')
	 */
	public void setReadOnlyFromString(String val) {
		readonly = stringAsBoolean(val);
	}

	/**
	 * Returns the unit of measurement for this field.
	 * 
	 * @return unit of measurement
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Sets the unit of measurement for this field.
	 * 
	 * @param value
	 *            unit of measurement
	 */
	public void setUnits(String value) {
		units = value;
	}

	@Override
	public String toString() {
		return toShortString();
	}


	public String toShortString() {
		StringBuffer buf = new StringBuffer();		
		// The output has unbalanced brackets, e.g. "(field_name, X) ) (entity, E) (table, T)
		// (column, C)]".
		buf.append("(field_name, "+super.getFullName()+") ");		
		buf.append(") (entity, "+this.getEntity());
		buf.append(") (table, "+this.getTable());
		buf.append(") (column, "+this.getColumn());
		buf.append(")]");
		return buf.toString();
	}

	/**
	 * Returns the scale for fractional values.
	 * 
	 * @return scale
	 */
	public Integer getScale() {
		return scale;
	}

	/**
	 * Sets the scale for fractional values.
	 * 
	 * @param scale
	 */
	public void setScale(Integer scale) {
		this.scale = scale;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof ColumnData))
			return false;

		ColumnData that = (ColumnData) obj;
		// Names are compared case-insensitively; a null column, table or entity on this object
		// throws NullPointerException.
		if ((this.column.equalsIgnoreCase(that.getColumn()))
				&& (this.table.equalsIgnoreCase(that.getTable()))
				&& (this.entity.equalsIgnoreCase(that.getEntity()))) {
			return true;
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// hashCode adds case-insensitive hash codes of the names, matching equals.
		int result = 17 + 612;
		result += caseInsensitiveHash(this.column);
		result += caseInsensitiveHash(this.table);
		result += caseInsensitiveHash(this.entity);
		return result;
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
	
	
	/**
	 * Plain columns have no calculation source; both accessors always throw.
	 */
	public String getCalcSource()
	throws RuntimeException
	{
		throw new RuntimeException("ColumnData#getCalcSource - operation not allowed");
	}
	public void setCalcSource(String cs)
	throws RuntimeException
	{
		throw new RuntimeException(this.getClass()+"#setCalcSource: operation not supported");
	}
	
	
	// UUID handling
	
	public void generateUUID()
	{
		// The UUID comes from the entity, the full column name (using the field name as the
		// fallback prefix) and the data type code, so changing any of these before the call
		// changes the UUID.
		setUUID(generateUUID(new String[] {entity, this.getFullColumnName(this.name), this.getDataType().getCode()}));
	}
}
