/*
 * Lists the installed Tech Pack modules as an Ant task. execute calls listModules, which takes a
 * connection from the inherited database task, asks an InventoryServiceImpl for the installed
 * modules and renders each one through format into a single text block. That block is logged at
 * info level. format builds a tab-aligned, multi-line record per module, with install, update and
 * patch times formatted by one shared static date formatter. closeConnections runs in a finally
 * block whether the listing succeeds or throws.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.InventoryServiceImpl;
import com.valvalia.pm.vmm.service.spi.dictionary.model.RequiredTPModule;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/*
 * This class encapsulates the task of listing a site's Tech Pack installed.
 */

public class ModuleInventoryTask extends DatabaseTask {

    private File debugDir = null;
    
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss");
    
    
    /**
     * Rejects a path that does not exist or is not a directory by throwing a BuildException, so
     * Ant fails while configuring the task. The field is assigned before these checks.
     */
    public void setDebugDir(String s) {
        debugDir = new File(s);
        if (!debugDir.exists()) {
            throw new BuildException("debugDir " + s + 
                                     " does not exist");
        }
        if (!debugDir.isDirectory()) {
            throw new BuildException(s + " is not a directory");
        }
    }
    
    /**
     * A VMMException from the listing is wrapped in a BuildException so Ant reports the build as
     * failed.
     */
    public void execute() throws BuildException {
        try {
            String inventoryList = listModules();
            log(inventoryList,
                Project.MSG_INFO); 
        }
        catch (VMMException ex) {
            throw new BuildException(ex);
        }
        finally {
        closeConnections();
    }
    }

    
    /**
     * The first flag adds the header only once, before the first module. If the list is empty,
     * hasRows stays false and only the "No Tech Pack Modules are installed." line is returned.
     */
    public String listModules() throws VMMException {
    	
    	Connection connection = getConnection();
        InventoryServiceImpl service = new InventoryServiceImpl();
        service.setConnection(connection);
        
        List installedModules = service.getInstallTPMList();
        
        StringBuffer buf = new StringBuffer();
        
        boolean first = true;
        boolean hasRows = false;
        for (int i = 0 ; i < installedModules.size(); i ++) {
            if (first) {
                buf.append("The following Tech Pack Modules are installed:\n");
                buf.append('\n');
            }
            TPModuleInfo module = (TPModuleInfo) installedModules.get(i);              
            buf.append(format(module));
            buf.append('\n');                
            first = false;
            hasRows = true;
        }
        if (!hasRows) {
            buf.append("No Tech Pack Modules are installed.");
        }
        
        return buf.toString();
    }
    
