/*
 * Stand-in for the Comnitel property configuration (outside code, not shipped with this project):
 * the properties read from one URL.
 */
package com.comnitel.config.url;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class URLPropertiesConfiguration {

    private final Properties properties = new Properties();

    public URLPropertiesConfiguration(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
