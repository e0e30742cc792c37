/*
 * Holds the definition of a summary table that is derived from one source (traffic) table and one
 * Rate, and works out the summary table's name from the two. Setting the source through setSource
 * or setTrafficTable normalises its 4-character suffix and then at once derives the table name, so
 * setSummaryType must be called first. The static helpers strip raw suffixes, read 3-character
 * group suffixes and build summary names for other callers. The stored fields are exposed through
 * the SummaryDefinition and TableDefinition contracts.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.dictionary.Rate;
import com.valvalia.pm.vmm.service.summary.Frequency;
import com.valvalia.pm.vmm.service.summary.SummaryDefinition;
import com.valvalia.pm.vmm.service.summary.TableDefinition;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMInvalidSourceTableException;

import java.util.ArrayList;
import java.util.List;

public class SummaryTableData
    implements SummaryDefinition, TableDefinition
{
    private static CTLogger logger = LoggingManager.getLogger(SummaryTableData.class);
    public static final String RAW_TABLE_NAME_SUFFIX = "_TAB";
    /**
     * Comma-joined list of the raw suffixes a source may keep; validateSourceTable and
     * extractBaseName search the same literal with indexOf.
     */
    public static final String ALLOWED_RAW_SUFFIXES = "_TAB,_DSM";
    /**
     * Suffixes refused as a source by validateSourceTable, though extractBaseName still strips
     * them.
     */
    public static final String INVALID_RAW_SUFFIXES = "_WSM,_MSM";
    private int techPack;
    private String trafficTable;
    private String name;
    private Rate summaryType;
    private String classifier;
    private String tablespace;
    private String entity;
    private String primaryKey;
    private int primaryKeyLength;
    /**
     * Starts as an empty list; the setter stores whatever list it is given, null included.
     */
    private List secondaryTableKeyData;
    
    public SummaryTableData() {
        this.techPack = 0;
        this.trafficTable = null;
        this.summaryType = null;
        this.classifier = null;
        this.tablespace = null;
        this.entity = null;
        this.primaryKey = null;
        // Key length is 50 until setPrimaryKeyLength changes it.
        this.primaryKeyLength = 50;
        this.secondaryTableKeyData = new ArrayList(0);
    }
    
    public void setEntity(final String name) {
        this.entity = name;
    }
    
    @Override
    public String getEntity() {
        return this.entity;
    }
    
    public void setPrimaryKey(final String name) {
        this.primaryKey = name;
    }
    
    @Override
    public String getPrimaryKey() {
        return this.primaryKey;
    }
    
    public void setPrimaryKeyLength(final int length) {
        this.primaryKeyLength = length;
    }
    
    @Override
    public int getPrimaryKeyLength() {
        return this.primaryKeyLength;
    }
    
    @Override
    public String getSource() {
        return this.getTrafficTable();
    }
    
    /**
     * Alias of setTrafficTable, so it also derives the table name again and needs the summary type
     * to be set already.
     */
    public void setSource(final String source) throws VMMException {
        this.setTrafficTable(source);
    }
    
    public String getTrafficTable() {
        return this.trafficTable;
    }
    
    /**
     * Checks the last 4 characters, upper-cased, against the rejected list and then the allowed
     * list, and returns the source either unchanged or with "_TAB" appended.
     */
    private String validateSourceTable(final String source) throws VMMInvalidSourceTableException {
        if (source == null) {
            throw new NullPointerException("SummaryTableData#validateSourceTable: the specified trafficTable is null");
        }
        // At least 5 characters are required so that a 4-character suffix leaves at least one
        // character of base name; shorter input is reported with a NullPointerException.
        if (source.length() < 5) {
            throw new NullPointerException(new StringBuffer().append("SummaryTableData#validateSourceTable: the specified trafficTable '").append(source).append("'").append("  must be at least 5 characters long").toString());
        }
        final String upperCaseValue = source.toUpperCase();
        // The suffix is compared upper-cased, but the returned value keeps the caller's case, e.g.
        // "cell_dsm" comes back unchanged.
        final String suffix = upperCaseValue.substring(upperCaseValue.length() - 4);
        if ("_WSM,_MSM".indexOf(suffix) != -1) {
            throw new VMMInvalidSourceTableException(new StringBuffer().append(this.getClass()).append("#validateSourceTable: the specified source table ").append(source).append(" has an invalid suffix").toString());
        }
        if ("_TAB,_DSM".indexOf(suffix) == -1) {
            // An unrecognised ending gets "_TAB" added, e.g. "cells" becomes "cells_TAB".
            return new StringBuffer(source).append("_TAB").toString();
        }
        return source;
    }
    
    /**
     * Strips any allowed or rejected 4-character suffix, ignoring case: "cell_tab" gives "cell",
     * while "cell_hour" is returned whole. A name shorter than 4 characters makes substring throw.
     */
    public static String extractBaseName(final String tableName) {
        final String suffix = tableName.toUpperCase().substring(tableName.length() - 4);
        String baseName = tableName;
        if ("_TAB,_DSM".indexOf(suffix) != -1 || "_WSM,_MSM".indexOf(suffix) != -1) {
            baseName = tableName.substring(0, tableName.length() - 4);
        }
        return baseName;
    }
    
    /**
     * Takes the last 3 characters, upper-cased, and accepts them only when Rate.isSupported does;
     * otherwise it throws a RuntimeException that names the table and the suffix.
     */
    public static String extractGroup(final String summaryTable) {
        final String suffix = summaryTable.toUpperCase().substring(summaryTable.length() - 3);
        if (!Rate.isSupported(suffix)) {
            throw new RuntimeException(new StringBuffer().append("Suffix for table ").append(summaryTable).append(" is not supported: ").append(suffix).toString());
        }
        return suffix;
    }
    
    /**
     * Needs summaryType to be set, because the target name is built from the validated source plus
     * the rate's name.
     */
    private String validateTargetTable(final String source) throws VMMException {
        if (this.summaryType == null) {
            throw new VMMException(new StringBuffer().append(this.getClass()).append("#setTableNameFromSource: please set the frequency before setting the table name in this summary: ").append(this).toString());
        }
        final String targetName = buildSummaryName(source, this.summaryType.getName());
        return targetName;
    }
    
    /**
     * Strips the raw suffix, appends "_" and the short name Rate gives for the rate, then
     * upper-cases the whole name, e.g. "cell_tab" becomes "CELL_" followed by that short name.
     */
    public static String buildSummaryName(final String source, final String rate) throws IllegalArgumentException {
        if (source == null || source.length() == 0) {
            throw new IllegalArgumentException("SummaryTableData#buildSummaryName: the specified source cannot be null or empty");
        }
        if (source == null || source.length() == 0) {
            throw new IllegalArgumentException("SummaryTableData#buildSummaryName: the specified rate cannot be null or empty");
        }
        final String baseName = extractBaseName(source);
        final String targetName = new StringBuffer(baseName.length() + 4).append(baseName).append("_").append(Rate.toGroupShortName(rate)).toString();
        return targetName.toUpperCase();
    }
    
    /**
     * Order matters: the validated source is stored before the name is derived, so with no summary
     * type set the traffic table still changes while VMMException leaves the name as it was.
     */
    public void setTrafficTable(final String value) throws VMMException {
        this.trafficTable = this.validateSourceTable(value);
        this.setNameFromSource(this.trafficTable);
    }
    
    public void setNameFromSource(final String source) throws VMMException {
        // Validating a second time does no harm, because a source that is already normalised, such
        // as "cells_TAB", passes through unchanged.
        this.name = this.validateTargetTable(this.validateSourceTable(source));
    }
    
    public String getTableName() {
        return this.name;
    }
    
    /**
     * Overrides the derived name directly; only null or empty names are refused.
     */
    public void setName(final String name) throws VMMException {
        if (name == null || name.length() == 0) {
            throw new VMMException(new StringBuffer().append(this.getClass()).append("#setName: the specified name '").append(name).append(" 'cannot be null or empty.").toString());
        }
        this.name = name;
    }
    
    public String getName() {
        return this.getTableName();
    }
    
    @Override
    public Frequency getFrequency() {
        return this.summaryType;
    }
    
    public Rate getSummaryType() {
        return this.summaryType;
    }
    
    /**
     * The field is assigned before the null check, so an unknown rate string clears any earlier
     * summary type and then throws IllegalArgumentException.
     */
    public void setSummaryType(final String rate) throws VMMException {
        this.summaryType = Rate.getRate(rate);
        if (this.summaryType == null) {
            throw new IllegalArgumentException(new StringBuffer().append("Invalid summaryType specified:").append(rate).toString());
        }
    }
    
    public String getClassifier() {
        return this.classifier;
    }
    
    public void setClassifier(final String classifier) {
        this.classifier = classifier;
    }
    
    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("[ ");
        buffer.append(new StringBuffer().append("(traffic_table, ").append(this.trafficTable).append(") ").toString());
        buffer.append(new StringBuffer().append("(table space, ").append(this.tablespace).append(") ").toString());
        buffer.append(new StringBuffer().append("(table_name, ").append(this.getTableName()).append(") ").toString());
        buffer.append(new StringBuffer().append("(summary_type, ").append(this.summaryType).append(") ").toString());
        buffer.append(new StringBuffer().append("(classifier, ").append(this.classifier).append(") ").toString());
        buffer.append(new StringBuffer().append("(techpack, ").append(this.techPack).append(") ").toString());
        buffer.append(new StringBuffer().append("(entity, ").append(this.entity).append(") ").toString());
        // The trunc code is read only when a summary type is set, so toString works on a partly
        // built object.
        if (this.summaryType != null) {
            buffer.append(new StringBuffer().append("(trunccode, ").append(this.summaryType.getTruncCode()).append(") ").toString());
        }
        else {
            buffer.append("(trunccode not set!!)");
        }
        buffer.append(" ] ");
        return buffer.toString();
    }
    
    /**
     * TrafficTableData.replaceSuffix swaps a trailing "_TAB" for "_" plus the rate's summary
     * group, matching case-sensitively, so "CELL_TAB" loses its suffix while "cell_tab" keeps it
     * and has the group appended after it.
     */
    public static String getDefaultSummaryName(final String tabName, final Rate rate) {
        if (tabName == null) {
            throw new IllegalArgumentException("tabName is null");
        }
        if (rate == null) {
            throw new IllegalArgumentException("rate is null");
        }
        final String suffix = new StringBuffer().append("_").append(SummaryPegData.getSummaryGroup(rate)).toString();
        return TrafficTableData.replaceSuffix(tabName, suffix);
    }
    
    @Override
    public String getTablespace() {
        return this.tablespace;
    }
    
    @Override
    public void setTablespace(final String ts) throws NullPointerException {
        // A null or empty tablespace is refused; a valid one is stored upper-cased.
        if (ts == null || ts.length() == 0) {
            throw new NullPointerException(new StringBuffer().append(this.getClass()).append("#setTablespace: the specified tablespace is not valid: ").append(ts).toString());
        }
        this.tablespace = ts.toUpperCase();
    }
    
    @Override
    public int getTechPack() {
        return this.techPack;
    }
    
    public void setTechPack(final int value) {
        this.techPack = value;
    }
    
    public boolean isFromRawSource() {
        // True when the stored source contains "_TAB" anywhere, matched case-sensitively: "cells"
        // stored as "cells_TAB" matches, but "cell_tab" kept in lower case does not.
        return this.trafficTable != null && this.trafficTable.indexOf("_TAB") != -1;
    }
    
    @Override
    public boolean isUserDefined() {
        // Counts as user-defined only while no source has been stored.
        return this.getSource() == null;
    }
    
    public List getSecondaryTableKeyData() {
        return this.secondaryTableKeyData;
    }
    
    public void setSecondaryTableKeyData(final List secondaryTableKeyData) {
        this.secondaryTableKeyData = secondaryTableKeyData;
    }
}
