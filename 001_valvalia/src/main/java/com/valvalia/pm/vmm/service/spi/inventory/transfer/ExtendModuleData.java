package com.valvalia.pm.vmm.service.spi.inventory.transfer;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

public abstract class ExtendModuleData {
	/**
	 * Each subclass gets a logger named after its own runtime class.
	 */
	protected final CTLogger logger = LoggingManager.getLogger(getClass());
	
	/**
	 * Does nothing here; subclasses override to copy their own fields.
	 */
	protected void copyModuleFields(ExtendModuleData to) {
	}


	/** Overrides the toString method
	 *  @return String representation of this class instance
	 */
	
	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		return sbuff.toString();
	}
}
