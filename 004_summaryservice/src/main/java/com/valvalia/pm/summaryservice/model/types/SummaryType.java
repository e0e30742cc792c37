/*
 * Type-safe enumeration of three summary kinds, each a single shared instance with an int code and
 * a string name. valueOf maps a name to its instance, and readResolve makes deserialization return
 * that same instance.
 */
package com.valvalia.pm.summaryservice.model.types;

public class SummaryType implements java.io.Serializable {
	public final static int USER_TYPE = 0;

	public static final SummaryType USER = new SummaryType(USER_TYPE,
			"user");

	public final static int TECH_PACK_TYPE = 1;

	public static final SummaryType TECH_PACK = new SummaryType(TECH_PACK_TYPE,
			"tech pack");

	public final static int STANDARD_TYPE = 2;

	public static final SummaryType STANDARD = new SummaryType(
			STANDARD_TYPE, "standard");

	private int type = -1;

	private String stringValue = null;

	/**
	 * Must stay after the constants: init runs during static setup, and Hashtable rejects null
	 * values.
	 */
	private static java.util.Hashtable _memberTable = init();

	private SummaryType(int type, String value) {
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
		members.put("user", USER);
		members.put("tech pack", TECH_PACK);
		members.put("standard", STANDARD);
		return members;
	}

	/**
	 * Returns the shared constant in place of a deserialized copy, so == comparisons still hold.
	 */
	private Object readResolve() {
		return SummaryType.valueOf(this.stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Exact, case-sensitive match: "tech pack", with its space, gives TECH_PACK with type 1.
	 * "techpack" or null throws IllegalArgumentException.
	 */
	public static SummaryType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid SummaryType";
			throw new IllegalArgumentException(err);
		}
		return (SummaryType) obj;
	}
}
