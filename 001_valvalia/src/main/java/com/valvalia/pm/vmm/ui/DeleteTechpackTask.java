/*
 * Ant task that deletes a tech pack module while holding the multi-user lock. execute takes the
 * lock, opens an audit connection for failure reporting and calls deleteModule. deleteModule looks
 * up the module, writes a start audit record and drops its views, sequences and tables on an
 * autocommit connection. It then deletes the inventory rows on a transactional connection,
 * commits, and writes a completion record with the elapsed seconds. The tpModuleInfo field is
 * non-null only while a deletion is under way, and a shutdown hook checks it to audit an
 * interrupted run and release the lock. main builds an Ant Project from two arguments and runs the
 * task directly.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.ArchiveServiceImpl;
import com.valvalia.pm.vmm.service.AuditLogServiceImpl;
import com.valvalia.pm.vmm.service.InventoryServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.vmm.dbservice.DBCleanService;
import com.valvalia.vmm.dbservice.object.DBObjectType;
import com.watchmark.common.util.WmSqlUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/**
 * A task used to perform actual TP deletion actions: These are: 1) Drop all
 * views 2) Drop all sequences 3) Drop all tables 4) Clean out all VMM tables
 */
public class DeleteTechpackTask extends MultiUserLockingTask {

	/**
	 * Set through setTechPackName or from the second argument of main, and used as the lookup key
	 * and in every audit message.
	 */
	private String techPackName = null;

	private CTLogger logger = LoggingManager.getLogger(DeleteTechpackTask.class);

	/**
	 * Shared with the shutdown hook. It is non-null from a successful lookup until success or
	 * failure clears it, and it supplies the release for failure audits.
	 */
	private TPModuleInfo tpModuleInfo = null;

	/**
	 * Set and validated by setTPRoot. getWMCROOT needs it set before its first call.
	 */
	private File tpRoot = null;

	private File wmcRoot = null;

	/**
	 * Normal constructor
	 */
	public DeleteTechpackTask() {
		super();
	}

