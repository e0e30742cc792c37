/*
 * Holds the definition of one field: its identity (vendor, classifier, group, name, uuid), display
 * attributes (headers, label, font style), storage details (table, precision, scale) and
 * aggregation settings. Dot-separated full names flow in through setFullName, which calls
 * extractNameTokens, then resolveNameComponents, then setNameComponents, and flow back out through
 * getFullName. Column names come from the uuid, so setUUID must be called before
 * getLogicalColumnName, getPhysicalColumnName or getViewAliasName, or those calls throw.
 * Subclasses supply getCalcSource and may override the default answers for KPIDefinition.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.dictionary.Rate;
import com.valvalia.pm.vmm.service.dictionary.TableType;
import com.valvalia.pm.vmm.service.spi.descriminator.transfer.ExtendVendorData;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidKPILogicalNameException;
import com.valvalia.vmm.dbservice.object.DataType;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base class for fields.
 */
public abstract class FieldData extends ExtendVendorData implements KPIDefinition
{
	/**
	 * One separator serves both ways: it splits full names, through StringTokenizer, and joins
	 * them in joinTokens and getFullName.
	 */
	public static final String FIELD_FULLNAME_TOKEN_SEPARATOR = ".";
	protected static final String YES = "Y";
	protected static final String NO = "N";
	/**
	 * The technology to be used for fields which are not specific for one technology.
	 */
	public final static String GENERIC_TECHNOLOGY = "Generic";
	/**
	 * The constant field group name for all fields corresponding to raw traffic counters received from the network elements. 
	 */
	private final static String TRAFFIC_FIELD_GROUP = "raw";
	/**
	 * Prefix of column names for all the raw fields
	 */
	public final static String COLUMN_NAME_PREFIX = "&";
	
	/**
	 * setVendor maps null back to this default, so a name parsed without a vendor token still gets
	 * "Neutral", and getFullName then prefixes "Neutral.".
	 */
	protected String vendor = "Neutral";
	public void setVendor(String vendor) {
		if (vendor == null) {
			this.vendor = "Neutral";
		} else {
			this.vendor = vendor;
		}
	}
	public String getVendor() { return vendor; }
	
	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1;
	public void setId(int id) { this.id = id; }
	public int getId() { return id; }
	
	private int techPack = 0;
	public void setTechPack(int techPack) { this.techPack = techPack; }
	public int getTechPack() { return techPack; }
	
	/**
	 * Source KPI name
	 */
	protected String sourceKPIName = null;
	public void setSourceKPIName(String sourceKpi) {
		sourceKPIName = sourceKpi;
	}
	
	protected String name = null;
	protected String entity = null;
	protected String classifier = null;
	private String header = null;
	private String header2 = null;
	private String type = null;
	private String description = null;
	private String label = null;
	private String aggregator = null;
	private boolean emitsAggregator = false;
	protected String dataSource = null;
	private String group = null;
	private DataType dataType = null;
	private String[] techs = new String[0];
	/**
	 * Each instance starts with its own style, and the font setters change it in place.
	 * copyFieldAttributes assigns the source's reference, so a copy and its source then share one
	 * FontStyle and one techs array.
	 */
	private FontStyle fontStyle = new FontStyle();
	
	private String uuid = null;
	public String getUUID() { return uuid; }
	/**
	 * Upper-cases the value and cuts it to 30 characters, the same limit generateUUID applies. For
	 * example, a 35-character value keeps only its first 30 characters.
	 */
	public void setUUID(String uuid) {
		if (uuid != null) {
			this.uuid = uuid.toUpperCase();
			if (this.uuid.length() > 30) {
				this.uuid = this.uuid.substring(0, 30);
			}
		} else {
			this.uuid = null;
		}
	}
	public boolean isNonUUIDField() { return null == uuid; }
	
	protected String table;
	
	/**
	 * Copies the naming, display and aggregation attributes and the uuid. id, techPack,
	 * sourceKPIName, table, precision, scale and internalFieldID are left as they are on this
	 * instance.
	 */
	protected void copyFieldAttributes(FieldData other) {
		super.copyVendorFields(other);
		entity = other.entity;
		name = other.name;
		classifier = other.classifier;
		header = other.header;
		header2 = other.header2;
		type = other.type;
		description = other.description;
		label = other.label;
		aggregator = other.aggregator;
		emitsAggregator = other.emitsAggregator;
		dataSource = other.dataSource;
		group = other.group;
		dataType = other.dataType;
		techs = other.techs;
		fontStyle = other.fontStyle;
		uuid = other.uuid;
	}
	
