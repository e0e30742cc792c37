package com.valvalia.pm.vmm.ui;

import com.comnitel.ant.BootstrapHelper;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmSqlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/** 
 ******************************************************************************
 * This ANT task returns a list of all user dependencies related to this tech  *
 * pack - UDC's and Reports. 
 * 
 * The results are written to csv files in a specified directory, with one file
 * for each type of user dependency related to the tech pack - UDC's and Reports. 
 * The files are named according to  
 * the pattern <<tpName>>_udcs.csv and <<tpName>>_reports.csv
 * 
 *  This Java includes several ant properties to
 *  be used from the build.xml file: 
 * 
 *   The following is an example of a typical VMM.XML entry.
 * 
 *   Required Properties:
 *    techPackName: The tech pack for which to retrieve any dependencies 
 *       this is a mandatory property 
 *    dirName: The directory in which the dependency files will be saved.
 *       this is a mandatory property 
 * 
 * <target name="GetTPDependencies" 
 *          description="Get dependency issues for a TechPack">
 * 
 *     <vi:GetUserDependenciesTask dbConnection="vt" 
 *            techPackName="foo_bar"
 *            dirName="/appl/virtuo/my_dir"/>
 * 
 *   </target>
*******************************************************************************/

public class GetUserDependenciesTask extends DatabaseTask {
	
	/**
	 * The tech pack name which we will check for user dependencies.
	 */
    private String techPackName = null;
    
    /**
     * The directory in which we will save the results
     */
    private String dirName = null;
    
    /**
     * Writer for the csv file currently being written.
     */
    private Writer fileWriter = null;
    
    /**
     * Used only for debug tracing; task output goes to the csv files.
     */
    private CTLogger logger = LoggingManager.getLogger(GetUserDependenciesTask.class);
    /**
     * Shared by both queries and reassigned by each of them; closeConnections() in execute()
     * releases it.
     */
    private Connection connection = null;
    
    /**
     * The second parameter is an Oracle REF CURSOR out parameter, read back with getObject(2).
     */
    private static String GET_DEPENDENT_UDCS = "{ call vmm_tp_dependencies_pkg.get_dependent_udcs(?, ?)}";
    private static String GET_DEPENDENT_REPORTS = "{ call vmm_tp_dependencies_pkg.get_dependent_reports(?, ?)}";
    /**
     * Values are joined without quoting, so a comma inside a value moves the later fields into the
     * wrong columns.
     */
    private static String FIELD_SEPARATOR = ",";
    private static String NEWLINE = "\n";
    private static String FOCAL_ENTITY_NAME = "Focal Entity Name";
    private static String ENTITY_NAME = "Entity Name";
    private static String FIELD_NAME = "Field Name";
    private static String UDC_NAME = "UDC Name";
    private static String USER_NAME = "User Name";
    private static String REPORT_NAME = "Report Name";
    /**
     * Each of these characters becomes an underscore in the output file names; for example "Event
     * Logs-R1/2" becomes "Event_Logs_R1_2".
     */
    private static char[] charsToReplace = new char[] {' ', '-', '/'};
    private static String replacementString = "_";
    
    
    /**
     * The task's entry point.
     */

    public void execute() throws BuildException{
    	// UDCs are written before reports; if the UDC step throws, no reports file is written.
    	try {
    		getDependentUDCs();
    		getDependentReports();
    	}
    	catch (VMMException ex) {
            // Both checked exception types are wrapped in BuildException so that Ant fails the
            // build.
            throw new BuildException(ex);
        }
    	catch (LocalizedException ex) {
            throw new BuildException(ex);
        }
    	finally {
	    	    // Runs after either query step fails as well, so the connection is always
	    	    // released.
	    	    closeConnections();
    	}
    }
    
