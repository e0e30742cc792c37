/*
 * Holds one process-wide set of VMM settings. For the raw data set and for each of the dsm, wsm,
 * msm, dbh, wbh and mbh sets it keeps a partitioning period, a retention count and past and future
 * partition counts; every set except raw data also has a tablespace. A few tech pack and system
 * values sit alongside them. getInstance builds the single object on its first call:
 * loadProperties copies the "default" resource bundle, and the constructor parses each key into a
 * field that a getter then exposes. When the bundle can't be loaded, the constructor calls
 * initializeForTest, which installs a separate instance holding fixed values, and getInstance
 * keeps that instance rather than the half-built one.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class VMMConfig {

    private static final CTLogger logger = LoggingManager
            .getLogger(VMMConfig.class);

    /**
     * Shared by getInstance and initializeForTest. It is null until one of them runs, and
     * initializeForTest overwrites it without checking, so a later call replaces whatever
     * getInstance built.
     */
    private static VMMConfig instance = null;

    /**
     * Integer settings stay 0 when their key is absent or empty. A value that isn't a plain
     * integer makes Integer.valueOf throw NumberFormatException out of the constructor, so
     * getInstance throws as well and leaves instance unset.
     */
    private int tabRetention, dbhRetention, wbhRetention, mbhRetention,
            dsmRetention, wsmRetention, msmRetention, tabPastPart, dbhPastPart,
            wbhPastPart, mbhPastPart, dsmPastPart, wsmPastPart, msmPastPart,
            tabFuturePart, dbhFuturePart, wbhFuturePart, mbhFuturePart,
            dsmFuturePart, wsmFuturePart, msmFuturePart;

    /**
     * String settings are null when their key is absent and trimmed otherwise; an empty value
     * stays an empty string, not null. The raw data set (tab) has a period but no tablespace
     * field.
     */
    private String tabPeriod, dbhPeriod, wbhPeriod, mbhPeriod, dsmPeriod,
            wsmPeriod, msmPeriod, dbhTablespace, wbhTablespace, mbhTablespace,
            dsmTablespace, wsmTablespace, msmTablespace,
            ncFieldAggregatorDefaultsFileName;

    /**
     * Stays 0 unless the varchar2.column.size key is set or setVarchar2ColSize is called;
     * initializeForTest doesn't assign it.
     */
    private int varchar2ColSize; //Default varchar2 column size

    /**
     * Never null after a loading construction, because the constructor falls back to "SYSTEM".
     */
    private String systemInstance = null;

    private int tablespacePercentageSpace;

    /**
     * Returns null when the key is absent and the trimmed value otherwise, so " D " becomes "D"
     * and " " becomes "".
     */
    private String trim(Properties conf, String propertyName) {
        String value = conf.getProperty(propertyName);
        if (value != null)
            value = value.trim();
        return value;
    }

    /**
     * Copies the "default" bundle, which ResourceBundle resolves for the default locale from the
     * class path, into a Properties object so the constructor can call getProperty. It returns
     * null when the lookup throws, and the constructor treats that null as the signal to fall back
     * to test values.
     */
    private Properties loadProperties() {

        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle("default");
        } catch (Exception e) {
            String warnMessage = "Properties file 'default.properties' for the VMM could not be loaded. Skipping provisioning configuration";
            // The failure is logged only at debug1, so a missing file shows up only as the test
            // values being used.
            logger.debug1(warnMessage);
            return null;
        }

        Properties props = new Properties();
        Enumeration keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            // Each value is converted with toString, so a non-string bundle object is stored in
            // its string form; getKeys also yields keys inherited from parent bundles.
            props.put(key, bundle.getObject(key).toString());
        }
        return props;
    }

    /**
     * With loadConfig false every field keeps its Java default (0 or null), except the two
     * booleans that are initialised where they are declared. initializeForTest relies on this and
     * fills in its own values afterwards.
     */
    private VMMConfig(boolean loadConfig) {

        if (!loadConfig) {

            if (logger.isDebug4On())
                logger.debug4("configuring the vmm in testing mode");
            return;
        }

        Properties properties = loadProperties();

        if (properties == null) {

            // Replaces the static instance with a freshly built test object. This object's own
            // fields stay at their defaults, which is why getInstance checks instance again after
            // construction.
            initializeForTest();

            if (logger.isDebug1On())
                logger
                        .debug1("could not load vmm configuration from default.properties, "
                                + "reverting to testing values...");
            return;
        }

        // Every numeric key below follows the same steps. The raw value is read, and a null or
        // empty value is skipped so the field keeps 0; otherwise the value is trimmed and parsed.
        // A value of "  " passes the length check, trims to "" and makes Integer.valueOf throw
        // NumberFormatException.
        String configValue = null;

        tabPeriod = trim(properties,
                "valvalia.vmm.partitioning.period.rawdata");

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.rawdata");
        if (configValue != null && configValue.length() > 0)
            tabRetention = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.future.rawdata");
        if (configValue != null && configValue.length() > 0)
            tabFuturePart = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.past.rawdata");
        if (configValue != null && configValue.length() > 0)
            tabPastPart = Integer.valueOf(configValue.trim()).intValue();

        // Each summary and hourly set reads its tablespace and period through trim, followed by
        // its three counts in the same order as the raw data set.
        dsmTablespace = trim(properties,
                "valvalia.vmm.tablespace.dsmdata");

        dsmPeriod = trim(properties, "valvalia.vmm.partitioning.period.dsmdata");

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.dsmdata");
        if (configValue != null && configValue.length() > 0)
            dsmRetention = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.future.dsmdata");
        if (configValue != null && configValue.length() > 0)
            dsmFuturePart = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.past.dsmdata");
        if (configValue != null && configValue.length() > 0)
            dsmPastPart = Integer.valueOf(configValue.trim()).intValue();

        wsmTablespace = trim(properties, "valvalia.vmm.tablespace.wsmdata");

        wsmPeriod = trim(properties, "valvalia.vmm.partitioning.period.wsmdata");

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.wsmdata");
        if (configValue != null && configValue.length() > 0)
            wsmRetention = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.future.wsmdata");
        if (configValue != null && configValue.length() > 0)
            wsmFuturePart = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.past.wsmdata");
        if (configValue != null && configValue.length() > 0)
            wsmPastPart = Integer.valueOf(configValue.trim()).intValue();

        msmTablespace = trim(properties, "valvalia.vmm.tablespace.msmdata");

        msmPeriod = trim(properties, "valvalia.vmm.partitioning.period.msmdata");

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.msmdata");
        if (configValue != null && configValue.length() > 0)
            msmRetention = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.future.msmdata");
        if (configValue != null && configValue.length() > 0)
            msmFuturePart = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.past.msmdata");
        if (configValue != null && configValue.length() > 0)
            msmPastPart = Integer.valueOf(configValue.trim()).intValue();

        dbhTablespace = trim(properties,
                "valvalia.vmm.tablespace.dbhdata");

        dbhPeriod = trim(properties, "valvalia.vmm.partitioning.period.dbhdata");

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.dbhdata");
        if (configValue != null && configValue.length() > 0)
            dbhRetention = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.future.dbhdata");
        if (configValue != null && configValue.length() > 0)
            dbhFuturePart = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.past.dbhdata");
        if (configValue != null && configValue.length() > 0)
            dbhPastPart = Integer.valueOf(configValue.trim()).intValue();

        wbhTablespace = trim(properties,
                "valvalia.vmm.tablespace.wbhdata");

        wbhPeriod = trim(properties, "valvalia.vmm.partitioning.period.wbhdata");

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.wbhdata");
        if (configValue != null && configValue.length() > 0)
            wbhRetention = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.future.wbhdata");
        if (configValue != null && configValue.length() > 0)
            wbhFuturePart = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.past.wbhdata");
        if (configValue != null && configValue.length() > 0)
            wbhPastPart = Integer.valueOf(configValue.trim()).intValue();

        mbhTablespace = trim(properties,
                "valvalia.vmm.tablespace.mbhdata");

        mbhPeriod = trim(properties, "valvalia.vmm.partitioning.period.mbhdata");

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.mbhdata");
        if (configValue != null && configValue.length() > 0)
            mbhRetention = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.future.mbhdata");
        if (configValue != null && configValue.length() > 0)
            mbhFuturePart = Integer.valueOf(configValue.trim()).intValue();

        configValue = properties
                .getProperty("valvalia.vmm.partitioning.retention.past.mbhdata");
        if (configValue != null && configValue.length() > 0)
            mbhPastPart = Integer.valueOf(configValue.trim()).intValue();

        // This value isn't trimmed before comparing. "TRUE" and "True" give true, while "true "
        // and "yes" give false. An absent or empty key keeps the declared default of true.
        configValue = properties
                .getProperty("valvalia.vmm.techpack.provision.summaries");
        if (configValue != null && configValue.length() != 0)
            provisionSummariesOnTeckPackInstall = configValue.toLowerCase()
                    .equals("true");

        configValue = properties
                .getProperty("valvalia.vmm.techpack.tablespace.percentagesize");
        // The raw value is tested for length and then trimmed, so a whitespace-only value throws
        // here as it does for the other numeric keys.
        if (configValue != null && configValue.length() != 0)
            tablespacePercentageSpace = Integer.valueOf(configValue.trim())
                    .intValue();

        configValue = properties
                .getProperty("valvalia.vmm.techpack.varchar2.column.size");
        if (configValue != null && configValue.length() > 0)
            varchar2ColSize = Integer.valueOf(configValue.trim()).intValue();

        // A missing or empty value falls back to "SYSTEM". A whitespace-only value has a nonzero
        // length, so it is trimmed to an empty string instead of falling back.
        systemInstance = properties.getProperty("valvalia.vmm.system.fdn");
        if (systemInstance != null && systemInstance.length() != 0)
            systemInstance = systemInstance.trim();
        else
            systemInstance = "SYSTEM";

        configValue = properties
                .getProperty("valvalia.vmm.nc_field_aggregator_defaults.file.name");
        // Here the emptiness test runs on the trimmed value, so a whitespace-only file name leaves
        // the field null.
        if (configValue != null && configValue.trim().length() != 0)
            ncFieldAggregatorDefaultsFileName = configValue.trim();

    }

    /**
     * Lazily creates the instance on the first call. Example: with default.properties missing, new
     * VMMConfig(true) calls initializeForTest, the static field then holds the test object, and
     * the local config is discarded.
     */
    public static VMMConfig getInstance() {
        if (instance == null) {
            VMMConfig config = new VMMConfig(true);
            // the constructor may already have installed the testing instance
            if (instance == null)
                instance = config;
        }
        return instance;
    }

    public boolean isProvisionSummariesOnTechPackInstall() {
        return provisionSummariesOnTeckPackInstall;
    }

    /**
     * Declared after the constructor, but instance initializers run before any constructor body,
     * so a non-empty provision.summaries key overrides this true.
     */
    private boolean provisionSummariesOnTeckPackInstall = true;
    /**
     * No configuration key sets this; only initializeForTest switches it to true.
     */
    private boolean techpackSignatureDisabled = false;

    public boolean isTechpackSignatureDisabled() {
        return techpackSignatureDisabled;
    }

    /**
     * Public and static, so callers can force the test configuration at any time; it discards the
     * current instance and fills a new one. Past partition counts are 1 for the raw and dsm, wsm
     * and msm sets and 52 for dbh, wbh and mbh. varchar2ColSize and the aggregator defaults file
     * name are left at 0 and null, and provision summaries stays true.
     */
    public static void initializeForTest() {

        instance = new VMMConfig(false);

        instance.dsmPeriod = "D";
        instance.dsmRetention = 1;
        instance.dsmPastPart = 1;
        instance.dsmFuturePart = 1;

        instance.wsmPeriod = "W";
        instance.wsmRetention = 1;
        instance.wsmPastPart = 1;
        instance.wsmFuturePart = 1;

        instance.msmPeriod = "M";
        instance.msmRetention = 1;
        instance.msmPastPart = 1;
        instance.msmFuturePart = 1;

        instance.tabPeriod = "D";
        instance.tabRetention = 1;
        instance.tabPastPart = 1;
        instance.tabFuturePart = 1;

        instance.systemInstance = "SYSTEM";

        // The chained assignment gives all three summary tablespaces the same string.
        instance.dsmTablespace = instance.wsmTablespace = instance.msmTablespace = "traffic_large";

        instance.techpackSignatureDisabled = true;

        instance.tablespacePercentageSpace = 10;

        instance.dbhPeriod = "W";
        instance.dbhRetention = 1;
        instance.dbhFuturePart = 1;
        instance.dbhPastPart = 52;
        instance.dbhTablespace = "TRAFFIC_JUMBO";

        instance.wbhPeriod = "M";
        instance.wbhRetention = 1;
        instance.wbhFuturePart = 1;
        instance.wbhPastPart = 52;
        instance.wbhTablespace = "TRAFFIC_JUMBO";

        instance.mbhPeriod = "M";
        instance.mbhRetention = 1;
        instance.mbhFuturePart = 1;
        instance.mbhPastPart = 52;
        instance.mbhTablespace = "TRAFFIC_JUMBO";
    }

    public int getDbhFuturePart() {
        return dbhFuturePart;
    }

    public int getDbhPastPart() {
        return dbhPastPart;
    }

    public String getDbhPeriod() {
        return dbhPeriod;
    }

    public int getDbhRetention() {
        return dbhRetention;
    }

    public String getDbhTablespace() {
        return dbhTablespace;
    }

    public int getDsmFuturePart() {
        return dsmFuturePart;
    }

    public int getDsmPastPart() {
        return dsmPastPart;
    }

    public String getDsmPeriod() {
        return dsmPeriod;
    }

    public int getDsmRetention() {
        return dsmRetention;
    }

    public String getDsmTablespace() {
        return dsmTablespace;
    }

    public int getMbhFuturePart() {
        return mbhFuturePart;
    }

    public int getMbhPastPart() {
        return mbhPastPart;
    }

    public String getMbhPeriod() {
        return mbhPeriod;
    }

    public int getMbhRetention() {
        return mbhRetention;
    }

    public String getMbhTablespace() {
        return mbhTablespace;
    }

    public int getMsmFuturePart() {
        return msmFuturePart;
    }

    public int getMsmPastPart() {
        return msmPastPart;
    }

    public String getMsmPeriod() {
        return msmPeriod;
    }

    public int getMsmRetention() {
        return msmRetention;
    }

    public String getMsmTablespace() {
        return msmTablespace;
    }

    public String getSystemInstance() {
        return systemInstance;
    }

    public int getTabFuturePart() {
        return tabFuturePart;
    }

    public int getTabPastPart() {
        return tabPastPart;
    }

    public String getTabPeriod() {
        return tabPeriod;
    }

    public int getTabRetention() {
        return tabRetention;
    }

    public int getWbhFuturePart() {
        return wbhFuturePart;
    }

    public int getWbhPastPart() {
        return wbhPastPart;
    }

    public String getWbhPeriod() {
        return wbhPeriod;
    }

    public int getWbhRetention() {
        return wbhRetention;
    }

    public String getWbhTablespace() {
        return wbhTablespace;
    }

    public int getWsmFuturePart() {
        return wsmFuturePart;
    }

    public int getWsmPastPart() {
        return wsmPastPart;
    }

    public String getWsmPeriod() {
        return wsmPeriod;
    }

    public int getWsmRetention() {
        return wsmRetention;
    }

    public String getWsmTablespace() {
        return wsmTablespace;
    }

    public int getTablespacePercentageSpace() {
        return tablespacePercentageSpace;
    }

    public String getNCFieldAggregatorDefaultsFileName() {
        return ncFieldAggregatorDefaultsFileName;
    }

    public int getVarchar2ColSize() {
        return varchar2ColSize;
    }

    /**
     * @param varchar2ColSize
     *                default varchar2 column size to set
     */
    public void setVarchar2ColSize(int varchar2ColSize) {
        // Called on the object from getInstance, the change is seen by every later reader of that
        // shared instance.
        this.varchar2ColSize = varchar2ColSize;
    }

}