	public String getClassifier() {
		return classifier;
	}
	
	public void setClassifier(String classifier) {
		this.classifier = classifier;
	}
	
	public void setName(String name) { this.name = name; }
	
	/**
	 * Parses a dot-separated full name and sets vendor, classifier, group and name from it.
	 */
	public void setFullName(String fullName) throws IllegalArgumentException {
		// Every failure becomes an IllegalArgumentException that includes the bad input. This
		// covers a null or empty name, rejected by extractNameTokens, and a name made only of dots
		// such as "...", which gives zero tokens and is rejected by resolveNameComponents.
		try {
			String[] tokens = FieldData.extractNameTokens(fullName);
			setNameComponents(tokens);
		} catch (Exception ex) {
			String error = "Unable to parse field fullname: " + fullName + ". Reason: " + ex.getMessage();
			logger.debug4(error, ex);
			throw new IllegalArgumentException(error); 
		}
	}
	
	/**
	 * Extract the components of the name of a vendor field.
	 */
	public static java.util.Properties resolveNameComponents(String[] components)
	{
		// The token count picks the mapping. One token is the name, two are vendor.name, and three
		// are vendor.classifier.name. With four or more, the first token is the vendor, the last
		// is the name and the second-to-last decides the group. For example, "V.A.B.raw.N" gives
		// classifier "A.B" and group "raw".
		int length = components.length;
		if (length == 0) {
			throw new IllegalArgumentException("FieldData.setNameComponents: the specified array of tokens cannot be empty!");
		}
		
		Properties props = new Properties();
		// Only the first token loses the "&" column prefix, and the caller's array is changed in
		// place. For example, {"&V","N"} gives vendor "V".
		if (components[0].startsWith(COLUMN_NAME_PREFIX))
		{
			components[0] = components[0].substring(1);
		}
		
		if (length == 1) {
			props.put("name", components[0]);
		} else if (length == 2) {
			props.put("vendor", components[0]);
			props.put("name", components[1]);
		} else if (length == 3) {
			props.put("vendor", components[0]);
			props.put("classifier", components[1]);
			props.put("name", components[2]);
		} else {
			props.put("vendor", components[0]);
			props.put("name", components[components.length-1]);
			// A recognised rate token is left out of the classifier and is stored as its group
			// short name.
			if (Rate.isSupported(components[components.length-2])) {
				props.put("classifier", joinTokens(components, 1, components.length - 3));
				props.put("group", Rate.toGroupShortName(Rate.getRate(components[components.length - 2]).getText()));
			} else {
				// if components[components.length - 2] is hard coded as TRAFFIC_FIELD_GROUP, then
				// there is an issue with traffic counters. For example, PDCCH_EVM.DL.123.MIN_TXEVM 
				// would result with 123 beeing interpreted as "group" instead of being considered part 
				// of the classifier.
				if (!components[components.length - 2].equalsIgnoreCase(TRAFFIC_FIELD_GROUP)) {
					props.put("classifier", joinTokens(components, 1, components.length - 2));
				} else {
					props.put("classifier", joinTokens(components, 1, components.length - 3));
				}
				props.put("group", TRAFFIC_FIELD_GROUP);
			}
		}
		return props;
	}
	
	private void setNameComponents(String[] components)
	{
		// Any property that is missing comes back null, so an earlier classifier, group or name is
		// cleared rather than kept, while vendor falls back to "Neutral".
		java.util.Properties props = resolveNameComponents(components);
		this.setVendor(props.getProperty("vendor"));
		this.classifier = props.getProperty("classifier");
		this.group = props.getProperty("group");
		this.name = props.getProperty("name");
	}
	
	/**
	 * Both indexes are inclusive. For example, tokens {V,A,B,N} with first 1 and last 2 give
	 * "A.B". Callers pass indexes of at least 1, because only arrays of four or more tokens reach
	 * this method.
	 */
	private static String joinTokens(String[] tokens, int first, int last) throws IllegalArgumentException
	{
		if (first > last) {
			throw new IllegalArgumentException("FieldData.joinTokens: the specified first index "
					 + first + " must be lower that the specified last index " + last);
		}
		if (first == last) {
			return tokens[first];
		} else {
			StringBuffer joined = new StringBuffer();
			for (int i=first; i<last+1; i++) {
				joined.append(tokens[i]).append(FIELD_FULLNAME_TOKEN_SEPARATOR); // add separator even to last component, it will be stripped
			}
			String joinedStr = joined.toString();
			return joinedStr.substring(0, joinedStr.length()-1); // skip last separator
		}
	}
	
