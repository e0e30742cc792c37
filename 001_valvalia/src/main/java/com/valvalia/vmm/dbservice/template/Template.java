package com.valvalia.vmm.dbservice.template;

import com.valvalia.vmm.dbservice.exception.DBServiceException;

/**
 * A DDL template: gives the text of one DDL statement from the parameters it was set up with.
 */
public abstract class Template
{
	public abstract String expand() throws DBServiceException;

	/**
	 * Joins the elements of the list (already DDL text) with ",\n".
	 */
	static String join(java.util.List items)
	{
		StringBuffer buffer = new StringBuffer();
		// Adds ",\n" before every item but the first. An empty list gives "".
		for (int i = 0; i < items.size(); i++)
		{
			if (i > 0)
			{
				buffer.append(",\n");
			}
			buffer.append(items.get(i));
		}
		return buffer.toString();
	}
}
