/*
 * Declares two getters, for a view column's name and its alias.
 */
package com.valvalia.vmm.dbservice;

public interface DBViewColumn {

	public String getViewColumnName();
	public String getViewAliasName();

}
