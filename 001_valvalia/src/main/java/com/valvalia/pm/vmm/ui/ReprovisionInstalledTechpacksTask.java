/*
 * Ant task that, while holding the VMM multi-user lock, re-provisions NC attribute column fields
 * in the data dictionary as expression fields. execute acquires the lock, opens an autocommit
 * audit connection and calls upgradeTechpacks, which updates the dictionary tables in one
 * transaction, commits, writes audit rows, and triggers a dictionary import when any field
 * changed. The inProgress flag is shared with a JVM shutdown hook, so an interrupted run is
 * recorded in the audit log. setTPRoot must be called before anything derives the WMC root or conf
 * directory from it. main bootstraps a standalone Project from two arguments.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.AuditLogServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.dictionary.NCFieldAggregatorDefaults;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.dictionary.DictionaryService;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.watchmark.common.util.WmSqlUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

public class ReprovisionInstalledTechpacksTask extends MultiUserLockingTask {

	private CTLogger logger = LoggingManager
			.getLogger(ReprovisionInstalledTechpacksTask.class);

	private File tpRoot = null;

	private File wmcRoot = null;

	private File vmmConfDir = null;

	/**
	 * True only between the start of the dictionary updates and their commit; the shutdown hook
	 * reads it to tell an interruption from a normal exit.
	 */
	private boolean inProgress = false;

	private boolean allowTableExtensions = true;

	private boolean useFieldIdsForColumns = true;

	/**
	 * Any failure after the lock is taken is audited and rethrown as BuildException; failing to
	 * get the lock also fails the task rather than silently skipping work.
	 */
	public void execute() throws BuildException {
		try {
			logger.debug3("Acquiring VMM multiuser lock...");
			if (acquireLock()) {
				logger.debug3("VMM multiuser lock acquired.");

				AuditLogServiceImpl alsImpl = null;

				try {
					// A separate autocommit connection keeps the failure audit row even though the
					// DML work is rolled back.
					Connection auditLogConnection = getConnection();
					auditLogConnection.setAutoCommit(true);
					alsImpl = AuditLogServiceImpl
							.getInstance(auditLogConnection);

					upgradeTechpacks();
					logger.debug1("Techpacks have been successfully upgraded.");
				} catch (Exception ex) {
					// alsImpl is still null if opening the audit connection failed, in which case
					// no audit row is written.
					handleExecuteException(ex, alsImpl);
					// Cleared so the shutdown hook does not also report this run as interrupted.
					inProgress = false;
					throw new BuildException(ex);
				} finally {
					closeConnections();
				}
			} else {
				logger.debug3("VMM multiuser lock unavailable.");
				log(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]),
						Project.MSG_WARN);
				// Fails the task, as no work was done while the lock is held by another user.
				throw new BuildException(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK,
						new String[0]));
			}
		} catch (IOException ioe) {
			// Only acquiring the lock can throw IOException here, because the inner block catches
			// every Exception.
			throw new BuildException(logger.localise(
					MessageCodes.ERROR_ACQUIRING_LOCK,
					new String[] { ioe.getMessage() }), ioe);
		} finally {
			try {
				// Release runs on every exit path; a release failure is only logged so it cannot
				// hide the task's own result.
				releaseLock();
				logger.debug3("VMM multiuser lock released.");
			} catch (IOException ioe) {
				logger.debug3("Failed to release multiuser lock [" + ioe.getMessage() + "]");
				logger.debug4("", ioe);
			}
		}
	}

	private void upgradeTechpacks() throws VMMException, SQLException {

		Connection dmlConnection = getConnection();
		// Autocommit is off so every rename and aggregator update commits together, and the
		// finally block discards them if anything fails first.
		dmlConnection.setAutoCommit(false);

		Connection auditLogConnection = getConnection();
		auditLogConnection.setAutoCommit(true);
		final AuditLogServiceImpl alsImpl = AuditLogServiceImpl
				.getInstance(auditLogConnection);

		// On JVM shutdown during an unfinished run, writes an "interrupted" audit row and releases
		// the lock, since the normal finally blocks may not run.
		Runtime.getRuntime().addShutdownHook(
				new Thread("TPUpgradeShutdown") {
					public void run() {
						logger.debug4("Running ReprovisionInstalledTechpacksTask shutdown hook...");
						try {
							if (inProgress) {
								logger.debug4("ReprovisionInstalledTechpacksTask interrupted...");
								String upgradeTerminatedMsg = logger
										.localise(MessageCodes.REPROVISION_TECHPACK_INTERRUPTED, new String[0]);
								log(upgradeTerminatedMsg);
								AuditLogData ald = new AuditLogData(
										"ALL",
										"ALL",
										System.currentTimeMillis(),
										upgradeTerminatedMsg);
								insertAuditLog(alsImpl, ald);
								try {
									releaseLock();
								} catch (IOException ioe) {
									// Ignore
								}
							} else {
								logger.debug4("Normal ReprovisionInstalledTechpacksTask shutdown.");
							}
						} catch (Exception e) {
							logger.error(MessageCodes.CLEANUP_FAILED_ON_TERM,
									new String[] { e.toString() });
						}
						logger.debug4("ReprovisionInstalledTechpacksTask shutdown hook complete.");
					}
				});

		try {

			long start = System.currentTimeMillis();

			int totalAttributeFieldCount = 0;
			int totalReProvisionedFieldCount = 0;

			inProgress = true;
			AuditLogData auditLog = null;

			TableManager relationManager = new TableManager(allowTableExtensions, useFieldIdsForColumns);

			ServiceManager serviceMgr = new ServiceManager(dmlConnection,
					relationManager, getVMMConfDir(), useFieldIdsForColumns);
			DictionaryService dictionary = serviceMgr.getDictionaryService();
			NCFieldAggregatorDefaults ncFieldAggregatorDefaults = serviceMgr
					.getNCFieldAggregatorDefaults();

			// Aggregator defaults are checked before any update, so a missing configuration leaves
			// the dictionary untouched.
			if (ncFieldAggregatorDefaults == null) {
				logger.error(MessageCodes.NC_FIELD_AGG_DEFS_REQUIRED_BUT_NOT_AVAILABLE, new String[0]);
				throw new VMMException(
						logger.localise(MessageCodes.NC_FIELD_AGG_DEFS_REQUIRED_BUT_NOT_AVAILABLE, new String[0]));
			}

			Statement s = dmlConnection.createStatement();
			// Selects column-type ('C') fields in the 'EXT' field group, together with their
			// entity and dictionary names.
			ResultSet r = s.executeQuery("SELECT f.field_id, e.entity_name, n.name FROM wmd_field_def f, wmd_field_group g, wmd_dict_name n, wmn_entity e WHERE f.field_group_id = g.field_group_id AND f.field_id = n.field_id AND f.entity_id = e.entity_id AND g.field_group_short = 'EXT' AND f.field_type = 'C'");
			if (r.next()) {
				PreparedStatement updateDictName = dmlConnection.prepareStatement("UPDATE wmd_dict_name SET name = ? WHERE field_id = ?");
				PreparedStatement updateFieldDef = dmlConnection.prepareStatement("UPDATE wmd_field_def SET field_aggregator = ? WHERE field_id = ?");
				do {
					totalAttributeFieldCount++;
					long fieldId = r.getLong(1);
					String entityName = r.getString(2);
					String fieldName = r.getString(3);
					// The "&" prefix marks a field already re-provisioned, making reruns
					// idempotent: "ifSpeed" becomes "&ifSpeed", while "&ifSpeed" is skipped.
					if (fieldName.startsWith("&")) {
						if (logger.isDebug4On()) {
							logger.debug4("Field " + entityName + "." + fieldName + " is up to date.");
						}
					} else {
						updateDictName.setString(1, "&" + fieldName);
						updateDictName.setLong(2, fieldId);
						updateDictName.executeUpdate();

						// The default aggregator is looked up by the unprefixed field name.
						String fieldAggregator = ncFieldAggregatorDefaults.getDefaultFieldAggregator(fieldName);
						updateFieldDef.setString(1, fieldAggregator);
						updateFieldDef.setLong(2, fieldId);
						updateFieldDef.executeUpdate();

						// The field's column data is wrapped into an ExpressionData and registered
						// as an expression field in the dictionary.
						ColumnData columnData = dictionary.retrieveColumnField(entityName, fieldName);
						ExpressionData expressionData = new ExpressionData(columnData);
						dictionary.addExpressionField(expressionData, false);
						totalReProvisionedFieldCount++;
					}
				} while (r.next());
			} else {
				if (logger.isDebug1On()) {
					logger.debug1("No NC Attribute fields to be re-provisioned.");
				}
			}

			// The "started" row carries the start time but is written only after the updates, just
			// before the commit.
			auditLog = new AuditLogData("ALL", "ALL", start, logger.localise(MessageCodes.REPROVISION_TECHPACK_STARTED, new String[0]));
			insertAuditLog(alsImpl, auditLog);
			dmlConnection.commit();

			// Cleared right after the commit, because from here a shutdown no longer loses work.
			inProgress = false;

			if (logger.isDebug1On()) {
				logger.debug1(totalReProvisionedFieldCount + " of " + totalAttributeFieldCount + " NC Attribute fields were re-provisioned.");
			}

			// Elapsed time is reported in whole seconds by integer division, e.g. 4500 ms gives
			// "4".
			auditLog = new AuditLogData(
					"ALL",
					"ALL",
					System.currentTimeMillis(),
					logger.localise(
							MessageCodes.REPROVISION_TECHPACK_COMPLETED,
							new String[] { new Long(
									(System.currentTimeMillis() - start) / 1000)
									.toString() }));
			insertAuditLog(alsImpl, auditLog);
			logger.debug1("UPGRADE TECH PACKS COMPLETE.");

			// The dictionary import runs only if at least one field was changed.
			if (totalReProvisionedFieldCount > 0) {
				enableDictionaryTask();
				runDictionaryTask();
			}
		} finally {
			// After a successful commit the rollback has nothing to undo; on an exception it
			// discards every uncommitted update.
			WmSqlUtil.rollbackAndClose(dmlConnection);
			WmSqlUtil.closeConnection(auditLogConnection);
		}
	}

	/**
	 * Writes a "failed" audit row with the exception message, or only logs when either argument is
	 * null.
	 */
	private void handleExecuteException(Exception e, AuditLogServiceImpl alsImpl) {
		if (logger.isDebug2On()) {
			logger.debug2("Entering ReprovisionInstalledTechpacksTask.handleExecuteException");
		}
		if (null != e && alsImpl != null) {
			AuditLogData auditLog = new AuditLogData(
					"ALL",
					"ALL",
					System.currentTimeMillis(),
					logger.localise(
							MessageCodes.REPROVISION_TECHPACK_FAILED,
							new String[] { "Reason: " + e.getMessage() }));
			insertAuditLog(alsImpl, auditLog);

			if (logger.isDebug4On()) {
				logger.debug4("Unable to upgrade techpacks. Reason: "
						+ e.getMessage(), e);
			}
		} else {
			logger.debug2("Either the Exception object or the connection object passed in were null so returning with adding a row to the the audit log table");
		}
	}

	/**
	 * Insert the audit log
	 *
	 * @param alsImpl
	 *            AuditLogServiceImpl
	 * @param auditLog
	 *            AuditLogData
	 */
	private void insertAuditLog(AuditLogServiceImpl alsImpl, AuditLogData auditLog) {
		// Audit failures are only warned about, so audit logging never aborts or changes the
		// outcome of the upgrade.
		if (alsImpl != null && auditLog != null) {
			try {
				alsImpl.insertAuditLog(auditLog);
			} catch (Exception auditLogEx) {
				logger.warn(MessageCodes.AUDITLOG_INSERT_ERROR, new String[] {
						auditLog.toString(), auditLogEx.toString() });
			}
		}
	}

	/**
	 * Validates eagerly, so a bad path fails when the attribute is set rather than during
	 * execution.
	 */
	public void setTPRoot(String dir) {
		this.tpRoot = new File(dir);
		if (!tpRoot.exists()) {
			throw new BuildException("TPRoot " + dir + " does not exist");
		}
		if (!tpRoot.isDirectory()) {
			throw new BuildException(dir + " is not a directory");
		}
	}

	public void setUseFieldIdsForColumns(boolean useFieldIdsForColumns) {
		this.useFieldIdsForColumns = useFieldIdsForColumns;
	}

	public boolean getUseFieldIdsForColumns() {
		return this.useFieldIdsForColumns;
	}

	/**
	 * Cached. The WMC root is the tpRoot path cut just before the first "admin", e.g.
	 * "/opt/wm/admin/tp" gives "/opt/wm/". It throws StringIndexOutOfBoundsException if the path
	 * has no "admin".
	 */
	protected File getWMCROOT() {
		if (this.wmcRoot == null) {
			String tpRootDir = this.tpRoot.getAbsolutePath();
			String wmcrootDir = tpRootDir.substring(0, tpRootDir
					.indexOf("admin"));
			this.wmcRoot = new File(wmcrootDir);
		}
		return this.wmcRoot;
	}

	/**
	 * Cached. Resolves to conf/vmm under the WMC root, and is passed to ServiceManager.
	 */
	private File getVMMConfDir() {
		if (this.vmmConfDir == null) {
			File confDir = new File(getWMCROOT(), "conf");
			this.vmmConfDir = new File(confDir, "vmm");
		}
		return this.vmmConfDir;
	}

	/**
	 * A failure is logged as a warning and does not fail the task.
	 */
	public void enableDictionaryTask() {
		WmDDImporterInvoker ddImporter = new WmDDImporterInvoker(
				getWMCROOT());
		try {
			ddImporter.enableDictionaryTask();
		} catch (RunDictionaryTaskException e) {
			log(logger.localise(MessageCodes.RUN_DICTIONARY_FAILED, new String[0]),
					Project.MSG_WARN);
		}
	}

	/**
	 * As with enabling, an import failure is reported only as a warning after the dictionary
	 * changes have been committed.
	 */
	public void runDictionaryTask() {
		WmDDImporterInvoker ddImporter = new WmDDImporterInvoker(
				getWMCROOT());
		try {
			ddImporter.runDictionaryTask();
		} catch (RunDictionaryTaskException e) {
			log(logger.localise(MessageCodes.RUN_DICTIONARY_FAILED, new String[0]),
					Project.MSG_WARN);
		}
	}

	public static void main(String[] args) throws BuildException {

		int numArgs = args.length;

		// Exactly two arguments are accepted; the first is the config root and the second is the
		// connection name.
		switch (numArgs) {
		case 2:
			ReprovisionInstalledTechpacksTask task = new ReprovisionInstalledTechpacksTask();
			Project project = new Project();
			// args[0] becomes the config root property set on the project before bootstrapping.
			project.setProperty("com.comnitel.config.root", args[0]);
			project.addTaskDefinition("wmcInit", BootstrapHelper.class);
			project.addTaskDefinition("db", task.getClass());

			Target target = new Target();
			target.setProject(project);
			target.setName("upgradeTechPack");

			BootstrapHelper helper = new BootstrapHelper();
			helper.setProject(project);
			helper.setOwningTarget(target);
			// The bootstrap helper runs against the same project, under a target named
			// upgradeTechPack, before the task is configured and executed.
			helper.execute();

			task.setProject(project);
			// args[1] names the database connection the task uses.
			task.setDbConnection(args[1]);
			task.execute();
			break;

		default:
			throw new BuildException("Incorrect number of args supplied.");
		}
	}
}
