/*
 * Type-safe enumeration of three interval kinds, each a single shared instance with an int code
 * and a string name. valueOf maps a name to its instance, and readResolve makes deserialization
 * return that same instance.
 */
package com.valvalia.pm.summaryservice.model.types;

public class IntervalType implements java.io.Serializable {
	public final static int DAILY_TYPE = 0;

	public static final IntervalType DAILY = new IntervalType(DAILY_TYPE,
			"daily");

	public final static int WEEKLY_TYPE = 1;

	public static final IntervalType WEEKLY = new IntervalType(WEEKLY_TYPE,
			"weekly");

	public final static int MONTHLY_TYPE = 2;

	public static final IntervalType MONTHLY = new IntervalType(MONTHLY_TYPE,
			"monthly");

	private int type = -1;

	private String stringValue = null;

	/**
	 * Must stay after the constants: init runs during static setup, and Hashtable rejects a null
	 * value.
	 */
	private static java.util.Hashtable _memberTable = init();

	private IntervalType(int type, String value) {
		this.type = type;
		stringValue = value;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("daily", DAILY);
		members.put("weekly", WEEKLY);
		members.put("monthly", MONTHLY);
		return members;
	}

	/**
	 * Swaps a deserialized copy for the shared constant, so comparing with == keeps working.
	 */
	private Object readResolve() {
		return IntervalType.valueOf(this.stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Lookup is exact: "weekly" gives WEEKLY with type 1, but "Weekly" or null throws
	 * IllegalArgumentException.
	 */
	public static IntervalType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid IntervalType";
			throw new IllegalArgumentException(err);
		}
		return (IntervalType) obj;
	}
}
