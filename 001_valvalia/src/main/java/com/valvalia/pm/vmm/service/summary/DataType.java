/*
 * Declares a data type identified only by its code.
 */
package com.valvalia.pm.vmm.service.summary;

public interface DataType 
	{
	public String getCode();	
	}
