package com.valvalia.pm.summaryservice.model;

import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;

/**
 * Class Interval: one required interval of a summary and the interval its data is taken from.
 */
public class Interval implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _type. Null until set.
     */
    private IntervalType _type;

    /**
     * Field _source. Null until set.
     */
    private IntervalSrcType _source;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public Interval() {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'source'.
     * 
     * @return the value of field 'source'.
     */
    public IntervalSrcType getSource() {
        return this._source;
    } // -- IntervalSrcType getSource()

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'type'.
     */
    public IntervalType getType() {
        return this._type;
    } // -- IntervalType getType()

    /**
     * Sets the value of field 'source'.
     * 
     * @param source the value of field 'source'.
     */
    public void setSource(final IntervalSrcType source) {
        this._source = source;
    } // -- void setSource(IntervalSrcType)

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(final IntervalType type) {
        this._type = type;
    } // -- void setType(IntervalType)

}
