package com.valvalia.pm.vmm.ui;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.ant.BuildException;

/**
 * Contains the logic to delete a loader from the Comnitel Dictionary (physical delete) 
 *
 */
public class RemoveLoaderTask extends DatabaseTask {

	//Loader props. files relative folders
	private static final String loaderPropertiesFolder = "/appl/virtuo/conf/loader/";
	private static final String loaderProcessPropertiesFolder = "/appl/virtuo/conf/processes/";
	
	private CTLogger logger = LoggingManager.getLogger(RemoveLoaderTask.class);
	private String loaderPropertiesFile = null;
	private String defaultLoaderRehomingPropertiesFile = null;
	private String loaderProcessPropertiesFile = null;
	private String techPackName = null;
	private String tpVersion = null;
	private String datasourceName = null;
	private String datasourceVersion = null;
	private String loaderSapName = null;
	
/**
 * 1. Check loader props. and processes files exist
 * 2. Delete the loader from the dictionary
 * 3. Delete the loader properties file
 * 4. Delete the loader processes properties file
 * 5. Restart the sapmgr process
 */
public void execute() {

		// File names are built from the SAP loader name with only the first "load" removed, e.g.
		// "loadAbc" gives "Abc.properties", "Abc_rehoming.properties" and
		// "processes-loadAbc.properties". A null loader name fails here with a
		// NullPointerException before anything is touched.
		setLoaderPropertiesFile(sapLoaderNameStripped(this.getLoaderSapName() ) + ".properties");
		setDefaultLoaderRehomingPropertiesFile(sapLoaderNameStripped(this.getLoaderSapName() ) + "_rehoming.properties");
		setLoaderProcessPropertiesFile("processes-load" + sapLoaderNameStripped(this.getLoaderSapName() ) + ".properties");
		 
		// Both files are checked before lcm_admin runs, so a bad loader name stops the task while
		// the dictionary is still unchanged.
		checkConfigFilesExist();
		
		// The dictionary delete comes before the file removal; if lcm_admin fails, the properties
		// files stay in place and sapmgr is not restarted.
		deleteLoader();
		
		removeConfigFiles();
		
		restartSap();
		
	}
/**
 * test if the loader properties file and the loader processes file exist in the filesystem.
 * Otherwise it throws a BuildException
 */
	private void checkConfigFilesExist() {
		// Paths are plain concatenation of an absolute folder and the derived name, so the check
		// does not depend on the working directory.
		if ( ! ( new File (loaderPropertiesFolder +loaderPropertiesFile)).exists() ) {
			throw new BuildException("Error the loader properties file " + loaderPropertiesFile +" does not exist, the sap loader name " +
					" provided may not be valid");
		}
		if ( ! ( new File (loaderProcessPropertiesFolder +loaderProcessPropertiesFile)).exists() ) {
			throw new BuildException("Error the loader properties file " + loaderProcessPropertiesFile +" does not exist, the sap loader name " +
			" provided may not be valid");
		}
		
	}
/**
 * Method responsible to delete the loader propeties file and the laoder processes properties file
 * Throws a BuildException if fails to delete the loader related files
 */
	private void removeConfigFiles() {
		logger.debug1("Entering RemoveLoaderTask.removeConfigFiles()");
		
		// The two required files must both delete or the task fails; the first may already be gone
		// when the second fails, and lcm_admin has already run by then.
		if ( ! deleteFile(loaderPropertiesFolder + loaderPropertiesFile) ) {
			throw new BuildException("Error in removeConfigFiles failed to delete the file: " + loaderPropertiesFile);
		}

		if ( ! deleteFile( loaderProcessPropertiesFolder + loaderProcessPropertiesFile) ) {
			throw new BuildException("Error in removeConfigFiles failed to delete the file: " + loaderProcessPropertiesFile);
		}

		//Also remove the rehoming properties file if it exists; its result is ignored
		deleteFile(loaderPropertiesFolder + defaultLoaderRehomingPropertiesFile);
	}

/**
 * Delete a give file, originally the loader properties file or the loader process properties file
 * @param path
 * @return boolean was the deletion successful or not
 */
	private boolean deleteFile(String path) {
		logger.debug1("Entering deleteFile");
		boolean deleted = false;
		
		// A null or empty path returns false without touching the filesystem. A file that does not
		// exist also gives false, which the callers treat as a failure.
		if (path != null && path.length() > 0 ) {
			File loaderPropsFile = new File(path);
			logger.debug1("Will try to delete the file " + loaderPropsFile.getAbsolutePath()  );
			
			if (loaderPropsFile.exists() ) {
				deleted = loaderPropsFile.delete();
			}
			logger.debug1("Exiting deleteFile");
			return deleted;
		}
		return deleted;
	}
	
