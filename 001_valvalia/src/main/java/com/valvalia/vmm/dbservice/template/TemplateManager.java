package com.valvalia.vmm.dbservice.template;

import com.valvalia.pm.vmm.service.dictionary.PLSQLTriggerTemplate;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.valvalia.vmm.dbservice.object.Relation;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class that holds named templates, preloaded with
 * the default table templates.  Templates can be added at
 * run-time.
 */
public class TemplateManager {

	private Map templates;

	public TemplateManager() {
		this.templates = new HashMap();

		// Placeholders are filled as {0} table name, {1} columns and constraints, {2} tablespace
		// and {3} partitioning clause; {2} is reused with "_OVFW" for the overflow tablespace.
		addTemplate("tab", new CreateTableTemplate("create table {0}\n(\n{1}\n)\n ORGANIZATION INDEX tablespace {2} COMPRESS 1\n pctfree 5 overflow tablespace {2}_OVFW\n pctfree 5{3}storage(\nfreelists 4\n)\nmonitoring\n"));
		addTemplate("summary", new CreateTableTemplate("create table {0}\n(\n{1}\n)\nORGANIZATION INDEX tablespace {2}\npctfree 5 overflow tablespace {2}_OVFW\npctfree 5 \n{3}"));
		addTemplate("busyhour", new CreateTableTemplate("create table {0}\n(\n{1}\n)\nORGANIZATION INDEX tablespace {2}\npctfree 5 overflow tablespace {2}_OVFW\npctfree 5 \n{3}"));
		addTemplate("map", new CreateTableTemplate("create table {0}\n(\n{1}\n)\nORGANIZATION INDEX \n{3}tablespace {2}\npctfree 5 \n"));
		// This template uses no tablespace or partitioning placeholders, so those values are
		// ignored for it.
		addTemplate("temp", new CreateTableTemplate("create global temporary table {0}\n(\n{1}\n)\non commit preserve rows"));
		addTemplate("entity", new CreateTableTemplate("create table {0}\n(\n{1}\n)\ntablespace {2}\n"));
		// Registered with the template's own default text.
		addTemplate("nc",new CreateTableTemplate());
		addTemplate("rgr",new CreateTableTemplate("create table {0}\n(\n{1}\n)\nORGANIZATION INDEX \n{3}pctfree 1\ntablespace {2}\n"));
		// Adding PLSQLTriggerTemplate to TemplateManager.
		addTemplate("plsqltrigger", new PLSQLTriggerTemplate());

	} // constructor

	/**
	 * Register the specified <code>template</code> under the given
	 * <code>templateName</code>, replacing any previous one.
	 */
	public void addTemplate(String templateName, Template template) {
		// A later registration under the same name replaces the earlier template, including the
		// preloaded ones.
		this.templates.put(templateName, template);
	} // addTemplate

	public CreateTableTemplate getCreateTableTemplate(String name) {

		// Returns null for an unknown name; a name bound to a non-create-table template, such as
		// "plsqltrigger", fails the cast.
		return (CreateTableTemplate)this.templates.get(name) ;
	} // getCreateTableTemplate

	public Template getTemplate(String name) {

		return (Template)this.templates.get(name) ;
	} // getTemplate

	/**
	 * Generate the String value of the template identified by
	 * <code>templateName</code>.
	 *
	 */
	public String applyTemplate(String templateName, Relation relation)
	throws DBServiceException {

		// The relation argument is not used; the template expands with whatever parameters it
		// already holds, and an unknown name gives a null template here.
		Template template = (Template)this.templates.get(templateName);

		return template.expand();
	} // applyTemplate

}
