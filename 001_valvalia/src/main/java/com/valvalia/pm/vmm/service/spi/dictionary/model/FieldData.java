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
 * This class wraps the common attributes of Peg and Gauge fields.
 *
 */
public abstract class FieldData extends ExtendVendorData implements
        KPIDefinition {

    /**
     * The token separator used in the vendor package names and the field names.
     */
    public static final String FIELD_FULLNAME_TOKEN_SEPARATOR = ".";
    protected final static String YES = "Y";
    protected final static String NO = "N";
    public static final String GENERIC_TECHNOLOGY = "Generic";
    private static final String TRAFFIC_FIELD_GROUP = "raw";

    public static final String COLUMN_NAME_PREFIX = "&";

    /**
     * A null vendor is stored as "Neutral", so getVendor never returns null after a setter call
     * and the vendor token is always present in getFullName.
     */
    protected String vendor = "Neutral";

    public void setVendor(String vendor){
        if(vendor == null){
            this.vendor = "Neutral";
        }
        else{
            this.vendor = vendor;
        }
    }

    public String getVendor(){
        return this.vendor;
    }

    /**
     * Minus one marks an id that has not been assigned.
     */
    private int id = -1;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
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
    private FontStyle fontStyle = new FontStyle();

    private String uuid = null;
    protected String table;

    /**
     * The internal id of this field in the database. It is -1 until assigned.
     */
    private int internalFieldID = -1;

    /**
     * Returns the unique identifier for this field object, typically defined in
     * the import file. May be null if not set.
     */
    public String getUUID() {
        return uuid;
    }

    /**
     * Sets the unique identifier for this field. The value is upper-cased and
     * truncated to 30 characters.
     *
     * @param uuid The unique identifier. May be null.
     */
    public void setUUID(String uuid) {
        if (uuid != null) {
            // Upper-casing happens before truncation, so two inputs differing only in case map to
            // the same 30-character value.
            this.uuid = uuid.toUpperCase();

            if (this.uuid.length() > 30) {
                // some kpi may have invalid importids which cannot fit into the column. We need to truncate them
                this.uuid = this.uuid.substring(0, 30);
            }
        }
        else
            this.uuid = null;
    }

    /**
     * True whenever setUUID was given null or never called; getLogicalColumnName throws in that
     * state.
     */
    public boolean isNonUUIDField() {
        return (null == this.uuid);
    }

    /**
     * Copies the attributes of the specified <code>FieldData</code> object into this one.
     * The internalFieldID is not copied.
     *
     * @param anotherField The field to copy the attributes from. Cannot be null.
     */
    protected void copyFieldAttributes(FieldData anotherField) {
        // Copies the vendor data held by the superclass first; internalFieldID and id are left
        // untouched so the copy keeps its own database identity.
        super.copyVendorFields(anotherField);

        this.entity = anotherField.entity;
        this.name = anotherField.name;
        this.classifier = anotherField.classifier;
        this.header = anotherField.header;
        this.header2 = anotherField.header2;
        this.type = anotherField.type;
        this.description = anotherField.description;
        this.label = anotherField.label;
        this.aggregator = anotherField.aggregator;
        this.emitsAggregator = anotherField.emitsAggregator;

        this.dataSource = anotherField.dataSource;
        this.group = anotherField.group;
        this.dataType = anotherField.dataType;

        // The techs array and the FontStyle object are shared, not duplicated, so later setBold or
        // setColour calls on either field change both.
        this.techs = anotherField.techs;
        this.fontStyle = anotherField.fontStyle;
        this.uuid = anotherField.uuid;
    }

    public String getClassifier() {
        return this.classifier;
    }

    public void setClassifier(String branch) {
        this.classifier = branch;
    }

    /**
     * Sets the field name ignoring any prefixes.
     *
     * @param name The name of the field. The specified
     *            value is not parsed and applied directly to the field definition, thus
     *            expecting a simple name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the field fullname, parsing the specified value to extract the
     * simple field name and the vendor, classifier and group attributes.
     * The name must have this format:
     * <br>
     * [Vendor].[Classifier].[Group].[FieldName] <br>
     * A leading &amp; sign on the first token is removed.
     *
     * @param fullName The field fullName.
     * @throws IllegalArgumentException if the name cannot be parsed.
     */
    public void setFullName(String fullName) throws IllegalArgumentException {
        // Any failure from tokenizing or resolving, including a null or empty name, is rethrown as
        // IllegalArgumentException carrying the original message.
        try {
            String[] tokens = extractNameTokens(fullName);
            setNameComponents(tokens);
        }
        catch (Exception e) {
            String message = "Unable to parse field fullname: " + fullName + ". Reason: " + e.getMessage();
            logger.debug4(message, e);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Resolves the field name components (vendor, classifier, group, name)
     * from the specified array of tokens (the parts of a fullname separated by
     * FIELD_FULLNAME_TOKEN_SEPARATOR). The specified values are
     * expected to follow this pattern:
     *
     * <pre>
     *
     *
     *         &lt;vendor definition&gt; := ( &lt;vendor name&gt; [FIELD_FULLNAME_TOKEN_SEPARATOR] )?
     *         &lt;branch definition&gt; := ( &lt;branch name&gt; [FIELD_FULLNAME_TOKEN_SEPARATOR] )?
     *         &lt;group definition&gt; := ( &lt;vendor collation group&gt; [FIELD_FULLNAME_TOKEN_SEPARATOR] )?
     *         &lt;field name&gt; := &lt;field name without the ampersand char &amp;&gt;
     *         &lt;vendor name&gt; := &lt;String - the vendor name&gt;
     *         &lt;branch name&gt; := &lt;String - the branch name&gt;
     *         &lt;vendor collation group&gt; := &lt;String - the vendor collation group for the field data collation&gt;
     *         &lt;field name without the ampersand char &amp;&gt; := &lt;String - the actual field name without any leading &gt;
     *         [FIELD_FULLNAME_TOKEN_SEPARATOR] := &lt;the token separator specified in the constant FIELD_FULLNAME_TOKEN_SEPARATOR in
     * the FieldData object&gt;
     *
     *
     *
     * </pre>
     *
     * <p>
     * So, if the specified string tokens are parsed, the following components
     * might be extracted:
     * <ul>
     * <li>vendor</li>
     * <li>classifier</li>
     * <li>group</li>
     * <li>name</li>
     * </ul>
     * as the name will be determined by parsing the last token (the last token
     * is accepted without any format restriction, thus you can put any
     * character).
     * <p>
     *
     * @param components The field name components tokenized by
     *            FIELD_FULLNAME_TOKEN_SEPARATOR components. An array of 0
     *            length is not accepted.
     *
     */
    public static Properties resolveNameComponents(String[] components) {
        // The array is modified in place: a leading "&" on the first token is stripped from the
        // caller's array.
        final int length = components.length;
        if (length == 0) {
            throw new IllegalArgumentException("FieldData.setNameComponents: the specified array of tokens cannot be empty!");
        }
        // gather the components into the fieldData attributes.
        Properties props = new Properties();

        if (components[0].startsWith(COLUMN_NAME_PREFIX)) {
            components[0] = components[0].substring(1);
        }
        // With one to three tokens no group is set; for example "Nokia.BSC.calls" gives vendor
        // Nokia, classifier BSC and name calls.
        if (length == 1) {
            props.put("name", components[0]);
        }
        else if (length == 2) {
            props.put("vendor", components[0]);
            props.put("name", components[1]);
        }
        else if (length == 3) {
            props.put("vendor", components[0]);
            props.put("classifier", components[1]);
            props.put("name", components[2]);
        }
        else {
            // length > 3
            props.put("vendor", components[0]);
            props.put("name", components[components.length - 1]);
            // handle the tokens in the middle, ie those between components[0]
            // and
            // components[length -1]
            // we cannot assume that a group is specified, thus setting the
            // classifier then looking for a possible group ref in the
            // second-to-last token.
            if (Rate.isSupported(components[components.length - 2])) {
                // group token is available
                props.put("classifier", joinTokens(components, 1, components.length - 3));

                // The group is stored as the rate's short name, not the token text as written.
                props.put("group", Rate.toGroupShortName(Rate.getRate(components[components.length - 2]).getText()));
            }
            else {
                // there is no rate group token: the field is in the raw group.
                // A "raw" token before the field name token is not part of
                // the classifier.
                if (components[components.length - 2].equalsIgnoreCase(TRAFFIC_FIELD_GROUP)) {
                    props.put("classifier", joinTokens(components, 1, components.length - 3));
                }
                else {
                    // Without a rate or "raw" token every middle token belongs to the classifier,
                    // and the group still defaults to "raw".
                    props.put("classifier", joinTokens(components, 1, components.length - 2));
                }
                props.put("group", TRAFFIC_FIELD_GROUP);
            }
        }
        return props;
    }

    /**
     * Overwrites vendor, classifier, group and name together; properties that
     * resolveNameComponents did not set become null, except vendor, which becomes "Neutral".
     */
    private void setNameComponents(String[] components) {
        Properties props = resolveNameComponents(components);
        setVendor(props.getProperty("vendor"));
        classifier = props.getProperty("classifier");
        group = props.getProperty("group");
        name = props.getProperty("name");

    }

    /**
     * Returns a string built by appending the tokens starting from start index
     * to the end index, in the specified order and separated by the
     * FieldData.FIELD_FULLNAME_TOKEN_SEPARATOR.
     */
    private static String joinTokens(String[] tokens, int start, int end) throws IllegalArgumentException {
        // Both indexes are inclusive; start must not exceed end.
        if (start > end) {
            throw new IllegalArgumentException("FieldData.joinTokens: the specified first index " + start
                    + " must be lower that the specified last index " + end);
        }
        if (start == end) {
            return tokens[start];
        }
        StringBuffer name = new StringBuffer();
        for (int i = start; i < end + 1; i++) {
            name.append(tokens[i]).append(FieldData.FIELD_FULLNAME_TOKEN_SEPARATOR);
        }
        String value = name.toString();
        // Drops the trailing separator appended after the last token.
        return value.substring(0, value.length() - 1);

    }

    public void setAggregator(String aggreg) {
        aggregator = aggreg;
    }

    public void setDataSource(String ds) {
        dataSource = ds;
    }

    public void setDataType(DataType type) {
        dataType = type;
    }

    public void setValueType(com.valvalia.pm.vmm.service.summary.DataType valueType) {
        // The cast throws ClassCastException if the value type is not the dbservice DataType.
        setDataType((DataType) valueType);
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setLabel(String lab) {
        label = lab;
    }

    public void setEmitsAggregator(boolean emits) {
        emitsAggregator = emits;
    }

    public void setGroup(String grp) {
        group = grp;
    }

    public void setHeader(String hdr) {
        header = hdr;
    }

    public void setHeader2(String hdr2) {
        header2 = hdr2;
    }

    public void setType(String t) {
        type = t;
    }

    public String getAggregator() {
        return aggregator;
    }

    public String getDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEmitsAggregator() {
        return emitsAggregator;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns the header string for this field, truncated at 100 chars.
     *
     * @return The header string for this field. Returns null if not set.
     */
    public String getHeader() {
        //ensure that header will not exceed 100 chars
        if (header != null && header.length() > 100) {
            // Only the returned value is shortened; the stored header keeps its full length.
            logger.debug4("Header for field " + name + " too long: " + header + ". Truncating at 100 chars");
            return header.substring(0, 100);
        }

        return header;
    }

    /**
     * Returns the header2 string for this field.
     *
     * @return The header2 string for this field. Returns null if not set.
     */
    public String getHeader2() {
        //ensure that header2 will not exceed 100 chars
        if (header2 != null && header2.length() > 100) {
            logger.debug4("Header2 for field " + name + " too long: " + header2 + ". Truncating at 100 chars");
            return header2.substring(0, 100);
        }
        return header2;
    }

    /**
     * Returns the label string for this field.
     *
     * @return The label string for this field. Returns null if not set.
     */
    public String getLabel() {
        //ensure that label will not exceed 100 chars
        if (label != null && label.length() > 100) {
            logger.debug4("label for field " + name + " too long: " + label + ". Truncating at 100 chars");
            return label.substring(0, 100);
        }
        return label;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the fullName formatted as: vendor.classifier.group.name
     */
    public String getFullName() {
        // Vendor is never null here, so the result always starts with the vendor token.
        return getFullName(vendor, classifier, group, name);
    }

    /**
     * Returns a fully qualified field name formatted as: [Vendor
     * FIELD_FULLNAME_TOKEN_SEPARATOR] [Branch FIELD_FULLNAME_TOKEN_SEPARATOR]
     * [Group FIELD_FULLNAME_TOKEN_SEPARATOR] [Name]. The description of the format
     * is the FieldData class description.
     * <p>
     * When one of the attributes is unspecified, it is left out together with
     * its separation token. The group is only added if it is a supported rate.
     *
     * <p>Note: the resulting name is not truncated. If too long it may exceed
     * the maximum length of the database column.
     *
     * @param vendor The vendor name. May be null or empty.
     * @param branch The vendor branch. May be null or empty.
     * @param group The rate group. May be null or empty.
     * @param name The simple field name. Cannot be null or empty.
     * @return The fullName of this field.
     * @throws IllegalArgumentException If the specified name is null or empty.
     */
    public static String getFullName(String vendor, String branch, String group, String name)
            throws IllegalArgumentException {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("FieldData.getFullName: cannot build unique name: missing name");
        }
        StringBuffer uniqueName = new StringBuffer(50);

        if (vendor != null && vendor.length() != 0) {
            uniqueName.append(vendor).append(FieldData.FIELD_FULLNAME_TOKEN_SEPARATOR);
        }
        if (branch != null && branch.length() != 0) {
            uniqueName.append(branch).append(FIELD_FULLNAME_TOKEN_SEPARATOR);
        }
        // An unsupported group is silently omitted, so a "raw" group never appears in the built
        // name and the output may not parse back to the same components.
        if (group != null && group.length() != 0 && Rate.isSupported(group)) {
            // The rate's name is written here, while parsing stores the short name, so the two
            // forms differ.
            uniqueName.append(Rate.getRate(group).getName()).append(FIELD_FULLNAME_TOKEN_SEPARATOR);
        }
        uniqueName.append(name);

        return uniqueName.toString();
    }

    /**
     * Returns the fullName of this field, [Vendor
     * FIELD_FULLNAME_TOKEN_SEPARATOR] [Branch FIELD_FULLNAME_TOKEN_SEPARATOR]
     * [FieldName]. Unspecified attributes are left out.
     *
     * @return - The full name of the field.
     * @throws IllegalArgumentException If the specified name is null or empty.
     */
    public static String getFullName(String vendor, String branch, String name) throws IllegalArgumentException {
        return getFullName(vendor, branch, null, name);
    }

    /**
     * Generates a UUID for the field based on the specified values, by
     * appending a positive hash of each value to the "VMM" prefix.
     *
     * @param fields the values the UUID is built from
     * @return The generated UUID.
     */
    public static String generateUUID(String[] fields) {
        String uuid = "VMM";
        for (int i = 0; i < fields.length; i++) {
            // use the hashCodes and make them positive
            int result = 17;
            result = result * 37 + fields[i].hashCode();
            if (result < 0) {
                // Integer.MIN_VALUE stays negative after negation, so a minus sign can still
                // appear in the result.
                result *= -1;
            }
            uuid += result;
        }

        // We only allow 30 chars in the uuid column
        if (uuid.length() > 30) {
            // Long inputs lose trailing hashes; for example three values already give about 33
            // characters after "VMM", so only the first values influence the result.
            uuid = uuid.substring(0, 30);
        }
        return uuid;
    }

    /**
     * Returns the classifier encoded in the specified fullname. The fullname
     * value is expected to be formatted as: [vendor
     * FIELD_FULLNAME_TOKEN_SEPARATOR] [Branch FIELD_FULLNAME_TOKEN_SEPARATOR]
     * [FieldName]. If the name has fewer than 3 tokens, null will be returned.
     *
     * @param fullName - The name of the field.
     * @throws IllegalArgumentException if the specified value is null or an
     *             empty string
     */
    public final String extractClassifier(String fullName) throws IllegalArgumentException {
        // An empty string is rejected by extractNameTokens, not by this check.
        if (fullName == null) {
            throw new IllegalArgumentException("FieldData.extractClassifier: the specified fullName value cannot be null or empty");
        }
        String[] fileNameTokens = extractNameTokens(fullName);
        // we assume a fullname has at least 3 tokens: so:
        // vendor.who_collated.field_Name
        if (fileNameTokens.length > 2) {
            return fileNameTokens[1];
        }
        if (logger.isDebug1On()) {
            logger
                    .debug1("FieldData.extractClassifier: unable to guess the classifier, name too short: " + fullName
                            + " (tokens=" + fileNameTokens.length + ")");
        }

        return null;
    }

    /**
     * Extracts an array of tokens from the specified fullName. The fullname value is expected to be formatted as: [vendor
     * FIELD_FULLNAME_TOKEN_SEPARATOR] [Branch FIELD_FULLNAME_TOKEN_SEPARATOR] [FieldName].
     *
     * @param fullName the fullname of this field.
     * @return the tokens of the fullname. The simple name is at the last index: components[components.length
     *         - 1].
     * @throws IllegalArgumentException if the specified value is null or an empty string
     */
    public static final String[] extractNameTokens(String fullName) throws IllegalArgumentException {
        if (fullName == null || fullName.length() == 0) {
            throw new IllegalArgumentException("FieldData.extractNameTokens: the specified fullname value cannot be null or empty");
        }
        // StringTokenizer skips empty tokens, so "a..b" yields two tokens and a name of only dots
        // yields an empty array.
        StringTokenizer tokenizer = new StringTokenizer(fullName, FieldData.FIELD_FULLNAME_TOKEN_SEPARATOR);
        String[] fileNameTokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < fileNameTokens.length; i++) {
            fileNameTokens[i] = tokenizer.nextToken();
        }
        return fileNameTokens;
    }

    public String getType() {
        return type;
    }

    public String[] getTechs() {
        return techs;
    }

    public void setTechs(String[] techs) {
        this.techs = techs;
    }

    public int getFontStyleMask() {
        return fontStyle.calculateFontStyleMask();
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getColour() {
        return fontStyle.colour;
    }

    public void setColour(String colour) {
        if (colour != null) {
            // Throws NumberFormatException for a non-numeric string; null leaves the colour
            // unchanged.
            fontStyle.colour = Integer.valueOf(colour).intValue();
        }
    }

    public void setBold(String isBold) {
        // Only "yes", in any case, sets the flag; no input clears it once set.
        if (isBold != null && isBold.equalsIgnoreCase("yes"))
            fontStyle.isBold = true;
    }

    public boolean getBold() {
        return fontStyle.isBold;
    }

    public void setUnderline(String isUnderLine) {
        if (isUnderLine != null && isUnderLine.equalsIgnoreCase("yes"))
            fontStyle.isUnderline = true;
    }

    public void setStrikeThro(String isStrikeThro) {
        if (isStrikeThro != null && isStrikeThro.equalsIgnoreCase("yes"))
            fontStyle.isStrikeThro = true;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("(class=" + ", " + this.getClass() + ") ");
        result.append("(entity_name" + ", " + entity + ") ");
        result.append("(field_name" + ", " + (name == null || name.length() == 0 ? name : getFullName()) + ") ");
        result.append("(uuid" + ", " + uuid + ") ");
        result.append(super.toString());
        result.append("(field_header" + ", " + header + ") ");
        result.append("(field_header2" + ", " + header2 + ") ");
        result.append("(field_type" + ", " + type + ") ");
        result.append("(field_desc" + ", " + description + ") ");
        result.append("(field_label" + ", " + label + ") ");
        result.append("(field_aggregator" + ", " + aggregator + ") ");
        result.append("(field_emits_aggregator" + ", " + emitsAggregator + ") ");
        result.append("(datasource" + ", " + dataSource + ") ");
        result.append("(field_group" + ", " + group + ") ");
        result.append("(datatype" + ", " + dataType + ") ");

        for (int i = 0; i < techs.length; i++) {
            result.append(" (tech" + ", " + techs[i] + ") ");
        }
        return result.toString();
    }

    private class FontStyle {
        boolean isBold = false;
        boolean isUnderline = false;
        boolean isStrikeThro = false;
        int colour = 0;

        /**
         * Bit mask: bold is 1, underline 2, strike-through 4; for example bold with strike-through
         * gives 5.
         */
        public int calculateFontStyleMask() {
            final int m_bold = 1;
            final int m_underline = 2;
            final int m_strikeThro = 4;
            int m_style = 0;
            if (isBold)
                m_style |= m_bold;
            if (isUnderline)
                m_style |= m_underline;
            if (isStrikeThro)
                m_style |= m_strikeThro;
            return m_style;
        }
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    private int techPack = 0;
    protected Integer precision;

    public void setTechPack(int techPackId) {
        this.techPack = techPackId;
    }

    public int getTechPack() {
        return techPack;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String tableFullName) {
        this.table = tableFullName;
    }

    public abstract String getCalcSource() throws RuntimeException;

    public com.valvalia.pm.vmm.service.summary.DataType getValueType() {
        return this.dataType;
    }

    public String getDefaultValue() {
        return null;
    }

    public Integer getFieldOrder() {
        return null;
    }

    public static String convertToColumnName(String fieldName) {
        String columnName = fieldName;
        // Adds the "&" prefix only once, so the conversion can be applied repeatedly with the same
        // result.
        if (!columnName.startsWith(COLUMN_NAME_PREFIX)) {
            columnName = new StringBuffer(columnName.length() + 1).append(COLUMN_NAME_PREFIX).append(columnName)
                    .toString();
        }
        return columnName;
    }

    public String getFullColumnName(String fullName) throws VMMException {
        return convertToColumnName(fullName);

    }

    public Integer getLength() {
        return null;
    }

    // the uuid is used as the logical column name
    public String getLogicalColumnName() throws VMMInvalidKPILogicalNameException {
        //the uuid cannot be null
        if (uuid == null)
            throw new RuntimeException(this.getClass() +
                    "#getLogicalColumnName: attempting to return the uuid as the logical column name, but no uuid has been set!");
        return uuid;
    }

    public Float getMaxValue() {
        return null;
    }

    public Float getMinValue() {
        return null;
    }

    public String getPhysicalColumnName(boolean autoSelect) {
        // only return uuid as physical column name  when following 3 conditions is met:
        if (autoSelect && getUUID() != null && TableType.ENTITY != TableType.resolve(getTable())) {
            return getUUID();
        }
        else {
            // Throws if no UUID has been set.
            return getLogicalColumnName();
        }
    }

    public Integer getPrecision() {
        return precision;
    }

    final public static Integer MAX_PRECISION = new Integer(38);

    public void setPrecision(Integer precition) {
        this.precision = precition;
    }

    public String getUnits() {
        return null;
    }

    public String isFrozenAsString() {
        return NO;
    }

    public String isNullOkAsString() {
        return NO;
    }

    public String isReadOnlyAsString() {
        return YES;
    }

    /**
     * Set internalFieldID to id in db.
     *
     * @param internalFieldID the internalFieldID to set
     */
    public void setInternalFieldID(int internalFieldID) {
        this.internalFieldID = internalFieldID;
    }

    /**
     * Return the id in db.
     *
     * @return the internalFieldID
     */
    public int getInternalFieldID() {
        return internalFieldID;
    }

    /**
     * Returns the alias field name as in view for this field.
     */
    public String getViewAliasName() {
        return getLogicalColumnName();
    }

    /**
     * Returns the column name as in view for this field.
     */
    public String getViewColumnName() {
        return getUUID();
    }

    /**
     * The name of the source KPI.
     */
    protected String sourceKPIName = null;

    public void setSourceKPIName(String sourceKpi) {
        this.sourceKPIName = sourceKpi;
    }

}
