/*
 * Stand-in for the Comnitel configuration manager factory (outside code, not shipped with this
 * project). Configurations are property files under the config root:
 * <root>/<type>/<name>.properties
 */
package com.comnitel.config;

import java.io.File;

import com.comnitel.config.spi.ConfigurationManager;
import com.comnitel.config.url.URLConfigurationAdapter;
import com.comnitel.config.url.URLPropertiesConfiguration;

public class ConfigurationManagerFactory {

    private static final ConfigurationManager INSTANCE = new ConfigurationManager() {
        public Object lookup(String type, String name) throws Exception {
            File file = new File(new File(URLConfigurationAdapter.getRoot().getFile(), type),
                    name + ".properties");
            if (!file.isFile()) {
                return null;
            }
            return new URLPropertiesConfiguration(file.toURI().toURL());
        }
    };

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }
}
