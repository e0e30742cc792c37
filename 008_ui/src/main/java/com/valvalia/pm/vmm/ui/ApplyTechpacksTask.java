package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.comnitel.util.FastTokenizer;
import com.valvalia.digest.FileVerifier;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.lcm.dao.LoaderConfigurationDAO;
import com.valvalia.pm.vmm.lcm.model.LoaderConfiguration;
import com.valvalia.pm.vmm.service.AuditLogServiceImpl;
import com.valvalia.pm.vmm.service.DescriminatorServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.dictionary.Rate;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.spi.archive.ArchiveService;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.pm.vmm.tablemapper.TableMapper;
import com.valvalia.pm.vmm.tablemapper.TableMapperLoader;
import com.valvalia.pm.vmm.xml.ModuleInstallException;
import com.valvalia.pm.vmm.xml.ProcessingException;
import com.valvalia.pm.vmm.xml.SystemModule;
import com.valvalia.pm.vmm.xml.XMLFileLoader;
import com.valvalia.pm.vmm.xml.XMLFileProcessor;
import com.valvalia.vmm.dbservice.DBServiceManager;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.expressions.dictionary.EntityHierarchyTypeDAO;
import com.watchmark.common.util.WmSqlUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.ExecTask;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.FileSet;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ApplyTechpacksTask extends MultiUserLockingTask {
    private static final CTLogger logger = LoggingManager.getLogger(ApplyTechpacksTask.class);
    private static final String METALAYER = "metalayer";
    
	private static final String DDIMPORTER_SYSTEM_VALUE = "DICTIONARY_AGENT_DISABLE";
 
    
    private static final String LOADMAPS = "loadmaps";
	private static final String REPORT_TEMPLATE_DIR = "reports";
	private File tpRoot = null;
	private File wmcRoot = null;
    private File vmmConfDir = null;
    private String newTechpacks = null;
    private String currentTechPack = null;
    private String currentTechPackRelease = null;
    private File debugDir = null;
    private boolean oldLayout = false;
    private List summaryTypes = new ArrayList();
    private boolean allowTableExtensions = true;
    private String lcmAdmin = null;
    private String summarize = null;
    private String processGroup = null;
    private boolean useFieldIdsForColumns = false;
    private boolean isCustomisedTP = false;
    private boolean useDefaultTablespaces = false;
    private volatile boolean allModulesCompleted = false;
    private volatile boolean installFailed = false;
    
    private boolean ncMode;
    private static final String SIGNATURE_EXTENSION = ".signature";
	private static final String KEYFILE_LOCATION = "/resources/com/valvalia/pm/vmm/P";
	private static final String CUSTOM_KEYFILE_LOCATION = "/resources/com/valvalia/pm/vmm/PCust";
	private static FileVerifier fileVerifier = new FileVerifier();
	private static FileVerifier customFileVerifier;
	private ServiceManager serviceMgr = null;
	
	private String reportImportExportTool = "report_impexp";
	private String reportImportExportUsername = null;
	private String reportImportExportPassword = null;

	static {
    	fileVerifier.setAscii(true);
    	fileVerifier.setKeyLocation(KEYFILE_LOCATION);
    	
    	// separate file verifier for the signature check of customised xml files
    	customFileVerifier = new FileVerifier();
    	customFileVerifier.setAscii(true);
    	customFileVerifier.setKeyLocation(CUSTOM_KEYFILE_LOCATION);
    }
	
	private static String REHOMING_CFG_PROPERTY = "rehoming_config";
	private static String REHOMING_DEFAULT_VALUE = "allow all";
    
    
    public void setLcmAdmin(String lcmAdmin) {
        this.lcmAdmin = lcmAdmin;
    }

    public void setOldLayout(boolean layout) {
        this.oldLayout = layout;
    }
    
    public void setNewTechpacks(String file) {
        this.newTechpacks = file;
    }
        
    public void setReportImportExportTool(String reportImportExportTool) {
		this.reportImportExportTool = reportImportExportTool;
	}

	public void setProcessGroup(String s) {
        if (s != null && s.trim().length() > 0) {
            processGroup  = s;
        }
    }
    
    public void setSummarize(String types) {
        summarize = types;
        
        for (int i = 0; i < summarize.length(); i++) {
            char opt = summarize.charAt(i);
            
            if (opt == 'D') {
                summaryTypes.add(Rate.daily);
            } else if (opt == 'W') {
                summaryTypes.add(Rate.weekly);
            }  else if (opt == 'M') {
                summaryTypes.add(Rate.monthly);
            } else {
                throw new BuildException(opt + " is not a valid summary type");
            }
        }
        
        if (logger.isDebug1On()) {
            logger.debug1("techpack install set to provision: " + types + " summaries ");
        }
    }
    
    public void setTPRoot(String dir) {
        tpRoot = new File(dir);
        
        if (! tpRoot.exists()) {
            throw new BuildException("TPRoot " + dir + " does not exist");
        }
        
        if (! tpRoot.isDirectory()) {
            throw new BuildException(dir + " is not a directory");
        }
    }

    public void setDebugDir(String dir) {
        debugDir = new File(dir);

        if (! debugDir.exists()) {
            throw new BuildException("debugDir " + dir + " does not exist");
        }

        if (! debugDir.isDirectory()) {
            throw new BuildException(dir + " is not a directory");
        }
    }

    
    public void setCreateSummaryTables(boolean value) {
        createSummaryTables = value;
        if (logger.isDebug4On()) {
            logger.debug4("implicit creation of summaries enabled=" + createSummaryTables);
        }
        
    }

    private boolean createSummaryTables = false;

    public void setAllowTechPackExtensions(boolean value) {
        allowTableExtensions = value;
    }

    
    private List getTechpacks() {
        File file = new File(tpRoot, newTechpacks);

        if (! file.exists()) {
            log(logger.localise(32, new String[] {file.getAbsolutePath()}), Project.MSG_VERBOSE);
            return Collections.EMPTY_LIST;
        }

        List modules = new ArrayList();

        try {
            InputStream inputStream = new FileInputStream(file);
            Reader reader = new InputStreamReader(inputStream);
            BufferedReader buffer = new BufferedReader(reader);
            String line = null;

            while ((line = buffer.readLine()) != null) {
                if (! (line.startsWith("#") || ("".equals(line)))) {
                    modules.add(line);
                }
            }
        } catch (IOException ex) {
            throw new BuildException("Could not read file " + file, ex);
        }

        return modules;
    }
    

    public void execute(String techPackName) throws BuildException {
    	if (techPackName == null) {
            throw new BuildException( this.getClass() + " the specified techPackName is null");
        }
    
        List modules = new ArrayList();	    			
		modules.add(techPackName);		
		try{
	      	logger.debug3("Acquiring VMM multiuser lock...");
	       	if (acquireLock()) {
	       		logger.debug3("VMM multiuser lock acquired.");
	           	verifyAndProcesss(modules);
	       	} 
	       	else {
	       		logger.debug3("VMM multiuser lock unavailable.");  		
	       		log(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]),Project.MSG_WARN);
	       		throw new BuildException(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]));
	       	}
		}		
		catch (IOException ioe){
			throw new BuildException(logger.localise(MessageCodes.ERROR_ACQUIRING_LOCK, new String[] {ioe.getMessage()}),ioe);
		}
		finally {
	           	try {
	           		releaseLock();
	           		logger.debug3("VMM multiuser lock released.");
	           	} catch (IOException ioe) {
                	logger.debug3("Failed to release multiuser lock [" + ioe.getMessage() + "]");
               		logger.debug4("", ioe);
           		}
        } 
    }
    
    public void execute() throws BuildException {
        if (newTechpacks != null) {
            List modules = getTechpacks();

            if (modules.size() == 0) {
                log(logger.localise(33, new String[0]), Project.MSG_WARN);
            }
            else {
                try{
                	logger.debug3("Acquiring VMM multiuser lock...");
                	if (acquireLock()) {
                		logger.debug3("VMM multiuser lock acquired.");
                    	verifyAndProcesss(modules);
                	} 
                	else {
                		logger.debug3("VMM multiuser lock unavailable.");  		
                		log(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]),Project.MSG_WARN);
                		throw new BuildException(logger.localise(MessageCodes.UNABLE_TO_ACQUIRE_LOCK, new String[0]));
                	}
        		}		
        		catch (IOException ioe){
        			throw new BuildException(logger.localise(MessageCodes.ERROR_ACQUIRING_LOCK, new String[] {ioe.getMessage()}),ioe);
        		}
        		finally {
                	try {
                		releaseLock();
                		logger.debug3("VMM multiuser lock released.");
                	} catch (IOException ioe) {
                    	logger.debug3("Failed to release multiuser lock [" + ioe.getMessage() + "]");
                   		logger.debug4("", ioe);
                	}
                } 
            }
        }
    }

    private void verifyAndProcesss(List modules) {
    	if (tpRoot == null) {
            throw new BuildException("tpRoot not set");
        }

        if (lcmAdmin == null) {
            throw new BuildException("lcmAdmin not set");
        }
        
        if (modules.size() == 0) {
            log(logger.localise(33, new String[0]), Project.MSG_WARN);
            return;
        }
        
        AuditLogServiceImpl alsImpl = null;
        AuditLogData auditLog = null;
        
        try{
        	Connection auditLogConnection = getConnection();
        	auditLogConnection.setAutoCommit(true);
        	alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);
            
        	verifyModules(modules);
        	processModules(modules);
        }
        catch (Exception ex){
        	installFailed = true;
            String errorMessage = new StringBuffer().append("Error while processing modules. Reason: ").append(ex.getMessage()).toString();
            logger.debug4(errorMessage, ex);
            logger.error(ex);
            
         	auditLog = getInstallFailedMessage(ex);    	
   	        insertAuditLog(alsImpl, auditLog);
        	
            throw new BuildException(errorMessage, ex);
        }
        finally{       
        	//close db connections
    	    closeConnections();               	
        }
    }
    
    private AuditLogData getInstallFailedMessage(Exception ex){
    	
    	AuditLogData auditLog = null;
    	
    	// TP has been customised
    	if (isCustomisedTP()){
        	// populate audit data
         	auditLog = new AuditLogData(getCurrentTechPack(),
        			 					getCurrentTechPackRelease(),
        								System.currentTimeMillis(),
   					 					logger.localise(MessageCodes.CUSTOMIZATION_TECHPACK_FAILED, 
   							 					new String[] {
   				 								getCurrentTechPack(),
   				 								"The following Exception was thrown: "+ex.getMessage()
   							 					}));
    	}
    	// TP is default, not customised
    	else{
        	// populate audit data
         	auditLog = new AuditLogData(getCurrentTechPack(),
        			 					getCurrentTechPackRelease(),
        								System.currentTimeMillis(),
   					 					logger.localise(MessageCodes.INSTALL_TECHPACK_FAILED, 
   							 					new String[] {
   				 								getCurrentTechPack(),
   				 								"The following Exception was thrown: "+ex.getMessage()
   							 					}));
    	}
    	
    	return auditLog;
    }
    
    void processModules(List modules) throws SQLException, LocalizedException {
        Connection ddlConnection = getConnection();
        ddlConnection.setAutoCommit(false);
        Connection dmlConnection = getConnection();
        dmlConnection.setAutoCommit(false);
        Connection auditLogConnection = getConnection();
        auditLogConnection.setAutoCommit(true);
		final AuditLogServiceImpl alsImpl = AuditLogServiceImpl.getInstance(auditLogConnection);
        final ArrayList appliedModules = new ArrayList();

        Runtime.getRuntime().addShutdownHook(
                                             new Thread("TPInstallShutdown") {
                                                 public void run() {
                                                     logger.debug4("Running ApplyTechpacksTask shutdown hook...");
	
                                                     try {
                                                         if (getCurrentTechPack() != null  && !installFailed) {
	                                                         logger.debug4("ApplyTechpacksTask interrupted...");
	                                                         
	                                                         String installTerminatedMsg = logger.localise(MessageCodes.INSTALL_TECHPACK_INTERRUPTED, 
	                                                         												new String[]{getCurrentTechPack()});
	                                                         log(installTerminatedMsg);
	                                                         
														 	 AuditLogData ald = new AuditLogData(getCurrentTechPack(),
																						 		getCurrentTechPackRelease(),
																						 		System.currentTimeMillis(),
																						 		installTerminatedMsg);
														 
														 	insertAuditLog(alsImpl, ald);													 
	                                                         
	                                                         try{
	                                                 			//release vmm global lock
	                                                 			releaseLock();  
	                                                 		}
	                                                 		catch (IOException ioe){
	                                                 			
	                                                 		}                                                 	
	                                                     } 
	                                                     else {
	                                                         logger.debug4("Normal ApplyTechpacksTask shutdown.");
	                                                     }
                                                         
                                                         // try to report the particular modules that were successfully applied.
                                                         if (allModulesCompleted) {
                                                             log(logger.localise(MessageCodes.ALL_MODULES_APPLIED, new String[0]), Project.MSG_INFO);
                                                         }
                                                         else if ((appliedModules == null) || appliedModules.isEmpty()) {
                                                             log(logger.localise(MessageCodes.NO_MODULES_APPLIED, null), Project.MSG_WARN);
                                                             logger.warn(MessageCodes.NO_MODULES_APPLIED, new String[0]);
                                                         }
                                                         else {
                                                             if (appliedModules.size() == 1) {
                                                                 log(logger.localise(MessageCodes.SINGLE_MODULE_APPLIED,
                                                                                     new String[] {
                                                                                         (String)appliedModules.get(0)
                                                                                     }), Project.MSG_WARN);
                                                                 logger.warn(MessageCodes.SINGLE_MODULE_APPLIED,
                                                                                     new String[] {
                                                                                         (String)appliedModules.get(0)
                                                                                     });
                                                             }
                                                             else {
                                                                 log(logger.localise(MessageCodes.MULTIPLE_MODULES_APPLIED,
                                                                                     new String[] {
                                                                                         collectionToString(appliedModules)
                                                                                     }), Project.MSG_WARN);
                                                                 logger.warn(MessageCodes.MULTIPLE_MODULES_APPLIED,
                                                                                     new String[] {
                                                                                         collectionToString(appliedModules)
                                                                                     });
                                                             }
                                                         }
                                                     }
                                                     catch (Exception e) {
                                                         logger.error(MessageCodes.CLEANUP_FAILED_ON_TERM, new String[]{e.toString()});
                                                     }
                                                     logger.debug4("ApplyTechpacksTask shutdown hook complete.");
                                                 }
                                             });

        AuditLogData ald = null;
        
        long tableCount = -1;
        long columnCount = -1 ;
        
        
        this.ncMode = EntityHierarchyTypeDAO.getHierarchyMode(dmlConnection);
        
        EntityTableData.initMode(ncMode);
        DBServiceManager dbServiceManager = null;
        ArchiveService archiveService = null;
        String name = "SYSTEM";
        
        StringBuffer errorMessage;
        
        logger.debug1("Using Field Ids for Columns Names = "+this.useFieldIdsForColumns);
       
        if (this.isCustomisedTP){
        	logger.debug1("This tech Pack has been customised.");
        }
    
        try {
            log(logger.localise(28, new String[0]), Project.MSG_INFO);

            TableManager relationManager = new TableManager(this.allowTableExtensions, this.useFieldIdsForColumns);
            
            this.serviceMgr = new ServiceManager(dmlConnection, relationManager, this.useFieldIdsForColumns);
            this.serviceMgr.setCreateSummaryTables(createSummaryTables);

            dbServiceManager = new DBServiceManager(ddlConnection, dmlConnection, useFieldIdsForColumns);
            this.serviceMgr.setDBServiceManager(dbServiceManager);

            XMLFileProcessor xmlFileProcessor = new XMLFileProcessor(serviceMgr,
                                                                     this.summaryTypes,
                                                                     this.ncMode,
                                                                     this.createSummaryTables);
            archiveService = this.serviceMgr.getArchiveService();

            //SystemModule is all about system values
            if (! this.ncMode) {
            	logger.debug1("NCMode is false and I am installing the system values");
            	SystemModule systemModule = new SystemModule(dmlConnection);
            	if (! systemModule.isSystemInstalled()) {
            		systemModule.applyModule(xmlFileProcessor.getMainParser(), xmlFileProcessor.getNeParser());

            		relationManager.process(dbServiceManager, dmlConnection, xmlFileProcessor.getMainParser().getTPModuleInfo(), null);

            		//Everything is created, so commit the tables and the metadata.
            		dmlConnection.commit();
                	
                    systemModule.updateInstanceTables();

            	}
            }
            else {
            	logger.debug1("NCMode is true");
            	DescriminatorServiceImpl ns = (DescriminatorServiceImpl)this.serviceMgr.getService(100);
                DescriminatorData tech = new DescriminatorData();
                tech.setName("Generic");
                tech.setShortName("R");
                tech.setDescription("Generic Technology");
                ns.createTechnologies(new DescriminatorData[] {tech});
            }

            Iterator iter = modules.iterator();

            while (iter.hasNext()) {
                File metaLayerDir = null;
                name = (String) iter.next();

                log(logger.localise(1, new String[] {name}), Project.MSG_VERBOSE);
                long start = System.currentTimeMillis();
                
                logger.debug1("processModules() Processing tech pack module" + name);
                logger.debug1("started @  " + new Date(start).toString());

                metaLayerDir = getMetaLayerDir(name);
                Set customizedEntitiesCollector = null;

                if (metaLayerDir != null) {
                	setCurrentTechpackNameAndReleaseFromMetaLayer(metaLayerDir);
                	
                    String tblspcPropsFilename = "tablespace_" + getModuleNameVersion(name) + ".properties";
                    File tablespacePropertiesFile = checkPromptTPModuleTablespaceProperties(tblspcPropsFilename);
                    TableMapper tableMapper = TableMapperLoader.load(tablespacePropertiesFile);
                    
                    if (isCustomisedTP()) {
                    	customizedEntitiesCollector = new LinkedHashSet();
                    }
                    
                    logger.debug1("processModules() creating tech pack database objects " + name);
                    
                    if (this.isCustomisedTP){
                       	// populate audit data
                    	ald = new AuditLogData(getCurrentTechPack(),
                    			 			getCurrentTechPackRelease(),
                    			 			start,
		     					 			logger.localise(MessageCodes.CUSTOMIZATION_TECHPACK_STARTED, 
		    							 			new String[] {
		    				 								getCurrentTechPack(),
		    							 			}));           
                    }
                    else{
                    	// populate audit data
                    	ald = new AuditLogData(getCurrentTechPack(),
                    			 			getCurrentTechPackRelease(),
                    			 			start,
		     					 			logger.localise(MessageCodes.INSTALL_TECHPACK_STARTED, 
		    							 			new String[] {
		    				 								getCurrentTechPack(),
		    							 			}));            
                    }
                    
                    // insert audit data
                    insertAuditLog(alsImpl, ald);
                    
                    xmlFileProcessor.processModule(name, metaLayerDir,
                                                  this.isCustomisedTP, customizedEntitiesCollector,
                                                  tableMapper);
                    
                    dbServiceManager.debug(this.debugDir, name);

                    relationManager.process(dbServiceManager, dmlConnection, 
                                            xmlFileProcessor.getMainParser().getTPModuleInfo(),
                                            tableMapper);
                    String[] dbServiceReportMessages = dbServiceManager.getReportMessages();
                    if (dbServiceReportMessages != null) {
                    	for (int i = 0; i < dbServiceReportMessages.length; i++) {
                    		log(dbServiceReportMessages[i]);
                    	}
                    	dbServiceManager.clearReportMessages();
                    }
                    
                    archiveService.updateArchiveDetails(xmlFileProcessor.getMainParser().getTPModuleInfo());
                }
                else {

                	 setCurrentTechPack(name);
                	 setCurrentTechPackRelease("");     
                	 
                }
                
                logger.debug1("processModules() applying loadmaps "  + name);
                if (! this.oldLayout) {
                    applyModuleLoadmaps(name);
                }
                logger.debug1("processModules() loadmaps applied "  + name);
                
                logger.debug1("processModules() applying report templates "  + name);
                applyModuleReportTemplates(name);
                logger.debug1("processModules() report templates applied "  + name);

                long finish = System.currentTimeMillis();
                String timing = getElapsedTime(start, finish);

                if (metaLayerDir != null) {
                    tableCount = alsImpl.getTechPackTableCount(xmlFileProcessor.getMainParser().getTPModuleInfo().getID());
                    columnCount = alsImpl.getTechPackColumnCount(xmlFileProcessor.getMainParser().getTPModuleInfo().getID());
                }
                else {
                    tableCount = 0;
                    columnCount = 0;
                }
                logger.debug1("techPackName variable contains : " + getCurrentTechPack());
                logger.debug1("techPackRelease variable contains : " + getCurrentTechPackRelease());
                logger.debug1("tableCount variable contains : " + tableCount );
                logger.debug1("columnCount variable contains " + columnCount );

            	// Timer for Install Techpack *************************************************************
            		
                logger.debug1("DEBUG: elapsedTime for Install = "+(finish-start));
                
                long elapsedTime = finish-start;
                
                log("elapsedTime for Install = "+elapsedTime);
            	
            	// Timer for Install Techpack *************************************************************
                
                log(logger.localise(3, new String[0]), Project.MSG_VERBOSE);
                dmlConnection.commit();
                appliedModules.add(name);
                if (this.isCustomisedTP){
                	if (customizedEntitiesCollector != null && !customizedEntitiesCollector.isEmpty()){
                		insertAuditLog(alsImpl,
                				new AuditLogData(getCurrentTechPack(),
                	    						 getCurrentTechPackRelease(),
                	    						 System.currentTimeMillis(),
                	    						 logger.localise(MessageCodes.TECHPACK_ENTITIES_CUSTOMIZED, 
                	    								 		new String[] {
                						 							collectionToString(customizedEntitiesCollector)
                	    								 		}))
                				);
                	}
                	else{
                    	insertAuditLog(alsImpl,
                				new AuditLogData(getCurrentTechPack(),
	    						 						 getCurrentTechPackRelease(),
	    						 						 System.currentTimeMillis(),
	    						 						 logger.localise(MessageCodes.TECHPACK_ENTITIES_CUSTOMIZED_NONE, new String[0]))
                				);
                	}
                	
                	// populate audit data
                	ald = new AuditLogData(getCurrentTechPack(),
                						   getCurrentTechPackRelease(),
                						   System.currentTimeMillis(),
                						   logger.localise(MessageCodes.CUSTOMIZATION_TECHPACK_INFO, 
                								 		new String[] {
                			 							getCurrentTechPack(),
                			 							(new Long(tableCount)).toString(),
                			 							(new Long(columnCount)).toString(),
                			 							(new Long((finish-start)/1000)).toString()
                								 		}));            
                }
                else{
                	// populate audit data
                	ald = new AuditLogData(getCurrentTechPack(),
                						   getCurrentTechPackRelease(),
                						   System.currentTimeMillis(),
                						   logger.localise(MessageCodes.INSTALL_TECHPACK_INFO, 
                								 		new String[] {
                			 							getCurrentTechPack(),
                			 							(new Long(tableCount)).toString(),
                			 							(new Long(columnCount)).toString(),
                			 							(new Long((finish-start)/1000)).toString()
                								 		}));            
                }
                //insert audit data
                insertAuditLog(alsImpl, ald);
                log(logger.localise(2, new String[] {name, timing}));
                
                this.setCurrentTechPack(null);
                this.setCurrentTechPackRelease(null);
            }

            allModulesCompleted = true;
            
            try{
            	enableDictionaryTask();
            } catch (RunDictionaryTaskException e) {
            	log(logger.localise(38, new String[0]),Project.MSG_WARN);
            }
            
            try{
            	runDictionaryTask();
            } catch (RunDictionaryTaskException e) {
            	log(logger.localise(38, new String[0]),Project.MSG_WARN);
            }
            
        }
        //Can't persist the module for some reason
        catch(ModuleInstallException ex){
        	WmSqlUtil.rollback(dmlConnection);
        	
        	String localizedMessage = logger.localise(MessageCodes.INSTALL_FAILED, new String[]{ex.getMessage()});
            log(localizedMessage, Project.MSG_ERR);      
            
            String techPackName = null;
            
            if (ex.getTechpackName() != null){
            	techPackName = ex.getTechpackName();
            }
            else{
            	techPackName = getCurrentTechPack();          	            
            }
            // populate audit data
            ald = new AuditLogData(techPackName,
	    						getCurrentTechPackRelease(),
	    						System.currentTimeMillis(),
					 			logger.localise(MessageCodes.INSTALL_TECHPACK_MODULEINSTALL_EXCEPTION, 
							 			new String[] {
											 techPackName,
											 ex.getMessage()
							 			})
            					);
			// insert audit data
			insertAuditLog(alsImpl, ald);
            throw new BuildException(  localizedMessage,  ex);
        }
        //Exception processing the module
        catch (ProcessingException ex){

        	WmSqlUtil.rollback( dmlConnection );

        	 
            errorMessage = new StringBuffer();
            errorMessage.append("Unable to process module with name=").append(name);
        	errorMessage.append(". Reason: ").append(ex.getMessage());
        	String errorString = errorMessage.toString();
            logger.debug4(errorString, ex);
            logger.error( ex);
            
            log(logger.localise(MessageCodes.INSTALL_FAILED, new String[]{ex.getMessage()}), Project.MSG_ERR);
            
           // populate audit data
              ald = new AuditLogData(getCurrentTechPack(),
            						getCurrentTechPackRelease(),
            						System.currentTimeMillis(),
						 			logger.localise(MessageCodes.INSTALL_TECHPACK_PROCESSINGMODULE_EXCEPTION, 
								 			new String[] {
												 getCurrentTechPack(),
												 ex.getMessage()
								 			})
                					);
			// insert audit data
			insertAuditLog(alsImpl, ald);
			throw new BuildException(logger.localise(MessageCodes.COULD_NOT_INSTALL, new String[]{name}), ex);
        }
        catch (Exception ex) {
        	
        	WmSqlUtil.rollback( dmlConnection );

            errorMessage = new StringBuffer();
            errorMessage.append("Error while processing module ").append(name);
        	errorMessage.append(". Reason: ").append(ex.getMessage());
        	String errorString = errorMessage.toString();
            logger.debug4(errorString, ex);
            logger.error( ex);
            
            log(logger.localise(MessageCodes.INSTALL_FAILED, new String[]{ex.getMessage()}), Project.MSG_ERR);
            
         	// populate audit data
              ald = new AuditLogData(getCurrentTechPack(),
            			    			getCurrentTechPackRelease(),
        						 	    System.currentTimeMillis(),
			 			                logger.localise(MessageCodes.INSTALL_TECHPACK_EXCEPTION,
							 			                new String[] {
		     				                           getCurrentTechPack(),
		     				                           ex.getMessage()
		     							               })
                					);
			//insert audit data
			insertAuditLog(alsImpl, ald);

			throw new BuildException(logger.localise(MessageCodes.COULD_NOT_INSTALL, new String[]{name}), ex);
        }
        finally{
            WmSqlUtil.rollbackAndClose(dmlConnection);
            WmSqlUtil.closeConnection(ddlConnection);
            WmSqlUtil.closeConnection(auditLogConnection);

            if (dbServiceManager != null) {
                dbServiceManager.outputDDL();
                dbServiceManager.outputUndo();  
            }
        }
        
	}



	private File checkPromptTPModuleTablespaceProperties(String tblspcPropsFilename) throws ModuleInstallException, IOException {
		
		log("");
		if (this.useDefaultTablespaces) {
			log(logger.localise(MessageCodes.USING_DEFAULT_TABLESPACE_SETTINGS, new String[] {getCurrentTechPack()}));
			logger.warn(MessageCodes.USING_DEFAULT_TABLESPACE_SETTINGS, new String[] {getCurrentTechPack()});
			return null; 
		}
		
		File tblspcPropsFile = new File(getVMMConfDir(), tblspcPropsFilename);
		
		if ( tblspcPropsFile.exists() &&  tblspcPropsFile.isFile() && tblspcPropsFile.canRead()) {
			log(logger.localise(MessageCodes.USING_CUSTOM_TABLESPACE_SETTINGS, new String[] {tblspcPropsFile.getAbsolutePath(), getCurrentTechPack()}));
			log(""); 
			logger.warn(MessageCodes.USING_CUSTOM_TABLESPACE_SETTINGS, new String[] {tblspcPropsFile.getAbsolutePath(),getCurrentTechPack()});
		} 
		else {
			String warning = logger.localise(MessageCodes.WARNING, null);
			String warnMsg;
			if (!tblspcPropsFile.exists()) {
				warnMsg = logger.localise(MessageCodes.TABLESPACE_PROPS_DOES_NOT_EXIST, new String[] {tblspcPropsFile.getAbsolutePath()});
			} else {
				warnMsg = logger.localise(MessageCodes.TABLESPACE_PROPS_IS_NOT_READABLE, new String[] {tblspcPropsFile.getAbsolutePath()});
			} 

			log(warning+": "+warnMsg+"!");
			log(logger.localise(MessageCodes.PROMPT_CONTINUE_WITH_DEFAULT_TABLESPACE_SETTINGS, null));
	
			char response;
			do{
				int read = System.in.read();
				response = (read == -1) ? 'n' : (char) read;
			} while(! (response == 'y' || response == 'Y' || response == 'n' || response == 'N'));
			
			if (response == 'n' || response == 'N') {
				throw new ModuleInstallException(warnMsg, getCurrentTechPack());			
			} 
				
			log(logger.localise(MessageCodes.USING_DEFAULT_TABLESPACE_SETTINGS, new String[] {getCurrentTechPack()}));			
			log(""); 
			logger.warn(MessageCodes.USING_DEFAULT_TABLESPACE_SETTINGS, new String[] {getCurrentTechPack()});	

			tblspcPropsFile = null;
		}
		return tblspcPropsFile;
	}
	
	
	private File getModuleDir(String module) throws ModuleInstallException {
        File versionDir = new File(tpRoot, module);

        if (! oldLayout) {
            FastTokenizer tokenizer = new FastTokenizer(" ");
            ArrayList tokens = tokenizer.parse(module);
            String name = (String) tokens.get(0);
            String version = "1.0";

            if (tokens.size() > 1) {
                version = (String) tokens.get(1);
            }

            File moduleDir = new File(tpRoot, name);
            versionDir = new File(moduleDir, version);
        }
        
        if (versionDir.exists() && versionDir.isDirectory()) {
            return versionDir;
        }
        else {
            throw new ModuleInstallException("Could not find directory " + versionDir + " for module " + module);
        }
    }

	private String getModuleNameVersion(String module) {
        if (! oldLayout) {
            FastTokenizer tokenizer = new FastTokenizer(" ");
            ArrayList tokens = tokenizer.parse(module);
            String name = (String) tokens.get(0);
            String version = "1.0";

            if (tokens.size() > 1) {
                version = (String) tokens.get(1);
            }
            
            return name + "_" + version;
        }
        else {
        	return module.replace(' ', '_');
        }
	}
	
    private File getMetaLayerDir(String module) throws ModuleInstallException {
        File tpDir = getModuleDir(module);
        File metalayerDir = tpDir;
        if (! oldLayout) {
            metalayerDir = new File(tpDir, METALAYER);
        }
        if (metalayerDir.exists() && metalayerDir.isDirectory()) {
            return metalayerDir;
        } else {
        	return null;
        }
      }

    private void applyModuleLoadmaps(String techpack) throws ModuleInstallException {
        File loadMapDir = new File(getModuleDir(techpack), LOADMAPS);

        if (! loadMapDir.isDirectory()) {
            // a module without loadmaps is not an error
            return;
        }

        String[] files = loadMapDir.list();
        File dir = null;
        
		CTLogger logger = LoggingManager.getLogger(ApplyTechpacksTask.class);
		
		//Used to keep track of if we are loading the first loader or not
		//in the TechPack
		boolean configureSapLoader = false;
        
        for (int i = 0; i < files.length; i++) {
            dir = new File(loadMapDir, files[i]);

            if (dir.isDirectory()) {
                logger.debug1(new StringBuffer().append("Processing loadmap ").append(files[i]).toString());

                try {
                	
                    applyLoadmapFiles(dir, "datasource*.xml");
                    applyLoadmapFiles(dir, "loaderconfiguration*.xml");
                    applyLoadmapFiles(dir, "relations*.xml");

                } catch (ApplyLoadmapException ex) {
                    log(logger.localise(34, new String[]{files[i]}), Project.MSG_WARN);
                }
                
            	try {
						applyLoader(dir, techpack, configureSapLoader);
						configureSapLoader = true;
				} catch (ApplyLoaderException ex) {
					log(logger.localise(35, new String[]{files[i]}), Project.MSG_WARN);
				}
            }
        }
    }

    private void applyLoadmapFiles(File dir, String filter) throws ApplyLoadmapException {
        FileSet fileSet = new FileSet();
        fileSet.setDir(dir);
        fileSet.setIncludes(filter);
        DirectoryScanner scanner = fileSet.getDirectoryScanner(getProject());
        String[] xmlFiles = scanner.getIncludedFiles();

        for (int i = 0; i < xmlFiles.length; i++) {
            applyLoadmapFile(new File(dir, xmlFiles[i]));
        }
    }

    private void applyLoadmapFile(File file) throws ApplyLoadmapException {
        ExecTask exec = new ExecTask();
        // this is a bit ugly. We lose the reference to this task in the
        // exec to be able to run the exec.
        exec.setProject(getProject());
        exec.setOwningTarget(getOwningTarget());

        String outputProperty = "lcm_admin.output." + (lcmAdminOutputCount++);

        exec.setExecutable(lcmAdmin);
        exec.setOutputproperty(outputProperty);
        exec.setErrorProperty(outputProperty);

        Commandline.Argument arg1 = exec.createArg();
        arg1.setValue("-load");

        Commandline.Argument arg2 = exec.createArg();
        arg2.setFile(file);

        exec.execute();

        String output = getProject().getProperty(outputProperty);
        log(output, Project.MSG_VERBOSE);
        
        String error = getProject().getProperty(outputProperty);

        if (error != null && error.length() > 0) {
      
        	if (error.indexOf("[FATAL]") != -1 || error.indexOf("[ERROR]") != -1) {
        		logger.localise(39, new String[]{error});
        		throw new ApplyLoadmapException(new StringBuffer().append("Failed to apply loadmaps for module: ").append(file).toString());
        	}
        } 
        
    }
    
	/**
	 * This method will create a loader process and processes reference in the relevant VMM property files 
	 * @param loaderDir the directory containing the loaders data source xml file
	 * @param loader the name of the techpack the loader belongs to used for error reporting
	 * @throws ApplyLoaderException
	 */
	private void applyLoader(File loaderDir, String loader, boolean hasCreatedSapLoader)
			throws ApplyLoaderException {
		try {
			String[] files = loaderDir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith("datasource_") && name.endsWith(".xml")) {
						return true;
					}
					return false;
				}
			});

			String datasourceFile;

			if (files.length != 1) {
				String error = new String("Failed to find datasource file in "
						+ loaderDir.getAbsolutePath());
				logger.warn(40, new String[] { error });
				throw new ApplyLoaderException(error);
			}
			datasourceFile = files[0];

			SAXBuilder builder = new SAXBuilder();
			Document datasourceDoc;

			FileReader reader = new FileReader(new File(loaderDir,
					datasourceFile));
			builder.setEntityResolver(new NoOpEntityResolver());
			datasourceDoc = builder.build(reader);

			Element root = datasourceDoc.getRootElement();
			Element datasourceElmt = root.getChild("DataSource");
			String datasourceName = datasourceElmt.getAttributeValue("Name");
			String datasourceVersion = datasourceElmt
					.getAttributeValue("Version");

			if ((datasourceName == null || datasourceName.length() == 0)) {
				String error = new String(
						"Failed to read data source name for loader " + loader);
				logger.warn(40, new String[] { error });
				throw new ApplyLoaderException(error);
			}

			if ((datasourceVersion == null || datasourceVersion.length() == 0)) {
				String error = new String(
						"Failed to read data source version for loader "
								+ loader);
				logger.warn(40, new String[] { error });
				throw new ApplyLoaderException(error);
			}
			
			DataSourceHash dsh = new DataSourceHash(datasourceName, datasourceVersion);
			
			//If a sap loader has already been used for this data source with the
			// given version.
			if ( !dataSources.add( dsh )) {
				logger.debug1("INFO: A sap loader has already been created for a DataSource with name : "+ datasourceName + " & version:" + datasourceVersion + " so will not create one now.");
				//Don't create a sap loader - but don't fail the install of the techPack
				return;
			}

			String wmcroot = getWMCROOT().getAbsolutePath();

			// get the loader configuration associated with the datasource
			LoaderConfiguration loaderConfig = getLoaderConfiguration(datasourceName);

			String loaderStripped = null;
			
			String dsNameStripped = datasourceName.replaceAll("_", "").replaceAll(" ", "").replaceAll("\\W", "").toLowerCase();
            String dsVersionStripped =  datasourceVersion.replaceAll("_", "").replaceAll(" ", "").replaceAll("\\W", "").toLowerCase().replace('.', '_');
            loaderStripped = new StringBuffer().append(dsNameStripped).append("_").append(dsVersionStripped).toString();
			
			logger.debug1("Loader Sap name will be "+loaderStripped);

			File properties = new File(wmcroot + "/conf/loader/"
					+ loaderStripped + ".properties");

			if (properties.exists())
				properties.delete();
			if (properties.createNewFile()) {
				FileWriter writer = new FileWriter(properties);
				Properties props = LoaderConfigPropertityUtil
						.getLoaderConfigProperties(loaderStripped, loaderConfig
								.getErrorActionType(), wmcroot, datasourceName, datasourceVersion);
				writer.write(formatProperties(props));
				
				writer.flush();
				writer.close();
				
		        String rehomingConfig = props.getProperty( REHOMING_CFG_PROPERTY );
		        
		        if( null != rehomingConfig && rehomingConfig.length() > 1)
		        {
		        	//the file name is separated from the config entry with the '=' symbol
		        	int posFileName = rehomingConfig.indexOf( "=" );
		        	if( posFileName > 0 )
		        	{
		        		String rehomingFile = rehomingConfig.substring( posFileName + 1 );
		        		File rehomingCfg = new File( rehomingFile );
		        		if( rehomingCfg.exists() )
		        		{
		        			rehomingCfg.delete();
		        		}
		        		if( rehomingCfg.createNewFile() )
		        		{
		        			FileWriter rehomingCfgFile = new FileWriter( rehomingCfg );
		        			rehomingCfgFile.write( REHOMING_DEFAULT_VALUE );
		        			rehomingCfgFile.flush();
		        			rehomingCfgFile.close();
		        		}
		        	}
		        }
			}
			
			File sapDir = new File( wmcroot + "/conf/processes/" );
			File sapFile = new File(sapDir, "processes-load" + loaderStripped + ".properties");
			if ( sapFile.createNewFile()) {
				FileWriter writer = new FileWriter(sapFile);
				writer.write(getSapEntry(sapDir, loaderStripped));
				writer.flush();
			}

		} catch (IOException ioe) {
			String error = new String(
					"Could not apply loader for module " + loader + ": "
							+ ioe.getMessage());
			logger.warn(40, new String[] { error });
			throw new ApplyLoaderException(
					"Could not apply loader for module " + loader, ioe);
		} catch (JDOMException e) {
			String error = new String(
					"Could not apply loader for module " + loader + ": "
							+ e.getMessage());
			logger.warn(40, new String[] { error });
			throw new ApplyLoaderException(
					"Could not apply loader for module " + loader, e);
		}
	}
	
	private LoaderConfiguration getLoaderConfiguration(String datasource) throws ApplyLoaderException{
		LoaderConfiguration loaderConfiguration = null;
		try {
			Connection conn = getConnection();
			loaderConfiguration = LoaderConfigurationDAO.getLoaderConfiguration(conn, datasource);
		}
		catch (SQLException e) {
			logger.debug1("Could not retrieve ruleset_id for datasource " + datasource + " : " + e.getMessage());
			throw new ApplyLoaderException("Could not retrieve ruleset_id for datasource " + datasource, e);
		}
		return loaderConfiguration;
	}
	
	private int getSeqBase(File sapDir){
        String[] files = sapDir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.startsWith("processes-") && name.endsWith(".properties")) {
                    return true;
                }
                return false;
            }
        });
        
        return files.length - 1;
	}
	
    private String getSapEntry(File sapDir, String loader) {
        StringBuffer buf = new StringBuffer();
        int seqBase = (getSeqBase(sapDir) * 100) + 1;

        String key = "com.comnitel.process.load" + loader;
        
        buf.append(key).append(".exec=\\@{WMCROOT}/bin/run_loader\n");
        buf.append(key).append(".params=").append(loader).append("\n");
        buf.append(key).append(".group=");
        
        if (processGroup == null) {
            buf.append("load").append(loader).append("\n");
        }
        else {
            buf.append(processGroup).append("\n");
        }
        
        buf.append(key).append(".host=\\${WMCHOST}\n");
        buf.append(key).append(".start.pmgtprovider=false\n");
        buf.append(key).append(".start.sequence=").append(seqBase).append("\n");
        buf.append(key).append(".start.timeout=30000\n");

        return buf.toString();
    }

    private String formatProperties(Properties props){
    	
    	StringBuffer buf = new StringBuffer();
    	
        String dataSourceName = props.getProperty("datasource_name");
        String dataSourceVersion = props.getProperty("datasource_version");
        String dirPath = props.getProperty("dir_path");
        String timezone = props.getProperty("time_zone");
        String errorActionType = props.getProperty("error_action_type");
        String logName = props.getProperty("log_name");
        String rehomingLogName = props.getProperty("rehoming_log_name");
        String rehomingConfig = props.getProperty("rehoming_config");
        
        if(dataSourceVersion != null && dataSourceVersion.length() > 0){
    		buf.append(dataSourceName + "\n");
    		buf.append(dataSourceVersion + "\n");
    		buf.append(dirPath + "\n");
    	}else{
    		buf.append("com.valvalia.datasource.name=\n");
    		buf.append("com.valvalia.datasource.version=\n");
    		buf.append("com.valvalia.dirPath=\n");
    	}
    
    	buf.append(timezone + "\n");
    	buf.append(errorActionType + "\n");
    	buf.append(logName + "\n");
    	buf.append(rehomingLogName + "\n");
    	buf.append(rehomingConfig + "\n");
    	
    	return buf.toString();
    }
    
    private String getElapsedTime(long start, long finish) {
        long diff = finish - start;

        Object[][] units = {
            { "milliseconds", new Integer(1) },
            { "seconds", new Integer(1000) },
            { "minutes", new Integer(60) },
            { "hours", new Integer(60) },
            { "days", new Integer(24) },
            { "weeks", new Integer(7) }
        };

        for (int i = 1; i < units.length; i++) {
            int unit = ((Integer) units[i][1]).intValue();

            if (diff < unit * 2) {
                return "under " + diff + " " + units[i - 1][0];
            }

            diff = (diff + unit - 1) / unit;
        }

        return "over two weeks!";
    }

    private void enableDictionaryTask() throws RunDictionaryTaskException{
    	logger.debug1("Enabling Dictionary task. Please look in the as-agent.log file for info.");
    	
    	// get WMCROOT
        String wmcroot = getWMCROOT().getAbsolutePath();
        
        // build the agent_admin command to find the dictionary task
        String login = WmDDImporterInvoker.getAgentAdminLogin();
        String [] getIDCmd = new String [3];
        getIDCmd[0] = "/bin/csh";
        getIDCmd[1] = "-c";
        getIDCmd[2] = wmcroot +"/bin/agent_admin " + login + " -list current | grep DICTIONARY";
    
        String runIDCmd = wmcroot +"/bin/agent_admin " + login + " -enable ";
        
        try{
        	Runtime runtime = Runtime.getRuntime();
        	Process p = runtime.exec(getIDCmd);
            BufferedReader stdOut = new BufferedReader(new InputStreamReader (p.getInputStream()));
        	BufferedReader stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));     
        	
           	// the task id is the text before the first tab of a listed line
            String getIDCmdLine = null;
            String dictIdStr = null;
            int dictId = -1;
            while ( (getIDCmdLine = stdOut.readLine()) != null) {
            	int idx = getIDCmdLine.indexOf((int)'\u0009');
            	if(idx != -1){
            		dictIdStr = getIDCmdLine.substring(0, idx);
            		  if (dictIdStr != null && dictIdStr.length() > 0) {
            			  dictId = Integer.valueOf(dictIdStr).intValue();
            		  }
            		  else{
            			  //this really means that provisioning failed to enable dictionary task
            			  String error = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id.");
            			  logger.localise(41, new String[] {error});
            			  throw new RunDictionaryTaskException( error);
            		  }
            	}
            }
            
            String error = null;
            // Check for errors
            while ((error = stdErr.readLine())!= null) {
            	if (error.indexOf("ERROR") != -1) {
            		String errorString = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id."+error);
            		logger.localise(41, new String[] {errorString});
            		throw new RunDictionaryTaskException( errorString);         		
                }
            }
           	
           	runtime.exec(runIDCmd+dictId);        

    	    // Check for errors
    	    while ((error = stdErr.readLine())!= null) {
            	if (error.indexOf("ERROR") != -1) {
            		String errorString = new String("Failed to run DICTIONARY task: " + error);
            		logger.localise(41, new String[] {errorString});
            		throw new RunDictionaryTaskException( errorString);	 
                }
    	    }
        }
    	catch(IOException e){
    		String errorString = new String("Failed to run DICTIONARY task: " + e.getMessage());
    		logger.localise(41, new String[] {errorString});
    		throw new RunDictionaryTaskException("Failed to run DICTIONARY task: " ,e);
    	}  
    }

    
    private void runDictionaryTask() throws RunDictionaryTaskException{
    	logger.debug1("Running Dictionary task. Please look in the as-agent.log file for info.");
    	
    	// get WMCROOT
        String wmcroot = getWMCROOT().getAbsolutePath();
        
        // build the agent_admin command to find the dictionary task
        String login = WmDDImporterInvoker.getAgentAdminLogin();
        String [] getIDCmd = new String [3];
        getIDCmd[0] = "/bin/csh";
        getIDCmd[1] = "-c";
        getIDCmd[2] = wmcroot +"/bin/agent_admin " + login + " -list current | grep DICTIONARY";
    
        String runIDCmd = wmcroot +"/bin/agent_admin " + login + " -run ";
        
        try{
        	Runtime runtime = Runtime.getRuntime();
        	Process p = runtime.exec(getIDCmd);
        	BufferedReader stdOut = new BufferedReader(new InputStreamReader (p.getInputStream()));
            BufferedReader stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));     
            
            // the task id is the text before the first tab of a listed line
            String getIDCmdLine = null;
            String dictIdStr = null;
            int dictId = -1;
            while ( (getIDCmdLine = stdOut.readLine()) != null) {
            	int idx = getIDCmdLine.indexOf((int)'\u0009');
            	if(idx != -1){
            		dictIdStr = getIDCmdLine.substring(0, idx);
            		  if (dictIdStr != null && dictIdStr.length() > 0) {
            			  dictId = Integer.valueOf(dictIdStr).intValue();
            		  }
            		  else{
            			  //this really means that provisioning failed to enable dictionary task
            			  String error = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id.");
            			  logger.localise(41, new String[] {error});
            			  throw new RunDictionaryTaskException( error);
            		  }
            	}
            }
           	
            String error = null;
            // Check for errors
            while ((error = stdErr.readLine())!= null) {
            	if (error.indexOf("ERROR") != -1) {
            		String errorString = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id."+error);
            		logger.localise(41, new String[] {errorString});
            		throw new RunDictionaryTaskException( errorString);         		
                }
            }
           	
           	runtime.exec(runIDCmd+dictId);

           	// Check for errors
    	    while ((error = stdErr.readLine())!= null) {
            	if (error.indexOf("ERROR") != -1) {
            		String errorString = new String("Failed to run DICTIONARY task: " + error);
            		logger.localise(41, new String[] {errorString});
            		throw new  RunDictionaryTaskException( errorString);
            	}
    	    }         
        }
        catch(IOException e){
    		String errorString = new String("Failed to run DICTIONARY task: " + e.getMessage());
    		logger.localise(41, new String[] {errorString});
    		throw new RunDictionaryTaskException("Failed to run DICTIONARY task: " ,e);
    	}  
    }
    
    /* Get the WMC ROOT: the part of the tech pack root path before "admin" */
    protected File getWMCROOT() {
    	if (wmcRoot == null) {
    		
    		String tpRootDir = tpRoot.getAbsolutePath();
    		String wmcrootDir = tpRootDir.substring(0, tpRootDir.indexOf("admin"));
    		wmcRoot = new File(wmcrootDir);
    	}
    	return wmcRoot;
    }

    /* Get the WMC vmm conf dir  */
    private File getVMMConfDir(){
    	if (vmmConfDir == null) {
	    	
	    	File confDir = new File(getWMCROOT(), "conf");
	    	vmmConfDir = new File(confDir, "vmm");
    	}
    	
    	return vmmConfDir;
    }
    
    public ApplyTechpacksTask() {
        super();
        
        setCreateSummaryTables(VMMConfig.getInstance().isProvisionSummariesOnTechPackInstall());
    }
    
    public static void main(String [] args) {
        ApplyTechpacksTask task = new ApplyTechpacksTask();
        Project project = new Project();
        project.setProperty("com.comnitel.config.root", args[0]);
        project.addTaskDefinition("wmcInit", BootstrapHelper.class);
        project.addTaskDefinition("db", task.getClass());
        Target target = new Target();
        target.setProject(project);
        target.setName("test");
        BootstrapHelper helper = new BootstrapHelper();
        helper.setProject(project);
        helper.setOwningTarget(target);
        helper.execute();
        task.setProject(project);
        task.setDbConnection("vtdb");

        task.setTPRoot(args[1]);
        task.setNewTechpacks(args[2]);
        task.setLcmAdmin(args[3]);
        task.setProcessGroup("loaders");

        if (args.length > 4) {
            String arg = args[4];

            if (arg.startsWith("-s")) {
                task.setSummarize(arg.substring(2));
                
                if (args.length > 5) {
                    task.setOldLayout(Boolean.valueOf(args[5]).booleanValue());
                }
            }
           else {
                task.setOldLayout(Boolean.valueOf(args[4]).booleanValue());
            }
        }

        task.execute();
    }
    
    private void verifyModules(List modules) throws LocalizedException, VMMException, ModuleInstallException  {
        logger.debug1("Entering verifyModules(List modules)");
		List errorList = new ArrayList();
		String errorMessage = null;
		
		Iterator iter = modules.iterator();
		while (iter.hasNext()) {
			File metaLayerDir = null;
			
		    // get module name and verify it
		    String name = (String) iter.next();

		    metaLayerDir = getMetaLayerDir(name);
		    
			// if there is a MetaLayer directory, look for signatures,
			// otherwise skip it
			if (metaLayerDir != null) {
				
				setCurrentTechpackNameAndReleaseFromMetaLayer(metaLayerDir);
				logger.debug1("Verifying Signature files for Module "+name);
			    // Get a list of all the xml files in the metaLayerDir, check to see
			    // that all
			    //  of these have a signature file
			    List depFileList = getDepFileList(metaLayerDir);
			    List xmlFileList = getXmlFileList(metaLayerDir);
			    logger.debug1("Found "+ xmlFileList.size() + " xml files \n" );

			    // verify xml files unless signature verification is disabled
			    if (!VMMConfig.getInstance().isTechpackSignatureDisabled() ) {

			        // Loop through each of the xml files and verify the signatures
			        // log all unverified files to console and throw exception to fail installation
			
			        Iterator xmlIter = xmlFileList.iterator();
			        while (xmlIter.hasNext()) {
				
			        	String xmlFileName = (String)xmlIter.next();
			        	File xmlFile = new File(metaLayerDir.getPath(), xmlFileName);
			        	errorMessage = verifySignature(name, xmlFile);
			        	if (errorMessage != null) {
					        errorList.add(errorMessage);
			        	}
			        }

			        // Verifying "dependencies" file		    
				    if (depFileList != null && depFileList.size() == 0) {
				        	if (logger.isDebug4On()) {
				            	logger.debug4("Techpack " + name + " has no 'dependencies' file defined... skipping signature verification...");
				            }
				        }
				    else {
						String depFileName = (String)depFileList.get(0);
						File depFile = new File(metaLayerDir.getPath(), depFileName);
						errorMessage = verifySignature(name, depFile);
						if (errorMessage != null) {
							errorList.add(errorMessage);
						}
				    }	    
			    }
			    else {
			    	logger.debug4("verification of techpack signature is disabled !!");	
			    }
			}
            else {

            	setCurrentTechPack(name);
            	setCurrentTechPackRelease("");

            }
			
			File loadMapDir = new File(getModuleDir(name), LOADMAPS);
			if (loadMapDir.isDirectory()) {
			    //Loop through the loadmap directories verifying signatures
		        String[] files = loadMapDir.list();
		        for (int i = 0; i < files.length; i++) {
		            File dir = new File(loadMapDir, files[i]);
		            if (dir.isDirectory()) {
		            	List fileList = getXmlFileList(dir);
				        Iterator fileIter = fileList.iterator();
				        while (fileIter.hasNext()) {
				            String fileName = (String)fileIter.next();
				            
				            errorMessage = verifySignature(name, new File(dir.getPath(), fileName));
				            if (errorMessage != null) {
				                errorList.add(errorMessage);
				            }
				        }
		            }
		        }
		        // also, check for loadmap files
		        String[] loadmapFilters = 
		        		{"datasource*.xml",
		        		"loaderconfiguration*.xml",
		        		"relations*.xml"};
		        for (int i=0; i < loadmapFilters.length; i++) {
		        	errorMessage = verifyMatchingFilesPresent(loadMapDir, loadmapFilters[i]);
		        	if (errorMessage != null) {
		        		errorList.add(errorMessage);
		        	}
		        }
			}
			
			File reportTemplateDir = new File(getModuleDir(name), REPORT_TEMPLATE_DIR);
			if (reportTemplateDir.isDirectory()) {
			   	List reportXmlFileList = getXmlFileList(reportTemplateDir);
			        
			    //Verify each report
			    Iterator xmlIter = reportXmlFileList.iterator();
	
			    while (xmlIter.hasNext()) {
			        String xmlFileName = (String)xmlIter.next();
			        File xmlFile = new File(reportTemplateDir.getPath(), xmlFileName);
			        errorMessage = verifySignature(name, xmlFile);
			        if (errorMessage != null) {
				        errorList.add(errorMessage);
			        }
				}		    
			}
	
			  this.setCurrentTechPack(null);
			  this.setCurrentTechPackRelease(null);      
		    
		}
		
		//Report any failed verifications and if we have failed installation
		if (errorList.size() > 0) {

			for (Iterator i = errorList.iterator( ); i.hasNext( ); ){
				String error = (String) i.next( );
				logger.debug3(error);
				log(error, Project.MSG_ERR);
			}
			
			throw new BuildException("Tech Pack Modules have failed verification");
		}
	}

	private String verifyMatchingFilesPresent(File loadMapDir, String filter) {
		if (loadMapDir.isDirectory()) {
		    //Loop through the loadmap directories checking for matching files
	        String[] loadMapFiles = loadMapDir.list();
	        for (int i = 0; i < loadMapFiles.length; i++) {
	            File dir = new File(loadMapDir, loadMapFiles[i]);
	            if (dir.isDirectory()) {
	    	      	FileSet fileSet = new FileSet();
	        	    fileSet.setDir(dir);
	            	fileSet.setIncludes(filter);
	            	DirectoryScanner scanner = fileSet.getDirectoryScanner(getProject());
	            	String[] xmlFiles = scanner.getIncludedFiles();
	            	
	            	if (xmlFiles == null || xmlFiles.length == 0) {
	            		return logger.localise(MessageCodes.LOADMAP_FILES_MISSING, new String[] {getCurrentTechPack(),dir.getPath(),filter});
	            	}
	            }
	        }
		}
		return null;
	}

    private void setCurrentTechpackNameAndReleaseFromMetaLayer(File metaLayerDir) {
        // get tech pack name and release from metalayer
        try {
            XMLFileLoader mainLoader = new XMLFileLoader(metaLayerDir);
            Document main = mainLoader.load("main.xml");

            Element moduleInfo = main.getRootElement().getChild("ModuleInfo");
            
            if (moduleInfo != null) {
            	Element module = moduleInfo.getChild("Module");
            	if (module != null) {
	            	String tpmName = module.getAttributeValue("name");
				    if (tpmName != null && tpmName.length() > 0) {
				    	this.setCurrentTechPack(tpmName);
	            	}
	
				    String valvaliaVersion = module.getAttributeValue("release");
				    if (valvaliaVersion != null && valvaliaVersion.length() > 0) {
				    	this.setCurrentTechPackRelease(valvaliaVersion);
	            	}
            	}
            }
        } catch (RuntimeException re){
        	//It is OK, just means that the main module could not be found
        	//errors for the parser will be handled elsewhere
        }
    }

    private String verifySignature(String tpName, File rawFile) {
        String errorMessage = null;
        String filePath = rawFile.getPath();
        
		File sigFile = new File (rawFile.getPath() + SIGNATURE_EXTENSION);
		logger.debug1("verifySignature() check signature file exists "+sigFile.getPath());		
		if (false == sigFile.exists()) {
			errorMessage = logger.localise(MessageCodes.VERIFY_FAILED_NO_SIGNATURE_FILE, new String[] {tpName, filePath});			
			return errorMessage;
		}

		logger.debug1("verifySignature() "+filePath+" with Signature "+sigFile.getPath());
		
		try {
            // Ensure that only real TPs use the normal verification, all customised xml files
            // should use the custom file verifier
            if (rawFile.getName().indexOf("customised") == -1) {
                fileVerifier.setFile(rawFile);
                fileVerifier.setSignatureFile(sigFile);
                fileVerifier.execute();
            }
            else {
                if (isCustomisedTP) {
                    customFileVerifier.setFile(rawFile);
                    customFileVerifier.setSignatureFile(sigFile);
                    customFileVerifier.execute();
                }
                else {
                	//This shouldn't happen
                    throw new VMMException("Trying to process customised files but not using customised script");
                }
            }
		} catch (Exception ex) {
	        errorMessage = logger.localise(MessageCodes.VERIFY_FAILED_CORRUPTED_FILE, new String[] {tpName, ex.getMessage(), filePath});	   
	        
			return errorMessage;
		}
		return null;
    }
    
    private List getXmlFileList(File dir) throws LocalizedException {
        if (! dir.exists()) {
            throw new LocalizedException("Directory " + dir + " does not exist");
        }
    	
        if (! dir.isDirectory()) {
            throw new LocalizedException(dir + " is not a directory");
        }
    	
        return Arrays.asList(dir.list(new FilenameFilter() {
        		public boolean accept(File dir, String name) {
        			if (name.endsWith(".xml")) {
        				return true;
        			}
        			else {
        				return false;
        			}
        		}
        	}));    	
    }

    private List getDepFileList(File dir) throws LocalizedException {
        if (! dir.exists()) {
            throw new LocalizedException("Directory " + dir + " does not exist");
        }
    	
        if (! dir.isDirectory()) {
            throw new LocalizedException(dir + " is not a directory");
        }
    	
        return Arrays.asList(dir.list(new FilenameFilter() {
        		public boolean accept(File dir, String name) {
        			if (name.equalsIgnoreCase("dependencies")) {
        				return true;
        			}
        			else {
        				return false;
        			}
        		}
        	}));    	
    }
    
    public void setUseFieldIdsForColumns(boolean useFieldIdsForColumns) {
        this.useFieldIdsForColumns = useFieldIdsForColumns;
    }

    private boolean isActualFile(File file) {
    	boolean ret = true;
	    if (file.getName().equals(".") || file.getName().equals("..")) {
	        ret = false;
	    }
	    return ret;
	}
    
    private void applyModuleReportTemplates(String techpack) throws ModuleInstallException{

        File reportTemplateDir = new File(getModuleDir(techpack), REPORT_TEMPLATE_DIR);

        if (! reportTemplateDir.isDirectory()) {
            log(logger.localise(54, new String[0]), Project.MSG_WARN);
            return;
        } 

    	File[] contents = reportTemplateDir.listFiles();
    	if (logger.isDebug1On()) {
    		logger.debug1("found "+contents.length + " files in report templates: "+reportTemplateDir.getAbsolutePath());
    	}

    	//account for "." and ".." with ALL OS's
    	if (contents == null || contents.length == 0) {
    		if (logger.isDebug1On()) {
    			logger.debug1("No contents found under reports templates "+reportTemplateDir.getAbsolutePath()+". Skipping import task...");
    		}
    	}
    	else if (contents.length == 2 && (! isActualFile(contents[0]) || ! isActualFile(contents[1]))) {
    		if (logger.isDebug1On()) {
    			logger.debug1("No contents found under reports templates "+reportTemplateDir.getAbsolutePath()+". Skipping import task...");
    		}
    	}
    	else {
    		try{
       			invokeImportExportTool(reportTemplateDir);
    		}
			catch(ApplyReportTemplateException ex){
                log(logger.localise(34, new String[]{"The tool report_impexp failed during import of templates"}), Project.MSG_WARN);	
			}
    	}
    }
    
    private void invokeImportExportTool(File reportTemplateDir) throws ApplyReportTemplateException{
    
        ExecTask exec = new ExecTask();
    	// this is a bit ugly. We lose the reference to this task in the
        // exec to be able to run the exec.
        exec.setProject(getProject());
        exec.setOwningTarget(null);

        String now = Calendar.getInstance().getTime().toString();
        String outputProperty = new StringBuffer().append("report_impexp_").append(now).append(".output").toString();

        exec.setExecutable(this.reportImportExportTool);
        
        exec.setOutputproperty(outputProperty);

        Commandline.Argument arg1 = exec.createArg();
        arg1.setValue("-i");

        Commandline.Argument arg2 = exec.createArg();
        arg2.setValue("-u");
        
        Commandline.Argument arg3 = exec.createArg();
        arg3.setValue(this.reportImportExportUsername);
        
        Commandline.Argument arg4 = exec.createArg();
        arg4.setValue("-p");
        
        Commandline.Argument arg5 = exec.createArg();
        arg5.setValue(this.reportImportExportPassword);
        
        Commandline.Argument arg6 = exec.createArg();
        arg6.setValue("-f");
        
        Commandline.Argument arg7 = exec.createArg();
        arg7.setFile(reportTemplateDir);
        
        Commandline.Argument arg8 = exec.createArg();
        arg8.setValue("-l");
        
        Commandline.Argument arg9 = exec.createArg();
        String homeDirectory = new StringBuffer().append("/Users/").append(this.reportImportExportUsername).toString();
        arg9.setValue(homeDirectory);
        
        Commandline.Argument arg10 = exec.createArg();
        arg10.setValue("-dup");
        
        Commandline.Argument arg11 = exec.createArg();
        arg11.setValue("ignore");
        
        

        exec.execute();

        String output = getProject().getProperty(outputProperty);
        log(output, Project.MSG_VERBOSE);
        
        String error = getProject().getProperty(outputProperty);

        if (error != null && error.length() > 0) {
      
        	if (error.indexOf("[FATAL]") != -1 || error.indexOf("[ERROR]") != -1) {
        		logger.localise(56, new String[]{error});
        		throw new ApplyReportTemplateException(new StringBuffer().append("Failed to apply report templated in directory: ").append(reportTemplateDir.getPath()).toString());
        	}
        }
    }
    
    public void setReportImportExportUsername(String username){
    	this.reportImportExportUsername = username;
    }
    
    public void setReportImportExportPassword(String password){
    	this.reportImportExportPassword = password;
    }
    
    private class ApplyLoadmapException extends Exception {
        private static final long serialVersionUID = 1538840303412529345L;

        ApplyLoadmapException(String message, Exception ex) {
            super(message, ex);
        }

        ApplyLoadmapException(String message) {
            super(message);
        }
    }
    
    private class ApplyLoaderException extends Exception {
		private static final long serialVersionUID = 238840303412529345L;

        ApplyLoaderException(String message, Exception ex) {
            super(message, ex);
        }

        ApplyLoaderException(String message) {
            super(message);
        }
    }

    private class RunDictionaryTaskException extends Exception {
		private static final long serialVersionUID = 56388403034125295L;

        RunDictionaryTaskException(String message, Exception ex) {
            super(message, ex);
        }

        RunDictionaryTaskException(String message) {
            super(message);
        }
    }

    private class ApplyReportTemplateException extends Exception {
        ApplyReportTemplateException(String message, Exception ex) {
            super(message, ex);
        }

        ApplyReportTemplateException(String message) {
            super(message);
        }
    }

	public boolean isCustomisedTP() {
		return isCustomisedTP;
	}

	public void setIsCustomisedTP(boolean isCustomisedTP) {
		// set true to
		// only process xml files marked as customised
		this.isCustomisedTP = isCustomisedTP;
	}

	public void setUseDefaultTablespaces(boolean useDefaultTablespaces) {
		this.useDefaultTablespaces = useDefaultTablespaces;
	}

	public boolean isUseDefaultTablespaces() {
		return this.useDefaultTablespaces;
	}

    public String getCurrentTechPack() {
		return currentTechPack;
	}

	private void setCurrentTechPack(String currentTechPack) {
		this.currentTechPack = currentTechPack;
	}

	public String getCurrentTechPackRelease() {
		return currentTechPackRelease;
	}

	private void setCurrentTechPackRelease(String currentTechPackRelease) {
		this.currentTechPackRelease = currentTechPackRelease;
	}

	private void insertAuditLog(AuditLogServiceImpl alsImpl, AuditLogData auditLog){
		
		//insert the audit record, allowing for a possible exception thrown by the datastore
		try{
	    	if (alsImpl != null && auditLog != null){
	    		alsImpl.insertAuditLog(auditLog);
	    	}
		}
		catch(Exception auditLogEx){
			logger.warn(MessageCodes.AUDITLOG_INSERT_ERROR, new String[] {auditLog.toString(), auditLogEx.toString()});
		}
	}
	
    private static String collectionToString(Collection c) {
        if (c == null || c.isEmpty()) { 
            return null;
        }
        else {
            StringBuffer sb = new StringBuffer();
            Iterator cItr = c.iterator();
            
            while (cItr.hasNext()) {
                sb.append(cItr.next());
                sb.append(", ");
            }
            
            sb.delete(sb.length() - 2 , sb.length());
            
            return sb.toString();
        }
    }
    
    private final class DataSourceHash {
    	private final String name;
    	private final String version;
    	
    	public DataSourceHash(String dsName, String dsVersion){
    		this.name = dsName;
    		this.version = dsVersion;
    	}
    	
    	public boolean equals(Object obj){
    		DataSourceHash dsh = (DataSourceHash)obj;
    		boolean isEqual = false;
    		if(this.name.equals(dsh.name) && this.version.equals(dsh.version)){
    			isEqual = true;
    		}
    		return isEqual;
    	}
    	
    	public int hashCode(){
    		int nameHash = name.hashCode();
    		int versionHash = version.hashCode();
    		int result = nameHash + versionHash;
    		return result;
    	}
    	
    	public String getDataSourceName(){
    		return this.name;
    	}
    	
    	public String getDataSourceVersion(){
    		return this.version;
    	}
    }
    
    private static HashSet dataSources = new HashSet();
    
    private static int lcmAdminOutputCount = 0;
    
    public class NoOpEntityResolver implements EntityResolver {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new ByteArrayInputStream(new byte[0]));
        }
    }
}
