/*
 * Builds a CREATE TRIGGER statement whose PL/SQL body splits an instance's full key on '-' and
 * copies each segment into a frozen column of the inserted row. setParameters must be called
 * before expand. expand reads the table, columns, entity and trigger names from the stored
 * Properties, builds one fragment per column, embeds the fragments in the PL/SQL body and hands
 * the body to the inherited trigger format.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.valvalia.vmm.dbservice.object.Cols;
import com.valvalia.vmm.dbservice.object.Column;
import com.valvalia.vmm.dbservice.template.CreateTriggerTemplate;

import java.text.MessageFormat;
import java.util.Iterator;

/**
 * A CREATE TRIGGER template which fills a template with the context's full key
 */
public class PLSQLTriggerTemplate extends CreateTriggerTemplate
{
	private static CTLogger ctlogger = LoggingManager.getLogger(PLSQLTriggerTemplate.class);
	
	/**
	 * MessageFormat treats doubled single quotes as escapes, so ''-'' emits '-' in the SQL. On
	 * insert, {0} and {1} receive the column fragments; {2} is the entity name signalled after an
	 * insert or an update. On update, a null UpdateCount becomes the old count plus one, and a
	 * smaller one is reset to the old count, so the count never decreases.
	 */
	private final MessageFormat plSqlFormat = 
			new MessageFormat(
				  "DECLARE" + 
				  "\tvFullKey wmn_Instance_Context.FullKey%TYPE;\n" +
				  "\tvEnd INTEGER;\n" +
				  "BEGIN\n" + 
				  "\tIF INSERTING THEN\n" +
				  "\t\tIF :new.UpdateCount IS NULL THEN\n" +
				  "\t\t\t:new.UpdateCount := 1;" +
				  "\t\tEND IF;\n" +
				  "\t\tSELECT FullKey INTO vFullKey FROM wmn_Instance_Context\n" +
				  "\t\tWHERE Context_ID = wm_Scenario.Get_Context\n" + 
				  "\t\tAND Instance_ID = :new.Instance_ID;\n\n" +
				  "\t\tvEnd := INSTR( vFullKey || ''-'',''-'' );\n{0}\n{1}\n" +
				  "\tELSIF UPDATING THEN\n" +
				  "\t\tIF :new.UpdateCount IS NULL THEN\n" +
				  "\t\t\t:new.UpdateCount := :old.UpdateCount + 1;\n" +
				  "\t\tELSIF :new.UpdateCount < :old.UpdateCount THEN\n" +
				  "\t\t\t:new.UpdateCount := :old.UpdateCount;\n" +
				  "\t\tEND IF;\n" +
				  "\tEND IF;\n" +
				  "\twm_Alert.Signal(''{2}'');\n" +
				  "END;");
		
	private final MessageFormat firstColumnFormat =
			new MessageFormat("\t\t:new.{0} :=SUBSTR( vFullKey, 1, vEnd - 1 );\n");

	/**
	 * Each further column drops the segment already consumed and reads the next one; for the key
	 * A-B-C, the first column gets A, then B, then C.
	 */
	private final MessageFormat triggerCol = 
			new MessageFormat(	"\t\tvFullKey := SUBSTR( vFullKey, vEnd + 1 );\n" +
								"\t\tvEnd := INSTR( vFullKey ||''-'',''-'' );\n" +
								"\t\t:new.{0} :=SUBSTR( vFullKey, 1, vEnd - 1 );\n");

	private PLSQLTriggerTemplate.Properties properties = null;

	/**
	 * Configures the template engine
	 * @param parameters the parameters to configure the template with
	 */
	public void setParameters(PLSQLTriggerTemplate.Properties parameters)
	{
		properties = parameters;
	}

	/**
	* @see com.valvalia.vmm.dbservice.template.CreateTriggerTemplate#expand()
	*/
	@Override
	public String expand() throws DBServiceException
	{
		String table = properties.getTableName();
		Cols columns = properties.getTriggerColumns();
		Iterator it = columns.iterator();		
		String triggerColsStr = new String();
		
		// An empty column list is rejected because the body always assigns at least a first
		// column.
		if (!it.hasNext())
		{
			ctlogger.error(MessageCodes.NO_FROZEN_COLUMNS_CODE, new Object[]{table});
			throw new DBServiceException("PLSQLTrigger error - no frozen columns for table " + table);			
		}
		
		Column column = (Column) it.next();
		String firstCol = firstColumnFormat.format(new Object[]{column.getID()});
				
		// Columns are appended in iteration order, which must match the segment order of the full
		// key.
		while (it.hasNext())
		{
			column = (Column) it.next();
			String colStr = triggerCol.format(new Object[]{column});
			triggerColsStr = triggerColsStr.concat(colStr);
		}
		
		// format plSQL statement
		Object[] plSqlArgs = {firstCol, triggerColsStr, properties.getEntityName()};
		String formattedPlSql = plSqlFormat.format(plSqlArgs);
		
		// format trigger        
		Object[] args = {properties.getTriggerName(), properties.getTableName(), formattedPlSql};		
		
		// The superclass's triggerFormat receives the trigger name, the table name and the body,
		// in that order.
		return triggerFormat.format(args);
	}
	
	/**
	 * Container class for setting parameters
	 */
	public interface Properties extends CreateTriggerTemplate.Properties
	{
		Cols getTriggerColumns();
		
		String getEntityName();
	}
}
