package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

/**
 * AddColumnData is the base class for fields stored in a table column.
 * 
 */
public abstract class AddColumnData extends AddFieldData
{

    private String table = null;

    private String column = null;

    private String uuid;

    private boolean readonly = false;

    private boolean nullOk = true;

    private boolean frozen = false;

    private Integer precision = null;

    private Integer length = null;

    private Integer fieldOrder = null;

    private String defaultValue = null;

    private Float minValue = null;

    private Float maxValue = null;

    private String units = null;

    private Integer scale;

    /**
     * Copies the field and column attributes of the given data into this one.
     * 
     * @param cd
     */
    protected void copyColumnAttributes(AddColumnData cd)
    {
        super.copyFieldAttributes(cd);
        this.table = cd.table;
        this.column = cd.column;
        this.readonly = cd.readonly;
        this.nullOk = cd.nullOk;
        this.frozen = cd.frozen;
        this.precision = cd.precision;
        this.length = cd.length;
        this.fieldOrder = cd.fieldOrder;
        this.defaultValue = cd.defaultValue;
        this.minValue = cd.minValue;
        this.maxValue = cd.maxValue;
        this.units = cd.units;
        this.scale = cd.scale;
        this.uuid = cd.uuid;
    }

    /**
     * @return the column.
     */
    public String getColumn()
    {
        return column;
    }

    /**
     * @param column
     *            the column to set.
     */
    public void setColumn(String column)
    {
        // Names over 30 characters are rejected; a null column throws NullPointerException here.
        if (column.length() > 30)
        {
            throw new IllegalArgumentException("Column " + column + " too big");
        }
        this.column = column;
    }

    /**
     * @return the defaultValue.
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * @param defaultValue
     *            the defaultValue to set.
     */
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public void setUUID(String uuid)
    {
        this.uuid = uuid;
    }

    public String getUUID()
    {
        return uuid;
    }

    /**
     * @return the fieldOrder.
     */
    public Integer getFieldOrder()
    {
        return fieldOrder;
    }

    /**
     * @param fieldOrder
     *            the fieldOrder to set.
     */
    public void setFieldOrder(Integer fieldOrder)
    {
        this.fieldOrder = fieldOrder;
    }

    /**
     * @return the frozen.
     */
    public boolean isFrozen()
    {
        return frozen;
    }

    /**
     * @param frozen
     *            the frozen to set.
     */
    public void setFrozen(boolean frozen)
    {
        this.frozen = frozen;
    }

    /**
     * @return the length.
     */
    public Integer getLength()
    {
        return length;
    }

    /**
     * @param length
     *            the length to set.
     */
    public void setLength(Integer length)
    {
        this.length = length;
    }

    /**
     * @return the maxValue.
     */
    public Float getMaxValue()
    {
        // With no explicit maximum but a precision, the limit is built as a string of nines.
        // Precision 5, scale 2 gives decimalPos 3 and "999.99f", i.e. 999.99. With no scale
        // decimalPos stays -1 and no point is added, so precision 3 gives 999.
        if (maxValue == null && precision != null)
        {
            // No max value given: build one from the precision and scale.
            StringBuffer maxVal = new StringBuffer();
            int precisionVal = precision.intValue();
            int decimalPos = -1;
            // Scale 0 puts decimalPos at precision, past the last index, so no point is written.
            if (scale != null)
            {
                int scaleVal = scale.intValue();
                decimalPos = precisionVal - scaleVal;
            }
            for (int i = 0; i < precisionVal; i++)
            {
                if (i == decimalPos)
                {
                    maxVal.append('.');
                }
                maxVal.append('9');
            }
            // The trailing 'f' is accepted by Float.valueOf as a float suffix.
            maxVal.append('f');
            // Precision 0 leaves only "f", which Float.valueOf rejects with NumberFormatException.
            return Float.valueOf(maxVal.toString());
        } else
        {
            return maxValue;
        }
    }