	/**
	 * Method runs the lcm_admin command that deletes the loader associated with the loader Datasource (DataSource name,
	 * DSVersion provided)
	 */
	private void deleteLoader() {
		logger.debug1("Entering deleteLoader");
	      try {
	        // Arguments are passed as an array, so names with spaces such as datasource names stay
	        // single arguments. String.valueOf turns an unset property into the text "null"
	        // instead of throwing.
	        String[] runString = {
	            "lcm_admin",
	            "-delete",
	            "-datasource", String.valueOf(this.getDatasourceName()),
	            "-dsversion", String.valueOf(this.getDatasourceVersion()),
	            "-techpack", String.valueOf(this.getTechPackName()),
	            "-tpversion", String.valueOf(this.getTpVersion())
	        };
	        
	        Process lcmAdmin = new ProcessBuilder(runString).redirectErrorStream(true).start();
	        InputStream lcmOutput = lcmAdmin.getInputStream();
	        byte[] lcmBuffer = new byte[4096];
	        while (lcmOutput.read(lcmBuffer) != -1) {
	        	// output is read and discarded so lcm_admin never blocks on a full pipe
	        }
	        lcmOutput.close();
	        
        
			// Waits for lcm_admin to finish; its output is read and discarded, so the exit code
			// is the only result used.
			int returnCode = lcmAdmin.waitFor();
	        for (int i=0;i<runString.length;i++) {
	          logger.debug1(runString[i] + " ");
	        }

	        logger.debug1("runString :" + runString);
	        logger.debug1("Call to lcm_admin returned :" + returnCode);
	  		
	        // Any non-zero exit code is treated as a failed delete, and the later steps are
	        // skipped.
	        if (returnCode != 0 ) {
	  			throw new BuildException("Failed to remove the loader Datasource " 
	  					+ this.getDatasourceName() +
	  					". It may not be a valid loader Datasource name!");
	  		}
	      } catch(IOException ioe) {
	        throw new BuildException(ioe.getMessage());
	      } catch(InterruptedException ie) {
	        throw new BuildException(ie.getMessage());
	      }
	      logger.debug1("Exiting deleteLoader");
	}
	/**
	 * Restarts the sapmgr (controller process) after the loader has been deleted.
	 */
	private void restartSap() {
		logger.debug1("Entering restartSap");
		  Runtime run = Runtime.getRuntime();
	      try {
	    	  // The restart is started but not waited on, and its exit code is never checked; only
	    	  // a failure to launch the command raises an error.
	    	  run.exec("sapmgr restart");
	      }
	      catch(IOException e) {
	        logger.debug1("Error trying to run lcm_admin " +
	            "check it is stored in the path variable. If it is contact your system administrator.");
	        throw new BuildException("Error trying to rrestart sapmgr. The loader may not have been fully removed!");
	      }
	      logger.debug1("Exiting restartSap");
		
	}
	/**
	 * returns the value of the property loaderProcessPropertiesFile
	 * @return
	 */
	public String getLoaderProcessPropertiesFile() {
		return loaderProcessPropertiesFile;
	}
	/**
	 * Sets the loader processes properties file private attribute
	 * @param loaderProcessPropertiesFile
	 */
	private void setLoaderProcessPropertiesFile(String loaderProcessPropertiesFile) {
		this.loaderProcessPropertiesFile = loaderProcessPropertiesFile;
	}

	/**
	 * Returns the value of the private attribute loaderPropertiesFile
	 * @return loader property file name as a String
	 */
	public String getLoaderPropertiesFile() {
		return loaderPropertiesFile;
	}

	/**
	 * Sets the value of the private property loaderPropertiesFile
	 * @param loaderPropertiesFile
	 */
	private void setLoaderPropertiesFile(String loaderPropertiesFile) {
		this.loaderPropertiesFile = loaderPropertiesFile;
	}
	/**
	 * Sets the value of the default loader rehoming properties file (if exists)
	 * @param defaultRehomingLoaderPropsFile
	 */
	private void setDefaultLoaderRehomingPropertiesFile(
			String defaultRehomingLoaderPropsFile) {
		this.defaultLoaderRehomingPropertiesFile = defaultRehomingLoaderPropsFile;
		
	}
	/**
	 * Returns the value of the property datasourceName
	 * @return
	 */
	private String getDatasourceName() {
		return datasourceName;
	}
	/**
	 *  Sets the value of the property datasourceName
	 * @param dsName
	 */
	public void setDatasourceName(String dsName) {
		this.datasourceName = dsName;
	}

	/**
	 * Returns the data source version
	 * @return
	 */
	public String getDatasourceVersion() {
		return datasourceVersion;
	}

	/**
	 * Sets the data source version
	 * @param datasourceVersion the datasourceVersion to set
	 */
	public void setDatasourceVersion(String datasourceVersion) {
		this.datasourceVersion = datasourceVersion;
	}

	/**
	 * Returns the value of the property techPackName
	 * @return the techPackName
	 */
	public String getTechPackName() {
		return techPackName;
	}

	/**
	 * Sets the value of the property tech pack property
	 * @param techpackName the techPackName to set
	 */
	public void setTechPackName(String techpackName) {
		this.techPackName = techpackName;
	}

	/**
	 * @return the tpVersion
	 */
	public String getTpVersion() {
		return tpVersion;
	}

	/**
	 * Sets the value of the tpVersion property
	 * @param techpackVersion the tpVersion to set
	 */
	public void setTpVersion(String techpackVersion) {
		this.tpVersion = techpackVersion;
	}
	
	public String getLoaderSapName() {
		return loaderSapName;
	}

	public void setLoaderSapName(String loaderSapName) {
		this.loaderSapName = loaderSapName;
	}
	/**
	 * Main method for testing stand alone off tool
	 * @param args
	 */
	public static void main(String[] args) {
		RemoveLoaderTask rlt = new RemoveLoaderTask();
		
		// Only the SAP loader name and datasource name are set, so lcm_admin receives "null" for
		// the versions and the tech pack.
		rlt.setLoaderSapName("Motorola_UMTS_UTRAN");
		rlt.setDatasourceName("Motorola UTRAN loader");
		rlt.execute();
		
		System.exit(0);
	}
	/**
	 * Returns the loader name stripped i.e. without the load prefix added by sap.
	 * @param sapLoaderName
	 * @return
	 */
	public static String sapLoaderNameStripped(String sapLoaderName) {
		
		// replaceFirst takes a regular expression and removes the first "load" anywhere in the
		// name, not only at the start.
		String loaderStripped = sapLoaderName.replaceFirst("load", ""); 
		
		return loaderStripped;
	}
}
