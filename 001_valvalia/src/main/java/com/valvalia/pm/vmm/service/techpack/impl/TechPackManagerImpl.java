/*
 * Implements the techpack operations by building a fresh, fully configured Ant task for each call
 * and running it against its own Ant Project. Callers must first set the database URL and the
 * techpack root through the two setters. Every install, uninstall, delete and installed check
 * first calls checkProperties, which throws VMMException while either value is still unset. Each
 * factory method creates a Project, registers task definitions, runs a BootstrapHelper
 * initialisation and then copies the two fields into the task, so no task state is carried from
 * one call to the next.
 */
package com.valvalia.pm.vmm.service.techpack.impl;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.techpack.TechPackManager;
import com.valvalia.pm.vmm.ui.ApplyTechpacksTask;
import com.valvalia.pm.vmm.ui.DeleteTechpackTask;
import com.valvalia.pm.vmm.ui.PatchTechpacksTask;
import com.valvalia.pm.vmm.ui.UninstallTechpackTask;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

public class TechPackManagerImpl implements TechPackManager {

	private static final CTLogger logger = LoggingManager
			.getLogger(TechPackManagerImpl.class);

	/**
	 * Root directory of the techpacks. It is passed to the install, uninstall and delete tasks as
	 * the TP root, and patchTechPack uses it as the parent of the patch folder. It stays null
	 * until setTechPacksLocation succeeds.
	 */
	private String techPacksLocation = null;

	/**
	 * Connection given to every task built here; null until setDatabaseConnectionUrl succeeds.
	 */
	private String databaseConnectionUrl = null;

	public TechPackManagerImpl() {
	}

	public void setTechPacksLocation(String location)
			throws NullPointerException {
		// Null and empty values are both refused with a NullPointerException naming the class and
		// method. A refused call leaves any earlier value in place, so a field that has been set
		// is never empty.
		if (location == null || location.length() == 0)
			throw new NullPointerException(
					new StringBuilder()
							.append(getClass())
							.append(
									"#setTechPacksLocation: the specified location value is null or empty")
							.toString());
		techPacksLocation = location;
	}

	public void setDatabaseConnectionUrl(String url)
			throws NullPointerException {
		if (url == null || url.length() == 0)
			throw new NullPointerException(new StringBuilder().append(
					getClass()).append(
					"#setDatabaseConnectionUrl: - the specified location url is null or empty").toString());
		databaseConnectionUrl = url;
	}

	/**
	 * Supplies the summarize value "DWM" used by every install overload except the one that takes
	 * summaryTypes.
	 */
	private ApplyTechpacksTask getInstallTask() {
		return getInstallTask("DWM");
	}

	private ApplyTechpacksTask getInstallTask(String summarize) {
		ApplyTechpacksTask installerTask= new ApplyTechpacksTask();
		installerTask.setAllowTechPackExtensions(true);
		
		// A new Project is built on every call, so task definitions and properties registered here
		// never leak between operations.
		Project myProject = new Project();
		myProject.setProperty("com.comnitel.config.root", "moduleInventory");
		myProject.addTaskDefinition("wmcInit", BootstrapHelper.class);
		myProject.addTaskDefinition("db", installerTask.getClass());
		Target myTarget = new Target();
		myTarget.setProject(myProject);
		myTarget.setName("ApplyTechpackTask");

		// The helper is executed against the new project before the installer is attached to it,
		// so its initialisation is already done when the task is configured and run.
		BootstrapHelper initTask = new BootstrapHelper();
		initTask.setProject(myProject);
		initTask.setOwningTarget(myTarget);
		initTask.execute();

		installerTask.setProject(myProject);
		installerTask.setSummarize(summarize);
		installerTask.setLcmAdmin("lcm_admin");
		installerTask.setOldLayout(false);
		installerTask.setNewTechpacks("new_techpacks");
		installerTask.setUseFieldIdsForColumns(true);
		// Both fields are read when the task is built, so calling a setter afterwards does not
		// change a task that has already been returned.
		installerTask.setDbConnection(databaseConnectionUrl);
		installerTask.setTPRoot(techPacksLocation);
		installerTask.setUseDefaultTablespaces(true);
		
		return installerTask;
	}
	
	private PatchTechpacksTask getPatchTask() {
		
		// Only the database connection is set on this task; patchTechPack supplies the patch
		// directory on each call instead of a TP root.
		PatchTechpacksTask patchtask = new PatchTechpacksTask();
		Project myProject = new Project();
		myProject.setProperty("com.comnitel.config.root", "moduleInventory");
		myProject.addTaskDefinition("wmcInit", BootstrapHelper.class);
		myProject.addTaskDefinition("db", patchtask.getClass());
		Target myTarget = new Target();
		myTarget.setProject(myProject);
		myTarget.setName("PatchTechpackTask");

		BootstrapHelper initTask = new BootstrapHelper();
		initTask.setProject(myProject);
		initTask.setOwningTarget(myTarget);
		initTask.execute();

		patchtask.setProject(myProject);
		patchtask.setDbConnection(databaseConnectionUrl);		
	
		return patchtask;
	}
		
	private UninstallTechpackTask getUninstallTask() {
		UninstallTechpackTask uninstallerTask= new UninstallTechpackTask();
		Project myProject = new Project();
		myProject.setProperty("com.comnitel.config.root", "moduleInventory");
		myProject.addTaskDefinition("wmcInit", BootstrapHelper.class);
		myProject.addTaskDefinition("db", uninstallerTask.getClass());
		Target myTarget = new Target();
		myTarget.setProject(myProject);
		myTarget.setName("UninstallTechpackTask");

		BootstrapHelper initTask = new BootstrapHelper();
		initTask.setProject(myProject);
		initTask.setOwningTarget(myTarget);
		initTask.execute();

		uninstallerTask.setProject(myProject);
		uninstallerTask.setDbConnection(databaseConnectionUrl);
		uninstallerTask.setTPRoot(techPacksLocation);
		return uninstallerTask;
	}
	