    /**
     * @param maxValue
     *            the maxValue to set.
     */
    public void setMaxValue(String maxValue)
    {
        // Null or empty input keeps the previous value, so a maximum cannot be cleared through
        // this setter.
        if (maxValue == null || maxValue.length() == 0) return;

        // Text that is not a number throws NumberFormatException.
        this.maxValue = Float.valueOf(maxValue);
    }

    /**
     * @return the minValue.
     */
    public Float getMinValue()
    {
        // Mirror of getMaxValue with a leading minus: precision 5, scale 2 gives -999.99.
        if (minValue == null && precision != null)
        {
            StringBuffer minVal = new StringBuffer();
            minVal.append('-');
            int precisionVal = precision.intValue();
            int decimalPos = -1;
            if (scale != null)
            {
                int scaleVal = scale.intValue();
                decimalPos = precisionVal - scaleVal;
            }
            for (int i = 0; i < precisionVal; i++)
            {
                if (i == decimalPos)
                {
                    minVal.append('.');
                }
                minVal.append('9');
            }
            minVal.append('f');
            return Float.valueOf(minVal.toString());
        } else
        {
            return minValue;
        }
    }

    /**
     * @param minValue
     *            the minValue to set.
     */
    public void setMinValue(String minValue)
    {
        // Null or empty input keeps the previous value.
        if (minValue == null || minValue.length() == 0) return;

        this.minValue = Float.valueOf(minValue);
    }

    /**
     * @return Returns the nullOk.
     */
    public boolean isNullOk()
    {
        return nullOk;
    }

    /**
     * @param nullOk
     *            The nullOk to set.
     */
    public void setNullOk(boolean nullOk)
    {
        this.nullOk = nullOk;
    }

    /**
     * @return the precision.
     */
    public Integer getPrecision()
    {
        return precision;
    }

    /**
     * @param precision
     *            the precision to set.
     */
    public void setPrecision(Integer precision)
    {
        this.precision = precision;
    }

    /**
     * @return the readonly.
     */
    public boolean isReadonly()
    {
        return readonly;
    }

    /**
     * @param readonly
     *            the readonly to set.
     */
    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }

    /**
     * @return the table.
     */
    public String getTable()
    {
        return table;
    }

    /**
     * @param tableName
     *            the table to set.
     */
    public void setTable(String tableName)
    {
        this.table = tableName;
    }

    /**
     * @return the units.
     */
    public String getUnits()
    {
        return units;
    }

    /**
     * @param units
     *            the units to set.
     */
    public void setUnits(String units)
    {
        this.units = units;
    }

    /**
     * Prints the stored min and max, not the values derived from precision.
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append("[ ");
        buffer.append("(table_name, " + table + ") ");
        buffer.append("(col_name, " + column + ") ");
        buffer.append("(uuid, " + uuid + ") ");
        buffer.append("(is_read_only, " + readonly + ") ");
        buffer.append("(is_null_ok, " + isNullOk() + ") ");
        buffer.append("(is_frozen, " + isFrozen() + ") ");
        buffer.append("(precision, " + precision + ") ");
        buffer.append("(length, " + length + ") ");
        buffer.append("(field_order, " + fieldOrder + ") ");
        buffer.append("(default_value, " + defaultValue + ") ");
        buffer.append("(min_value, " + minValue + ") ");
        buffer.append("(max_value, " + maxValue + ") ");
        buffer.append("(units, " + units + ") ");
        buffer.append(" ]");
        return buffer.toString();
    }

    /**
     * @return the scale.
     */
    public Integer getScale()
    {
        return scale;
    }

    /**
     * @param scale
     *            the scale to set.
     */
    public void setScale(Integer scale)
    {
        this.scale = scale;
    }

    /**
     * Checks if that column has the same column, table and entity.
     * 
     * @param that
     * @return
     */
    public boolean equals(AddColumnData that)
    {
        // Overloads rather than overrides Object.equals, so collections will not use it. Null
        // column, table or entity on this side throws NullPointerException.
        if (this.column.equals(that.column) && this.table.equals(that.table) && this.entity.equals(that.entity))
            return true;
        else
            return false;
    }

}
