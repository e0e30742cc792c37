/*
 * Installs or patches one module from a directory of XML files by handing loaded documents to
 * three parsers. For an install, processModule loads main.xml, parses it with the main parser,
 * then parses every other .xml file with the NE parser and finally calls conclude with the table
 * mapper. For a patch, patchModule never loads main.xml and gives each other .xml file to the
 * patch parser. Both the NE and patch parsers are built around the same main parser instance. The
 * public methods turn VMMException and LocalizedException into APIException carrying the module
 * name.
 */
package com.valvalia.pm.vmm.xml;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.PatchConfigurationException;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.tablemapper.TableMapper;
import com.valvalia.pm.vmm.xml.parser.MainDocumentParser;
import com.valvalia.pm.vmm.xml.parser.NEDocumentParser;
import com.valvalia.pm.vmm.xml.parser.PatchDocumentParser;
import com.watchmark.common.exception.LocalizedException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Set;

import org.jdom.Document;

public class XMLFileProcessor
{
    private static final CTLogger logger = LoggingManager.getLogger(XMLFileProcessor.class);

    private MainDocumentParser mainParser = null;
    private NEDocumentParser neParser = null;
    private PatchDocumentParser patchParser = null;
    
    public XMLFileProcessor(ServiceManager serviceMgr, List summaryTypes, boolean icMode, boolean createSummariesAfter)
    {
        // summaryTypes and icMode go only to the main parser, and createSummariesAfter only sets
        // its invoke-summary flag.
        mainParser = new MainDocumentParser(serviceMgr, summaryTypes, icMode );
        mainParser.setInvokeSummaryService(createSummariesAfter);
        
        // Both child parsers receive this one main parser, so it has to be built first.
        neParser =  new NEDocumentParser(serviceMgr, mainParser);
        patchParser =  new PatchDocumentParser(serviceMgr, mainParser);
    }
    
    public XMLFileProcessor(ServiceManager serviceMgr, List summaryTypes, boolean icMode, boolean createSummariesAfter, TPModuleInfo tpModuleInfo)
    {
        mainParser = new MainDocumentParser(serviceMgr, summaryTypes, icMode );
        mainParser.setInvokeSummaryService(createSummariesAfter);
        neParser =  new NEDocumentParser(serviceMgr, mainParser);
        // Unlike the first constructor, this one also hands tpModuleInfo to the main parser.
        mainParser.setTPModuleInfo(tpModuleInfo);
        patchParser =  new PatchDocumentParser(serviceMgr, mainParser);
    }
    
    
    /**
     * An inner, non-static class, so each instance belongs to an XMLFileProcessor. It labels a
     * wrapped failure with the name of the module being processed.
     */
    public class APIException extends ProcessingException
    {
        private final String  module;
        private static final long serialVersionUID = -4977624287477777777L;
        
        APIException(String name, Exception ex)
        {
            super(ex);
            module = name;
        }
        
        @Override
        public String getMessage()
        {
            // Builds the text from localised message 9 with two arguments: the module name, then
            // the base-class message of the wrapped exception.
            return logger.localise(9, new String[] {module,
                    super.getMessage()});
        }
    }
    
    public void processModule(String name, File dir, boolean isCustomisedTP, Set customizedEntitiesCollector, TableMapper tableMapper)
        throws ModuleInstallException, ProcessingException
    {
        try
        {
            // If dir is missing or is not a directory, invoke only prints to standard error and
            // returns, so this method returns normally with nothing installed.
            invoke(dir, isCustomisedTP, customizedEntitiesCollector, tableMapper);
            return;
        }
        catch (VMMException ex)
        {
            
            // Failures are logged here and then wrapped. ModuleInstallException and
            // ProcessingException are not caught and reach the caller unchanged.
            logger.error(ex);
            throw new APIException(name, ex);
        }
        catch (LocalizedException ex)
        {
            logger.error(ex);
            throw new APIException(name, ex);
        }
    }
    
    public void patchModule(TPModuleIdentifier tpModuleIdentifier, File dir, boolean isCustomisedTP, Set patchedEntitiesCollector)
    throws ModuleInstallException, ProcessingException
    {
        try
        {
            invokePatch(tpModuleIdentifier, dir, isCustomisedTP, patchedEntitiesCollector);
            return;
        }
        catch (VMMException ex)
        {
            
            logger.error(ex);
            // tpModuleIdentifier must be non-null, since its name is read here to label the
            // exception.
            throw new APIException(tpModuleIdentifier.getName(), ex);
        }
        catch (LocalizedException ex)
        {
            logger.error(ex);
            throw new APIException(tpModuleIdentifier.getName(), ex);
        }
    }
    
