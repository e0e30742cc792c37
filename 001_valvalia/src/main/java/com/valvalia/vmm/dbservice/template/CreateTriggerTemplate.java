package com.valvalia.vmm.dbservice.template;

import java.text.MessageFormat;

/**
 * A CREATE TRIGGER template for row triggers fired before insert or update. Subclasses build
 * the PL/SQL body and format triggerFormat with {0} trigger name, {1} table name, {2} body.
 */
public abstract class CreateTriggerTemplate extends Template
{
	/**
	 * The parameters of one expansion.
	 */
	public interface Properties
	{
		String getTableName();

		String getTriggerName();
	}

	/**
	 * One MessageFormat per template. MessageFormat is not synchronized, so one instance must not
	 * be formatted from several threads at once.
	 */
	protected final MessageFormat triggerFormat =
			new MessageFormat("create or replace trigger {0}\nbefore insert or update on {1}\nfor each row\n{2}");
}
