package com.valvalia.pm.vmm.service;

import java.sql.Connection;
import java.util.Collection;

import junit.framework.TestCase;
import oracle.jdbc.pool.OracleDataSource;

import com.valvalia.pm.vmm.service.spi.archive.dao.ArchiveServiceDAO;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveData;
import com.valvalia.pm.vmm.service.spi.archive.model.ArchiveTableData;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;
import com.valvalia.pm.vmm.service.spi.dictionary.cache.DictionaryCache;
import com.valvalia.pm.vmm.service.spi.dictionary.model.RequiredTPModule;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.vmm.dbservice.impl.JdbcTemplateFactory;
import com.valvalia.vmm.dbservice.object.DBObjectType;

/**
 * The inventory, audit log, archive and descriminators of the VMM, written and read back through
 * the database stand-in's procedures.
 */
public class VmmServicesDatabaseTest extends TestCase {

    public void testInventoryAuditAndArchiveRoundTrip() throws Exception {
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:h2:mem:vmmservices;MODE=Oracle");
        Connection conn = ds.getConnection();
        try {
            InventoryServiceImpl inventory = new InventoryServiceImpl();
            inventory.setConnection(conn);
            inventory.addTPM(module("BASE", null));
            inventory.addTPM(module("RADIO", "BASE"));

            TPModuleInfo base = inventory.getTPModuleInfo("BASE", false);
            assertEquals("5.1", base.getRelease());
            assertEquals(1, base.getDependentTPMList().size());
            assertEquals("RADIO", ((TPModuleIdentifier) base.getDependentTPMList().get(0)).getName());
            TPModuleInfo radio = inventory.getTPModuleInfo("RADIO", false);
            assertEquals(base.getID(), ((TPModuleIdentifier) radio.getRequiredTPMList().get(0)).getID());

            inventory.unInstallTPM(radio);
            assertEquals(1, inventory.getInstallTPMList().size());
            assertTrue(inventory.getTPModuleInfo("BASE", false).getDependentTPMList().isEmpty());
            assertNotNull(inventory.getTPModuleInfo("RADIO", true));

            AuditLogServiceImpl audit = new AuditLogServiceImpl(conn);
            audit.insertAuditLog(new AuditLogData("RADIO", "5.1", 42L, "uninstalled"));
            AuditLogData entry = (AuditLogData) audit.getAuditLogDetails("RADIO").iterator().next();
            assertEquals("uninstalled", entry.getMessage());
            assertEquals(42L, entry.getTimeStamp());

            ArchiveServiceDAO archive = new ArchiveServiceDAO(conn);
            archive.insertArchiveTable(new ArchiveTableData(radio.getID(), "RADIO_CELL_TAB"));
            Collection tables = archive.getArchiveDetails(radio, DBObjectType.TABLE);
            assertEquals("RADIO_CELL_TAB", ((ArchiveData) tables.iterator().next()).getName());

            DescriminatorServiceImpl descriminators = new DescriminatorServiceImpl();
            descriminators.setConnection(conn);
            DescriminatorData tech = new DescriminatorData();
            tech.setName("GSM");
            descriminators.createTechnologies(new DescriminatorData[] {tech, tech});
            DictionaryCache cache = new DictionaryCache(JdbcTemplateFactory.createTemplate(conn));
            cache.setConnection(conn);
            assertTrue(cache.getTechnologyID("GSM") > 0);
            assertEquals(-1, cache.getTableID("RADIO_CELL_TAB"));

            inventory.deleteTPM(radio);
            assertNull(inventory.getTPModuleInfo("RADIO", true));
            assertTrue(archive.getArchiveDetails(radio, DBObjectType.TABLE).isEmpty());
        } finally {
            conn.close();
        }
    }

    private static TPModuleInfo module(String name, String required) {
        TPModuleInfo info = new TPModuleInfo();
        info.setName(name);
        info.setRelease("5.1");
        info.setCompatibleRelease("5.0");
        if (required != null) {
            info.getRequiredTPMList().add(new RequiredTPModule(0, required, "5.1"));
        }
        return info;
    }
}
