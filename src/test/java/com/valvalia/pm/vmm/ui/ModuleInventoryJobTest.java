/*
 * Seeds the inventory through InventoryServiceImpl with three modules: Core, Radio requiring Core,
 * and Old installed then uninstalled. It then checks the text of the module-inventory and
 * uninstalled-module-inventory jobs.
 */
package com.valvalia.pm.vmm.ui;

import java.sql.Connection;

import junit.framework.TestCase;
import oracle.jdbc.pool.OracleDataSource;
import testsupport.AntJobs;

import com.valvalia.pm.vmm.service.InventoryServiceImpl;
import com.valvalia.pm.vmm.service.spi.dictionary.model.RequiredTPModule;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;

public class ModuleInventoryJobTest extends TestCase {

    public void testListsInstalledAndUninstalledModules() throws Exception {
        // Built first so its system properties are set before the connection opens.
        AntJobs jobs = new AntJobs();
        OracleDataSource ds = new OracleDataSource();
        ds.setURL("jdbc:oracle:thin:@localhost:1521:VTDB");
        Connection conn = ds.getConnection();
        InventoryServiceImpl inventory = new InventoryServiceImpl();
        inventory.setConnection(conn);
        inventory.addTPM(module("Core", "1.0"));
        TPModuleInfo radio = module("Radio", "2.0");
        radio.addRequiredTPM(new RequiredTPModule("Core", "1.0"));
        inventory.addTPM(radio);
        TPModuleInfo old = module("Old", "0.9");
        inventory.addTPM(old);
        // Old stays recorded but uninstalled, so only the uninstalled listing should show it.
        inventory.unInstallTPM(old);
        conn.close();

        String out = jobs.run("module-inventory", null);
        // The trailing \n makes "Core" match a whole name; the dependency shows both ways, as
        // Required by on Core and Requires on Radio.
        assertTrue(out, out.indexOf("Module Name:\t\t\tCore\n") >= 0 && out.indexOf("Required by:\t\t\tRadio (2.0)") >= 0);
        assertTrue(out, out.indexOf("Requires:\t\t\tCore (1.0)") >= 0 && out.indexOf("Old") < 0);
        out = jobs.run("uninstalled-module-inventory", null);
        // Core is absent because it is still installed.
        assertTrue(out, out.indexOf("Module Name:\t\t\tOld\n") >= 0 && out.indexOf("Core") < 0);
    }

    /**
     * Each module gets the same fixed vendor; only name and release vary.
     */
    private static TPModuleInfo module(String name, String release) {
        TPModuleInfo module = new TPModuleInfo();
        module.setName(name);
        module.setRelease(release);
        module.setVendor("Acme");
        return module;
    }
}