	public void setAggregator(String aggregator) {
		this.aggregator = aggregator;
	}
	
	public void setDataSource(String dataSource) { this.dataSource = dataSource;	}
	
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	
	public void setValueType(com.valvalia.pm.vmm.service.summary.DataType valueType) {
		// The cast throws ClassCastException if valueType is not the dbservice DataType.
		setDataType((DataType) valueType);
	}
	
	
	public void setDescription(String description) { this.description = description; }
	
	public void setLabel(String label) { this.label = label; }
	
	public void setEmitsAggregator(boolean emitsAggregator) { this.emitsAggregator = emitsAggregator; }
	
	public void setGroup(String group) { this.group = group; }
	
	public void setHeader(String header) { this.header = header; }
	
	public void setHeader2(String header2)	{ this.header2 = header2; }
	
	public void setType(String type) { this.type = type; }
	
	public String getAggregator() { return aggregator;	}
	
	public String getDataSource() { return dataSource; }
	
	public DataType getDataType() {	return dataType; }
	
	public String getDescription() { return description; }
	
	public boolean isEmitsAggregator() { return emitsAggregator; }
	
	public String getGroup() { return group; }
	
	public String getHeader() {
		// The stored header stays whole; only the returned value is cut to 100 characters, and the
		// cut is logged each time.
		if (header != null && header.length() > 100) {
			logger.debug4("Header for field " + name + " too long: " + header + ". Truncating at 100 chars");
			return header.substring(0, 100);
		} else {
			return header;
		}
	}
	
	public String getHeader2()	{
		if (header2 != null && header2.length() > 100) {
			logger.debug4("Header2 for field " + name + " too long: " + header2 + ". Truncating at 100 chars");
			return header2.substring(0, 100);
		} else {
			return header2;
		}
	}
	
	public String getLabel() {
		if (label != null && label.length() > 100) {
			logger.debug4("label for field " + name + " too long: " + label + ". Truncating at 100 chars");
			return label.substring(0, 100);
		} else {
			return label;
		}
	}
	
	public String getName() { return name; }
	
	/**
	 * Built from the current fields, so it throws IllegalArgumentException when name is null or
	 * empty.
	 */
	public String getFullName() { return getFullName(vendor, classifier, group, name); }
	
