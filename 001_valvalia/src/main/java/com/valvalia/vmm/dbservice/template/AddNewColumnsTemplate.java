package com.valvalia.vmm.dbservice.template;

import java.util.List;

/**
 * An ALTER TABLE template that adds columns: "alter table T add (\nC1 ...,\nC2 ...\n)".
 */
public class AddNewColumnsTemplate extends Template
{
	/**
	 * The parameters of one expansion.
	 */
	public interface Properties
	{
		/** The columns to add, each element being its DDL text. */
		List getNewColumns();

		String getTableName();
	}

	/**
	 * Must be set before expand, which reads it without a null check.
	 */
	private Properties properties = null;

	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}

	public String expand()
	{
		StringBuffer buffer = new StringBuffer("alter table ");
		buffer.append(properties.getTableName());
		// Columns are joined in list order, which becomes their order in the statement.
		buffer.append(" add (\n").append(join(properties.getNewColumns())).append("\n)");

		return buffer.toString();
	}
}
