/*
 * Implements the IResourceMessaging lookups, but each of the four getResourceAsString overloads
 * ignores its id, values and locale and returns null, so callers get no message text from any
 * overload.
 */
package com.valvalia.pm.summaryservice.resources;

import java.util.Locale;

public class ResourceMessaging implements IResourceMessaging {

    @Override
    public String getResourceAsString(int id, String[] values) {
        
        return null;
    }

    @Override
    public String getResourceAsString(int id, String[] values, Locale locale) {
        
        return null;
    }

    @Override
    public String getResourceAsString(int id) {
       
        return null;
    }

    @Override
    public String getResourceAsString(int id, Locale locale) {
        
        return null;
    }

}
