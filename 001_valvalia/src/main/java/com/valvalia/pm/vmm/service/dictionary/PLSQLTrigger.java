package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.valvalia.vmm.dbservice.object.Cols;
import com.valvalia.vmm.dbservice.object.Relation;
import com.valvalia.vmm.dbservice.object.Trigger;

/**
 * The PL/SQL trigger of an entity relation, which fills the key columns from the full key of
 * the instance context (see PLSQLTriggerTemplate).
 */
public class PLSQLTrigger extends Trigger implements PLSQLTriggerTemplate.Properties
{
	private final Cols triggerColumns;
	private final String entityName;

	/**
	 * @param triggerColumns the key columns, in the order of the parts of the full key
	 */
	public PLSQLTrigger(Relation relation, String name, Cols triggerColumns, String entityName)
	{
		super(relation, name);
		this.triggerColumns = triggerColumns;
		this.entityName = entityName;
	}

	public String getTableName()
	{
		// The table name comes from the relation; the trigger name comes from this trigger's own
		// id.
		return relation.getID().getName();
	}

	public String getTriggerName()
	{
		return getID().getName();
	}

	public Cols getTriggerColumns()
	{
		return triggerColumns;
	}

	public String getEntityName()
	{
		return entityName;
	}

	/**
	 * @return the CREATE TRIGGER statement expanded from the template with this trigger
	 */
	public String getDDL(PLSQLTriggerTemplate template) throws DBServiceException
	{
		// The order matters: the template is expanded only after this trigger's values are set on
		// it.
		template.setParameters(this);
		return template.expand();
	}
}
