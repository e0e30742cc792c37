package com.valvalia.pm.summaryservice.core.pool;

/**
 * This interface needs to be implemented by any thread that should be observable
 */
public interface ExceptionObserver {
    
    /**
     * Need to be introduced in any thread that want to notify its exception occurs
     */ 
     
    public void updateOnException(Exception e, Object o);
}
