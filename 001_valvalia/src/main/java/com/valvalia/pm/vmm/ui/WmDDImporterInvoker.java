/*
 * Drives the external agent_admin tool under a given root directory to run, enable or disable the
 * task whose listing line contains DICTIONARY. Each public method takes the same steps: it builds
 * the login from getAgentAdminLogin, lists the current tasks through csh piped to grep and takes
 * the first tab-separated column of a matching line as the task id. It then executes agent_admin
 * with its -run, -enable or -disable flag and that id. An error-stream line containing "ERROR"
 * from either process, an empty id column or an IOException is logged and thrown as
 * RunDictionaryTaskException.
 */
package com.valvalia.pm.vmm.ui;

import com.comnitel.config.ConfigurationManagerFactory;
import com.comnitel.config.url.URLPropertiesConfiguration;
import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class WmDDImporterInvoker {
	private static final CTLogger logger = LoggingManager.getLogger(WmDDImporterInvoker.class);

	/**
	 * Set once by the constructor and never null; its absolute path is the prefix of
	 * /bin/agent_admin in every command.
	 */
	private File wmcRoot = null;

	public WmDDImporterInvoker(File wmcRoot) {
		if (wmcRoot == null)
			throw new IllegalArgumentException("wmcRoot cannot be null!");

		this.wmcRoot = wmcRoot;
	}

	/**
	 * The agent_admin login, "-u USER -p PASSWORD": user and password of the configuration root's
	 * agent/admin.properties. Without it the login is left out, and agent_admin's refusal is
	 * reported as the command's error.
	 */
	static String getAgentAdminLogin() {
		try {
			// The lookup result is cast to URLPropertiesConfiguration. Any exception, including a
			// failed lookup or cast, is caught and turns into an empty login.
			Properties login = ((URLPropertiesConfiguration) ConfigurationManagerFactory.getInstance()
					.lookup("agent", "admin")).getProperties();
			// With user "u" and password "p" this yields "-u u -p p"; a missing key is
			// concatenated as the text null.
			return "-u " + login.getProperty("user") + " -p " + login.getProperty("password");
		} catch (Exception e) {
			logger.debug1("Could not read the agent_admin login agent/admin.properties: " + e.getMessage());
			return "";
		}
	}

	/**
	 * Runs the DICTIONARY task.
	 * @throws RunDictionaryTaskException 
	 */
	public void runDictionaryTask() throws RunDictionaryTaskException {

		logger.debug1("Running Dictionary task. Please look in the as-agent.log file for info.");

		String wmcroot = wmcRoot.getAbsolutePath();

		String login = getAgentAdminLogin();
		// The listing goes through csh -c because the grep pipe needs a shell; the array form
		// hands the whole command line to csh as one argument.
		String getIDCmd[] = { "/bin/csh", "-c", wmcroot + "/bin/agent_admin " + login + " -list current | grep DICTIONARY" };
		// This string is later run with exec(String), which splits it on whitespace without a
		// shell, so the id appended to it becomes the final token.
		String runIDCmd = wmcroot + "/bin/agent_admin " + login + " -run ";

		try {
			Runtime runtime = Runtime.getRuntime();

			Process p = runtime.exec(getIDCmd);

			BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String getIDCmdLine = null;
			String dictIdStr = null;
			int dictId = -1;

			// Each line containing a tab overwrites dictId, so when grep returns several lines the
			// last id is used. If no line has a tab, dictId stays -1, and -1 is still passed to
			// the second command.
			while ((getIDCmdLine = stdOut.readLine()) != null) {

				// the task id is the first tab-separated column
				int idx = getIDCmdLine.indexOf('\t');

				if (idx != -1) {

					dictIdStr = getIDCmdLine.substring(0, idx);

					if (dictIdStr != null && dictIdStr.length() > 0) {
						// A first column that isn't an integer throws NumberFormatException, which
						// the IOException handler below doesn't catch.
						dictId = Integer.valueOf(dictIdStr).intValue();

					} else {
						String error = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id.");
						logger.localise(41, new String[] { error });
						throw new RunDictionaryTaskException(error);
					}

				}
			}

			String error = null;

			// The listing's error stream is read only after standard output reaches its end. Lines
			// without "ERROR" are ignored, so an empty grep result with no such line is not
			// reported here.
			while ((error = stdErr.readLine()) != null) {

				if (error.indexOf("ERROR") != -1) {
					String errorString = new String(
							"Failed to run DICTIONARY task::could not find DICTIONARY task id." + error);
					logger.localise(41, new String[] { errorString });
					throw new RunDictionaryTaskException(errorString);
				}

			}

			// For the second process only the error stream is scanned, and success is judged
			// solely by the absence of a line containing ERROR.
			Process runProcess = runtime.exec(runIDCmd + dictId);
			stdErr = new BufferedReader(new InputStreamReader(runProcess.getErrorStream()));

			while ((error = stdErr.readLine()) != null) {

				if (error.indexOf("ERROR") != -1) {
					String errorString = new String("Failed to run DICTIONARY task: " + error);
					logger.localise(41, new String[] { errorString });
					throw new RunDictionaryTaskException(errorString);
				}

			}

		} catch (IOException e) {
			String errorString = new String("Failed to run DICTIONARY task: " + e.getMessage());
			logger.localise(41, new String[] { errorString });
			throw new RunDictionaryTaskException("Failed to run DICTIONARY task: ", e);

		}

	}// run dictionary task

	/**
	 * Enables the DICTIONARY task.
	 * @throws RunDictionaryTaskException 
	 */
	public void enableDictionaryTask() throws RunDictionaryTaskException {

		logger.debug1("Enabling Dictionary task. Please look in the as-agent.log file for info.");

		String wmcroot = wmcRoot.getAbsolutePath();

		String login = getAgentAdminLogin();
		String getIDCmd[] = { "/bin/csh", "-c", wmcroot + "/bin/agent_admin " + login + " -list current | grep DICTIONARY" };
		// Apart from the -enable flag, this is the same sequence as runDictionaryTask, so the id
		// parsing and the ERROR checks behave identically.
		String runIDCmd = wmcroot + "/bin/agent_admin " + login + " -enable ";

		try {
			Runtime runtime = Runtime.getRuntime();

			Process p = runtime.exec(getIDCmd);

			BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String getIDCmdLine = null;
			String dictIdStr = null;
			int dictId = -1;

			while ((getIDCmdLine = stdOut.readLine()) != null) {

				// the task id is the first tab-separated column
				int idx = getIDCmdLine.indexOf('\t');

				if (idx != -1) {

					dictIdStr = getIDCmdLine.substring(0, idx);

					if (dictIdStr != null && dictIdStr.length() > 0) {
						dictId = Integer.valueOf(dictIdStr).intValue();

					} else {
						String error = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id.");
						logger.localise(41, new String[] { error });
						throw new RunDictionaryTaskException(error);
					}

				}
			}

			String error = null;

			while ((error = stdErr.readLine()) != null) {

				if (error.indexOf("ERROR") != -1) {
					String errorString = new String(
							"Failed to run DICTIONARY task::could not find DICTIONARY task id." + error);
					logger.localise(41, new String[] { errorString });
					throw new RunDictionaryTaskException(errorString);
				}

			}

			// As in runDictionaryTask, a listing without a tab-separated id sends -1 here.
			Process runProcess = runtime.exec(runIDCmd + dictId);
			stdErr = new BufferedReader(new InputStreamReader(runProcess.getErrorStream()));

			while ((error = stdErr.readLine()) != null) {

				if (error.indexOf("ERROR") != -1) {
					String errorString = new String("Failed to run DICTIONARY task: " + error);
					logger.localise(41, new String[] { errorString });
					throw new RunDictionaryTaskException(errorString);
				}

			}

		} catch (IOException e) {
			String errorString = new String("Failed to run DICTIONARY task: " + e.getMessage());
			logger.localise(41, new String[] { errorString });
			throw new RunDictionaryTaskException("Failed to run DICTIONARY task: ", e);

		}

	}// enable dictionary task

	/**
	 * Disables the DICTIONARY task.
	 * @throws RunDictionaryTaskException 
	 */
	public void disableDictionaryTask() throws RunDictionaryTaskException {

		logger.debug1("Running Dictionary task. Please look in the as-agent.log file for info.");

		String wmcroot = wmcRoot.getAbsolutePath();

		String login = getAgentAdminLogin();
		String getIDCmd[] = { "/bin/csh", "-c", wmcroot + "/bin/agent_admin " + login + " -list current | grep DICTIONARY" };
		logger.debug1("Found Debug WMCROOT " + wmcroot);
		// -disable takes the place of -run; the listing, parsing and error handling match the
		// other two methods.
		String runIDCmd = wmcroot + "/bin/agent_admin " + login + " -disable ";
		try {
			Runtime runtime = Runtime.getRuntime();

			Process p = runtime.exec(getIDCmd);

			BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String getIDCmdLine = null;
			String dictIdStr = null;
			int dictId = -1;

			while ((getIDCmdLine = stdOut.readLine()) != null) {

				// the task id is the first tab-separated column
				int idx = getIDCmdLine.indexOf('\t');

				if (idx != -1) {

					dictIdStr = getIDCmdLine.substring(0, idx);

					if (dictIdStr != null && dictIdStr.length() > 0) {
						dictId = Integer.valueOf(dictIdStr).intValue();

					} else {
						String error = new String("Failed to run DICTIONARY task::could not find DICTIONARY task id.");
						logger.localise(41, new String[] { error });
						throw new RunDictionaryTaskException(error);
					}

				}
			}

			String error = null;

			while ((error = stdErr.readLine()) != null) {

				if (error.indexOf("ERROR") != -1) {
					String errorString = new String(
							"Failed to run DICTIONARY task::could not find DICTIONARY task id." + error);
					logger.localise(41, new String[] { errorString });
					throw new RunDictionaryTaskException(errorString);
				}

			}

			// The id passed here is the last one parsed from the listing, or -1 when no line
			// contained a tab.
			Process runProcess = runtime.exec(runIDCmd + dictId);
			stdErr = new BufferedReader(new InputStreamReader(runProcess.getErrorStream()));

			while ((error = stdErr.readLine()) != null) {

				if (error.indexOf("ERROR") != -1) {
					String errorString = new String("Failed to run DICTIONARY task: " + error);
					logger.localise(41, new String[] { errorString });
					throw new RunDictionaryTaskException(errorString);
				}

			}

		} catch (IOException e) {
			String errorString = new String("Failed to run DICTIONARY task: " + e.getMessage());
			logger.localise(41, new String[] { errorString });
			throw new RunDictionaryTaskException("Failed to run DICTIONARY task: ", e);

		}

	}// disable dictionary task

}