    /**
     * Locate all udc dependencies on this tech pack and write them
     * to the <<tpName>>_udcs.csv file.
     * @throws LocalizedException 
     * @throws VMMException 
     */
    private void getDependentUDCs() throws VMMException, LocalizedException {
    	connection = getConnection();
        ResultSet rs = null;
        CallableStatement stmt = null;
        
        logger.debug4("Getting Dependent UDC's for Tech Pack " + techPackName);
        
        // The sanitised name is used only for the file name, while the raw name is what gets
        // passed to the procedure.
        String sanitisedTechPackName = sanitiseTechpackName(techPackName);
        
        try {
        	// An existing file with the same name is overwritten.
        	File udcFile = new File(dirName, sanitisedTechPackName + "_udcs.csv");
            if (null != udcFile) {
            	// The writer is opened before the query runs, so a failed query still leaves an
            	// empty csv file behind.
            	fileWriter = new BufferedWriter(new FileWriter(udcFile));
            }
        	
        	stmt = connection.prepareCall(GET_DEPENDENT_UDCS);
        	stmt.setString(1, techPackName);
        	stmt.registerOutParameter(2, OracleTypes.CURSOR);
        	stmt.execute();
        	// The OUT cursor is read back as a ResultSet and is closed in the finally block along
        	// with the statement.
        	rs = (ResultSet)stmt.getObject(2);
        	
        	/** TP fields for relationships have an "&" in their name;
             * rows for such fields are not written.
             */

        	fileWriter.write(FOCAL_ENTITY_NAME + FIELD_SEPARATOR + UDC_NAME + FIELD_SEPARATOR + ENTITY_NAME +FIELD_SEPARATOR +FIELD_NAME + NEWLINE);
        	while (rs.next()) {
        		String entityName = rs.getString(1);
        		String tpField = rs.getString(2);
        		String udcField = rs.getString(3);
        		String focalEntity = rs.getString(4);
        		// The check is done only on the first character; a null TP field here would throw
        		// a NullPointerException.
        		if (!tpField.startsWith("&")) {
        			fileWriter.write(focalEntity + FIELD_SEPARATOR + udcField + FIELD_SEPARATOR + entityName + FIELD_SEPARATOR + tpField + NEWLINE);
        		}
        	}
        	fileWriter.flush();
        	// The writer is closed only on success; on an IOException or SQLException it stays
        	// open.
        	fileWriter.close();
        
        } catch (IOException ioe) {
        	logger.debug4("Failed to create output file " + sanitisedTechPackName + "_udcs.csv  in dir " + dirName);
            // Any write or open failure is reported as a file-creation failure, whatever its
            // actual cause.
            throw new LocalizedException("general.filecreation.failed", sanitisedTechPackName );
        } catch (SQLException ex) {
            // SQL failures skip execute()'s handlers and reach Ant directly as BuildException; the
            // finally block in execute() still runs.
            throw new BuildException(ex);
        } finally {
            WmSqlUtil.close(rs, stmt);
        }
        
    }
    
    /**
     * Locate all report dependencies on this tech pack and write them
     * to the <<tpName>>_reports.csv file.
     * @throws LocalizedException 
     * @throws VMMException 
     */
    private void  getDependentReports() throws VMMException, LocalizedException {
    	ResultSet rs = null;
    	CallableStatement stmt = null;
    	// A connection is fetched again here and replaces the field value set by the UDC step.
    	connection = getConnection();

        logger.debug4("Getting Dependent Reports for Tech Pack " + techPackName);
        
        String sanitisedTechPackName = sanitiseTechpackName(techPackName);
        
        try {
        	File reportFile = new File(dirName, sanitisedTechPackName + "_reports.csv");
            if (null != reportFile) {
            	fileWriter = new BufferedWriter(new FileWriter(reportFile));
            }

        	stmt = connection.prepareCall(GET_DEPENDENT_REPORTS);
        	stmt.setString(1, techPackName);
        	stmt.registerOutParameter(2, OracleTypes.CURSOR);
        	stmt.execute();
        	rs = (ResultSet)stmt.getObject(2);
        	
        	// Unlike the UDC query, no rows are filtered out here.
        	fileWriter.write(USER_NAME + FIELD_SEPARATOR + REPORT_NAME + FIELD_SEPARATOR + FIELD_NAME+ NEWLINE);
        	while (rs.next()) {
        		String userName = rs.getString(1);
        		String reportName = rs.getString(2);
        		String fieldName= rs.getString(3);
        		fileWriter.write(userName + FIELD_SEPARATOR + reportName + FIELD_SEPARATOR + fieldName + NEWLINE);
        	}
        	fileWriter.flush();
        	fileWriter.close();
        } catch (IOException ioe) {
        	logger.debug4("Failed to create output file " + sanitisedTechPackName + "_reports.csv in dir " + dirName);
        	throw new LocalizedException("general.filecreation.failed", sanitisedTechPackName);
        } catch (SQLException ex) {
            throw new BuildException(ex);
        } finally {
            WmSqlUtil.close(rs,stmt);
        }
    }
    
