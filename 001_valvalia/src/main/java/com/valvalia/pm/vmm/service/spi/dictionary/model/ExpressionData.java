/*
 * Describes computed fields whose values come from a calc-source expression rather than a stored
 * column. The standard expressions NUMHOURS, NUMDAYS, rg_reap and UnknownEnterpriseField come from
 * static factories that start from shared defaults in getStandardExpression. The copying
 * constructor wraps an existing column, then builds a braced calc source from its converted full
 * name. getFullName keeps standard names as they are and strips a leading '&'. That result feeds
 * the column name, the calc source and the UUID, so the name parts must be set before any of these
 * are derived.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.summary.DataType;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;

public class ExpressionData extends FieldData {
	private String calcSource = null; // pure expression string eg pegs, operators and functions
	private String fieldType;
	// ============================================================================
	// standard fields
	public static final String NUMDAYS = "NUMDAYS";
	public static final String NUMHOURS = "NUMHOURS";
	public static final String RGR = "rg_reap";
	public static final String UNKNOWN_ENTERPRISE = "UnknownEnterpriseField";
	private static CTLogger logger = LoggingManager.getLogger(ExpressionData.class);
	// ============================================================================
	private String logicalColumnName = null;
	private String unparsedFullName = null;

	// =========================================================================
	// FieldData methods
	public DataType getValueType() {
		return this.getDataType();
	}

	// column name is derived from the expression's full name with invalid
	// characters removed
	public String getFullColumnName(String defaultToName) throws VMMException {
		// defaultToName is ignored; the column name always comes from getFullName.
		return convertToColumnName(this.getFullName());
	}

	// ===========================================================
	public String getCalcSource() {
		return this.calcSource;
	}

	public void setCalcSource(String calcSource) {
		this.calcSource = calcSource;
	}

	public String getFieldType() {
		return this.fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[ ");
		buffer.append(super.toString());
		buffer.append(" (calc_source, " + calcSource + ") ");
		buffer.append(" ] ");
		return buffer.toString();
	}

	/**
	 * Keeps the full name as given, before it is parsed into its components (the composed
	 * getFullName can differ from it, e.g. it leaves out a "raw" group).
	 */
	public void setFullName(String fullName) throws IllegalArgumentException {
		super.setFullName(fullName);
		unparsedFullName = fullName;
	}

	/**
	 * The full name as last set, or the composed full name when none was set.
	 */
	public String getUnparsedFullName() {
		return unparsedFullName != null ? unparsedFullName : getFullName();
	}

	@Override
	public String getFullName() {
		String fullName = null;
		// Standard names are used bare, without vendor, classifier or group. Any other name is
		// composed by the superclass.
		if (isStandardExpression(this.name)) {
			fullName = this.name;
		} else {
			fullName = super.getFullName();
		}

		// strip a leading '&' prefix
		if (fullName.startsWith("&")) {
			fullName = fullName.substring(1);
		}

		return fullName;

	}

	public static boolean isStandardExpression(String field) {
		// Case-insensitive, so "RG_REAP" or "numdays" also count as standard.
		if (!(field.equalsIgnoreCase(RGR) || field.equalsIgnoreCase(NUMDAYS)
				|| field.equalsIgnoreCase(NUMHOURS) || field.equalsIgnoreCase(UNKNOWN_ENTERPRISE))) {
			return false;
		} else {
			return true;
		}
	}

	public static ExpressionData getNumHoursExpression(String entity) {
		ExpressionData data = getStandardExpression(entity);
		data.setName(NUMHOURS);
		// These factory UUIDs hash only entity and name, not the datatype code that generateUUID
		// includes.
		data.setUUID(generateUUID(new String[] { entity, NUMHOURS }));
		data.setHeader("#_Hours");
		data.setHeader2("InReprt");
		data.setDescription("# of hours in Report");
		data.setAggregator("C");
		data.setEmitsAggregator(false);
		data.setGroup("PCALC");
		data.setDataType(com.valvalia.vmm.dbservice.object.DataType.FLOAT);
		// Reads the system property on each call, so it must be set before the expression is
		// built; it defaults to "1".
		data.setCalcSource(System.getProperty("numhours.expression", "1"));
		data.setClassifier(NUMHOURS); // by default
		return data;

	}

	public static ExpressionData getNumDaysExpression(String entity) {
		ExpressionData data = getStandardExpression(entity);
		data.setName(NUMDAYS);
		data.setUUID(generateUUID(new String[] { entity, NUMDAYS }));
		data.setHeader("#_Days");
		data.setHeader2("InReprt");
		data.setDescription("# of days in Report");
		data.setAggregator("C");
		data.setEmitsAggregator(false);
		data.setGroup("PCALC");
		data.setDataType(com.valvalia.vmm.dbservice.object.DataType.FLOAT);
		data.setCalcSource("DAYSINREPORT()");
		data.setClassifier(NUMDAYS); // by default
		return data;
	}

	public static ExpressionData getRGRExpression(String entity) {
		ExpressionData data = getStandardExpression(entity);
		data.setName(RGR);
		data.setUUID(generateUUID(new String[] { entity, RGR }));
		data.setHeader("RG");
		data.setHeader2("Reap");
		data.setDescription("ReportGenerator Internal Count");
		data.setAggregator("N");
		data.setEmitsAggregator(false);
		data.setGroup("PCALC");
		data.setDataType(com.valvalia.vmm.dbservice.object.DataType.INT);
		data.setCalcSource("1");
		data.setClassifier(RGR); // by default
		return data;
	}

	public static ExpressionData getUnknownEnterpriseField(String entity) {
		ExpressionData data = getStandardExpression(entity);
		data.setName(UNKNOWN_ENTERPRISE);
		data.setUUID(generateUUID(new String[] { entity, UNKNOWN_ENTERPRISE }));
		data.setHeader("Unknown");
		data.setHeader2("Field");
		data.setDescription("Unknown Field exported from Enterprise Server");
		data.setAggregator("S");
		data.setEmitsAggregator(false);
		data.setGroup("PCALC");
		data.setDataType(com.valvalia.vmm.dbservice.object.DataType.INT);
		data.setCalcSource("nullInt()");
		data.setClassifier(UNKNOWN_ENTERPRISE); // by default
		return data;

	}

	private static ExpressionData getStandardExpression(String entity) {
		// Shared defaults for the standard expressions: type "E", data source "Traffic", tech
		// "Generic" and vendor "Neutral".
		ExpressionData data = new ExpressionData();
		data.setEntity(entity);
		data.setType("E");
		data.setDataSource("Traffic");
		data.setTechs(new String[] { "Generic" });
		data.setVendor("Neutral");
		// by default, set the technology to be "generic"
		return data;
	}

	public void generateUUID() {
		// The datatype is checked first because its code is one of the UUID inputs.
		if (this.getDataType() == null) {
			throw new RuntimeException(this.getClass()
					+ "#generateUUID: please set the datatype before trying to generate the uuid in expression with name: "
					+ this.getFullName());
		}
		setUUID(FieldData
				.generateUUID(new String[] { entity, getFullName(), getDataType().getCode() }));
	}

	// =========================================================
	// Methods used by peg management

	public ExpressionData(ColumnData peg) throws VMMException {
		// Each field is copied from the column through setters. The order matters: name,
		// classifier, group and vendor must be in place before generateCalcSource, which reads
		// getFullName.
		setName(peg.getName());
		setUUID(peg.getUUID());
		setClassifier(peg.getClassifier());
		setEntity(peg.getEntity());
		setDataType(peg.getDataType());
		setDescription(peg.getDescription());
		setAggregator(peg.getAggregator());
		setDataSource(peg.getDataSource());

		setGroup(peg.getGroup());
		setHeader(peg.getHeader());
		setHeader2(peg.getHeader2());
		setVendor(peg.getVendor());
		// an attribute is named by its own full name, which has no vendor
		if (peg instanceof AttributeData)
			this.vendor = null;
		generateCalcSource();

		setTechs(peg.getTechs());
		setColour(Integer.toString(peg.getColour()));
		setFontStyle(peg.getFontStyle());
		setTable(peg.getTable());
		setTechPack(peg.getTechPack());
	}

	// calc source is the column name wrapped in braces
	public void generateCalcSource() {
		// The full name is converted to a column name and wrapped in braces, so a converted name
		// "ABC" gives "{ABC}".
		String fullName = this.getFullName();
		String columnName = convertToColumnName(fullName);
		String calcSource = new StringBuffer(columnName.length()).append("{").append(columnName).append("}")
				.toString();
		setCalcSource(calcSource);
	}

	// user-created expression
	public ExpressionData() {
	}

	@Override
	public String getLogicalColumnName() {
		// Stays null until setLogicalColumnNamne is called.
		return logicalColumnName;
	}

	public void setLogicalColumnNamne(String logicalColumnNamne) {
		this.logicalColumnName = logicalColumnNamne;
	}

	@Override
	public KPIDefinition cloneKPI() {
		// The copy takes the identifying and display fields, the calc source and the table. It
		// does not copy fieldType, logicalColumnName or unparsedFullName.
		ExpressionData cloned = new ExpressionData();
		cloned.setName(name);
		cloned.setUUID(getUUID());
		cloned.setClassifier(classifier);
		cloned.setEntity(entity);
		cloned.setDataType(getDataType());
		cloned.setDescription(getDescription());
		cloned.setAggregator(getAggregator());
		cloned.setDataSource(getDataSource());
		cloned.setGroup(getGroup());
		cloned.setHeader(getHeader());
		cloned.setHeader2(getHeader2());
		cloned.setVendor(getVendor());
		cloned.setCalcSource(getCalcSource());
		cloned.setTechs(getTechs());
		cloned.setColour(Integer.toString(getColour()));
		cloned.setFontStyle(getFontStyle());
		cloned.setTable(getTable());
		cloned.setTechPack(getTechPack());

		cloned.setTechs(this.getTechs());
		return cloned;
	}

	public String getSourceKPIName() {
		return sourceKPIName;
	}

}
