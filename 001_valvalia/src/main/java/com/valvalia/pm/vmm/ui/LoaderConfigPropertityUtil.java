package com.valvalia.pm.vmm.ui;

import java.util.Properties;
import java.util.TimeZone;

/**
 * Builds loader settings as values of the form "key=value" stored under short names.
 */
public class LoaderConfigPropertityUtil {
 
    /**
     * Get all the properties that would be required for a loader configuration object to be created.
     * @param loaderName the name of the loader for which these properties will be used.
     * @param errorActionType the error action type.
     * @param wmcRoot root of the wmcinstallation.
     * @param dataSourceName the data source name.
     * @param dataSourceVersion the data sources version.
     * @return a properties object containing all the required properties .
     */
    
    public static Properties getLoaderConfigProperties(String loaderName,String errorActionType, String wmcRoot,String dataSourceName,String dataSourceVersion) {
	// Each value already includes its full key, for example "com.valvalia.logname=abc.log" for
	// loaderName "abc".
	Properties loaderProperties = new Properties();
	
	loaderProperties.setProperty("datasource_name","com.valvalia.datasource.name="+dataSourceName);
	loaderProperties.setProperty("datasource_version","com.valvalia.datasource.version="+dataSourceVersion);
	// Any whitespace in the version becomes an underscore, for example root "/w", loader "L" and
	// version "5 1" give "/w/var/loader/spool/L/5_1". A null dataSourceVersion throws here.
	loaderProperties.setProperty("dir_path","com.valvalia.dirPath="+wmcRoot+"/var/loader/spool/"+loaderName+"/"+dataSourceVersion.replaceAll("\\s","_"));
	// The JVM's default time zone ID at call time is captured, for example "UTC".
	loaderProperties.setProperty("time_zone","com.valvalia.timezone="+TimeZone.getDefault().getID());
	loaderProperties.setProperty("error_action_type","com.valvalia.errorActionType="+errorActionType);
	loaderProperties.setProperty("log_name","com.valvalia.logname="+loaderName+".log");
	loaderProperties.setProperty("rehoming_log_name","com.valvalia.rehominglog="+loaderName+"_rehoming.log");
	// 1048576 bytes is 1024 × 1024, or 1 MiB.
	loaderProperties.setProperty("rehoming_log_maxsize","com.valvalia.rehominglogmaxsize=1048576");
	// This path is fixed and does not use wmcRoot, unlike dir_path.
	loaderProperties.setProperty("rehoming_config","com.valvalia.rehomingconfig=/appl/virtuo/conf/loader/"+loaderName+"_rehoming.properties");
	
	return loaderProperties;
    }
    
    
}
