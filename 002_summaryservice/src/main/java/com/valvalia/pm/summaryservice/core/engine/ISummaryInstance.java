package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.util.Date;

/**
 * Interface for executing summary
 *
 */
public interface ISummaryInstance {

	/**
	 * Run summary process
	 */
    public void run() throws SummaryServiceException;
    
    /**
     * Return summary ID
     */
    public long getSummaryId();
    
    /**
     * Return last run start datetime
     */
    public Date getLastRunStart();
    
    /**
     * Return last run end date 
     */
    public Date getLastRunEnd();
    
    /**
     * Return last successfully run datetime
     */
    public Date getLastRunSuccess();
    
    /**
     * Return summary interval
     */
    public char getSummaryInterval();
    
    /**
     * Return first available date
     */
    public Date getFirstAvailable();
    
    /**
     * Return last available date
     */
    public Date getLastAvailable();  
    
    /**
     * Return Flag indicating summary processing complete
     */
    public boolean isSummaryComplete();
    
    /**
     * Returns number of row updated
     */
    public int getRowUpdated();
}