	/**
	 * Inherent method to execute the task
	 * 
	 * @throws BuildException
	 */
	public void execute() throws BuildException {
		// The outer try turns an IOException from acquireLock into a lock-error BuildException,
		// and its finally releases the lock on every path, including when the lock was never
		// acquired.
		try {
			logger.debug3("Acquiring VMM multiuser lock...");

			// When acquireLock returns false, the else branch fails the build; the
			// outer finally still runs first.
			if (acquireLock()) {
				logger.debug3("VMM multiuser lock acquired.");
				AuditLogServiceImpl alsImpl = null;
				try {

					// This audit connection is separate from deleteModule's connections, so
					// handleExecuteException can still record a failure. Autocommit keeps the
					// record even when the inventory changes are rolled back.
					Connection auditLogConnection = getConnection();
					auditLogConnection.setAutoCommit(true);

					alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);

					deleteModule();

					logger.debug1("Teck Pack " + techPackName + " has been successfully deleted");
				} catch (Exception ex) {
					handleExecuteException(ex, alsImpl);
					// Cleared so the shutdown hook treats a later JVM exit as normal, because this
					// failure has already been audited.
					tpModuleInfo = null;
					throw new BuildException(ex);
				} finally {

					closeConnections();

				}
			} else {
				logger.debug3("VMM multiuser lock unavailable.");
				log(logger.localise(com.valvalia.pm.vmm.common.MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]),
					Project.MSG_WARN);
				// Fails the build, as nothing was deleted.
				throw new BuildException(logger.localise(
					com.valvalia.pm.vmm.common.MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]));
			}
		} catch (IOException ioe) {
			throw new BuildException(logger.localise(com.valvalia.pm.vmm.common.MessageCodes.ERROR_ACQUIRING_LOCK,
				new String[]{ioe.getMessage()}), ioe);
		} finally {
			try {
				releaseLock();
				logger.debug3("VMM multiuser lock released.");
			} catch (IOException ioe) {
				// A release failure is only logged, so it never replaces the BuildException
				// already thrown from the try block.
				logger.debug3("Failed to release multiuser lock [" + ioe.getMessage() + "]");
				logger.debug4("", ioe);
			}
		}
	}

	private void deleteModule() throws VMMException, SQLException {
		// DDL runs with autocommit, so dropped objects stay dropped even when the inventory
		// transaction below is rolled back.
		Connection ddlConnection = getConnection();
		ddlConnection.setAutoCommit(true);

		// Must rollback after failure
		Connection dmlConnection = getConnection();
		dmlConnection.setAutoCommit(false);

		Connection auditLogConnection = getConnection();
		auditLogConnection.setAutoCommit(true);

		final AuditLogServiceImpl alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);

		// A hook is registered on each call and stays registered. If the JVM shuts down while
		// tpModuleInfo is still set, it logs and audits an interrupted delete and releases the
		// lock. Otherwise it only logs a normal shutdown.
		Runtime.getRuntime().addShutdownHook(new Thread("TPDeleteShutdown") {

			public void run() {
				logger.debug4("Running DeleteTechpackTask shutdown hook...");
				try {
					if (tpModuleInfo != null) {
						logger.debug4("DeleteTechpackTask interrupted...");
						String installTerminatedMsg = logger.localise(
							MessageCodes.DELETE_TECHPACK_INTERRUPTED, new String[]{techPackName});
						log(installTerminatedMsg);
						AuditLogData ald = new AuditLogData(tpModuleInfo.getName(),
							tpModuleInfo.getRelease(), System.currentTimeMillis(),
							installTerminatedMsg);
						insertAuditLog(alsImpl, ald);
						try {
							releaseLock();
						} catch (IOException ioe) {
							/* IGNORE */
						}
					} else {
						logger.debug4("Normal DeleteTechpackTask shutdown.");
					}
				} catch (Exception e) {
					logger.error(com.valvalia.pm.vmm.common.MessageCodes.CLEANUP_FAILED_ON_TERM,
						new String[]{e.toString()});
				}
				logger.debug4("DeleteTechpackTask shutdown hook complete.");
			}
		});

		try {

			AuditLogData auditLog = null;
			TableManager relationManager = new TableManager(true, true);
			// The inventory and archive services work on dmlConnection, so their reads and the
			// inventory deletion share one uncommitted transaction.
			ServiceManager serviceMgr = new ServiceManager(dmlConnection,
			relationManager, false);
			DBCleanService dbCleanService = new DBCleanService(ddlConnection);
			InventoryServiceImpl inventoryService = (InventoryServiceImpl) serviceMgr
					.getInventoryService();
			ArchiveServiceImpl archiveService = (ArchiveServiceImpl) serviceMgr
					.getArchiveService();

			// A non-null result arms the shutdown hook from here on.
			tpModuleInfo = inventoryService.getTPModuleInfo(techPackName, true);

			/*
			 * Check whether the passed module name is a valid module
			 */
			if (null == tpModuleInfo) {

				// The release is unknown, so a placeholder is used. The thrown exception reaches
				// execute, which writes a second, failure audit record.
				auditLog = new AuditLogData(techPackName, "<not available>", System
						.currentTimeMillis(), "Delete of Tech Pack " + techPackName
					+ " not possible as it is an invalid Tech Pack Module");
				insertAuditLog(alsImpl, auditLog);
				throw new VMMException("Tech Pack " + techPackName + " does not exist");
			}

			// Store the start time of the delete action to allow for the calculation of the time
			// taken
			// for the delete action to complete
			long start = System.currentTimeMillis();
			auditLog = new AuditLogData(techPackName, tpModuleInfo.getRelease(), start, logger
					.localise(MessageCodes.DELETE_TACHPACK_STARTED, new String[]{techPackName}));
			logger.debug1("Just about to insert delete start audit log info techpackname = "
				+ techPackName + " Release = " + tpModuleInfo.getRelease()
				+ System.currentTimeMillis());
			insertAuditLog(alsImpl, auditLog);

			// Objects are dropped in the order views, sequences, tables, and each list is read
			// from the archive details before deleteTPM removes the module's inventory.
			Collection viewList = archiveService.getArchiveDetails(tpModuleInfo, DBObjectType.VIEW);
			logger.debug1("Deleting all views " + viewList.size());
			dbCleanService.dropViews(viewList);

			Collection seqList = archiveService.getArchiveDetails(tpModuleInfo,
				DBObjectType.SEQUENCE);
			logger.debug1("Deleting all seqs " + seqList.size());
			dbCleanService.dropSequences(seqList);

			Collection tableList = archiveService.getArchiveDetails(tpModuleInfo,
				DBObjectType.TABLE);
			logger.debug1("Deleting all tables " + tableList.size());
			dbCleanService.dropTables(tableList);

			logger.debug1("CLEAN OUT VMM INVENTORY ");
			//Clean out all vmm inventory relating to the tech pack
			inventoryService.deleteTPM(tpModuleInfo);

			// Execute all statements outstanding
			dbCleanService.closePreparedStatements();

			// Before this commit any exception leaves the inventory deletion uncommitted, and the
			// rollback in finally undoes it.
			dmlConnection.commit();
			logger.debug1("DELETE TECH PACK COMPLETE ");
			// The elapsed time is whole seconds from integer division; for example, 12,345 ms
			// since start is reported as "12".
			auditLog = new AuditLogData(techPackName, tpModuleInfo.getRelease(), System
					.currentTimeMillis(), logger.localise(MessageCodes.DELETE_TECHPACK_INFO,
				new String[]{techPackName,
					new Long((System.currentTimeMillis() - start) / 1000).toString()}));

			insertAuditLog(alsImpl, auditLog);
			tpModuleInfo = null;
		} finally {
			//Close the dmlConnection
			WmSqlUtil.rollbackAndClose(dmlConnection);
			WmSqlUtil.closeConnection(ddlConnection);
			WmSqlUtil.closeConnection(auditLogConnection);
		}

	}

	/**
	 * Action to perform if an exception is thrown whilst performing the execute
	 * method.
	 * 
	 * @param e
	 *            The exception thrown
	 * @param alsImpl
	 *            The audit log service used to record the failure
	 */
	private void handleExecuteException(Exception e, AuditLogServiceImpl alsImpl) {

		// alsImpl is null when getConnection or getInstance failed in execute, and then no failure
		// record is written.
		if (logger.isDebug2On()) {
			logger.debug2("Entering DeleteTechpackTask.handleExecuteException");
		}

		if (null != e && alsImpl != null) {
			String release = "<not available>";
			// The release is available only when the module lookup had succeeded before the
			// failure.
			if (tpModuleInfo != null) {
				release = tpModuleInfo.getRelease();
			}
			AuditLogData auditLog = new AuditLogData(techPackName, release, System
					.currentTimeMillis(), logger.localise(MessageCodes.DELETE_TECHPACK_FAILED,
				new String[]{techPackName,
					"The following Exception was thrown: " + e.getMessage()}));

			insertAuditLog(alsImpl, auditLog);

			if (logger.isDebug4On()) {
				logger.debug4("Unable to delete techpack: " + techPackName + ". Reason: "
					+ e.getMessage(), e);
			}
		} else {
			logger
					.debug2("Either the Exception object or the connection object passed in were null so returning with adding a row to the the audit log table");
		}

	}

	/**
	 * Audit failures are logged as warnings and never thrown, so they neither abort a deletion nor
	 * hide its original exception.
	 */
	private void insertAuditLog(AuditLogServiceImpl alsImpl, AuditLogData auditLog) {
		if (alsImpl != null && auditLog != null) {
			try {
				alsImpl.insertAuditLog(auditLog);
			} catch (Exception auditLogEx) {
				logger.warn(MessageCodes.AUDITLOG_INSERT_ERROR, new String[]{auditLog.toString(),
					auditLogEx.toString()});
			}
		}
	}

	/**
	 * Main method to execute the delete Tech pack task.
	 * 
	 * @param args
	 *            dbConnectionStr techPackName
	 */
	public static void main(String[] args) throws BuildException {

		// Exactly two arguments are accepted, and any other count fails. args[0] serves both as
		// the config root property and as the database connection setting.
		int numArgs = args.length;
		DeleteTechpackTask task = null;

		switch (numArgs) {
			case 2 :

				task = new DeleteTechpackTask();
				Project project = new Project();

				project.setProperty("com.comnitel.config.root", args[0]);
				project.addTaskDefinition("wmcInit", BootstrapHelper.class);
				project.addTaskDefinition("db", task.getClass());

				Target target = new Target();
				target.setProject(project);
				target.setName("deleteTechPack");

				// Bootstrapping runs against the new Project before the task is given the project
				// and run.
				BootstrapHelper helper = new BootstrapHelper();
				helper.setProject(project);
				helper.setOwningTarget(target);
				helper.execute();

				task.setProject(project);
				task.setDbConnection(args[0]);
				task.setTechPackName(args[1]);
				task.execute();
				break;
			default :
				throw new BuildException("Incorrect number of args supplied.");
		}
	}

	/**
	 * @return Returns the techPackName.
	 */
	public String getTechPackName() {
		return techPackName;
	}

	/**
	 * @param techPackName
	 *            The techPackName to set.
	 */
	public void setTechPackName(String techPackName) {
		this.techPackName = techPackName;
	}

	/**
	 * Builds a text listing of the modules that are not installed
	 * 
	 * @return the listing of uninstalled modules
	 * @throws VMMException
	 */
	public String listUninstalledModules() throws VMMException {
		// Lists modules from the inventory service's getUninstallTPMList.
		Connection connection = getConnection();

		InventoryServiceImpl service = new InventoryServiceImpl();
		service.setConnection(connection);
		List modules = service.getUninstallTPMList();
		StringBuffer buf = new StringBuffer();
		boolean hasRows = false;
		boolean firstPass = true;

		for (int i = 0; i < modules.size(); i++) {
			// The header is written only before the first module. For two modules the result is
			// the header, a blank line, then one toString line per module.
			if (firstPass) {
				buf.append("The following Tech Pack Modules are uninstalled:\n");
				buf.append('\n');
			}

			TPModuleInfo module = (TPModuleInfo) modules.get(i);

			buf.append(module.toString());
			buf.append('\n');

			firstPass = false;
			hasRows = true;
		}

		// An empty list yields only the "No Tech Pack Modules are uninstalled." message.
		if (!hasRows)
			buf.append("No Tech Pack Modules are uninstalled.");

		return buf.toString();
	}

	public void setTPRoot(String dir) {
		// The field is assigned before validation, so it keeps the rejected path even when a
		// BuildException is thrown.
		tpRoot = new File(dir);

		if (!tpRoot.exists())
			throw new BuildException("TPRoot " + dir + " does not exist");

		if (!tpRoot.isDirectory())
			throw new BuildException(dir + " is not a directory");
	}

	/**
	 * Computed once and cached, so a later setTPRoot does not change it. setTPRoot must have been
	 * called first.
	 */
	protected File getWMCROOT() {
		if (wmcRoot == null) 
		{
			String tpRootDir = tpRoot.getAbsolutePath();
			// Keeps the absolute path up to the first "admin", e.g. "/opt/wmc/admin/tp" gives
			// "/opt/wmc/". A path without "admin" makes indexOf return -1, and substring then
			// throws StringIndexOutOfBoundsException.
			String wmcrootDir = tpRootDir.substring(0, tpRootDir.indexOf("admin"));
			wmcRoot = new File(wmcrootDir);
		}

		return wmcRoot;
	}

}
