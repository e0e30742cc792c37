/*
 * Lets a result handler commit or roll back the current summary's work without holding the
 * connection.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

public interface ConnectionManager {

	public void rollbackNow();
	
	public void commitNow();
}
