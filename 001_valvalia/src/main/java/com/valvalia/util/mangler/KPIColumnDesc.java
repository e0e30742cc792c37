package com.valvalia.util.mangler;

/**
 * A KPI for which a column alias is wanted: the KPI's entity and full name in, the alias out.
 */
public class KPIColumnDesc
{
	private String entityName = null;
	private String fullName = null;
	/**
	 * Set by FieldNameMangler.generateKPIColumnAliases, and null until then.
	 */
	private String alias = null;

	public String getEntityName()
	{
		return entityName;
	}

	public void setEntityName(String entityName)
	{
		this.entityName = entityName;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}
}
