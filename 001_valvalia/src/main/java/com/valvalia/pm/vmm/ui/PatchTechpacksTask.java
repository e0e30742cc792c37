/*
 * Applies metalayer patch files to a techpack version that is already installed. execute checks
 * the version and the patch directory, takes the VMM file lock and calls processPatch.
 * processPatch feeds the directory to XMLFileProcessor on a manual-commit connection, flags the
 * module as patched, commits, then refreshes the KPI cache and enables and runs the agent's
 * DICTIONARY task. Progress and failures go to the audit log on a separate autocommit connection,
 * and the tpModuleInfo field acts as an in-progress flag that a JVM shutdown hook reads.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.AuditLogServiceImpl;
import com.valvalia.pm.vmm.service.InventoryServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.dictionary.KPISyncWrapper;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.xml.ModuleInstallException;
import com.valvalia.pm.vmm.xml.ProcessingException;
import com.valvalia.pm.vmm.xml.XMLFileProcessor;
import com.valvalia.vmm.dbservice.DBServiceManager;
import com.watchmark.common.expressions.dictionary.EntityHierarchyTypeDAO;
import com.watchmark.common.util.WmSqlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

public class PatchTechpacksTask extends MultiUserLockingTask
{
  /**
   * Last two path segments appended by setDirName below the version directory.
   */
  private static final String METALAYER 	= "metalayer";
  private static final String PATCHES 		= "patches";
  
  /**
   * Whether fieldIds are required for specifying columns.
   */
  private boolean useFieldIdsForColumns = false;

  /** Whether we are running in network mode or not */
  private boolean ncMode = false;
  
  /**
   * A service instance encapsulating all support processors.
   */
  private ServiceManager serviceMgr = null;
  
  /**
   *  The directory holding the metalayer patch files.
   * */
  
  private File dirName = null;
  private String tpVersion = null;
  private String techPackName = null;
  
  /**
   * Per-instance logger; loadClass resolves the class once and caches it in
   * patchTechpacksTaskClass.
   */
  private CTLogger logger = LoggingManager.getLogger(patchTechpacksTaskClass == null ? (patchTechpacksTaskClass = loadClass("com.valvalia.pm.vmm.ui.PatchTechpacksTask")) : patchTechpacksTaskClass);
  /**
   * Holds the list of custom collection types.
   */
  private List summaryTypes = new ArrayList();
  
  private File wmcRoot = null;
  /**
   * Fixed separator used to build dirName, whatever the platform's own separator is.
   */
  private static String FILE_SEPARATOR = "/";
  /**
   * Non-null only while a patch is in progress: set when processPatch reads the module info and
   * cleared on success and in every failure path, so the shutdown hook can tell an interrupted run
   * from a finished one.
   */
  TPModuleInfo tpModuleInfo = null;
  
  public PatchTechpacksTask()
  {
  }
  
  /**
   * <ul>
   *  <li>Task main flow of control.</li>
   *  <li>Checks that the techpack version is installed.</li>
   *  <li>Checks that the patch directory exists.</li>
   *  <li>Acquires the multiuser lock and invokes <code>processPatch()</code>.</li>
   *</ul>
   */
  public void execute() throws BuildException
  {
    //Start an audit log connection
    Connection auditLogConnection = getConnection();
    AuditLogServiceImpl alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);
    AuditLogData auditLog = null;
    
    try
    {
      //Only allow patching if there is already a tp version installed
      if (! checkModuleExists())
 	  {
      	throw new VMMException("Techpack \"" + techPackName + "\", Version " + tpVersion + " is not installed");
 	  }
      
    	// dirName must already be set through setDirName, which fixes it to
    	// <parent>/<version>/patches/metalayer.
    	if (false == dirName.exists()) 
		{
			log(logger.localise(32, new String[] {dirName.getAbsolutePath()}), Project.MSG_VERBOSE);
			throw new VMMException("Directory " + dirName + " does not exist");		
		}

      try
      {
        logger.debug3("Acquiring VMM multiuser lock...");
        // acquireLock returns true at once if this instance already holds the lock, and false
        // without waiting if another process holds it.
        if(acquireLock())
        {
          logger.debug3("VMM multiuser lock acquired.");
          
          processPatch();
        }
        else
        {
          logger.debug3("VMM multiuser lock unavailable.");
          
          log(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]), Project.MSG_WARN);
          // Another user holds the lock, so nothing was patched: the task fails.
          throw new BuildException(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]));
        }
      }
      catch(IOException ioe)
      {
        //Wrap in a BuildException and re-throw.
        throw new BuildException(logger.localise(MessageCodes.ERROR_ACQUIRING_LOCK, new String[]{ioe.getMessage()}), ioe);
      }
      finally
      {
        //Release the lock
        try
        {
          // Runs on every path, including when the lock was never obtained; releaseLock does
          // nothing when no lock is held.
          releaseLock();
          logger.debug3("VMM multiuser lock released.");
        }
        catch(IOException ioe)
        {
          //This is a cleanup operation, don't bother telling anyone uness debug3 is set.
          logger.debug3("Failed to release multiuser lock [" + ioe.getMessage() + "]");
          logger.debug4("", ioe);
        }
      }
    }
    catch (BuildException be)
    {
      // Rethrown without a new audit entry: processPatch's catch blocks already audit their
      // failures before throwing BuildException, and lock failures are reported only in the build
      // log.
      tpModuleInfo = null;
      throw be;
    }
    catch (Exception ex)
    {
      // Reached for the precondition failures above and anything else not already a
      // BuildException; the audit entry records the techpack and the exception message.
      auditLog = new AuditLogData(techPackName, tpVersion, System.currentTimeMillis(), 
        logger.localise(MessageCodes.PATCH_TECHPACK_FAILED, new String[]
        { techPackName, ex.getMessage()}));
      insertAuditLog(alsImpl, auditLog);
      tpModuleInfo = null;
      throw new BuildException(ex);
    }
    finally
    {
      closeConnections();
    }
  }

  void processPatch()
    throws SQLException,
      VMMException
  {
    // DDL and DML run on separate manual-commit connections so nothing is kept until the explicit
    // commit below, while audit entries use an autocommit connection and persist even when the
    // patch is rolled back.
    Connection ddlConnection = getConnection();
    ddlConnection.setAutoCommit(false);
    Connection dmlConnection = getConnection();
    dmlConnection.setAutoCommit(false);
    
    Connection auditLogConnection = getConnection();
    auditLogConnection.setAutoCommit(true);
    final AuditLogServiceImpl alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);
    
    // A new hook is registered on each call and runs at any JVM exit, so it relies on tpModuleInfo
    // to decide whether a patch was cut off.
    Runtime.getRuntime().addShutdownHook(
      new Thread("TPPatchShutdown")
      {
        public void run()
        {
          logger.debug4("Running PatchTechpacksTask shutdown hook...");
          try
          {
            // Non-null here means the JVM stopped between reading the module info and the success
            // or failure handling that clears it.
            if(tpModuleInfo != null)
            {
              logger.debug4("PatchTechpacksTask interrupted...");
              String patchInterruptedMsg = logger.localise(MessageCodes.PATCH_TECHPACK_INTERRUPTED, new String[]{techPackName});
              log(patchInterruptedMsg);
              AuditLogData ald = new AuditLogData(tpModuleInfo.getName(), tpModuleInfo.getRelease(), System.currentTimeMillis(), patchInterruptedMsg);
              insertAuditLog(alsImpl, ald);
              try
              {
                // The lock is released so other users are not left locked out; a failure to
                // release is ignored because the JVM is already exiting.
                releaseLock();
              }
              catch(IOException ioe)
              {}
              
            }
            else
            {
              logger.debug4("Normal PatchTechpacksTask shutdown.");
            }
          }
          catch(Exception e)
          {
            logger.error(MessageCodes.CLEANUP_FAILED_ON_TERM, new String[]{e.toString()});
          }
          logger.debug4("PatchTechpacksTask shutdown hook complete.");
        }
      }
    );
    
    DBServiceManager dbServiceManager = null;
    AuditLogData auditLog = null;
    
    try
    {
      long start = System.currentTimeMillis();
      long finish = -1;

      logger.debug1("processPatch() Audit Logging");
      auditLog = new AuditLogData(techPackName, tpVersion, System.currentTimeMillis(), 
        logger.localise(MessageCodes.PATCH_TECHPACK_STARTED, new String[]
        { techPackName}));
      insertAuditLog(alsImpl, auditLog);

      // The hierarchy mode is read from the database and passed both to EntityTableData and to the
      // XML processor, so both work in the same mode.
      ncMode = EntityHierarchyTypeDAO.getHierarchyMode(dmlConnection);
	  
	  EntityTableData.initMode(ncMode);
	  
      TableManager relationManager = new TableManager(true, useFieldIdsForColumns);
	  
      serviceMgr = new ServiceManager(dmlConnection, relationManager, useFieldIdsForColumns);
      
      //Now reread the TPModuleInfo to do the patching with.
      InventoryServiceImpl service = new InventoryServiceImpl();
      service.setConnection(dmlConnection);
      // Module info is reread on the DML connection; from this point an interrupted run is
      // reported as such by the shutdown hook.
      tpModuleInfo = service.getTPModuleInfo(techPackName, false);
      
      XMLFileProcessor xmlFileProcessor =
        new XMLFileProcessor(
          serviceMgr,
          summaryTypes,
          ncMode,
          false,
          tpModuleInfo);

      dbServiceManager = new DBServiceManager(
        ddlConnection,
        dmlConnection,
        useFieldIdsForColumns);
      
      // A LinkedHashSet keeps the entities in the order patchModule reports them and drops
      // repeats, so the audit message names each patched entity once.
      Set patchedEntitiesCollector = new LinkedHashSet();
      xmlFileProcessor.patchModule(
          new TPModuleIdentifier(techPackName, tpVersion, null),
          dirName,
          false,
          patchedEntitiesCollector);
      
      log(logger.localise(3, new String[0]), Project.MSG_VERBOSE);
   
      //Set the patching flag, etc.
      patchModuleFlag(dmlConnection);

      // Only commit of the patch; if any earlier step throws, the finally block's rollbackAndClose
      // undoes all DML work.
      dmlConnection.commit();

      finish = System.currentTimeMillis();
      
      // The entities entry is written only when patchModule reported at least one entity, so
      // collectionToString never returns null here.
      if (! patchedEntitiesCollector.isEmpty())
      {
        auditLog = new AuditLogData(techPackName,
          tpVersion,
          System.currentTimeMillis(), 
          logger.localise(MessageCodes.TECHPACK_ENTITIES_PATCHED,
          new String[]{ collectionToString(patchedEntitiesCollector)}));
        insertAuditLog(alsImpl, auditLog);
      }
      
      auditLog = new AuditLogData(techPackName, tpVersion, System.currentTimeMillis(), 
        logger.localise(MessageCodes.PATCH_TECHPACK_INFO, new String[]
        { techPackName, new Long((finish - start) / 1000).toString() }));
      insertAuditLog(alsImpl, auditLog);
      
      //Clear the reference to the info object.
      tpModuleInfo = null;
      
      // Flush the KPI definitions from cache
      KPISyncWrapper sync = new KPISyncWrapper();
      sync.syncKpiCache(getConnection());
      
      // Dictionary steps run after the commit; their failures only produce warnings and do not
      // fail the task. The task is enabled first, then run.
      try
      {
    	  enableDictionaryTask();
      }
      catch(RunDictionaryTaskException e)
      {
    	log(logger.localise(38, new String[]{ }), Project.MSG_WARN);
      }

      try
      {
    	  runDictionaryTask();
      }
      catch(RunDictionaryTaskException e)
      {
    	log(logger.localise(38, new String[]{ }), Project.MSG_WARN);
      }
     

    }
    catch (ModuleInstallException ex)
    {
      // Every failure path clears the in-progress flag, logs, audits the failure and ends with the
      // same COULD_NOT_INSTALL BuildException that execute rethrows unchanged.
      tpModuleInfo = null;
      log(logger.localise(MessageCodes.INSTALL_FAILED, new String[]{ex.getMessage()}), Project.MSG_ERR);
      log(logger.localise(MessageCodes.NO_MODULES_APPLIED, new String[]{ex.getMessage()}), Project.MSG_WARN);
      auditLog = new AuditLogData(techPackName, tpVersion, System.currentTimeMillis(), 
        logger.localise(MessageCodes.PATCH_TECHPACK_FAILED, new String[] { techPackName, ex.getMessage()}));
      insertAuditLog(alsImpl, auditLog);
      throw new BuildException(logger.localise(MessageCodes.COULD_NOT_INSTALL, 
      new String[] { techPackName + " v" + tpVersion}));
    }
    catch (ProcessingException ex)
    {
      tpModuleInfo = null;
      logger.debug4(ex);
      log(logger.localise(MessageCodes.INSTALL_FAILED, new String[]{ex.getMessage()}), Project.MSG_ERR);
      log(logger.localise(MessageCodes.NO_MODULES_APPLIED, new String[]{}), Project.MSG_WARN);
      auditLog = new AuditLogData(techPackName, tpVersion, System.currentTimeMillis(), 
        logger.localise(MessageCodes.PATCH_TECHPACK_FAILED, new String[] { techPackName, ex.getMessage()}));
      insertAuditLog(alsImpl, auditLog);
      throw new BuildException(logger.localise(MessageCodes.COULD_NOT_INSTALL, 
      new String[] { techPackName + " v" + tpVersion}));
    }
    catch (Exception ex)
    {
      tpModuleInfo = null;
      logger.debug4(ex);
      log(logger.localise(MessageCodes.INSTALL_FAILED, new String[]{ex.getMessage()}), Project.MSG_ERR);
      log(logger.localise(MessageCodes.NO_MODULES_APPLIED, new String[]{}), Project.MSG_WARN);
      auditLog = new AuditLogData(techPackName, tpVersion, System.currentTimeMillis(), 
        logger.localise(MessageCodes.PATCH_TECHPACK_FAILED, new String[] { techPackName, ex.getMessage()}));
      insertAuditLog(alsImpl, auditLog);
      throw new BuildException(logger.localise(MessageCodes.COULD_NOT_INSTALL, 
      new String[] { techPackName + " v" + tpVersion}));
    }
    
    finally
    {
      //Finally, regardless what happened, roll back any outstanding transactions and close connections.
      WmSqlUtil.rollbackAndClose(dmlConnection);
      // The DDL connection is only closed, never committed or rolled back here.
      WmSqlUtil.closeConnection(ddlConnection);
      WmSqlUtil.closeConnection(auditLogConnection);

      // DDL and undo output are written whenever the manager was built, whether or not the patch
      // succeeded.
      if(dbServiceManager != null)
      {
        dbServiceManager.outputDDL();
        dbServiceManager.outputUndo();
      }
    }
  }
  
  /**
   * Audit failures are caught and logged as warnings so that writing an audit entry can never
   * abort or change the outcome of a patch; null arguments are skipped.
   */
  private void insertAuditLog (
    AuditLogServiceImpl alsImpl,
    AuditLogData        auditLog)
  {
    if (alsImpl != null && auditLog != null)
    {
      try
      {
      alsImpl.insertAuditLog(auditLog);
      }
      catch(Exception auditLogEx)
      {
      logger.warn(MessageCodes.AUDITLOG_INSERT_ERROR, new String[]{auditLog.toString(), auditLogEx.toString()});
      }
    }
  }
  
  private void enableDictionaryTask() throws RunDictionaryTaskException
  {
	    logger.debug1("Enabling Dictionary task. Please look in the as-agent.log file for info.");
	    
	    String wmcroot = getWMCROOT().getAbsolutePath();
	    
	    String login = WmDDImporterInvoker.getAgentAdminLogin();
	    // Array form so csh runs the whole pipeline, letting grep filter the agent's task list
	    // down to DICTIONARY lines.
	    String[] getIDCmd = {"/bin/csh", "-c", wmcroot + "/bin/agent_admin " + login + " -list current | grep DICTIONARY"};	        	    
	    // The id is appended later; the single-string exec splits the command on whitespace and
	    // runs it without a shell.
	    String runIDCmd = wmcroot + "/bin/agent_admin " + login + " -enable ";
	    
	    try
	    {  
	    	Runtime runtime = Runtime.getRuntime();	
	    	Process p = runtime.exec(getIDCmd);
	    	
	    	BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	BufferedReader stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
	    	
	    	String getIDCmdLine = null;
	    	String dictIdStr = null;
	    	int dictId = -1;
	    	
	    	// All standard output is read before standard error is checked; if several lines
	    	// match, the id from the last one wins.
	    	while ((getIDCmdLine = stdOut.readLine()) != null)
	    	{
	    		// Looks for the first tab (character code 9); the text before it is taken as the
	    		// task id, e.g. "12<tab>DICTIONARY..." gives 12.
	    		int idx = getIDCmdLine.indexOf(9);
	    		
	    		if(idx != -1)
	    		{	    		
	    			dictIdStr =  getIDCmdLine.substring(0, idx);

	    			if(dictIdStr == null || dictIdStr.length() <= 0)
	    			{
	    				String error = new String("Failed to enable DICTIONARY task::could not find DICTIONARY task id.");
	    				logger.localise(41, new String[]{error});
	    				throw new RunDictionaryTaskException(error);
	    			}
	    			else
	    				dictId = Integer.valueOf(dictIdStr);	                		
	    		}

	    	}
		
	    	String error = null;

			// Any stderr line containing "ERROR" from the listing aborts before the enable command
			// is run.
			while((error = stdErr.readLine()) != null)
			{      
				if (error.indexOf("ERROR") != - 1)
				{
					String errorString = new String("Failed to enable DICTIONARY task::could not find DICTIONARY task id." + error);
					logger.localise(41, new String[]{errorString});                  
					throw new RunDictionaryTaskException(errorString);
				}
			}
			
			// If no listed line contained a tab, dictId keeps its initial -1 and that value is
			// appended.
			p = runtime.exec(runIDCmd + dictId);
			stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			while((error = stdErr.readLine()) != null)
			{      
				if (error.indexOf("ERROR") != - 1)
				{
					String errorString = new String("Failed to enable DICTIONARY task: " + error);
					logger.localise(41, new String[]{errorString});                  
					throw new RunDictionaryTaskException(errorString);
				}
			}

	    }
	    catch (IOException e) 
	    {
	    	String errorString = new String("Failed to enable DICTIONARY task: " + e.getMessage());
			logger.localise(41, new String[]{errorString});                  
	    	throw new RunDictionaryTaskException("Failed to enable DICTIONARY task: ", e);
		}
  }
  
  /**
   * Same lookup as enableDictionaryTask, but the found id is passed to the agent's -run option
   * instead of -enable.
   */
  private void runDictionaryTask() throws RunDictionaryTaskException
  {
    logger.debug1("Running Dictionary task. Please look in the as-agent.log file for info.");
    
    String wmcroot = getWMCROOT().getAbsolutePath();
    
    // Get the task id of the DICTIONARY task
    	
    String login = WmDDImporterInvoker.getAgentAdminLogin();
    String[] getIDCmd = {"/bin/csh", "-c", wmcroot + "/bin/agent_admin " + login + " -list current | grep DICTIONARY"};	        	    
    String runIDCmd = wmcroot + "/bin/agent_admin " + login + " -run ";
    
    try
    {  
    	Runtime runtime = Runtime.getRuntime();	
    	Process p = runtime.exec(getIDCmd);
    	
    	BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
    	BufferedReader stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
    	
    	String getIDCmdLine = null;
    	String dictIdStr = null;
    	int dictId = -1;
    	
    	while ((getIDCmdLine = stdOut.readLine()) != null)
    	{
    		// Same parsing as above: text before the first tab is the id, and the last matching
    		// line wins.
    		int idx = getIDCmdLine.indexOf(9);
    		
    		if(idx != -1)
    		{	    		
    			dictIdStr =  getIDCmdLine.substring(0, idx);
    			
    			if(dictIdStr == null || dictIdStr.length() <= 0)
    			{
    				String error = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id.");
    				logger.localise(41, new String[]{error});
    				throw new RunDictionaryTaskException(error);
    			}
    			else
    				dictId = Integer.valueOf(dictIdStr);	                		
    		}

    	}
    	
		String error = null;

		while((error = stdErr.readLine()) != null)
		{      
			if (error.indexOf("ERROR") != - 1)
			{
				String errorString = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id." + error);
				logger.localise(41, new String[]{errorString});                  
				throw new RunDictionaryTaskException(errorString);
			}
		}
		
    	// Only standard error of the run command is read, and only lines containing "ERROR" turn
    	// into a failure.
    	p = runtime.exec(runIDCmd + dictId);
    	stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));

		while((error = stdErr.readLine()) != null)
		{      
			if (error.indexOf("ERROR") != - 1)
			{
				String errorString = new String("Failed to run DICTIONARY task: " + error);
				logger.localise(41, new String[]{errorString});                  
				throw new RunDictionaryTaskException(errorString);
			}
		}

    }
    catch (IOException e) 
    {
    	String errorString = new String("Failed to run DICTIONARY task: " + e.getMessage());
		logger.localise(41, new String[]{errorString});                  
    	throw new RunDictionaryTaskException("Failed to run DICTIONARY task: ", e);
	}
  }
  
  /**
   * Derived once from dirName and cached; dirName must be set first.
   */
  protected File getWMCROOT()
  {
	if(wmcRoot == null)
	{ 
		String tpRootDir = dirName.getAbsolutePath();
	  
	    // Keeps everything before the first "admin", e.g.
	    // "/opt/wmc/admin/tp/5.1/patches/metalayer" gives "/opt/wmc/". A path without "admin"
	    // makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
	    String wmcrootDir = tpRootDir.substring(0, tpRootDir.indexOf("admin"));
	
	    wmcRoot = new File(wmcrootDir);
	  }  
	  
	return wmcRoot ; 
  }

  private boolean checkModuleExists () throws VMMException
  {
    Connection connection = getConnection ();
    InventoryServiceImpl service = new InventoryServiceImpl();
    service.setConnection(connection);
    TPModuleIdentifier moduleIdentifier = new TPModuleIdentifier(techPackName, tpVersion, null);
    // Checks the exact name and version pair, so another installed version of the same techpack
    // does not count.
    if(! service.isTPMSpecificVersionInstalled (moduleIdentifier))
    {
      return false;
    }
    return true;
  }
  
  /** Set the patched flag on the module.
   * @param <code>connection</code> A connection to use.
   * @throws <code>VMMException</code> If a problem is encountered writing the info out.
   */
  private void patchModuleFlag (
      Connection connection)
      throws VMMException
    {
    // Runs on the caller's uncommitted DML connection, so the patched flag is committed or rolled
    // back together with the patch itself.
    InventoryServiceImpl service = new InventoryServiceImpl();
    service.setConnection(connection);
    // Reassigns the in-progress field with freshly read info, keeping it non-null until
    // processPatch clears it.
    tpModuleInfo = service.getTPModuleInfo(techPackName, false);
    service.patchTPM(tpModuleInfo); //set the patched flags and update
    }

  /**
   * Creates a string representation of the collection
   *
   */
  private String collectionToString(
    Collection c)
  {
    // Joins elements with ", " and strips the trailing separator, e.g. [A, B] gives "A, B"; null
    // or empty input gives null.
    if (c != null && ! c.isEmpty())
    {
      StringBuffer sb = new StringBuffer();
               
      Iterator cItr = c.iterator();
               
      while (cItr.hasNext())
      {
        sb.append(cItr.next());
        sb.append(", ");
      }
              
      //Remove the last ', '.
      sb.delete(sb.length() - 2, sb.length());
              
      return sb.toString();
    }
            
    return null;
  }

  /**
   * @param args exactly two arguments; the first is the configuration root.
   * @throws <code>BuildException</code> If a problem is encountered.
   */
  public static void main(
    String[] args)
    throws BuildException
  {
    int numArgs = args.length;
    
    // Exactly two arguments are accepted; only the first, the configuration root, is read.
    switch(numArgs)
    {
      case 2:
      {
        PatchTechpacksTask task = new PatchTechpacksTask();
        Project project = new Project();
        
        // The configuration root is set as a project property before BootstrapHelper runs, then
        // passed again to setDbConnection.
        project.setProperty("com.comnitel.config.root", args[0]);

        project.addTaskDefinition("wmcInit", bootstrapHelperClass == null ? (bootstrapHelperClass = loadClass("com.comnitel.ant.BootstrapHelper")) : bootstrapHelperClass);
        project.addTaskDefinition("db", task.getClass());

        Target target = new Target();
        target.setProject(project);
        target.setName("PatchTechpacksTask");
        // BootstrapHelper is run under a synthetic target so the project is initialised before the
        // task is attached and executed.
        BootstrapHelper helper = new BootstrapHelper();

        helper.setProject(project);
        helper.setOwningTarget(target);
        helper.execute();
        
        task.setProject(project);
        task.setDbConnection(args[0]);
        task.execute();
        
        break;
      }
      
      default:
      {
        throw new BuildException("Incorrect number of args supplied.");
      }
    }
  }

	/**
	 *  Returns the dirName.
	 *  @return the dirName 
	 */
	public File getDirName()
	{
		return dirName;
	}
	
	/**
	 *  Sets the dirName.
	 *  @param parentDirName is the parent directory of the version's patches
	 *  @throws VMMException 
	 */
	public void setDirName(String parentDirName) throws VMMException
	{
		// Reads tpVersion at call time, so setTpVersion must come first; e.g. parent "/x" and
		// version "5.1" give "/x/5.1/patches/metalayer".
		this.dirName = new File(parentDirName + 
							FILE_SEPARATOR + tpVersion + 
							FILE_SEPARATOR + PATCHES +
							FILE_SEPARATOR + METALAYER);
		
		logger.debug1("setDirName()" + this.dirName);
	}

	/**
	 *  Returns the techPackName.
	 *  @return the techPackName 
	 */
	public String getTechPackName()
	{
		return techPackName;
	}
	
	/**
	 *  Sets the techPackName.
	 *  @param techPackName is the techPackName to set 
	 */
	public void setTechPackName(String techPackName)
	{
		this.techPackName = techPackName;
	}

	/**
	 *  Returns the tpVersion.
	 *  @return the tpVersion 
	 */
	public String getTpVersion()
	{
		return tpVersion;
	}
	
	/**
	 *  Sets the tpVersion.
	 *  @param version is the version to set 
	 */
	public void setTpVersion(String version)
	{
		this.tpVersion = version;
	}
	
	/**
	 * Signals failures of the dictionary enable and run steps; processPatch turns it into a
	 * warning rather than a failed build.
	 */
	private class RunDictionaryTaskException extends Exception
	  {
	  private static final long serialVersionUID = 56388403034125295L;
	  RunDictionaryTaskException(String message, Exception ex)
	  {
		  super(message, ex);
	  }
	  	  
	  RunDictionaryTaskException( String message)
	   {
		  super(message);
	  }
	  	  
	  }
	  
	  /**
	   * Cache fields for loadClass, filled on first use.
	   */
	  static Class patchTechpacksTaskClass;
	  static Class bootstrapHelperClass;
	 
	  static Class loadClass(String className)
	    {
	    try
	    {
	    return Class.forName(className);
	    }
	    catch(ClassNotFoundException cnfe)
	    {
	    // A missing class becomes an unchecked NoClassDefFoundError that keeps the
	    // ClassNotFoundException as its cause.
	    throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
	    }
	  }

	}
