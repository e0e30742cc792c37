package com.valvalia.pm.summaryservice.core.pool;

/**
 * This interface needs to be implemented by any object which is willing 
 * to be notified of an summary event
 * 
 * Is is important that implementers are be thread safe!
 */
public interface SummaryObserver {
	/**
	 * Gets notified of a summary event
	 */
	public void updateOnSummary(Object summary);
}
