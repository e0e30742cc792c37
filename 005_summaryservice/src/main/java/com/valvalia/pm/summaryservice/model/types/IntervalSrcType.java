package com.valvalia.pm.summaryservice.model.types;

/**
 * Class IntervalSrcType: the interval whose data a summary interval is aggregated from.
 */
public class IntervalSrcType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    /** raw type. */
    public static final int RAW_TYPE = 0;

    /** The Constant RAW. */
    public static final IntervalSrcType RAW = new IntervalSrcType(RAW_TYPE,
            "raw");

    /** daily type. */
    public static final int DAILY_TYPE = 1;

    /** The Constant DAILY. */
    public static final IntervalSrcType DAILY = new IntervalSrcType(DAILY_TYPE,
            "daily");

    /** The Constant _memberTable. */
    private static java.util.Hashtable _memberTable = init();

    /** Field type. */
    private int type = -1;

    /** Field stringValue. */
    private java.lang.String stringValue = null;

    // ----------------/
    // - Constructors -/
    // ----------------/
    private IntervalSrcType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }

    // -----------/
    // - Methods -/
    // -----------/
    /**
     * Returns the value of this enumerated type.
     * 
     * @return the value of this enumerated type
     */
    public int getType() {
        return this.type;
    } // -- int getType()

    /**
     * Method init.
     * 
     * @return the table of all members, keyed by their string value
     */
    private static java.util.Hashtable init() {
        // Runs after the constants, because the table's field is declared after them.
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("raw", RAW);
        members.put("daily", DAILY);
        return members;
    } // -- java.util.Hashtable init()

    /**
     * Method readResolve. will be called during deserialization to replace the
     * deserialized object with the correct constant instance.
     * 
     * @return the matching constant instance
     */
    private java.lang.Object readResolve() {
        return valueOf(this.stringValue);
    } // -- java.lang.Object readResolve()

    /**
     * Method toString.
     * 
     * @return the String representation of this type
     */
    public java.lang.String toString() {
        return this.stringValue;
    } // -- java.lang.String toString()

    /**
     * Method valueOf.
     * 
     * @param string
     *            the string
     * @return the Enum representation for the given string.
     */
    public static IntervalSrcType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            // Lookup is exact and case sensitive, so "Raw" is rejected.
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "'" + string + "' is not a valid IntervalSrcType";
            throw new IllegalArgumentException(err);
        }
        return (IntervalSrcType) obj;
    } // -- IntervalSrcType valueOf(java.lang.String)

}