	/**
	 * Rebuild the unique name.
	 * <ul>
	 * <li>the name is mandatory and produces a name like "name";
	 * <li>the vendor is optional, if present it is added as prefix, e.g.: "vendor.name";
	 * <li>the branch (classifier) is optional, if present it is added before the name, e.g.:
	 * "vendor.classifier.name"
	 * <li>the group is optional, if present and a supported rate it produces an intermediate component, e.g.:
	 * "vendor.classifier.group.name".
	 * </ul>
	 */
	public static String getFullName(String vendor, String branch, String group, String name) throws IllegalArgumentException
	{
		// Null and empty parts count as absent and add no separator. Parts are appended in the
		// order vendor, branch, group, name.
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("FieldData.getFullName: cannot build unique name: missing name");
		}
		StringBuffer uniqueName = new StringBuffer(50);
		if (vendor != null && vendor.length() != 0) {
			uniqueName.append(vendor).append(FIELD_FULLNAME_TOKEN_SEPARATOR);
		}
		if (branch != null && branch.length() != 0) {
			uniqueName.append(branch).append(FIELD_FULLNAME_TOKEN_SEPARATOR);
		}
		// A group that Rate does not recognise is left out. So "V.A.B.raw.N", once parsed,
		// rebuilds as "V.A.B.N", because "raw" is dropped.
		if (group != null && group.length() != 0 && Rate.isSupported(group)) {
			uniqueName.append(Rate.getRate(group).getName()).append(FIELD_FULLNAME_TOKEN_SEPARATOR);
		}
		uniqueName.append(name);
		return uniqueName.toString();
	}
	
	public static String getFullName(String vendor, String branch, String name) throws IllegalArgumentException
	{
		return getFullName(vendor, branch, null, name);
	}
	
	public static String generateUUID(String[] uuidFields) {
		// Starts from "VMM" and appends, for each input, 37*17 plus its hashCode, with the sign
		// removed, in decimal. The result is cut to 30 characters. For example, {"a"} gives 629 +
		// 97 = 726, so "VMM726". An empty array gives "VMM", and a null element throws
		// NullPointerException.
		String uuid = "VMM";
		for (int ui=0; ui<uuidFields.length;ui++) {
			int hash = 17;
			hash = 37 * hash + uuidFields[ui].hashCode();
			if (hash < 0) {
				hash*=-1;
			}
			uuid+=hash;
		}
		if (uuid.length() > 30) {
			uuid = uuid.substring(0, 30);
		}		
		return uuid;
	}
	
	public final String extractClassifier(String fullName) throws IllegalArgumentException {
		// An empty string passes this check but is then rejected by extractNameTokens.
		if (fullName == null) {
			throw new IllegalArgumentException("FieldData.extractClassifier: the specified fullName value cannot be null or empty");
		}
		String[] tokens = extractNameTokens(fullName);
		// Returns only the second token. For a name of four or more tokens this differs from
		// resolveNameComponents: "V.A.B.N" gives "A" here but "A.B" there.
		if (tokens.length > 2) {
			return tokens[1];
		} else {
			if (logger.isDebug1On()) {
				logger.debug1("FieldData.extractClassifier: unable to guess the classifier, name too short: " + fullName + " (tokens=" + tokens.length + ")");
			}
			return null;
		}
	}
	
	public static final String[] extractNameTokens(String fullName) throws IllegalArgumentException {
		if (fullName == null || fullName.length() == 0) {
			throw new IllegalArgumentException("FieldData.extractNameTokens: the specified fullname value cannot be null or empty");
		}
		// StringTokenizer skips empty tokens. So "V..N" gives two tokens, leading and trailing
		// dots disappear, and "..." gives none.
		StringTokenizer tokenizer = new StringTokenizer(fullName, FieldData.FIELD_FULLNAME_TOKEN_SEPARATOR);
		String[] tokens = new String[tokenizer.countTokens()];
		for (int i=0; i<tokens.length; i++) { tokens[i] = tokenizer.nextToken(); }
		return tokens;
	}
	
	public String getType() { return type; }
	
	public String[] getTechs() { return techs; }
	
	public void setTechs(String[] techs) { this.techs = techs; }
	
	public int getFontStyleMask() {	return fontStyle.calculateFontStyleMask(); }
	
	public FontStyle getFontStyle() { return fontStyle;	}
	
	public void setFontStyle(FontStyle fontStyle) {	this.fontStyle = fontStyle;	}
	
	public int getColour() { return fontStyle.colour; }
	
	public void setColour(String colour) {
		if (colour!=null) {
			// The value must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException. Null leaves the colour unchanged.
			fontStyle.colour = Integer.valueOf(colour).intValue();
		}
	}
	
	public void setBold(String bold) {
		// These style setters can only turn a flag on. "no" or null leaves the earlier value, so a
		// flag cannot be cleared through them.
		if (bold != null && bold.equalsIgnoreCase("yes")) {	fontStyle.isBold=true; }
	}
	
	public boolean getBold() { return fontStyle.isBold;	}
	
	public void setUnderline(String underline) {
		if (underline != null && underline.equalsIgnoreCase("yes")) { fontStyle.isUnderline=true; }
	}
	
	public void setStrikeThro(String strikeThro) {
		if (strikeThro != null && strikeThro.equalsIgnoreCase("yes")) { fontStyle.isStrikeThro=true; }
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(class=, " + this.getClass() + ") ");
		buffer.append("(entity_name, " + entity + ") ");
		// A null or empty name is printed as it stands, because getFullName would throw for it.
		buffer.append("(field_name, " + (name == null || name.length() == 0 ? name : getFullName()) + ") ");
		buffer.append("(uuid, " + uuid + ") ");
		buffer.append(super.toString());
		buffer.append("(field_header, " + header + ") ");
		buffer.append("(field_header2, " + header2 + ") ");
		buffer.append("(field_type, " + type + ") ");
		buffer.append("(field_desc, " + description + ") ");
		buffer.append("(field_label, " + label + ") ");
		buffer.append("(field_aggregator, " + aggregator + ") ");
		buffer.append("(field_emits_aggregator, " + emitsAggregator + ") ");
		buffer.append("(datasource, " + dataSource + ") ");
		buffer.append("(field_group, " + group + ") ");
		buffer.append("(datatype, " + dataType + ") ");
		for (int i=0;i<techs.length;i++) {
			buffer.append(" (tech, " + techs[i] + ") ");
		}		
		return buffer.toString();
	}
	
	/**
	 * An inner class, so each instance is bound to its enclosing FieldData. Its flags and colour
	 * are package-visible and are set directly by the outer setters.
	 */
	private class FontStyle {
		boolean isBold = false;
		boolean isUnderline = false;
		boolean isStrikeThro = false;
		int colour = 0;
		
		public int calculateFontStyleMask() {
			// Each flag sets its own bit: bold 1, underline 2, strike-through 4. For example, bold
			// plus strike-through gives 5.
			int m_bold = 1;
			int m_underline = 2;
			int m_strikeThro = 4;
			int m_style = 0;
			if (isBold) {
				m_style |=m_bold;
			}
			if (isUnderline) {
				m_style |=m_underline;
			}
			if (isStrikeThro) {
				m_style |=m_strikeThro;
			}
			return m_style;
		}
	}
        
	public String getEntity() {
		return entity;
	}
	
    public void setEntity(String entity) {
		this.entity = entity;
	}
	
	public abstract String getCalcSource() throws RuntimeException;

	public com.valvalia.pm.vmm.service.summary.DataType getValueType() { return dataType; }
	
	public String getDefaultValue() { return null; }

	public Integer getFieldOrder() { return null; }
	
	public static String convertToColumnName(String value)
	{
		String columnName = value;
		// The prefix is added only once: "X" becomes "&X" and "&X" stays as it is. A null value
		// throws NullPointerException.
		if (!columnName.startsWith(FieldData.COLUMN_NAME_PREFIX))
		{
			columnName = new StringBuffer(columnName.length()+1).append(FieldData.COLUMN_NAME_PREFIX)
					.append(columnName).toString();
		}
		return columnName;
	}
	
	public String getFullColumnName(String defaultName)
	    throws VMMException {
		// Ignores this field's own attributes and only prefixes defaultName.
		return convertToColumnName(defaultName);
	}
        
	public Integer getLength() { return null; }
        
	public String getLogicalColumnName() 
	    throws VMMInvalidKPILogicalNameException {
		// Throws an unchecked RuntimeException, not the declared exception, when no uuid has been
		// set yet.
		if (uuid == null) {
			throw new RuntimeException(getClass() + "#getLogicalColumnName: attempting to return the uuid as the logical column name, "
					+ "but no uuid has been set!");
		}
		return uuid;
	}
	
	public Float getMaxValue() { return null; }
	
	public Float getMinValue() { return null; }
	
	/* useUUIDs selects the uuid as physical column name, except for entity tables */
	public String getPhysicalColumnName(boolean useUUIDs)
	{
		// The uuid is chosen only when useUUIDs is true, a uuid exists and the table does not
		// resolve to ENTITY. In this class the fallback also returns the uuid, or throws if there
		// is none; the two branches differ only where a subclass overrides getLogicalColumnName.
		if (useUUIDs && getUUID() != null && (TableType.ENTITY != TableType.resolve(getTable())))
		{
			return getUUID();
		} else {
		return getLogicalColumnName();
		}
	}

	protected Integer precision;
	public Integer getPrecision() { return precision; }
        public static final Integer MAX_PRECISION = new Integer(38);
	
	public void setPrecision(Integer precision) {
		this.precision = precision;
	}
        protected Integer scale;
	public Integer getScale() { return scale; }
        public static final Integer MAX_SACLE = new Integer(127);
	
	public void setScale(Integer scale) {
		this.scale = scale;
	}
	
	public String getTable() { return table; }	
	public void setTable(String tableName) { this.table = tableName; }
		
	public String getUnits() { return null; }
	
	/**
	 * The base answers are not frozen, not null-allowed and read-only, as the "N", "N" and "Y"
	 * flags.
	 */
	public String isFrozenAsString() { return NO; }
	
	public String isNullOkAsString() { return NO; }
	
	public String isReadOnlyAsString()
	{
		return "Y";
	}
        
	public void setInternalFieldID(int internalFieldID) { this.internalFieldID = internalFieldID; }
	
	/**
	 * Stays -1 until setInternalFieldID is called.
	 */
	private int internalFieldID = -1;
	public int getInternalFieldID() { return this.internalFieldID; }
        
	public String getViewAliasName(){ return getLogicalColumnName(); }
        
	/**
	 * Returns the uuid even when it is null, whereas getViewAliasName throws in that case.
	 */
	public String getViewColumnName() {
		return getUUID();
	}
}
