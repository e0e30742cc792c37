/*
 * Stand-in for the Comnitel bootstrap task "wmcInit" (outside code, not shipped with this
 * project). Sets the configuration root from the Ant property com.comnitel.config.root and
 * sets up log4j from <root>/log4j.properties, or a console at INFO when there is none.
 */
package com.comnitel.ant;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import com.comnitel.config.url.URLConfigurationAdapter;

public class BootstrapHelper extends Task {

    public void execute() throws BuildException {
        String root = getProject().getProperty(URLConfigurationAdapter.CONFIG_ROOT);
        if (root == null) {
            throw new BuildException("Property " + URLConfigurationAdapter.CONFIG_ROOT + " is not set");
        }
        URLConfigurationAdapter.setRoot(root);
        File log4j = new File(root, "log4j.properties");
        if (log4j.isFile()) {
            PropertyConfigurator.configure(log4j.getPath());
        } else if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.INFO);
        }
    }
}
