/*
 * Reports, as an Ant task, the tech pack modules that an InventoryServiceImpl lists as
 * uninstalled, using a connection from DatabaseTask. execute builds the text with
 * listUninstalledModules, logs it at info level and closes the connections in a finally block.
 * Each module line comes from ModuleInventoryTask.format, so the output uses that task's layout.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.InventoryServiceImpl;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/*******************************************************************************
 * Ant task that lists the uninstalled Tech Pack Modules.
 ******************************************************************************/
public class UninstallModuleInventoryTask extends DatabaseTask {

    private File debugDir = null;

    /**
     * Rejects a path that does not exist or is not a directory, so debugDir is only set to an
     * existing directory.
     */
    public void setDebugDir(String dir) {
        this.debugDir = new File(dir);
        if (!this.debugDir.exists()) {
            throw new BuildException("debugDir " + dir + " does not exist");
        }
        if (!this.debugDir.isDirectory()) {
            throw new BuildException(dir + " is not a directory");
        }
    }

    public void execute() throws BuildException {
        try {
            log(listUninstalledModules(),Project.MSG_INFO);
        } catch (VMMException ex) {
            throw new BuildException(ex);
        } finally {
            closeConnections();
        }
        return;
    }

    public String listUninstalledModules() throws VMMException {

        // The connection is handed to the service, which runs its queries on it; execute later
        // closes it through closeConnections.
        Connection con = getConnection();

		//construct an InventoryServiceImpl
		InventoryServiceImpl inventoryService =
			new InventoryServiceImpl();

		inventoryService.setConnection(con);

        List modules = inventoryService.getUninstallTPMList();
        StringBuffer buf = new StringBuffer();
        boolean firstPass = true;
        boolean hasRows = false;

        for (int i = 0; i < modules.size(); i++) {
        	// The header and a blank line are written only before the first module, e.g. two
        	// modules give the header, a blank line, then two formatted lines.
        	if (firstPass) {
        		buf.append("The following Tech Pack Modules are uninstalled:\n");
        		buf.append('\n');
        	}
            TPModuleInfo moduleInfo = (TPModuleInfo) modules.get(i);
            buf.append(ModuleInventoryTask.format(moduleInfo));
            buf.append('\n');
            firstPass = false;
            hasRows = true;
        }
        // An empty list yields just this sentence, with no header.
        if (!hasRows) {
        	buf.append("No Tech Pack Modules are uninstalled.");
        }
        return buf.toString();
    }

    public static void main(String[] args) {
        UninstallModuleInventoryTask mit = new UninstallModuleInventoryTask();
        Project project = new Project();
        project.setProperty("com.comnitel.config.root", args[0]);
        project.addTaskDefinition("wmcInit", BootstrapHelper.class);
        project.addTaskDefinition("db", mit.getClass());
        Target target = new Target();
        target.setProject(project);
        target.setName("UninstallModuleInventoryTask");
        BootstrapHelper bootstrapHelper = new BootstrapHelper();
        bootstrapHelper.setProject(project);
        bootstrapHelper.setOwningTarget(target);
        bootstrapHelper.execute();
        mit.setProject(project);
        // Only args[0], the config root, is read; the connection name is fixed to vtdb.
        mit.setDbConnection("vtdb");
        mit.execute();
    }
}
