package com.valvalia.pm.summaryservice.core.pool;

/**
 * This interface needs to be implemented by any object which wishes 
 * observable to ExceptionObservers.
 */
public interface ExceptionNotifier {

    /** 
     * Add the exceptionObserver to the set of observers.  
     */
    public void addExceptionObserver(ExceptionObserver o);

    /** 
     * Remove the exceptionObserver from the set of observers. 
     */
    public void removeExceptionObserver(ExceptionObserver o);
    
    /**
     * Notifies all the ExceptionObservers if any exception occures.
     */   
    public void notifyExceptionObserver(Exception e);
 }
