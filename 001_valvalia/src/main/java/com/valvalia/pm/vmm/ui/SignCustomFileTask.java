/*
 * Signs a file as an Ant task: setFileName first renames the given file to a name ending in
 * _customised.xml, then execute passes that file to a FileSigner shared by every instance, which
 * writes the signature to the same path with .signature appended. The signer's ASCII mode and key
 * location are set once in a static block, while its input and output files are set just before
 * each signing. Signer failures surface as BuildException, and DatabaseTask connections are closed
 * after execute either way.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.digest.FileSigner;
import com.valvalia.pm.vmm.exception.VMMException;
import com.watchmark.common.exception.LocalizedException;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/**
 * <p>
 * An ant task that signs a customised file with the custom private key.
 * </p>
 */
public class SignCustomFileTask extends DatabaseTask {

    private File fileName = null;
    /**
     * Static, so one signer is shared by all instances; signFile overwrites its input and output
     * files before each run.
     */
    private static FileSigner fileSigner = new FileSigner();
    private CTLogger logger = LoggingManager.getLogger(SignCustomFileTask.class);

    private static final String PRIVATE_KEYFILE_LOCATION =
        "/resources/com/valvalia/pm/vmm/KCust";
    private static final String SIGNATURE = ".signature";

    
    static {
        fileSigner.setAscii(true);
        fileSigner.setKeyLocation(PRIVATE_KEYFILE_LOCATION);
    }

    /**
     * <p>
     * Initialise an instance of SignCustomFileTask.
     * </p>
     */
    public SignCustomFileTask() {
        super();
    }

    /**
     * <p>
     * Called by ant to invoke signFile().
     * </p>
     * @exception BuildException If an error occurs signing the file.
     */
    public void execute() throws BuildException {
        try {
            signFile();
        }
        catch (VMMException ex) {
            throw new BuildException(ex);
        }
        catch (LocalizedException ex) {
            throw new BuildException(ex);
        }
        finally {
            // In finally so connections are released whether signing succeeds or throws.
            closeConnections();
        }
    }

    
    private void signFile()
            throws VMMException, LocalizedException {
        logger.debug1("Signing file " + fileName);
        try {
            fileSigner.setFile(fileName);
            // The output is the input path plus .signature, e.g. reports/kpi_customised.xml gives
            // reports/kpi_customised.xml.signature.
            fileSigner.setOutputFile(fileName + SIGNATURE);
            logger.debug1("Producing file " + fileName + SIGNATURE);
            fileSigner.execute();
        }
        catch (Exception ex) {
            // Any signer failure, checked or unchecked, leaves signFile as a BuildException
            // wrapping it.
            throw new BuildException(ex);
        }

        return;
    }

    /**
     * <p>
     * Test harness.
     * </p>
     * @param args[0] - The path of the com.comnitel.config folder.
     * @param args[1] - The file to sign.
     * @exception BuildException If the number of arguments supplied is not two.
     */
    public static void main(String[] args)
            throws BuildException {
        switch (args.length) {
        case 2:
            SignCustomFileTask sct = new SignCustomFileTask();
            Project project = new Project();
            project.setProperty("com.comnitel.config.root", args[0]);
            project.addTaskDefinition("wmcInit", BootstrapHelper.class);
            project.addTaskDefinition("db", sct.getClass());
            Target target = new Target();
            target.setProject(project);
            target.setName("getDependencies");
            BootstrapHelper bootstrapHelper = new BootstrapHelper();
            bootstrapHelper.setProject(project);
            bootstrapHelper.setOwningTarget(target);
            bootstrapHelper.execute();
            sct.setProject(project);
            // The config root path from args[0] is also passed as the database connection name.
            sct.setDbConnection(args[0]);
            sct.setFileName(args[1]);
            sct.execute();
            break;
        default:
            throw new BuildException("Incorrect number of args supplied.");
        }

        return;
    }

    public File getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        // Replaces everything from the last dot with _customised.xml, so kpi.xml or kpi.txt
        // becomes kpi_customised.xml; with no dot, lastIndexOf returns -1 and substring throws.
        String newName = fileName.substring(0,fileName.lastIndexOf(".")) + "_customised.xml";
        logger.debug1("Renaming file to " + newName );
        this.fileName =  new File(fileName);
        // The file is renamed on disk; if the rename fails, fileName keeps the original path and
        // that file is signed.
        if (this.fileName.renameTo(new File (newName))) {
        	this.fileName = new File (newName);
        }
        logger.debug1("FileName " + this.fileName );
    }
}