	private DeleteTechpackTask getDeleteTask() { 
		DeleteTechpackTask deleteTask= new DeleteTechpackTask();
		Project myProject = new Project();
		myProject.setProperty("com.comnitel.config.root", "moduleInventory");
		myProject.addTaskDefinition("wmcInit", BootstrapHelper.class);
		myProject.addTaskDefinition("db", deleteTask.getClass());
		Target myTarget = new Target();
		myTarget.setProject(myProject);
		myTarget.setName("UninstallTechpackTask");

		BootstrapHelper initTask = new BootstrapHelper();
		initTask.setProject(myProject);
		initTask.setOwningTarget(myTarget);
		initTask.execute();

		deleteTask.setProject(myProject);
		deleteTask.setDbConnection(databaseConnectionUrl);
		deleteTask.setTPRoot(techPacksLocation);
		return deleteTask;
		
	}
	
	/**
	 * Only null needs checking, because both setters already refuse empty strings.
	 */
	private void checkProperties() throws VMMException {
		if (databaseConnectionUrl == null)
			throw new VMMException(
					"missing property 'databaseConnectionUrl' in service "
							+ getClass());
		if (techPacksLocation == null)
			throw new VMMException(
					"missing property 'techPacksLocation' in service "
							+ getClass());
	}

	public void installAllTechPacks() throws VMMException {
		checkProperties();
		getInstallTask().execute();
	}

	public void installTechPack(String name) throws VMMException {
		checkProperties();
		// Passes the name alone with no version, using the default summarize value.
		getInstallTask().execute(name);
	}

	public void installTechPack(String name, boolean createSummariesToo) throws VMMException {
		checkProperties();
		ApplyTechpacksTask task = getInstallTask();
		task.setCreateSummaryTables(createSummariesToo);
		task.execute(name);
	}
	
	public void installTechPack(String name, String version, boolean createSummariesToo, String summaryTypes)
	throws VMMException {
		checkProperties();
		// Joins name and version with one space: name "core" and version "2.1" give "core 2.1".
		// The capacity is only a starting size and the buffer grows for longer versions. A null
		// name throws NullPointerException at name.length() before any task is built.
		StringBuffer nameAndVersion = new StringBuffer(name.length() + 4);
		nameAndVersion.append(name).append(" ").append(version);
		// The summaryTypes value replaces the "DWM" default.
		ApplyTechpacksTask task = getInstallTask(summaryTypes);
		task.setCreateSummaryTables(createSummariesToo);
		task.execute(nameAndVersion.toString());
	}
	
	public void installTechPack(String name, String version)throws VMMException {
		checkProperties();
		StringBuffer nameAndVersion = new StringBuffer(name.length() + 4);
		nameAndVersion.append(name).append(" ").append(version);
		ApplyTechpacksTask task = getInstallTask();
		task.execute(nameAndVersion.toString());
	}
	
	public void installTechPack(String name, String version, boolean createSummariesToo)
			throws VMMException {
		checkProperties();
		StringBuffer nameAndVersion = new StringBuffer(name.length() + 4);
		nameAndVersion.append(name).append(" ").append(version);

		ApplyTechpacksTask task = getInstallTask();
		task.setCreateSummaryTables(createSummariesToo);
		task.execute(nameAndVersion.toString());
	}

	public void uninstallTechPack(String name) throws VMMException {
		checkProperties();
		UninstallTechpackTask task = getUninstallTask();
		// The name is given through the setter and execute takes no arguments, unlike the install
		// task, which receives the name in execute.
		task.setTechPackName(name);
		task.execute();
	}
	
	public void deleteTechPack(String name) throws VMMException{
		checkProperties();
		DeleteTechpackTask task = getDeleteTask();
		task.setTechPackName(name);
		task.execute();
	}
	
	public boolean isTechPackInstalled(String name) throws VMMException {
		// The uninstall task is used here only for its checkModuleExists query, and its result is
		// returned unchanged; execute is never called in this method.
		if (name != null && name.length() != 0) {
			checkProperties();
			UninstallTechpackTask task = getUninstallTask();
			task.setTechPackName(name);
			return task.checkModuleExists();
		}
		// A null or empty name reaches this point and throws before the configuration is checked.
		throw new VMMException(
				new StringBuilder()
						.append(getClass())
						.append(
								"#isTechPackInstalled: the specified name cannot be null or empty")
						.toString());
	}

	public void patchTechPack(String name, String version, String folder)throws VMMException {
		PatchTechpacksTask task = getPatchTask();
		// The directory is the root, then the platform separator, then the folder: root "/opt/tp"
		// and folder "fix1" give "/opt/tp/fix1" on Unix.
		StringBuffer localInstallation = new StringBuffer(100);
		localInstallation.append(techPacksLocation).append(
				File.separator).append(folder);
		// Failures from the setters or from execute are wrapped below; a failure inside
		// getPatchTask propagates as it was thrown.
		try{
			task.setTechPackName(name);
			task.setTpVersion(version);
			task.setDirName(localInstallation.toString());
			task.execute();
		}
		catch (Exception e) {
			String error= new StringBuilder().append("Unable to patch techpack name=")
			.append(name).append(", version=").append(version).append(", location=")
			.append(localInstallation.toString()).append(". Reason: ")
			.append(e.getMessage()).toString();
			// The message with its cause is logged at debug level and then rethrown as a
			// VMMException that carries the same text and the original exception.
			logger.debug4(error, e);
			throw new VMMException(error, e);
		}
	}	
}
