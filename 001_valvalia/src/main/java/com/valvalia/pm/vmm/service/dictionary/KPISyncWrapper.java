package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.kpi.mapping.service.KPIMappingServiceImpl;
import com.watchmark.common.exception.LocalizedException;

import java.sql.Connection;

/** just a wrapper to isolate kpimapping from vmm
 */
public class KPISyncWrapper {

    /**
     * This field runs for each instance. By then the static kpiSyncWrapperClass has been set or
     * can be set here, so its position at the end of the class does not matter.
     */
    private CTLogger logger = LoggingManager.getLogger(kpiSyncWrapperClass == null ? (kpiSyncWrapperClass = classForName("com.valvalia.pm.vmm.service.dictionary.KPISyncWrapper")) : kpiSyncWrapperClass);

    /** do a sync of kpi cache 
     * @param conn
     */
    public void syncKpiCache(Connection conn) {
        try {
            KPIMappingServiceImpl kpiSyncher = new KPIMappingServiceImpl(conn);
            // sync the kpi mapping cache
            kpiSyncher.sync();
        } catch (LocalizedException le) {
            // A LocalizedException is only logged at debug4 and does not reach the caller. Other
            // runtime exceptions still propagate.
            logger.debug4("Error Synching Cache");
        }

    }
    
     /**
     * Binds the passed string to the class descriptor {@link java.lang.Class} to load the class
     * at runtime. (Logging initialization)
     *
     * @param className
     * @return The class descriptor {@link java.lang.Class} for the given className
     */
     static java.lang.Class classForName(String className) {
        try {
            try {
                return java.lang.Class.forName(className);
            } catch (java.lang.ClassNotFoundException classNotFoundException) {
                throw ((java.lang.NoClassDefFoundError)(new java.lang.NoClassDefFoundError().initCause(classNotFoundException)));
            } 
        } catch (java.lang.Throwable throwable) {
            throw rethrow(throwable);
        } 
    }

    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable)
        throws T {
        throw (T)throwable;
    }
    static java.lang.Class kpiSyncWrapperClass;
}
