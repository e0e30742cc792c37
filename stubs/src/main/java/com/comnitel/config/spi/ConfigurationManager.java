/*
 * Stand-in for the Comnitel configuration manager interface (outside code, not shipped with this
 * project). Only the members the project calls.
 */
package com.comnitel.config.spi;

public interface ConfigurationManager {
    /**
     * Looks up the configuration of the given type and name, or null when there is none.
     */
    Object lookup(String type, String name) throws Exception;
}
