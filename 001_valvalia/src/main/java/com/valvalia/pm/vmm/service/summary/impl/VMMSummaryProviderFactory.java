/*
 * Builds a summary provider from two connections, with a schema DAO on the DDL connection and a
 * dictionary DAO on the DML connection. Each DAO gets its own TableManager and a JdbcTemplate
 * built from its connection, and both take the factory's UUID column flag. The schema DAO also
 * receives a DBServiceManager, the configured tablespace when one is set, and the drop flag chosen
 * at construction.
 */
package com.valvalia.pm.vmm.service.summary.impl;

import com.valvalia.pm.vmm.service.DictionaryServiceImpl;
import com.valvalia.pm.vmm.service.dictionary.TableManager;
import com.valvalia.pm.vmm.service.summary.DictionaryItemDAO;
import com.valvalia.pm.vmm.service.summary.SchemaItemDAO;
import com.valvalia.pm.vmm.service.summary.VMMSummaryProvider;
import com.valvalia.pm.vmm.service.summary.exceptions.VMMSummaryException;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.vmm.dbservice.DBServiceManager;
import com.valvalia.vmm.dbservice.JdbcTemplate;
import com.valvalia.vmm.dbservice.impl.JdbcTemplateFactory;

import java.sql.Connection;

public
		class VMMSummaryProviderFactory
{
	/**
	 * Nothing in this class changes it, so every TableManager, DictionaryServiceImpl and
	 * DBServiceManager built here uses UUID column names.
	 */
	private boolean useUUIDForColumns = true;

	private boolean enableSchemaDrop = false;

	public
	VMMSummaryProviderFactory ()
	{

	}

	public
	VMMSummaryProviderFactory ( boolean enableDropStatements, boolean compileExpressionsAfterSummaryCreation )
	{
		// Only the first flag is stored; it becomes the schema DAO's drop switch.
		this.enableSchemaDrop = enableDropStatements;
	}


	public
	DictionaryItemDAO createDictionaryDAO ( Connection dmlConnection )
	{
		DictionaryItemDAOImpl dictionary = new DictionaryItemDAOImpl ();

		TableManager tableManager = new TableManager ( true, this.useUUIDForColumns );
		JdbcTemplate jdbc = JdbcTemplateFactory.createTemplate ( dmlConnection );

		DictionaryServiceImpl dictionaryService = new DictionaryServiceImpl ( tableManager, jdbc, this.useUUIDForColumns );
		// The service is given the same DML connection that its template wraps.
		dictionaryService.setConnection ( dmlConnection );

		dictionary.setDictionaryService ( dictionaryService );
		return dictionary;
	}

	private
	SchemaItemDAO createSchemaDAO ( Connection ddlConnection )
			throws VMMSummaryException
	{
		JdbcTemplate jdbcTemplate = JdbcTemplateFactory.createTemplate ( ddlConnection );

		DBServiceManager dbServiceManager = null;

		try
		{
			// The DDL connection is passed for both connection arguments; any construction failure
			// is rethrown as VMMSummaryException.
			dbServiceManager = new DBServiceManager ( ddlConnection, ddlConnection, this.useUUIDForColumns );
		}
		catch ( Exception e )
		{
			String error = "Unable to create schema item dao helper: unable to create DBServiceManager object. Reason:" + e.getMessage ();
			throw new VMMSummaryException ( error, e );
		}

		// The manager and the schema DAO are given this same template object, so both issue their
		// statements through it.
		dbServiceManager.setJdbcTemplate ( jdbcTemplate );

		TableManager tableManager = new TableManager ( true, this.useUUIDForColumns );

		SchemaItemDAOImpl schemaItemDAO = new SchemaItemDAOImpl ();
		schemaItemDAO.setConnection ( ddlConnection );
		schemaItemDAO.setTableManager ( tableManager );
		// get default tablespace from config
		String defaultTableSpace = VMMConfig.getInstance ().getWsmTablespace ();
		// Only a non-empty configured value is applied, because setDefaultTableSpace rejects null
		// or empty names; otherwise the DAO keeps its built-in default.
		if ( defaultTableSpace != null && defaultTableSpace.length () > 0 )
		{
			schemaItemDAO.setDefaultTableSpace ( defaultTableSpace );
		}

		schemaItemDAO.setJdbcTemplate ( jdbcTemplate );
		schemaItemDAO.setEnableSchemaDrop ( this.enableSchemaDrop );
		schemaItemDAO.setDBServiceManager ( dbServiceManager );


		return schemaItemDAO;
	}


	public
	VMMSummaryProviderImpl createInstanceForManualMode ( Connection ddlConnection, Connection dmlConnection )
	{
		// The schema DAO is built first, so a DBServiceManager failure stops the call before any
		// dictionary objects are created.
		SchemaItemDAO schemaDAO = this.createSchemaDAO ( ddlConnection );
		DictionaryItemDAO dictionaryDAO = this.createDictionaryDAO ( dmlConnection );

		return new VMMSummaryProviderImpl ( dictionaryDAO, schemaDAO );
	}


	public
	VMMSummaryProvider createInstanceForImplicitMode ( Connection ddlConnection, Connection dmlConnection )
	{
		// Implicit mode builds the same provider as manual mode, with no setup of its own.
		return this.createInstanceForManualMode ( ddlConnection, dmlConnection );
	}
}
