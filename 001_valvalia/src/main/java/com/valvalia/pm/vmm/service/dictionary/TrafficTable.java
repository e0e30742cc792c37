package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryPegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficTableData;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.vmm.dbservice.object.Column;
import com.valvalia.vmm.dbservice.object.DateColumn;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;

import java.sql.Connection;
import java.util.Iterator;

/**
 * <p>A class which represents a Traffic Table.</p>
 */
public class TrafficTable extends PMTable {
    private TrafficTableData data = null;

    private final Rate frequency;

    /**
     * Gets the data that represents this traffic table.
     * @return the data.
     */
    public TrafficTableData getData() {
        return data;
    }

    public String getEntity() {
        return data.getEntity();
    }

    public String getName() {
        return data.getName();
    }

    public String getPrimaryKey() {
        return data.getPrimaryKey();
    }

    public int getPrimaryKeyLength() {
        return data.getPrimaryKeyLength();
    }


    /**
     * Gets the frequency of this traffic table's data.
     * @return the frequency.
     */
    public Rate getFrequency() {
        return frequency;
    }

    protected VMMConfig vmmConfig = null;

    /**
     * Null data is refused at once because every getter delegates to it.
     */
    public TrafficTable(TrafficTableData data, boolean useUUIDForTrafficColumns) throws VMMException {
        super(useUUIDForTrafficColumns);
        if (data == null) {
            throw new VMMException(getClass() +
                    "#constructor: the specified data value is null");
        }

        this.data = data;
        super.addSecondaryKeys(data.getSecondaryTableKeyData());

        String freq = data.getFrequency();

        // A table with no frequency is treated as daily.
        if (freq == null) {
            frequency = Rate.daily;
        } else {
            frequency = Rate.getRate(freq);
        }

        vmmConfig = VMMConfig.getInstance();
    }

    public TableType getTableType() {
        return TableType.RAW;
    }

    /**
     * Gets the named pegs for this table's summary.
     * @param data the data that defines the summary.
     * @return the summary pegs.
     */
    public SummaryPegData[] getSummaryPegs(SummaryTableData data) {
        String summaryName = data.getTableName();

        // The array is sized from columnSet before iterating, so the column set must not change
        // during this call, or the index overruns or leaves null slots.
        SummaryPegData[] summaryPegs =
                new SummaryPegData[columnSet.size()];

        String summaryClassifier = data.getClassifier();

        Rate summaryType = data.getSummaryType();

        int i = 0;
        Iterator iter = columnSet.iterator();
        while (iter.hasNext()) {
            PegData originalPeg = (PegData) iter.next();
            summaryPegs[i] = new SummaryPegData(originalPeg);
            summaryPegs[i].setTable(summaryName);
            summaryPegs[i].setSourceTable(data.getTrafficTable());
            summaryPegs[i].setGroup(SummaryPegData.getSummaryGroup(summaryType));

            // TODO use a real summary classifier
            String classifier = null;
            String sourceKPIClassifier = originalPeg.getClassifier();
            // Without a summary classifier each peg gets its own, built from the source classifier
            // and the summary type text, e.g. "abc" with a daily summary becomes "abc." plus that
            // text. A given classifier is shared by all pegs.
            if (summaryClassifier == null) {
                classifier = sourceKPIClassifier + "." + summaryType.getText();
            } else {
                classifier = summaryClassifier;
            }

            summaryPegs[i].setClassifier(classifier);
            summaryPegs[i].setSourceKPIClassifier(sourceKPIClassifier);
            summaryPegs[i].setSourceKPIName(originalPeg.getName());
            summaryPegs[i].setUUID(originalPeg.getUUID());
            summaryPegs[i].setSourceVendor(originalPeg.getVendor());
            summaryPegs[i].setSourceKPIGroup(originalPeg.getGroup());
            i++;
        }

        return summaryPegs;
    }

    /**
     * Creates supporting temporal tables for the traffic
     * table.
     */
    private class TempTable {
        private final String TEMPLATE = "temp";


        /**
         * Process the table.
         * @throws VMMException thrown if an error occurs.
         */
        void sync(TableManager.Expander expander) throws VMMException {
            String name = TrafficTable.getTempName(getName());

            Relation tmpTable = new Relation(name);

            // The key is built before the timestamp so TSTAMP comes after the entity and secondary
            // keys in the primary key.
            addPrimaryKey(tmpTable);
            namePrimaryKeyConstraint(tmpTable);

            if (secondaryList.size() > 0)
                addSecondaryKeysToPrimaryKeys(tmpTable);

            Column timeStamp = new DateColumn(tmpTable);
            timeStamp.setName("TSTAMP");
            timeStamp.setNullOk(false);
            timeStamp.addToPrimaryKey();

            Column instance = new NumericColumn(tmpTable);
            instance.setName("INSTANCE_ID");

            addColumnsToRelation(tmpTable);

            expander.sync(tmpTable, TEMPLATE);
        }
    }


    /**
     * Process the Table
     *
     * @throws VMMException thrown if an error occurs.
     */
    void process(TableManager.Expander expander, Connection dmlConnection)
            throws VMMException {
        // Names over 29 characters are skipped with a warning rather than failing the whole run;
        // the table and its temporal table are then not created.
        if (getName().length() > 29) {
            logger.warn(MessageCodes.TABLE_NAME_TOO_LONG_CODE, new Object[]{getName()});
            return;
        }

        // A table with no columns is skipped with a warning, so neither table is created.
        if (columnSet.size() == 0) {
            logger.warn(MessageCodes.NO_TABLE_COLUMNS_CODE, new Object[]{getName()});
            return;
        }

        PhysicalTrafficTable tabTable = new PhysicalTrafficTable(this);
        TempTable tmpTable = new TempTable();

        // The temporal table is synced before the physical table.
        tmpTable.sync(expander);

        tabTable.sync(expander, dmlConnection);
    }

    /**
     * Gets the busy-hour name for the traffic table's busy-hour.
     * <p>The busy-hour name is the traffic table name with the
     * suffix <code>&quot;_&lt;rate&gt;BH&quot;</code> applied
     * through {@link TrafficTableData#replaceSuffix}.</p>
     * @param tabName the name of the traffic table.
     * @param rate the busy-hour rate.
     * @return the busy-hour table's name.
     */
    public static String getBusyHourName(String tabName, Rate rate) {
        // The rate's string form is embedded, e.g. "_" + rate + "BH"; replaceSuffix decides how
        // the existing name suffix is swapped.
        String suffix = "_" + rate + "BH";

        return TrafficTableData.replaceSuffix(tabName, suffix);
    }

    /**
     * Gets the temporal table's name.
     * @param tabName the name of the traffic table.
     * @return the temporal table's name.
     */
    public static String getTempName(String tabName) {
        return TrafficTableData.replaceSuffix(tabName, "_LTM");
    }

    /**
     * Constructs the mapping table name from the entity,
     * in the form <code>WML_&lt;entity&gt;_MAP</code>.
     *
     * @param dmlConnection database connection
     * @return mapped table name
     */
    String getMapTableName(Connection dmlConnection) {
        String mapTableName = null;
        // The connection is not used; the name depends only on the entity, and a null entity
        // throws NullPointerException.
        mapTableName = "WML_".concat(getEntity().concat("_MAP"));
        return mapTableName;
    }
}