    private void invoke (File dir, boolean isCustomisedTP, Set customizedEntitiesCollector, TableMapper tableMapper)
    throws VMMException,
    ModuleInstallException,
    ProcessingException, LocalizedException
    {
        if (!dir.exists())
        {
            System.err.println("No such directory " + dir);
            return;
        }
        if (!dir.isDirectory())
        {
            System.err.println("Not a directory " + dir);
            return;
        }
        XMLFileLoader loader = new XMLFileLoader(dir);
        // A null result aborts the install with NoMainDotXMLException before any parsing happens.
        Document main = loader.load("main.xml");
        if (null == main)
        {
            throw new NoMainDotXMLException(dir);
        }
        // main.xml is parsed before any other document, and conclude runs only after all of them.
        mainParser.parse(main, isCustomisedTP);
        String[] files = null;
        
        // Get the list of XML files other than main.xml
        logger.debug4("Reading all files");

        files = dir.list(
            new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    // endsWith is case-sensitive while the main.xml test ignores case. For
                    // example, "a.xml" is accepted, while "a.XML" and "Main.xml" are rejected.
                    if (name.endsWith(".xml") &&
                       !name.equalsIgnoreCase("main.xml"))
                    {
                        return true;
                    }                    
                    return false;
                }
            });
       
        // Files ending in _customised.xml
       String[] customFiles = null;
       
        // This list is used only for the debug log below. Its names already pass the first filter,
        // because they also end in ".xml".
        customFiles = dir.list(
            new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    if (name.endsWith("_customised.xml") &&
                       !name.equalsIgnoreCase("main.xml"))
                    {
                        return true;
                    }                    
                    return false;
                }
            });
        
        for(int i=0;i<customFiles.length;i++){
            logger.debug1("The following files have been customised: " + customFiles[i]);
        }
        // The loop pairs neDocuments[i] with files[i], so it relies on load returning one document
        // per name, in the same order.
        Document[] neDocuments = loader.load(files);
        for (int i = 0; i < neDocuments.length; i++)
        { 
            logger.debug1("XMLFileProcessor.invoke() start processing XML file: " + files[i]);
            // Customised files also collect the customised entities
            if (files[i].endsWith("_customised.xml"))
            {
               neParser.parse(neDocuments[i], isCustomisedTP, customizedEntitiesCollector);
            }
            else
            {
              neParser.parse(neDocuments[i], isCustomisedTP);
            }  
            logger.debug1("XMLFileProcessor.invoke() complete processing XML file: " + files[i]);
        }
        // This is reached only if every document parsed without throwing; an exception from any
        // file skips conclude.
        mainParser.conclude(tableMapper);
        
    }

    private void invokePatch (TPModuleIdentifier tpModuleIdentifier, File dir, boolean isCustomisedTP, Set patchedEntitiesCollector)
    throws VMMException,
    ModuleInstallException,
    ProcessingException, LocalizedException
    {
        // These are the same directory checks as in invoke: a bad path returns without error apart
        // from the standard-error line.
        if (!dir.exists())
        {
            System.err.println("No such directory " + dir);
            return;
        }
        if (!dir.isDirectory())
        {
            System.err.println("Not a directory " + dir);
            return;
        }
        String[] files = null;
        
        // Get the list of XML files other than main.xml
        logger.debug4("Reading all files");

        // This uses the same filter as invoke, so main.xml is excluded here too and is never
        // loaded for a patch.
        files = dir.list(
            new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    if (name.endsWith(".xml") &&
                       !name.equalsIgnoreCase("main.xml"))
                    {
                        return true;
                    }                    
                    return false;
                }
            });
       
       XMLFileLoader loader = new XMLFileLoader(dir);
       Document[] patchDocuments = loader.load(files);
       for (int i = 0; i < patchDocuments.length; i++)
       { 
           logger.debug1("XMLFileProcessor.invokePatch() start processing XML file: " + files[i]);
           
           try
           {
              // Files are handled in the order dir.list returns them. A
              // PatchConfigurationException stops the loop, and the earlier files stay parsed.
              patchParser.parse(patchDocuments[i], tpModuleIdentifier, isCustomisedTP, patchedEntitiesCollector);
           }
           catch (PatchConfigurationException pce)
           {
               // For example, this gives "Error in patch file p.xml: " followed by the cause's
               // message. files[i] is already a bare name, so getName leaves it unchanged.
               throw new VMMException(new StringBuffer().append("Error in patch file ").append(new File(files[i]).getName()).append(": ").append(pce.getMessage()).toString());
           }
           
           logger.debug1("XMLFileProcessor.invokePatch() complete processing XML file: " + files[i]);
       }
    }
    
  
    
    /**
     * Thrown by invoke when main.xml cannot be loaded, before any document is parsed.
     */
    public class NoMainDotXMLException extends ProcessingException
    {
        private final File dir;
        private static final long serialVersionUID = -497762428747788888L;
        
        NoMainDotXMLException(File dir)
        {
            this.dir = dir;
        }
        
        @Override
        public String getMessage()
        {   
            // Uses localised message 8 with the directory's absolute path as its only argument.
            return logger.localise(8, new String[] {dir.getAbsolutePath()});
        }
    }


    
    /**
     * @return Returns the mainParser.
     */
    public MainDocumentParser getMainParser() {
        // The same instance that the NE and patch parsers were constructed with.
        return mainParser;
    }

    /**
     * @return Returns the neParser.
     */
    public NEDocumentParser getNeParser() {
        return neParser;
    }




    
    
}
