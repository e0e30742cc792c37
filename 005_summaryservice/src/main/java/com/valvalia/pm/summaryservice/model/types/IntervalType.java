package com.valvalia.pm.summaryservice.model.types;

/**
 * Class IntervalType.
 */
public class IntervalType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    /** daily type. */
    public static final int DAILY_TYPE = 0;
    
    /** The Constant DAILY. */
    public static final IntervalType DAILY = new IntervalType(DAILY_TYPE,
            "daily");

  /** weekly type. */
    public static final int WEEKLY_TYPE = 1;
    
    /** The Constant WEEKLY. */
    public static final IntervalType WEEKLY = new IntervalType(WEEKLY_TYPE,
            "weekly");

  /** monthly type. */
    public static final int MONTHLY_TYPE = 2;
    
    /** The Constant MONTHLY. */
    public static final IntervalType MONTHLY = new IntervalType(MONTHLY_TYPE,
            "monthly");

   /** hourly type. */
    public static final int HOURLY_TYPE = 3;
    
    /** The Constant HOURLY. */
    public static final IntervalType HOURLY = new IntervalType(HOURLY_TYPE,
            "hourly");

    /** raw type. */
    public static final int RAW_TYPE = 4;
    
    /** The Constant RAW. */
    public static final IntervalType RAW = new IntervalType(RAW_TYPE,
            "raw");

    /** The Constant _memberTable. */
    private static java.util.Hashtable _memberTable = init();

    /** Field type. */
    private int type = -1;

    /** Field stringValue. */
    private java.lang.String stringValue = null;

    // ----------------/
    // - Constructors -/
    // ----------------/
    /**
     * Instantiates a new interval type.
     * 
     * @param type
     *            the type
     * @param value
     *            the value
     */
    private IntervalType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }

    // -----------/
    // - Methods -/
    // -----------/
    /**
     * Method enumerate.
     * 
     * @return an Enumeration over all possible elements of this enumerated
     *         type
     */
    public static java.util.Enumeration enumerate() {
        // Order follows the Hashtable, not the type numbers, so callers must not rely on daily
        // coming first.
        return _memberTable.elements();
    } // -- java.util.Enumeration enumerate()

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
        // This runs after the five constants, because the table's field is declared after them;
        // moved earlier, it would store null entries.
        java.util.Hashtable members = new java.util.Hashtable();
        // These keys must match the stringValue of each constant, or valueOf and readResolve will
        // fail for it.
        members.put("daily", DAILY);
        members.put("weekly", WEEKLY);
        members.put("monthly", MONTHLY);
        members.put("hourly", HOURLY);
        members.put("raw", RAW);
       
        return members;
    } // -- java.util.Hashtable init()

    /**
     * Method readResolve. will be called during deserialization to replace the
     * deserialized object with the correct constant instance.
     * 
     * @return the matching constant instance
     */
    private java.lang.Object readResolve() {
        // Maps a deserialized copy back to the shared constant, so == comparisons still hold after
        // deserialization.
        return valueOf(this.stringValue);
    } // -- java.lang.Object readResolve()

    /**
     * Method toString.
     * 
     * @return the String representation of this type
     */
    @Override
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
    public static IntervalType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            // Lookup is exact and case sensitive, so "Daily" is rejected.
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "'" + string + "' is not a valid IntervalType";
            // A null string ends up here too, with the message naming 'null'.
            throw new IllegalArgumentException(err);
        }
        return (IntervalType) obj;
    } // -- IntervalType valueOf(java.lang.String)

}
