package com.valvalia.pm.vmm.test.ui;

import com.comnitel.ant.BootstrapHelper;
import com.valvalia.pm.vmm.test.BaseRTest;
import com.valvalia.pm.vmm.ui.UninstallModuleInventoryTask;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/**
 *
 * It's a JUnit Test Case for testing UninstalledModuleInventoryList 
 */
public class UninstalledModuleInventoryList extends BaseRTest {
    /**
     * Creates a new UninstalledModuleInventoryList object.
     *
     * @param testCase name of the test case
     */
    public UninstalledModuleInventoryList(String testCase) {
        super(testCase);
    }

    /**
     * Bootstraps an Ant project and runs the uninstall module inventory task against the test database.
     */
    public void testExecute() {
        // The task object is created first so that its runtime class can be registered as the "db"
        // task definition below.
        UninstallModuleInventoryTask task = new UninstallModuleInventoryTask();
        Project project = new Project();
        project.setProperty("com.comnitel.config.root", "moduleInventory");
        project.addTaskDefinition("wmcInit", BootstrapHelper.class);
        project.addTaskDefinition("db", task.getClass());

        Target target = new Target();
        target.setProject(project);
        target.setName("UninstallModuleInventoryTask");

        // The bootstrap helper must run before the task executes, with the same project and an
        // owning target, so the configuration under "moduleInventory" is in place when the task
        // looks up its connection.
        BootstrapHelper bootstrapHelper = new BootstrapHelper();
        bootstrapHelper.setProject(project);
        bootstrapHelper.setOwningTarget(target);
        bootstrapHelper.execute();

        task.setProject(project);
        // _dbUrl is either a connection name from the configuration files or a full "jdbc:" URL,
        // which is used as is.
        task.setDbConnection(_dbUrl);
        task.execute();
    }
}
