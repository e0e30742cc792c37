/*
 * Declares a summary frequency exposed as a name and a code.
 */
package com.valvalia.pm.vmm.service.summary;

public interface Frequency 
	{
	public String getName();
	public String getCode();
	}