    /**
     * Format function to get a string representation for a module.
     * @param moduleInfo the module to format
     * @return the formatted module details
     */
    public static String format(TPModuleInfo moduleInfo) {
         
        StringBuffer buf = new StringBuffer();
        
        buf.append("Module Name:\t\t\t").append(moduleInfo.getName()).append( "\n");
        buf.append("Release:\t\t\t").append(moduleInfo.getRelease()).append( "\n");
        buf.append("TechPack:\t\t\t").append(moduleInfo.getTechpack()).append( "\n");
        buf.append("TechPack Version:\t\t").append(moduleInfo.getVersion()).append( "\n");
        // The two flags print as "Yes " or "No " with a trailing space before the newline.
        buf.append("Customised:\t\t\t").append( moduleInfo.isCustomisedFlag() ? "Yes \n" : "No \n");
        buf.append("Patched:\t\t\t").append( moduleInfo.isPatchedFlag() ? "Yes \n" : "No \n");
        buf.append("Technology:\t\t\t").append(moduleInfo.getTechnology()).append( "\n");
        
        // The subsystem line is left out entirely when the value is null, rather than printing
        // "null".
        String subsystem = moduleInfo.getSubSystem();
        if (subsystem != null) {
            buf.append("Subsystem:\t\t\t").append(subsystem).append("\n");
        }
        buf.append("Vendor:\t\t\t").append(moduleInfo.getVendor());
        buf.append(" (").append(moduleInfo.getVendorShortName()).append( ")\n");
        String formatDate = formatDate( moduleInfo.getInstallDate());
        buf.append("Installed:\t\t\t").append(formatDate).append( "\n");
        long lastUpdate = moduleInfo.getLastUpdateTime();
        // A zero timestamp is treated as "never updated", so the Last Updated line is omitted.
        // Patch time follows the same rule below.
        if (lastUpdate != 0L) {
            formatDate = formatDate(lastUpdate);
            buf.append("Last Updated:\t\t\t").append( formatDate).append( "\n");
        }
        long patchedDate = moduleInfo.getPatchTime();
        if (patchedDate != 0L) {
            formatDate = formatDate(patchedDate);
            buf.append("Last Patched:\t\t\t").append( formatDate).append( "\n");
        }
        // getRequiredTPMList must not return null, because isEmpty is called on it directly. The
        // first entry carries the "Requires:" label, and each later entry starts with four tabs so
        // the names line up under the first one.
        List requiredTPMs = moduleInfo.getRequiredTPMList();
        if (false == requiredTPMs.isEmpty()) {
            boolean first = true;
            Iterator i = requiredTPMs.iterator();
            while (i.hasNext()) {
                RequiredTPModule requiredModule = (RequiredTPModule) i.next();
                if (first) {
                    first = false;
                    buf.append("Requires:\t\t\t");
                    buf.append(requiredModule.getName()).append(" (")
                            .append(requiredModule.getRelease()).append( ")\n");
                }
                else {
                    buf.append("\t\t\t\t").append( requiredModule.getName());
                    buf.append(" (").append(requiredModule.getRelease()).append(")\n");           
                }
            }
        }

        // Built the same way as the required list, but labelled "Required by:" and holding module
        // identifiers rather than required-module records.
        List dependentTPMs = moduleInfo.getDependentTPMList();
        if (false == dependentTPMs.isEmpty()) {
            boolean first = true;
            Iterator i = dependentTPMs.iterator();
            while (i.hasNext()) {
                TPModuleIdentifier dependentModule = (TPModuleIdentifier) i.next();
                if (first) {
                    first = false;
                    buf.append("Required by:\t\t\t");
                    buf.append(dependentModule.getName()).append(" (")
                            .append(dependentModule.getRelease()).append(")\n");
                }
                else {
                    buf.append("\t\t\t\t").append(dependentModule.getName());
                    buf.append(" (").append(dependentModule.getRelease()).append( ")\n");           
                }
            }
        }
        return buf.toString();
    } 
    
    /**
     * Format a UTC date using a standard formatter.
     * @param utcDate the date in milliseconds
     * @return the formatted date
     */
    private static String formatDate (long utcDate) {
        
         
        // The millisecond value becomes a Date, which the shared formatter renders in the default
        // time zone and locale. For example, the pattern prints the day without a leading zero and
        // the month as an abbreviated name.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(utcDate);
        String dateString = dateFormat.format(cal.getTime());
        return dateString;
    } 
    
    
    
    
    /**
     * Runs the task outside a build. args[0] is used as the config root property, and a missing
     * argument throws ArrayIndexOutOfBoundsException. BootstrapHelper must execute before the task
     * so the configuration is initialised. The connection name "vtdb" is fixed.
     */
    public static void main(String[] args) {
        
       ModuleInventoryTask task = new ModuleInventoryTask();
       // Configure the Ant project
       Project project = new Project();
       project.setProperty("com.comnitel.config.root", args[0]);
    project.addTaskDefinition("wmcInit", BootstrapHelper.class);
       project.addTaskDefinition("db", task.getClass());
    
       Target target = new Target();
       target.setProject(project);
       target.setName("test");

        //Initialise wmc
       BootstrapHelper bootstrapHelper = new BootstrapHelper();
       bootstrapHelper.setProject(project);
       bootstrapHelper.setOwningTarget(target);
       bootstrapHelper.execute();

       task.setProject(project);
       task.setDbConnection("vtdb");
       task.execute();
    }
}