    /**
     * Test method - 
      */
    public static void main( String[] args ) throws BuildException {

        
        // The test harness expects exactly two arguments: the config root, which is also used as
        // the database connection name, and the tech pack name.
        int numArgs = args.length;
        
        switch (numArgs) {
        	case 2:
        		GetUserDependenciesTask task = new GetUserDependenciesTask();
//        	     Configure the Ant project
        	     Project project = new Project();
        	     // The config root is set before BootstrapHelper runs, since the bootstrap reads
        	     // project properties.
        	     project.setProperty("com.comnitel.config.root", args[0]);
         	     project.addTaskDefinition("wmcInit", BootstrapHelper.class);
         	     project.addTaskDefinition("db", task.getClass());
          	
        	     Target target = new Target();
        	     target.setProject(project);
        	     target.setName("getDependencies");

        	      //Initialise wmc
        	     BootstrapHelper bootstrapHelper = new BootstrapHelper();
        	     bootstrapHelper.setProject(project);
        	     bootstrapHelper.setOwningTarget(target);
        	     bootstrapHelper.execute();

        	     task.setProject(project);
        	     // dirName is never set here, so File(null, name) resolves the csv files against
        	     // the current working directory.
        	     task.setDbConnection(args[0]);
        	     task.setTechPackName(args[1]);
        	     task.execute();
        	     break;
        	default:
        		throw new BuildException("Incorrect number of args supplied.");
        }
    }
    
        
    
   /**
    * gets the name of the Tech Pack 
    *
    * @return name of the Tech Pack 
    */
   public String getTechPackName() {
       return techPackName;
   }
   
   /**
    * sets the name of the Tech Pack 
    *
    * @param techPackName string representing the name of the tech pack to set
    */
   public void setTechPackName(String techPackName) {

       this.techPackName = techPackName;

   }
   
   /**
    * gets the directory name 
    *
    * @return name of the directory in which report dependencies will be saved
    */
   public String getDirName() {
       return dirName;
   }
   
   /**
    * sets the name of the directory 
    * which the results will be saved
    *
    * @param dirName string representing the name of the directory 
    */
   public void setDirName(String dirName) {

       this.dirName = dirName;
       // Checked as soon as the attribute is set, so a bad path fails the task before any database
       // work happens; the field is assigned first, even when the check then throws.
       File dir = new File(dirName);
       if (!dir.exists()) {
           throw new BuildException("The directory " + dir + " does not exist");
       }
       if (!dir.isDirectory()) {
           throw new BuildException(dir + " is not a directory");
       }
   }
   
   /**
    * A null name throws a NullPointerException here, so techPackName must be set before execute().
    */
   private String sanitiseTechpackName(String tpName) {
	
	   for (int i=0; i<charsToReplace.length; i++) {
		   String removeString = new String(charsToReplace, i, 1);
		   // replaceAll treats the argument as a regex; space, '-' and '/' carry no special
		   // meaning outside a character class, so each one matches literally.
		   tpName = tpName.replaceAll(removeString, replacementString);
	   }
	   return tpName;
   }
  
}
