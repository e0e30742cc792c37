/*
 * Uninstalls a named tech pack from the database, either as an Ant task or from the command line,
 * while holding the multi-user lock handled by MultiUserLockingTask. execute takes the lock and
 * asks the inventory service whether the pack is installed. removeModule then loads the pack's
 * module info and asks the user to confirm if the pack was patched. It refuses if other packs
 * depend on it, and otherwise deletes the pack's fields, tables, entities and technologies on one
 * manual-commit connection before marking it uninstalled. Audit records go through a separate
 * auto-commit connection, and the tpModuleInfo field doubles as an in-progress flag read by a
 * shutdown hook. After the commit, the DICTIONARY agent task is disabled by external commands, and
 * a failure there is only logged as a warning.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.AuditLogServiceImpl;
import com.valvalia.pm.vmm.service.DescriminatorServiceImpl;
import com.valvalia.pm.vmm.service.DictionaryServiceImpl;
import com.valvalia.pm.vmm.service.InventoryServiceImpl;
import com.valvalia.pm.vmm.service.NetworkServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.watchmark.common.util.WmSqlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/**
 * Callers must set the tech pack name and the TP root before execute, because the existence check,
 * removal, auditing and getWMCROOT all read them.
 */
public class UninstallTechpackTask extends MultiUserLockingTask
{
    /**
     * Name looked up in the inventory catalogue and put into every log and audit message.
     */
    private String techPackName = null;
    /**
     * Directory already checked by setTPRoot to exist; getWMCROOT derives the install root from
     * its absolute path.
     */
    private File tpRoot = null;
    /**
     * Lazily filled cache of the install root, set on the first getWMCROOT call and not recomputed
     * if tpRoot changes afterwards.
     */
    private File wmcRoot = null;
    private CTLogger logger = LoggingManager.getLogger(UninstallTechpackTask.class);
    /**
     * Non-null only while a removal is under way: removeModule sets it once the pack is loaded and
     * clears it after the final audit entry, and execute clears it on failure. The shutdown hook
     * treats a non-null value as an interrupted uninstall.
     */
    private TPModuleInfo tpModuleInfo = null;

    public UninstallTechpackTask()
    {
    }
    
    /**
     * Returns the TPModuleInfo object, i.e.,
     * if a tech pack exists and has been found,
     * then it will be returned.
     * 
     * <p>It's value should only be obtained
     * after the events of the method execute()
     * and before it's value is set to null.
     * 
     * @return a TPModuleInfo object
     * 
     * @throws NullPointerException if the
     * 'tpModuleInfo' is <code>null</code>.
     * The caller should therefore check
     * it's state before invoking this
     * method.
     */
    public TPModuleInfo getTPModuleInfo() throws NullPointerException
    {
        // removeModule clears the field on success and execute clears it on failure. So once
        // execute has returned, this throws unless setTPModuleInfo was called since; it yields a
        // value only while a removal is running.
        if (this.tpModuleInfo == null)
        {
            throw new NullPointerException(this.getClass()+
            "#getTPModuleInfo: the 'tpModuleInfo' property is null, "+
            "please check that you have set it before invoking me!");
        }
        else
        {
            return this.tpModuleInfo;
        }
    }
    
    /**
     * Sets the TPModuleInfo objects.
     * 
     * @param tp a valid TPModuleInfo object
     * 
     * @throws NullPointerException if
     * the specified object is <code>null</code>.
     */
    public void setTPModuleInfo(final TPModuleInfo tp) throws NullPointerException
    {
        if (tp == null)
        {
            throw new NullPointerException(this.getClass()+
            "#setTPModuleInfo: the specified tp value cannot be null");
        }
        else
        {
            this.tpModuleInfo = tp;
        }
    }

