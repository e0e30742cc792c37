/*
 * Builds one instance of each VMM service for a job and points them all at the same connection, so
 * they all read and write through it. The dictionary service also gets a JDBC template made from
 * that connection. Services are handed out through typed getters or through getService by numeric
 * id. The manager also holds a DBServiceManager and a summary-table flag that it only stores, and
 * it loads the NC field aggregator defaults from the configuration folder on request.
 */
package com.valvalia.pm.vmm.service;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.dictionary.NCFieldAggregatorDefaults;
import com.valvalia.pm.vmm.service.dictionary.NCFieldAggregatorDefaultsLoader;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.archive.ArchiveService;
import com.valvalia.pm.vmm.service.spi.dictionary.DictionaryService;
import com.valvalia.pm.vmm.service.spi.inventory.InventoryService;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.vmm.dbservice.DBServiceManager;
import com.valvalia.vmm.dbservice.impl.JdbcTemplateFactory;

import java.io.File;
import java.sql.Connection;

/**
 * Creates the VMM services of one job, all working on the same (DML) connection, and hands them
 * out by id: 100 descriminator, 200 network, 300 dictionary, 600 inventory.
 */
public class ServiceManager {

    /**
     * The ids accepted by getService; the archive service has no id and is reached only through
     * getArchiveService.
     */
    public static final int DESCRIMINATOR_SERVICE = 100;
    public static final int NETWORK_SERVICE = 200;
    public static final int DICTIONARY_SERVICE = 300;
    public static final int INVENTORY_SERVICE = 600;

    private final Connection conn;

    /** The VMM configuration folder, or null when the job has none */
    private final File vmmConfDir;

    /**
     * Created here without a connection; the constructor sets one on each before the manager is
     * returned.
     */
    private final DescriminatorServiceImpl descriminatorService = new DescriminatorServiceImpl();
    private final NetworkServiceImpl networkService = new NetworkServiceImpl();
    /**
     * Not initialised inline because it needs the connection and table manager passed to the
     * constructor.
     */
    private final DictionaryServiceImpl dictionaryService;
    private final InventoryServiceImpl inventoryService = new InventoryServiceImpl();
    private final ArchiveServiceImpl archiveService = new ArchiveServiceImpl();

    /**
     * Null until setDBServiceManager is called; getDBServiceManager returns whatever was last set.
     */
    private DBServiceManager dbServiceManager = null;

    private boolean createSummaryTables = false;

    /**
     * Passes no configuration folder, so getNCFieldAggregatorDefaults always returns null for a
     * manager built this way.
     */
    public ServiceManager(Connection conn, TableManager tableManager, boolean useFieldIdsForColumns)
            throws VMMException {
        this(conn, tableManager, null, useFieldIdsForColumns);
    }

    public ServiceManager(Connection conn, TableManager tableManager, File vmmConfDir,
            boolean useFieldIdsForColumns) throws VMMException {
        // Checked first, so no service is created with a null connection.
        if (conn == null)
            throw new VMMException("ServiceManager: the specified connection is null");
        this.conn = conn;
        this.vmmConfDir = vmmConfDir;
        dictionaryService = new DictionaryServiceImpl(tableManager,
                JdbcTemplateFactory.createTemplate(conn), useFieldIdsForColumns);
        descriminatorService.setConnection(conn);
        networkService.setConnection(conn);
        dictionaryService.setConnection(conn);
        inventoryService.setConnection(conn);
        archiveService.setConnection(conn);
    }

    /**
     * Returns the service of the given id (100, 200, 300 or 600), or null for another id.
     */
    public Object getService(int id) {
        // Example: getService(300) returns the dictionary service, while 400 or any other unlisted
        // id returns null, so callers must check the result before casting it.
        switch (id) {
        case DESCRIMINATOR_SERVICE:
            return descriminatorService;
        case NETWORK_SERVICE:
            return networkService;
        case DICTIONARY_SERVICE:
            return dictionaryService;
        case INVENTORY_SERVICE:
            return inventoryService;
        default:
            return null;
        }
    }

    public DescriminatorServiceImpl getDescriminatorService() {
        return descriminatorService;
    }

    public NetworkServiceImpl getNetworkService() {
        return networkService;
    }

    public DictionaryService getDictionaryService() {
        return dictionaryService;
    }

    public InventoryService getInventoryService() {
        return inventoryService;
    }

    public ArchiveService getArchiveService() {
        return archiveService;
    }

    public DBServiceManager getDBServiceManager() {
        return dbServiceManager;
    }

    public void setDBServiceManager(DBServiceManager dbServiceManager) {
        this.dbServiceManager = dbServiceManager;
    }

    public boolean getCreateSummaryTables() {
        return createSummaryTables;
    }

    public void setCreateSummaryTables(boolean createSummaryTables) {
        this.createSummaryTables = createSummaryTables;
    }

    /**
     * Loads the NC field aggregator defaults from the file that VMMConfig names
     * (valvalia.vmm.nc_field_aggregator_defaults.file.name) in the VMM configuration folder.
     * @return the defaults, or null when no folder or no file name is configured
     */
    public NCFieldAggregatorDefaults getNCFieldAggregatorDefaults() throws VMMException {
        // Read from VMMConfig on every call rather than cached in this object.
        String fileName = VMMConfig.getInstance().getNCFieldAggregatorDefaultsFileName();
        if (vmmConfDir == null || fileName == null)
            return null;
        // Example: folder conf and file name defaults.xml give the file conf/defaults.xml; the
        // loader also receives the shared connection.
        return NCFieldAggregatorDefaultsLoader.load(new File(vmmConfDir, fileName), conn);
    }
}
