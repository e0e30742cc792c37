/*
 * Stand-in for the Comnitel configuration adapter (outside code, not shipped with this project).
 * The configuration root is the folder set by BootstrapHelper from the Ant property
 * com.comnitel.config.root, or else the system property of the same name.
 */
package com.comnitel.config.url;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class URLConfigurationAdapter {

    public static final String CONFIG_ROOT = "com.comnitel.config.root";

    private static String root;

    public static void setRoot(String folder) {
        root = folder;
    }

    /**
     * The configuration root as a file URL ending with '/'.
     */
    public static URL getRoot() {
        String folder = root != null ? root : System.getProperty(CONFIG_ROOT);
        if (folder == null) {
            throw new IllegalStateException("No configuration root: set " + CONFIG_ROOT);
        }
        try {
            return new File(folder).getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