    /**
     * releaseLock runs in the outer finally on every path, including when acquireLock returned
     * false or threw. Every failure reaches the caller as a BuildException.
     */
    public void execute() throws BuildException
    {
        try
        {
            this.logger.debug3("Acquiring VMM multiuser lock...");
            
            // An IOException from acquireLock skips straight to the outer catch and is reported
            // with the ERROR_ACQUIRING_LOCK message. A false result fails the task in the else
            // branch, since nothing was removed.
            if (this.acquireLock()) 
            {
                 this.logger.debug3("VMM multiuser lock acquired.");

                AuditLogServiceImpl alsImpl = null;
                AuditLogData auditLog = null;
        
                try
                {
                    // The audit connection is auto-commit, so entries written through alsImpl
                    // persist regardless of what happens to the uninstall transaction opened later
                    // in removeModule.
                    Connection auditLogConnection = this.getConnection();
                    auditLogConnection.setAutoCommit(true);
                    alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);
          
                    // When the pack is absent, an entry with release "Release unknown" is written
                    // and a BuildException thrown. The catch below also takes that exception, so
                    // handleExecuteException writes a second, generic failure entry and the error
                    // is wrapped again.
                    if (!this.checkModuleExists())
                    {
                        auditLog = new AuditLogData(this.techPackName,
                                                    "Release unknown",
                                                    System.currentTimeMillis(),
                                                    this.logger.localise(MessageCodes.UNINSTALL_TECHPACK_FAILED,
                                                                         new String[] { this.techPackName,
                                                                                        "Tech pack does not exist."}));
                        insertAuditLog(alsImpl, auditLog);
                        throw new BuildException("Tech Pack "+this.techPackName+" does not exist");
                    }
    
                    // the techpack exists, remove it        
                    this.removeModule();
                    this.logger.debug1("Teck Pack "+this.techPackName+" has been successfully uninstalled");
                }
                catch(Exception ex)
                {
                    // Every exception raised after the lock is held lands here, including the
                    // BuildExceptions thrown inside removeModule. The failure is audited with the
                    // release while tpModuleInfo is still set, and only then is the field cleared.
                    String error = "Unable to uninstall techpack name="+techPackName+". Reason: "+ex.getMessage();
                    this.logger.debug4(error, ex);
                    handleExecuteException(ex, alsImpl);
                    // Clearing after handleExecuteException matters: that method reads the field
                    // for the release, and the shutdown hook must not log this failure again as an
                    // interruption.
                    this.tpModuleInfo = null;
                    throw new BuildException(error, ex);
                }
                finally
                {
                    // closeConnections is inherited and runs on success and failure alike, before
                    // the outer finally releases the lock.
                    this.closeConnections();  
                }
            }
            else
            {
                this.logger.debug3("VMM multiuser lock unavailable.");
                this.log(this.logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, 
                                        new String[] {}), Project.MSG_WARN);
                // Fails the task since nothing was uninstalled.
                throw new BuildException(this.logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, 
                                        new String[] {}));
            }
        }
        catch (IOException ioe)
        {
            // Only an IOException from acquireLock reaches here, because the inner catch already
            // handles everything thrown after the lock is taken.
            throw new BuildException(this.logger.localise(MessageCodes.ERROR_ACQUIRING_LOCK,
                    new String[]{ioe.getMessage()}), ioe);
        }
        finally
        {
            try
            {
                // A failure to release is only logged, so it never replaces the task's own result
                // or exception.
                this.releaseLock();
                this.logger.debug3("VMM multiuser lock released.");
            }
            catch (IOException ioe)
            {
                this.logger.debug3("Failed to release multiuser lock ["+ioe.getMessage()+"]");
                this.logger.debug4("", ioe);
            }
        }        
    }
    
    /**
     * Opens a connection and asks the inventory service whether the pack is installed. Only the
     * name is passed; the other two identifier parts are null.
     */
    public boolean checkModuleExists() throws VMMException
    {
        Connection connection = this.getConnection();
        InventoryServiceImpl service = new InventoryServiceImpl();

        service.setConnection(connection);


        //try and find the module
		TPModuleIdentifier moduleIdentifier = 
			new TPModuleIdentifier(this.techPackName,null,null);


        return (service.isTPMInstalled(moduleIdentifier));

    }

    /**
     * Removes the Tech Pack
     *
     * @throws VMMException
     * @throws SQLException
     * @throws BuildException
     * @throws IOException
     */
    private void removeModule() throws VMMException, SQLException, BuildException, IOException
    {
      
        // DDL and audit connections run in auto-commit mode. The DML connection has auto-commit
        // off, so the deletions below stay pending until the single commit after the last step,
        // while audit rows written meanwhile persist even if that work is rolled back.
        Connection ddlConnection = this.getConnection();
        ddlConnection.setAutoCommit (true);

        Connection dmlConnection = this.getConnection();
        dmlConnection.setAutoCommit (false);

        Connection auditLogConnection = this.getConnection();
        auditLogConnection.setAutoCommit(true);
        AuditLogServiceImpl alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);
    
        AuditLogData auditLog = null;

        
        // add shutdown hook so we can catch task termination
        Runtime.getRuntime().addShutdownHook(
                new Thread("TPUninstallShutdown")
                {
                    // Runs when the JVM shuts down, which can happen while this method is part-way
                    // through. A non-null tpModuleInfo means removal started but the completion
                    // entry was never written. The hook then records an interrupted entry with the
                    // pack's name and release and releases the lock, ignoring a release
                    // IOException. Each call to removeModule registers a new hook.
                    public void run()
                    {
                        UninstallTechpackTask.this.logger.debug4("Running UninstallTechpackTask shutdown hook...");
                        try
                        {
                            if (UninstallTechpackTask.this.tpModuleInfo != null)
                            {
                                UninstallTechpackTask.this.logger.debug4("UninstallTechpackTask interrupted...");
                                String installTerminatedMsg =
                                    UninstallTechpackTask.this.logger.localise(MessageCodes.UNINSTALL_TECHPACK_INTERRUPTED,
                                        new String[]{UninstallTechpackTask.this.techPackName});
                                UninstallTechpackTask.this.log(installTerminatedMsg);
                                AuditLogData ald = new AuditLogData(UninstallTechpackTask.this.tpModuleInfo.getName(),
                                                UninstallTechpackTask.this.tpModuleInfo.getRelease(),
                                                System.currentTimeMillis(),
                                                installTerminatedMsg);
                                UninstallTechpackTask.this.insertAuditLog(alsImpl, ald);
                                // now try and release the multiuser lock otherwise no one can install a tech pack
                                try
                                {
                                    UninstallTechpackTask.this.releaseLock();
                                }
                                catch (IOException ioe)
                                {
                                }
                            }
                            else
                            {
                                UninstallTechpackTask.this.logger.debug4("Normal UninstallTechpackTask shutdown.");
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception inside the hook is logged as a cleanup failure instead
                            // of being thrown from the shutdown thread.
                            UninstallTechpackTask.this.logger.error(MessageCodes.CLEANUP_FAILED_ON_TERM,
                                new String[]{e.toString()});
                        }
                        UninstallTechpackTask.this.logger.debug4("UninstallTechpackTask shutdown hook complete.");
                    }
                });       
        

        try
        {
            // This start time stamps the started and dependency-failure entries and is also the
            // base for the elapsed seconds in the completion entry.
            long start = System.currentTimeMillis();                            

            TableManager relationManager = new TableManager(true,true);
            // All four services come from a ServiceManager built on the DML connection, the
            // connection committed once the deletions finish.
            ServiceManager serviceMgr = new ServiceManager(dmlConnection, relationManager, false);

            NetworkServiceImpl networkService = (NetworkServiceImpl) serviceMgr.getNetworkService();
            DictionaryServiceImpl dictionaryService = (DictionaryServiceImpl)serviceMgr.getDictionaryService();
            InventoryServiceImpl inventoryService = (InventoryServiceImpl) serviceMgr.getInventoryService();
            DescriminatorServiceImpl descriminatorService = (DescriminatorServiceImpl)serviceMgr.getDescriminatorService();


            // Assigning the field here arms the shutdown hook. A null result becomes a
            // VMMException, which execute then audits as a failure.
            this.tpModuleInfo = inventoryService.getTPModuleInfo(this.techPackName, false);
            if (this.tpModuleInfo == null)
            {
                throw new VMMException(this.getClass()+"#removeModule: no techpack found with name "+
                this.techPackName+" in the catalog");
            }


            // check if the tech pack is patched, if so prompt for user to continue
            if (this.tpModuleInfo.isPatchedFlag())
            {
                // If the user declines, the field is cleared first, so the hook run by System.exit
                // logs a normal shutdown instead of an interruption. System.exit does not return,
                // so the finally block below never runs on this path.
                if(!this.promptTPPatchedContinueUninstall())
                {
                    this.tpModuleInfo = null;
                    System.exit(0); // bail out
                }
            }

            log(this.logger.localise(MessageCodes.UNINSTALLING_TECHPACK, new String[] {getTechPackName()}));
            log("");              //spacer


            auditLog = new AuditLogData(this.tpModuleInfo.getName(),
                                        this.tpModuleInfo.getRelease(),
                                        start,
                                        this.logger.localise(MessageCodes.UNINSTALL_TECHPACK_STARTED,
                                                                         new String[] { this.techPackName}));
            // The started entry is written before the dependency check, so a refused uninstall
            // shows both a started entry and a failure entry.
            insertAuditLog(alsImpl, auditLog);
            // dependency check on tech pack before we remove     
            List dependentTPMList = tpModuleInfo.getDependentTPMList();
                  
            // Any dependent pack blocks removal before anything is deleted.
            if (! dependentTPMList.isEmpty())
            {
                this.logger.debug1("removeModule() of tech pack "+this.techPackName+
                    " failed as it has dependencies");
                this.logger.debug1("removeModule() dependency list is: "+dependentTPMList); 
                
                
                // The loop stops one short so the last name goes in without a separator. For
                // dependents A, B, C, the loop appends "A, " and "B, " and exits with i at 2, then
                // "C" is added, giving "A, B, C". With a single dependent the loop body never runs
                // and i stays 0.
                StringBuffer sb = new StringBuffer();
                int i;
                
                // print out the dependencies
                for (i = 0; i < dependentTPMList.size() - 1; i++)
                {                    
                    TPModuleIdentifier dependency = (TPModuleIdentifier) dependentTPMList.get(i);
                    sb.append(dependency.getName()+", ");
                }
                // print the last one without a trailing comma
                TPModuleIdentifier dependency = (TPModuleIdentifier) dependentTPMList.get(i);
                sb.append(dependency.getName());

                log(this.logger.localise(MessageCodes.UNINSTALL_FAILED_REASON_DEPENDENCY, new String[] {sb.toString()}));
                auditLog = new AuditLogData(this.tpModuleInfo.getName(),
                                            this.tpModuleInfo.getRelease(),
                                            start,
                                            this.logger.localise(MessageCodes.UNINSTALL_FAILED_REASON_DEPENDENCY,
                                                                             new String[] { this.techPackName, sb.toString()}));
                insertAuditLog(alsImpl, auditLog);

                // This is caught in execute, which adds a further generic failure entry to the
                // audit log.
                throw new BuildException("Cannot remove tech pack. It has dependent tech packs: "+sb);
            }    
            

            // Order of steps: fields, tables, entities, technologies, then the inventory record is
            // marked uninstalled. If any step throws, the commit is skipped and the finally rolls
            // back the DML connection.
            this.logger.debug1("removeModule() - deleting fields");
            dictionaryService.deleteFields(this.tpModuleInfo);
            
            this.logger.debug1("removeModule() - deleting tables");
            dictionaryService.deleteTables(this.tpModuleInfo);
            
            this.logger.debug1("removeModule() - removing entities and instances");
            networkService.deleteEntities(this.tpModuleInfo);
            
            this.logger.debug1("removeModule() - deleting technologies");
            descriminatorService.deleteTechnology(this.tpModuleInfo);
            
            this.logger.debug1("removeModule() - mark tech pack as uninstalled");
            inventoryService.unInstallTPM(this.tpModuleInfo);
        
      
            // This is the method's only commit, so on the success path the rollback in the finally
            // has no pending DML work to undo.
            dmlConnection.commit();
            
            long finish = System.currentTimeMillis();
            // Elapsed time is reported in whole seconds by integer division, so 2500 ms becomes
            // "2". The entry's own timestamp is a fresh clock reading, not finish.
            auditLog = new AuditLogData(this.tpModuleInfo.getName(),
                                        this.tpModuleInfo.getRelease(),
                                        System.currentTimeMillis(),
                                        this.logger.localise(MessageCodes.UNINSTALL_TECHPACK_INFO,
                                                    new String[] { this.techPackName,
                                                                   new Long((finish-start)/1000).toString()}));
            insertAuditLog(alsImpl, auditLog);
           
            // Cleared after the completion entry but before the dictionary step, so a JVM exit
            // from this point counts as normal and the hook writes no interrupted entry.
            this.tpModuleInfo = null;           // set here as normal shutdown
            
            try
            {
                // Runs only after the commit and the completion entry, so a failure here cannot
                // undo the uninstall.
                disableDictionaryTask();
            }
            catch (RunDictionaryTaskException e)
            {
                // don't stop Uninstall from Successful'ing just because this fails.
                // just log the error
               log(logger.localise(38, new String[] {}), Project.MSG_WARN);
            }

        }
        finally
        {
            // Closes all three connections on every path that returns or throws. rollbackAndClose
            // discards pending DML work when an exception skipped the commit.
            WmSqlUtil.rollbackAndClose(dmlConnection);
            WmSqlUtil.closeConnection(ddlConnection);      
            WmSqlUtil.closeConnection(auditLogConnection);       
        }
    }


    /**
     * Reads standard input one character at a time until it sees y, Y, n or N, skipping anything
     * else, including the newline after a typed answer. End of input counts as no. For input
     * "x\ny", the x and the newline are skipped and y returns true.
     */
    private boolean promptTPPatchedContinueUninstall() throws IOException
    {        
        this.log("");              //spacer
        final String warning = this.logger.localise(MessageCodes.WARNING, null);            
        final String warnMsg = this.logger.localise(MessageCodes.TECHPACK_HAS_BEEN_PATCHED,
                                              new String[] {this.getTechPackName()});
        this.log(warning+": "+warnMsg+"!");
        this.log(this.logger.localise(MessageCodes.PROMPT_CONTINUE_WITH_UNINSTALL, null));
        //wait for user response
        char response;
        do
        {
            int c = System.in.read();
            if (c == -1) return false;
            response = (char)c;
        }
        while (response != 'y' && response != 'Y' && response != 'n' && response != 'N');

        if (response == 'n' || response == 'N') return false;
        
        return true;
    }
    
    
    
    
    /**
     * Does nothing when the service or the record is null. Any exception from the insert is logged
     * as a warning and swallowed, so auditing cannot abort the uninstall or its error handling.
     */
    private void insertAuditLog(AuditLogServiceImpl alsImpl, AuditLogData auditLog)
    {
        if (alsImpl == null || auditLog == null) return;
        
        try 
        {
            alsImpl.insertAuditLog(auditLog);
        }
        catch (Exception auditLogEx)
        {
            this.logger.warn(MessageCodes.AUDITLOG_INSERT_ERROR,
                             new String[] {auditLog.toString(), auditLogEx.toString()});
        }
    }    
    
    
    /**
     * Uses the pack's release while tpModuleInfo is set and "<not available>" otherwise. Nothing
     * is written when alsImpl is null, for example when getting the audit connection or the
     * service instance threw before alsImpl was assigned.
     */
    private void handleExecuteException(Exception e, AuditLogServiceImpl alsImpl)
    {
        if(this.logger.isDebug2On())
        {
            this.logger.debug2("Entering UninstallTechpackTask.handleExecuteException");
        }
            
        // we have an exception, need to update the audit log and tell the user
        if (null!=e && alsImpl != null)
        {
            String release = "<not available>";
            if (tpModuleInfo != null) release = this.tpModuleInfo.getRelease();
            AuditLogData auditLog = new AuditLogData(this.techPackName,
                                        release,
                                        System.currentTimeMillis(),
                                        this.logger.localise(MessageCodes.UNINSTALL_TECHPACK_FAILED,
                                        new String[] {this.techPackName,
                                        "The following Exception was thrown: "+e.getMessage()}));
            insertAuditLog(alsImpl, auditLog);                                        
            if (this.logger.isDebug4On())
            {
                this.logger.debug4("Unable to uninstall techpack: "+techPackName+
                                   ". Reason: "+e.getMessage(), e);
            }
        }
        else
        {
            this.logger.debug2("Either the Exception object or the connection " +
                                     "object passed in were null so returning with " +
                                     "adding a row to the the audit log table");
        }          
   }


   /**
    * Main.
    * Arg1: dbConnection
    * Arg2: tpName
    * Arg3: tpRoot
    * @param args
    */
   public static void main(String[] args) throws BuildException
   {
     // Exactly three arguments are accepted. The first serves both as the config-root project
     // property and as the database connection setting, the second is the tech pack name, and the
     // third is the TP root, which setTPRoot checks is an existing directory.
     int numArgs = args.length;
     switch (numArgs)
     {
       case 3:

        UninstallTechpackTask task = new UninstallTechpackTask();

        // set up the project
        Project project = new Project();
        project.setProperty("com.comnitel.config.root",args[0]);
        // A standalone Project and Target are built so that BootstrapHelper can run its
        // initialisation first; the task then runs against the same project.
        project.addTaskDefinition("wmcInit",
                                  BootstrapHelper.class);
        project.addTaskDefinition("db", task.getClass());

        // set up the target
        Target target = new Target();
        target.setProject(project);
        target.setName("UninstallTechPack");

        // call the BootstrapHelper
        BootstrapHelper helper = new BootstrapHelper();
        helper.setProject(project);
        helper.setOwningTarget(target);
        helper.execute();

        // call ourself
        task.setProject(project);
        task.setDbConnection(args[0]);
        task.setTechPackName(args[1]);
        task.setTPRoot(args[2]);

        // Outside Ant, a BuildException from execute propagates straight out of main.
        task.execute();
        break;

       default:
         throw new BuildException("Incorrect number of args supplied.");
     }
   }

    public String getTechPackName()
    {
        return this.techPackName;
    }

    public void setTechPackName(String techPackName)
    {
        this.techPackName = techPackName;
    }

    /**
     * Disables the DICTIONARY task through the agent_admin
     * utility found under WMCROOT/bin.
     */
    private void disableDictionaryTask()throws RunDictionaryTaskException {
        String runIDCmd ;
        String[] getIDCmd; 
        logger.debug1("Running Dictionary task. Please look in the as-agent.log file for info.");

        // Depends on getWMCROOT, so the TP root must already be set and its path must contain
        // "admin".
        String wmcroot = this.getWMCROOT().getAbsolutePath();
        
        String login = WmDDImporterInvoker.getAgentAdminLogin();
        // The listing runs through csh so that the pipe to grep works; only lines containing
        // DICTIONARY reach standard output.
        getIDCmd =new String[]{"/bin/csh","-c",wmcroot+"/bin/agent_admin " + login + " -list current | grep DICTIONARY"};
        logger.debug1("Found Debug WMCROOT "+wmcroot);
        
        // The task id is appended later. This single-string form is passed to
        // Runtime.exec(String), which splits it on whitespace and starts no shell.
        runIDCmd = wmcroot+"/bin/agent_admin " + login + " -disable ";
        
        try {
            Runtime runtime = Runtime.getRuntime();
            
            Process p = runtime.exec(getIDCmd);
            
            BufferedReader stdOut = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            
            BufferedReader stdErr = new BufferedReader(new InputStreamReader(
                    p.getErrorStream()));
            
            String getIDCmdLine = null;
            String dictIdStr = null;
            int dictId = -1;
            
            // the task id is the text before the first tab
            while ((getIDCmdLine = stdOut.readLine()) != null) {
                int idx = getIDCmdLine.indexOf('\t');
                if (idx != -1) {
                    dictIdStr = getIDCmdLine.substring(0, idx);
                    if ((dictIdStr == null)||(dictIdStr.length()<=0)) {
                        //We couldn't find the DICTIONARY id
                        //provide a valid error code
                        String error =  new String(
                               "Failed to run DICTIONARY task::could not find DICTIONARY task id.");
                        logger.localise(41,
                                new String[]{error});
                        throw new RunDictionaryTaskException(error);
                    }
                    //we have the Dict ID
                    dictId = Integer.valueOf(dictIdStr).intValue();
                }
            }
            
            String error = null;
            // Standard output is read to the end before standard error. Any stderr line containing
            // "ERROR" aborts before the disable command is started.
            while ((error = stdErr.readLine()) != null) {
                if (error.indexOf("ERROR") != -1) {
                    String errorString =  new String(
                            "Failed to run DICTIONARY task::could not find DICTIONARY task id.");
                    errorString  = new StringBuffer(errorString).
                        append(error).toString(); 
                    logger.localise(41,
                            new String[]{errorString});
                    throw new RunDictionaryTaskException(errorString);
                }
            }
            //Everything is setup to run the disable command
            p = runtime.exec(runIDCmd + dictId);
            stdErr = new BufferedReader(new InputStreamReader(
                    p.getErrorStream()));
            // Only the disable command's standard error is examined, and an "ERROR" line there
            // becomes a RunDictionaryTaskException.
            while ((error = stdErr.readLine()) != null) {
                if (error.indexOf("ERROR") != -1) {
                    String errorString =  new String(
                    "Failed to run DICTIONARY task: ");
                    errorString  = new StringBuffer(errorString).
                        append(error).toString(); 
                    logger.localise(41,
                    new String[]{errorString});
                    throw new RunDictionaryTaskException(errorString);
                }
            }
        
        } catch (IOException e) {
            String errorString =  new String(
                    "Failed to run DICTIONARY task: ");
            errorString = new StringBuffer(errorString).
            append(e.getMessage()).toString();
            logger.localise(41,
            new String[]{errorString});
            // An IOException from starting either process or reading its output is wrapped with
            // the original as the cause.
            throw new RunDictionaryTaskException("Failed to run DICTIONARY task: ", e);
        }
    }    
    /**
     * Validation happens as soon as the path is set, so a bad path fails at configuration time
     * rather than during execute.
     */
    public void setTPRoot(String dir)
    {
        this.tpRoot = new File(dir);
        if (!tpRoot.exists())
            throw new BuildException("TPRoot "+dir+" does not exist");
        if (!tpRoot.isDirectory())
            throw new BuildException(dir+" is not a directory");
    }

    /**
     * Get the WMCROOT, i.e. the part of the
     * TP root path before the "admin" folder.
     */
    protected File getWMCROOT()
    {
        //get the WMCROOT from the admin folder
        if (this.wmcRoot == null)
        {
            // The install root is everything before the first "admin" in the absolute TP root
            // path. For /opt/wmc/admin/tp this gives /opt/wmc/, keeping the trailing slash.
            String tpRootDir = tpRoot.getAbsolutePath();
            String wrmcrootDir = tpRootDir.substring(0,tpRootDir.indexOf("admin"));
            this.wmcRoot = new File(wrmcrootDir);
        }

        return this.wmcRoot;
    }
    
    /**
     * RunDictionaryTaskException
     * This Class extends the Exception class and is used for Run 
     * Dictionary Task Action
     **/
    private class RunDictionaryTaskException extends Exception {
        private static final long serialVersionUID = 56388403034125295L;

        /**
         * Thrown only from the dictionary step, so removeModule can catch exactly this type and
         * downgrade it to a warning. This constructor keeps the underlying exception as the cause.
         */
        RunDictionaryTaskException(String text, Exception e) {
            super(text, e);
        }
        
        RunDictionaryTaskException(String text) {
            super(text);
        }
    }


}
