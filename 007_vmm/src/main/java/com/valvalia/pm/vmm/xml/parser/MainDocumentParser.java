package com.valvalia.pm.vmm.xml.parser;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.DictionaryServiceImpl;
import com.valvalia.pm.vmm.service.NetworkServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.dictionary.Rate;
import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.descriminator.DescriminatorService;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateQualifierException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateSubsystemException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateTechnologyException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateVendorException;
import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CreateFieldGroupException;
import com.valvalia.pm.vmm.service.spi.dictionary.exception.CreateFileTypeException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldGroupData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FileTypeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.RequiredTPModule;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SecondaryTableKeyData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficTableData;
import com.valvalia.pm.vmm.service.spi.inventory.InventoryService;
import com.valvalia.pm.vmm.service.spi.inventory.exception.TPModuleInfoException;
import com.valvalia.pm.vmm.service.spi.network.exception.ContextCreationException;
import com.valvalia.pm.vmm.service.spi.network.exception.CreateEntityLinkException;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityContextData;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityData;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityLinkData;
import com.valvalia.pm.vmm.service.summary.VMMSummaryProvider;
import com.valvalia.pm.vmm.service.summary.impl.VMMSummaryProviderFactory;
import com.valvalia.pm.vmm.tablemapper.TableMapper;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.pm.vmm.xml.ModuleInstallException;
import com.valvalia.util.uuid.impl.UpdateService;
import com.valvalia.vmm.dbservice.JdbcTemplate;
import com.valvalia.vmm.dbservice.impl.DefaultJdbcTemplateImpl;
import com.watchmark.common.exception.LocalizedException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class MainDocumentParser extends DocumentParser
{

	private static final String RAW_DAILY_DAILY = "raw,daily,daily";

	private static final String DAILY_WEEKLY_MONTHLY = "daily,weekly,monthly";

	private boolean invokeSummaryService = false;

	public void setInvokeSummaryService(boolean invokeSummaryService)
	{
		this.invokeSummaryService = invokeSummaryService;
	}

	private final DescriminatorService descriminatorService;

	private final NetworkServiceImpl networkService;

	private final DictionaryServiceImpl dictionaryService;

	private final VMMSummaryProvider vmm;

	private final InventoryService inventoryService;

	// when true, contexts and entity contexts are not processed
	private final boolean ncMode;

	// For the dictionary service - need to keep track of created table names
	// in case there are matching traffic tables later.
	private List trafficTables = new ArrayList();

	private List trafficTableData = new ArrayList();

	private Element root = null;

	// list of rate types that require the provisioning of summaries
	// the value is the tablespace where the summary has to be created
	// (as defined in the metadata settings file)
	private Map summaryTypes = null;

	// For PM Loader Mapping - need a list of NE files
	// Store them in a list, convert to String[] when needed
	private List neFiles = new ArrayList();

	private String vendorName = "Neutral";

	// Vendor short name
	private String vendorShortName = null;
	
	public static final int MAX_PKEY_LENGTH = 255;

	private CTLogger logger = null;

	private static final String VMM_SUMMARY_CREATE_TASK_CLASS = "com.valvalia.pm.summaryservice.tasks.cli.UpdateSummaryCLITask";

	/**
	 * Creates a parser for the main tech pack document.
	 * 
	 * @param serviceMgr
	 *            the service manager providing the descriminator, network, dictionary and inventory services
	 * @param rateTypes
	 *            the rate types for which summaries are to be provisioned
	 * @param ncMode
	 *            whether contexts and entity contexts are skipped
	 */
	public MainDocumentParser(ServiceManager serviceMgr, List rateTypes, boolean ncMode)
	{
		super(serviceMgr);
		// The class objects are cached lazily in static fields, so repeated lookups are avoided.
		logger = LoggingManager.getLogger((mainDocumentParserClass != null)
				? mainDocumentParserClass
				: (mainDocumentParserClass = classForName("com.valvalia.pm.vmm.xml.parser.MainDocumentParser")));
		this.descriminatorService = (DescriminatorService) serviceMgr.getService(100);
		this.networkService = (NetworkServiceImpl) serviceMgr.getService(200);
		this.dictionaryService = (DictionaryServiceImpl) serviceMgr.getService(300);
		this.inventoryService = (InventoryService) serviceMgr.getService(600);
		this.summaryTypes = new HashMap();
		this.ncMode = ncMode;

		VMMConfig vmmConfig = VMMConfig.getInstance();

		String dsmTablespace = vmmConfig.getDsmTablespace();
		String wsmTablespace = vmmConfig.getWsmTablespace();
		String msmTablespace = vmmConfig.getMsmTablespace();

		for (int i = 0; i < rateTypes.size(); i++)
		{
			Rate type = (Rate) rateTypes.get(i);
			// Only daily, weekly and monthly rates are kept; any other rate is ignored. The value
			// stored is the tablespace used for that summary.
			if (type.equals(Rate.daily))
			{
				summaryTypes.put(type, dsmTablespace);
			}
			else if (type.equals(Rate.weekly))
			{
				summaryTypes.put(type, wsmTablespace);
			}
			else if (type.equals(Rate.monthly))
			{
				summaryTypes.put(type, msmTablespace);
			}
		}

		if (logger.isDebug1On())
		{
			logger.debug1("document parser set to provision " + summaryTypes.size() + " summary types");
		}

		VMMSummaryProviderFactory vmmFactory = new VMMSummaryProviderFactory();
		// The same dictionary connection is passed for both arguments.
		this.vmm = vmmFactory.createInstanceForImplicitMode(dictionaryService.getConnection(), dictionaryService.getConnection());
	}

	/**
	 * Parse method - Takes an xml JDOM Document and processes the vendor, module info, technologies, subsystems, qualifiers, contexts, entities,
	 * links, file types, table definitions and field groups within it.
	 * 
	 * @param document
	 *            XML document containing tech pack definition.
	 * @param isCustomisedTP
	 *            whether the tech pack is customised
	 * @exception VMMException
	 * @exception LocalizedException
	 * @exception ModuleInstallException
	 */
	public void parse(Document document, boolean isCustomisedTP) throws VMMException, LocalizedException, ModuleInstallException
	{
		root = document.getRootElement();
		// Process Vendor, Technology, Subsystem and Qualifier first
		// Everything else might be validated against them and they
		// need to exist before parsing the rest of the document.
		handleVendor(root);
		// Handle the ModuleInfo Element
		handleModuleInfo(root, isCustomisedTP);

		// getTPModuleInfo returns the module info built just above, so handleModuleInfo must run
		// before the services are given it.
		dictionaryService.setTPModuleInfo(getTPModuleInfo());

		handleTechnology(root);
		handleSubsystem(root);
		handleQualifier(root);

		// The network service gets the module info before contexts, entities and links are
		// created.
		networkService.setTPModuleInfo(getTPModuleInfo());

		// Handle Contexts first
		// Entity parsing might create Entity Context Links
		// so Contexts need to exist first
		if (ncMode)
		{
			// skip handling contexts in NC mode
		}
		else
		{
			// Contexts must exist before entities, because entity parsing may link entities to
			// them.
			handleContexts(root);
		}

		// Then handle Entities, because Links can't
		// be created without them
		handleEntity(root);

		// Now create links between Entities
		handleLinks(root);

		// Handle FileType definitions
		handleFileType(root);

		// Handle TableDefinition
		handleTableDefinition(root);
		// Handle FieldGroup
		handleFieldGroup(root);
	}

	/**
	 * Performs the post-parsing actions: processes the parsed table definitions, provisions or restores summaries, compiles expressions and
	 * updates the tech pack UUIDs.
	 */
	public void conclude(TableMapper tableMapper) throws VMMException
	{
		// now process parsed Table Defs for dictionary service (to take care of fields)
		dictionaryService.getTableManager().process(serviceMgr.getDBServiceManager(), dictionaryService.getConnection(), getTPModuleInfo(),
				tableMapper);

		// Summary provisioning can be disabled using this property.
		if (serviceMgr.getCreateSummaryTables())
		{
			// Both branches use trafficTables filled by parse, so parse must run before conclude.
			provisionAllSummaries(root, tableMapper);
		}
		else
		{
			DefaultJdbcTemplateImpl jdbc = new DefaultJdbcTemplateImpl();
			jdbc.setConnection(dictionaryService.getConnection());
			// With creation disabled, summaries are rebuilt only for tables that already have a
			// summary definition.
			restoreExistingSummaries(root, tableMapper, jdbc);
			if (logger.isDebug1On())
			{
				logger.debug1("creation of summary tables is disabled");
			}
		}

		// Expressions are compiled after the tables and summaries exist, and UUIDs are updated
		// last.
		dictionaryService.compileExpressions();
		Connection connection = dictionaryService.getConnection();
		UpdateService uuidUpdateService = new UpdateService(connection);
		uuidUpdateService.updateTechpackUUIDs();
	}

	private void handleModuleInfo(Element root, boolean isCustomisedTP) throws ModuleInstallException, VMMException
	{
		tpModuleInfo = new TPModuleInfo();
		Element moduleInfo = root.getChild("ModuleInfo");

		String tpmName = null;
		String version = null;
		String valvaliaVersion = null;
		if (moduleInfo != null)
		{
			Element module = moduleInfo.getChild("Module");

			if (module != null)
			{
				tpmName = module.getAttributeValue("name");
				tpModuleInfo.setName(tpmName);

				valvaliaVersion = module.getAttributeValue("release");
				tpModuleInfo.setRelease(valvaliaVersion);

				// compatible_release falls back to release. If both are missing, the compatible
				// release is left unset.
				if (module.getAttributeValue("compatible_release") != null) tpModuleInfo
						.setCompatibleRelease(module.getAttributeValue("compatible_release"));
				else if (module.getAttributeValue("release") != null) tpModuleInfo.setCompatibleRelease(module
						.getAttributeValue("release"));

				vendorName = module.getAttributeValue("vendor");
				tpModuleInfo.setVendor(vendorName);
				// vendorShortName comes from handleVendor, which must run first or this is null.
				tpModuleInfo.setVendorShortName(vendorShortName);

				tpModuleInfo.setVendorVersion(module.getAttributeValue("vendor_version"));

				tpModuleInfo.setTechpack(module.getAttributeValue("techpack"));

				version = module.getAttributeValue("techpack_version");

				tpModuleInfo.setVersion(version);

				tpModuleInfo.setTechnology(module.getAttributeValue("technology"));

				tpModuleInfo.setSubSystem(module.getAttributeValue("subsystem"));

				// Whether the Techpack is Customised or not
				tpModuleInfo.setCustomisedFlag(isCustomisedTP);

				// Both checks run before the module is added to the inventory, so a duplicate
				// install is rejected before anything is recorded.
				if (inventoryService.isTPMInstalled(tpModuleInfo.getTPModuleIdentifier()))
				{
					throw new ModuleInstallException("Failed to apply " + "tech pack " + tpmName + " as it is already applied", tpmName);
				}

				if (inventoryService.isTPMVersionInstalled(tpModuleInfo.getTPModuleIdentifier()))
				{
					throw new ModuleInstallException("Failed to apply " + "tech pack " + tpmName + " as a version of " + "this Tech pack is already installed."
							+ "Please uninstall that version before continuing", tpmName);
				}
			}

			Element prerequisites = moduleInfo.getChild("Prerequisites");

			List missingDependentTPs = new ArrayList();
			List missingCompatibleDependentTPs = new ArrayList();

			if (prerequisites != null)
			{
				List requiredModules = prerequisites.getChildren("RequiredModule");

				for (int i = 0; i < requiredModules.size(); i++)
				{
					Element requiredModule = (Element) requiredModules.get(i);
					String requiredTPMRelease = null;

					// release takes precedence over min_release; if neither is present, the
					// required release is null and shows as "null" in the error text.
					if (requiredModule.getAttributeValue("release") != null)
					{
						requiredTPMRelease = requiredModule.getAttributeValue("release");
					}
					else if (requiredModule.getAttributeValue("min_release") != null)
					{
						requiredTPMRelease = requiredModule.getAttributeValue("min_release");
					}

					String name = requiredModule.getText();

					RequiredTPModule requiredTPM = new RequiredTPModule(name, requiredTPMRelease);

					tpModuleInfo.addRequiredTPM(requiredTPM);

					// Every prerequisite is checked before failing, so the error lists all missing
					// modules together.
					if (!(inventoryService.isTPMCompatibleInstalled(requiredTPM)))
					{
						missingDependentTPs.add(name + " version " + requiredTPMRelease);
					}
				}

				// The compatible list is never filled, so only missing dependents trigger this.
				if (missingDependentTPs.size() > 0 || missingCompatibleDependentTPs.size() > 0)
				{
					StringBuffer buf = new StringBuffer();

					int len = missingDependentTPs.size();

					for (int i = 0; i < len; i++)
					{
						buf.append(missingDependentTPs.get(i));
						if (i < len - 1)
						{
							buf.append(", ");
						}
					}

					throw new CatalogException("Failed to apply " + "tech pack " + tpmName + ". " + "The following tech packs or compatible "
							+ "techpacks must be applied first" + ": " + buf.toString());
				}
			}

			// The module is recorded only when a ModuleInfo element is present; otherwise
			// tpModuleInfo stays empty but non-null.
			inventoryService.addTPM(tpModuleInfo);
		}
	}

	private void handleContexts(Element root) throws ContextCreationException
	{
		// Get all the Contexts
		List contexts = root.getChildren("Context");

		CreateEntityContextData[] createContexts = new CreateEntityContextData[contexts.size()];

		for (int i = 0; i < contexts.size(); i++)
		{
			CreateEntityContextData createContext = new CreateEntityContextData();

			Element context = (Element) contexts.get(i);

			createContext.setName(context.getAttributeValue("name"));
			createContext.setUse(context.getAttributeValue("usage"));
			createContexts[i] = createContext;
		}

		// Now pass them off to the service to handle
		networkService.createEntityContexts(createContexts);
	}

	private void handleEntity(Element root) throws VMMException
	{
		//Get all the Entities
		List entities = root.getChildren("Entity");

		//if there is no Element like this in our document then ignore it
		if (entities == null)
		{
			return;
		}
		//else process the Entity declarations...
		else
		{
			// One entity is sent per call, so each entity exists before its EntityContext links
			// and expressions are processed.
			CreateEntityData[] createEntityData = new CreateEntityData[1];

			Element entity = null;
			for (int i = 0; i < entities.size(); i++)
			{
				entity = (Element) entities.get(i);

				// Create the Entity using the Network Service
				createEntityData[0] = getEntity(entity);
				// Entities are created one at a time in document order.
				networkService.createEntities(createEntityData);
				dictionaryService.addStandardExpressions(createEntityData);
				//if not in NC mode
				if (!ncMode)
				{
					// Handle any child EntityContext elements of the Entity
					logger.debug1("NC Mode is false will handle EntityContexts");
					handleEntityContext(entity);
				}
				else
					logger.debug1("NC Mode is true will ignore EntityContexts");
				// handle any EntityDictionary elements
				handleEntityDictionary(entity);
			}
		}
	}

	private void handleLinks(Element root) throws CreateEntityLinkException
	{
		// Get all the Children
		List links = new ArrayList();

		List children = root.getChildren("Child");

		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			Element element = (Element) iter.next();
			String child = element.getAttributeValue("name");
			List parents = element.getChildren("Parent");
			Iterator iter2 = parents.iterator();
			while (iter2.hasNext())
			{
				Element parent = (Element) iter2.next();

				CreateEntityLinkData link = new CreateEntityLinkData();
				link.setChild(child);
				link.setParent(parent.getAttributeValue("name"));
				link.setVendor(parent.getAttributeValue("vendor"));
				link.setTechnology(parent.getAttributeValue("technology"));
				link.setSubsystem(parent.getAttributeValue("subsystem"));
				link.setQualifier(parent.getAttributeValue("qualifier"));

				links.add(link);
			}
		}

		// Now pass them off to the service to handle

		networkService.createEntityLinks(((CreateEntityLinkData[]) links.toArray(new CreateEntityLinkData[0])));
	}

	private void handleFileType(Element root) throws CreateFileTypeException
	{
		//	Get all the FileType elements
		List fileTypes = root.getChildren("FileType");

		//if there is no Element like this in our document then ignore it
		if (fileTypes == null)
		{
			return;
		}
		//else process the FileType declarations...
		else
		{
			FileTypeData[] fileTypeData = new FileTypeData[fileTypes.size()];

			Element fileType = null;
			for (int i = 0; i < fileTypeData.length; i++)
			{
				fileType = (Element) fileTypes.get(i);

				fileTypeData[i] = new FileTypeData();

				fileTypeData[i].setEntityName(fileType.getAttributeValue("Entity_Name"));

				fileTypeData[i].setFileDescription(fileType.getAttributeValue("File_Description"));

				fileTypeData[i].setFileExtension(fileType.getAttributeValue("File_Extension"));

				fileTypeData[i].setFrequency(fileType.getAttributeValue("frequency"));

				String genLoader = fileType.getAttributeValue("Generate_Loader");

				if (genLoader != null)
				{
					// Boolean.valueOf gives true only for "true", ignoring case; any other text
					// gives false.
					fileTypeData[i].setGenerateLoader(Boolean.valueOf(genLoader));
				}

				fileTypeData[i].setModuleName(fileType.getAttributeValue("Module_Name"));

				fileTypeData[i].setName(fileType.getAttributeValue("name"));

				fileTypeData[i].setVendor(fileType.getAttributeValue("vendor"));

				// Tables for the PM Loader Mapping
				List tables = fileType.getChildren("Table");

				List tableData = new ArrayList();

				Element table = null;
				for (int j = 0; j < tables.size(); j++)
				{
					table = (Element) tables.get(j);
					tableData.add(table.getAttributeValue("name"));
				}

				fileTypeData[i].setTables(tableData);
			}

			dictionaryService.addFileTypes(fileTypeData);
		}
	}

	private CreateEntityData getEntity(Element entity)
	{
		CreateEntityData createEntity = new CreateEntityData();
		String name = entity.getAttributeValue("name");
        if(name != null)
        {
        	createEntity.setName(name);
        }
        createEntity.setDefaultNameExpression(entity.getAttributeValue("DefaultNameExpr"));

		createEntity.setDescription(entity.getAttributeValue("Entity_Desc"));

		// An Entity with no name attribute makes this throw a NullPointerException. The root
		// entity gets no table.
		if(! name.equalsIgnoreCase("root"))
		{
			String tableName = entity.getAttributeValue("Entity_Table");
			createEntity.setTable(tableName);
		}
			
		createEntity.setOrderExpression(entity.getAttributeValue("EntityOrderExpr"));

		String orderNumStr = entity.getAttributeValue("EntityOrderNum");
		if (orderNumStr != null)
		{
			try
			{
				// Integer.valueOf also rejects blank or whitespace-padded text, which is then
				// silently dropped.
				Integer orderNum = Integer.valueOf(orderNumStr);
				createEntity.setOrder(orderNum);
			}
			catch (NumberFormatException e)
			{
				// an invalid order number is ignored
			}
		}

		String entityGrp = entity.getAttributeValue("Group");
		if (entityGrp != null)
		{
			// Any value other than "Y" (case-insensitive) sets the group flag to false. An absent
			// attribute leaves the flag unset.
			if (entityGrp.equalsIgnoreCase("Y"))
				createEntity.setGroup(true);
			else
				createEntity.setGroup(false);

		}

		createEntity.setImage(entity.getAttributeValue("ImageKey"));

		createEntity.setLabelExpression(entity.getAttributeValue("LabelExpr"));

		createEntity.setLocalKeyType(entity.getAttributeValue("localkeytype"));

		createEntity.setReportNameExpression(entity.getAttributeValue("ReportNameExpr"));

		createEntity.setReportNameHeader(entity.getAttributeValue("ReportNameHeader"));
		return createEntity;
	}

	private void handleEntityContext(Element parentEntity) throws CreateEntityLinkException
	{
		logger.debug1("- In handleEntityContext");
		// Get all the EntityContext definitions
		List contexts = parentEntity.getChildren("EntityContext");
		// if there is no Element like this in our document then ignore it
		if (contexts == null || contexts.size() == 0)
		{
			return;
		}
		else
		{
			CreateEntityLinkData[] addEntityToContextCmds = new CreateEntityLinkData[contexts.size()];

			Element entityContext = null;
			CreateEntityLinkData createEntityContext = null;
			for (int i = 0; i < contexts.size(); i++)
			{
				entityContext = (Element) contexts.get(i);
				createEntityContext = new CreateEntityLinkData();
				// get the context associated with this declaration...
				createEntityContext.setContext(entityContext.getAttributeValue("context"));
				// get the parent for the created entity...
				createEntityContext.setParent(entityContext.getAttributeValue("Parent"));
				// get the raw parser key expression for this mapping...
				createEntityContext.setParseKey(entityContext.getAttributeValue("ParseKey"));
				// finally get the current entities Name so as we can inform the net server about it...
				createEntityContext.setChild(parentEntity.getAttributeValue("name"));

				addEntityToContextCmds[i] = createEntityContext;
			}
			networkService.createEntityLinks(addEntityToContextCmds);
		}
	}

	private void handleTableDefinition(Element root) throws VMMException
	{
		// Get all the TableDefinition definitions
		List tableDefs = root.getChildren("TableDefinition");

		// if there is no Element like this in our document then ignore it
		if (tableDefs == null)
		{
			return;
		}
		// else process the TableDefinition declarations...
		else
		{
			List addTrafficTableData = new ArrayList();

			List addEntityTableData = new ArrayList();

			Element tableDef = null;

			for (int i = 0; i < tableDefs.size(); i++)
			{

				tableDef = (Element) tableDefs.get(i);

				String name = tableDef.getAttributeValue("name");

				// can be null
				String tblSpace = tableDef.getAttributeValue("tablespace");

				String fileType = null;
				//prevent neutral datafeeds from using file_type 
				if (!vendorName.equalsIgnoreCase("Neutral"))
				{
					fileType = tableDef.getAttributeValue("file_type");
				}

				String entityName = tableDef.getAttributeValue("entityname");

				// can be null
				// If not specified in the definition, the mo_class
				// defaults to the entity name.
				String moClass = tableDef.getAttributeValue("mo_class");
				// An empty mo_class is treated the same as a missing one and falls back to the
				// entity name.
				if (moClass == null || moClass.length() == 0)
				{
					moClass = entityName;
				}

				String freq = tableDef.getAttributeValue("frequency");

				String activateScenario = tableDef.getAttributeValue("activate_scenario");

				Element pKey = tableDef.getChild("primary_key");

				String pkey_name = null;
				String pkey_type = null;
				int pkey_len = -1;

				if (pKey != null)
				{
					pkey_name = pKey.getAttributeValue("name");
					pkey_type = pKey.getAttributeValue("datatype");
					String len = pKey.getAttributeValue("length");
					if (len != null)
					{
						// A non-numeric length throws NumberFormatException out of parse. Lengths
						// above MAX_PKEY_LENGTH (255) are rejected, and 255 itself is allowed.
						pkey_len = Integer.valueOf(len);
						if(pkey_len > MAX_PKEY_LENGTH)
							throw new RuntimeException("Entity " + entityName + " has length of primary key " +pkey_len);
					}
				}

				List secondaryKeyList = new ArrayList();
			
			        secondaryKeyList = handleSecondaryKey(tableDef);

				String tableType = tableDef.getAttributeValue("table_type");

				// A missing table_type attribute makes this throw a NullPointerException rather
				// than the "Unknown table_type" error.
				if (tableType.equalsIgnoreCase("Traffic"))
				{
					TrafficTableData cmd = new TrafficTableData();

					cmd.setName(name);
					cmd.setTablespace(tblSpace);
					cmd.setFileType(fileType);
					cmd.setEntity(entityName);
					cmd.setManagedObjectClass(moClass);
					cmd.setPrimaryKey(pkey_name);

					cmd.setPkey_datatype(pkey_type);
					cmd.setPkey_length(pkey_len);
					cmd.setFrequency(freq);

					cmd.setActivateScenario(activateScenario);
					cmd.setSecondaryTableKeyData(secondaryKeyList);
					
					addTrafficTableData.add(cmd);
					// These lists are kept for conclude, which provisions summaries only for
					// tables recorded here.
					trafficTableData.add(cmd);
					// These names are the raw table names that summaries are later built from.
					trafficTables.add(name);
				}
				else if (tableType.equalsIgnoreCase("Entity"))
				{
					// Only Entity tables for the root entity may omit a table name. A missing
					// entityname attribute throws a NullPointerException here when name is null.
					if (name == null && ! (entityName.equalsIgnoreCase("root")))
					{
						/**
						 * Table name is mandatory for Entity tables which are not of type ROOT
						 */
						throw new RuntimeException("Entity table not specified for entity "+entityName);
					}
					
					EntityTableData cmd = new EntityTableData();
					
					cmd.setName(name);
					cmd.setTablespace(tblSpace);
					cmd.setFileType(fileType);
					cmd.setEntity(entityName);
					cmd.setManagedObjectClass(moClass);
					cmd.setPrimaryKey(pkey_name);

					cmd.setPkey_datatype(pkey_type);
					cmd.setPkey_length(pkey_len);

					cmd.setActivateScenario(activateScenario);

					addEntityTableData.add(cmd);
				}
				else
				{
					throw new RuntimeException("Unknown table_type: " + tableType);
				}
			} // end for loop

			/*
			 * Create All the Entity Tables
			 */
			EntityTableData[] entityData = (EntityTableData[]) addEntityTableData.toArray(new EntityTableData[0]);
			// All entity tables are created before any traffic table, regardless of their order in
			// the document.
			dictionaryService.addEntityTables(entityData);

			/*
			 * Create All the Traffic Tables
			 */
			TrafficTableData[] trafficData = (TrafficTableData[]) addTrafficTableData.toArray(new TrafficTableData[0]);
			dictionaryService.addTrafficTables(trafficData);

		} // end if

	}

	private void handleFieldGroup(Element root) throws CreateFieldGroupException
	{
		List fieldGroups = root.getChildren("FieldGroup");

		// An empty FieldGroup list still calls the service, with an empty array.
		FieldGroupData[] fieldGroupData = new FieldGroupData[fieldGroups.size()];

		FieldGroupData createData = null;

		for (int i = 0; i < fieldGroups.size(); i++)
		{
			Element element = (Element) fieldGroups.get(i);

			createData = new FieldGroupData();

			createData.setFullName(element.getAttributeValue("name"));

			createData.setShortName(element.getAttributeValue("short"));

			fieldGroupData[i] = createData;
		}

		dictionaryService.createFieldGroups(fieldGroupData);
	}

	private void handleTechnology(Element root) throws CreateTechnologyException
	{
		// Get all Technologies
		List technologies = root.getChildren("Technology");

		// Get the info for the technologies needed to be sent down to the
		// Descriminator Service to store in
		// the database.
		DescriminatorData[] descriminators = getDescriminators(technologies);

		// Send the Data down to the service
		descriminatorService.createTechnologies(descriminators);

	}

	private void handleVendor(Element root) throws CreateVendorException, TPModuleInfoException, LocalizedException
	{
		vendorShortName = root.getAttributeValue("short_name");

		vendorName = root.getAttributeValue("name");

		DescriminatorData d = new DescriminatorData();

		d.setName(vendorName);

		d.setShortName(vendorShortName);

		descriminatorService.createVendors(new DescriminatorData[] { d });

		// Also set the vendor on the dictionary service.
		dictionaryService.setVendor(vendorName);
	}

	private void handleSubsystem(Element root) throws CreateSubsystemException
	{
		// Get all Subsystems
		List subsystems = root.getChildren("Subsystem");

		// Get the info for the subsystems needed to be sent down to the
		// Descriminator Service to
		// store in the database.
		DescriminatorData[] descriminators = getDescriminators(subsystems);

		// Send the Data down to the service
		descriminatorService.createSubsystems(descriminators);
	}

	private void handleQualifier(Element root) throws CreateQualifierException
	{
		// Get all Qualifiers
		List qualifiers = root.getChildren("Qualifier");

		// Get the info for the qualifiers needed to be sent down to the
		// Descriminator Service to
		// store in the database.
		DescriminatorData[] descriminators = getDescriminators(qualifiers);

		// Send the Data down to the service
		descriminatorService.createQualifiers(descriminators);
	}

	private List handleSecondaryKey(Element tableDef) throws VMMException
	{
		String tableName = tableDef.getAttributeValue("name");
		List secondaryKeyDefs = tableDef.getChildren("secondary_key");
		List secondaryKeyList = new ArrayList();
		Element secondaryKey = null;
		String secondaryKeyName = null;
		String secondaryKeyType = null;
		String secondaryKeyEntity = null;
		Integer secondaryKeyLength = null;

		for (int j = 0; j < secondaryKeyDefs.size(); j++)
		{

			SecondaryTableKeyData secondaryKeyData = new SecondaryTableKeyData();
			secondaryKey = (Element) secondaryKeyDefs.get(j);
			secondaryKeyName = secondaryKey.getAttributeValue("name");
			secondaryKeyType = secondaryKey.getAttributeValue("datatype");
			secondaryKeyEntity = secondaryKey.getAttributeValue("entity");
			String length = secondaryKey.getAttributeValue("length");

			if (length != null)
			{
				// secondaryKeyLength is declared outside the loop. A key with no length attribute
				// therefore inherits the length of the previous key in the same table, or null for
				// the first key.
				secondaryKeyLength = Integer.valueOf(length);
				if(secondaryKeyLength.intValue() > MAX_PKEY_LENGTH)
					throw new RuntimeException("Entity " + secondaryKeyName + " has length of Secondary key " +secondaryKeyLength);

			}
			secondaryKeyData.setSecondaryKeyName(secondaryKeyName);
			secondaryKeyData.setEntityName(secondaryKeyEntity);
			secondaryKeyData.setDataType(secondaryKeyType);
			secondaryKeyData.setTableName(tableName);
			secondaryKeyData.setLength(secondaryKeyLength);
			// Inserting at index j is the same as appending, because the list grows by one element
			// each iteration.
			secondaryKeyList.add(j, secondaryKeyData);
		}
		return secondaryKeyList;
	}

	private DescriminatorData[] getDescriminators(List nodes)
	{
		DescriminatorData[] descriminators = new DescriminatorData[nodes.size()];

		DescriminatorData data = null;

		for (int i = 0; i < nodes.size(); i++)
		{
			Element technology = (Element) nodes.get(i);

			data = new DescriminatorData();

			data.setName(technology.getAttributeValue("name"));

			// character is the core data for the descriminators
			String character = technology.getAttributeValue("char");
			// a short name, when present, takes precedence over the character
			String shortName = technology.getAttributeValue("short");

			// A short attribute, when present, takes precedence over char.
			data.setShortName((shortName == null) ? character : shortName);

			// getTextNormalize trims the element text and collapses internal whitespace into the
			// description.
			data.setDescription(technology.getTextNormalize());

			descriminators[i] = data;
		}

		return descriminators;
	}

	private void handleEntityDictionary(Element parentEntity)
	{
		// Get all the EntityDictionary definitions
		List dictionaries = parentEntity.getChildren("EntityDictionary");

		//	For mapping to PM Loader (Need a list of all NEs)
		for (int i = 0; i < dictionaries.size(); i++)
		{
			Element dictionary = (Element) dictionaries.get(i);

			String file = dictionary.getAttributeValue("file");
			// Missing file attributes are added as null entries.
			neFiles.add(file);
		}

	}

	/**
	 * Provision the daily, weekly and monthly summaries required for a raw data table.
	 * 
	 * When the table has no average aggregator and a daily summary is provisioned, the daily table is used as the input for any required
	 * weekly/monthly tables.
	 * 
	 * @param name
	 *            The name of a raw data table.
	 */
	private void provisionSimpleSummaries(String name, TableMapper tableMapper) throws VMMException
	{
		// Start time is only used for the debug timing message below.
		long now = System.currentTimeMillis();
		boolean hasAverage = vmm.hasAggregator(name, "A");
		// simple: we need daily, weekly and monthly summaries , all originating from raw table
		String sourceTableForWeekly = name;
		String sourceTableForMonthly = name;
		String sourceIntervalForDaily = "raw";
		String sourceIntervalForWeekly = sourceIntervalForDaily;
		String sourceIntervalForMonthly = sourceIntervalForWeekly;
		// up to 3 summaries ( daily , weekly , monthly)
		StringBuffer sourceIntervals = new StringBuffer();
		StringBuffer intervalsRequired = new StringBuffer();

		// if existing table has average the simplest way is to create all summaries from raw
		// if not (sum only) then we always expect to see a raw->daily mapping .
		if (!hasAverage && summaryTypes.containsKey(Rate.daily))
		{
			// daily exists : create the summarisation tree : raw -> daily -> weekly/monthly
			// change processing to go via daily summary table instead of raw table (optimization).
			// summary tables for daily are always generated from raw
			sourceTableForWeekly = vmm.buildSummaryTableName(name, Rate.daily.getCode());
			sourceTableForMonthly = sourceTableForWeekly;
			sourceIntervalForWeekly = Rate.daily.getText();
			sourceIntervalForMonthly = sourceIntervalForWeekly;
		}

		// The daily summary always reads from the raw table, whatever the choice for weekly and
		// monthly above.
		if (summaryTypes.containsKey(Rate.daily))
		{
			addSummaryTable(name, Rate.daily, tableMapper);
			appendIntervals(intervalsRequired, Rate.daily.getText(), sourceIntervals, sourceIntervalForDaily);
		}

		if (summaryTypes.containsKey(Rate.weekly))
		{
			addSummaryTable(sourceTableForWeekly, Rate.weekly, tableMapper);
			appendIntervals(intervalsRequired, Rate.weekly.getText(), sourceIntervals, sourceIntervalForWeekly);
		}

		if (summaryTypes.containsKey(Rate.monthly))
		{
			addSummaryTable(sourceTableForMonthly, Rate.monthly, tableMapper);
			appendIntervals(intervalsRequired, Rate.monthly.getText(), sourceIntervals, sourceIntervalForMonthly);
		}

		// we can call registerSummaries here and tell cli task which intervals to register
		registerSummariesViaReflection(name, intervalsRequired.toString(), sourceIntervals.toString());

		if (logger.isDebug1On())
		{
			logger.debug1("summaries for table " + name + " (intervals=" + intervalsRequired + ")" + "  done in:" + (System.currentTimeMillis() - now)
					+ "msecs");
		}
	}

	private boolean summaryDefinitionExists(String baseName, JdbcTemplate jdbc) throws VMMException
	{
		// escape quotes so the name cannot break out of the SQL literal
		String quotedName = (baseName == null) ? null : baseName.replace("'", "''");
		// Names are compared upper-cased on the column side only, so baseName must already be
		// upper case to match.
		String sql = "SELECT count(*) from summary_definition where upper(summary_name) = '" + quotedName + "'";
		boolean exists = false;
		try
		{
			// Exactly one matching definition counts as existing; zero or several both count as
			// absent.
			exists = (jdbc.count(sql) == 1);
		}
		catch (Exception e)
		{
			String errorMessage = "Unable to check if summary exists for table: " + baseName + "";
			throw (new VMMException(errorMessage, e));
		}
		return exists;
	}

	/**
	 * Restore the summaries of traffic tables for which a summary definition already exists.
	 * 
	 * @param parentEntity
	 * @param tableMapper
	 * @param jdbc
	 * @throws VMMException
	 */
	private void restoreExistingSummaries(Element parentEntity, TableMapper tableMapper, JdbcTemplate jdbc) throws VMMException
	{
		if (logger.isDebug1On())
		{
			logger.debug1("restoring existing summaries " + "(createSummaryTables property set to:"+ serviceMgr.getCreateSummaryTables() + ")");
		}

		for (Iterator iter = trafficTables.iterator(); iter.hasNext();)
		{
			String name = (String) iter.next();
			// only handle simple summaries
			String baseName = SummaryTableData.extractBaseName(name);
			if (summaryDefinitionExists(baseName, jdbc))
			{
				provisionSimpleSummaries(name, tableMapper);
				// This message goes to standard output as well as any log.
				System.out.println("simple summary " + baseName + " was restored");
			}
		}

		// we are done processing tables : clear everything 
		trafficTables.clear();
	}

	/**
	 * Create all summaries that can be derived for each traffic table in this definition.
	 * 
	 * @param parentEntity
	 */
	private void provisionAllSummaries(Element parentEntity, TableMapper tableMapper) throws VMMException
	{
		if (logger.isDebug1On())
		{
			logger.debug1("handling summary tables " + "(createSummaryTables property set to:"+ serviceMgr.getCreateSummaryTables() + ")");
		}

		for (Iterator iter = trafficTables.iterator(); iter.hasNext();)
		{
			String name = (String) iter.next();
			provisionSimpleSummaries(name, tableMapper);
		}

		// we are done processing tables : clear everything 
		trafficTables.clear();
	}

	private void appendIntervals(StringBuffer requiredBuffer, String required, StringBuffer sourceBuffer, String source)
	{
		if (requiredBuffer.length() > 0)
		{
			requiredBuffer.append(",");
		}
		requiredBuffer.append(required);
		if (sourceBuffer.length() > 0)
		{
			sourceBuffer.append(",");
		}
		sourceBuffer.append(source);
	}

	/**
	 * Add an appropriate summary table, accessible by the given TableMapper, in the tablespace configured for the data rate.
	 * 
	 * @param table
	 *            The name of the raw, daily or weekly table
	 * @param dataRate
	 *            The data rate to be processed.
	 * @param tableMapper
	 *            The table mapper.
	 */
	private void addSummaryTable(String table, Rate dataRate, TableMapper tableMapper) throws VMMException
	{
		// The tablespace comes from the rate map built in the constructor; a rate not in the map
		// gets a null tablespace.
		vmm.createSummary(table, dataRate.getCode(), (String) summaryTypes.get(dataRate), tableMapper);
	}

	public String[] getNEFileList()
	{
		// A new array is returned on each call, in the order the entities were parsed.
		return (String[]) neFiles.toArray(new String[0]);
	}

	public String getVendorName()
	{
		return vendorName;
	}

	private void invokeMethod(Object object, String method, Object[] args, Class[] argTypes) throws Exception
	{
		Method m = object.getClass().getMethod(method, argTypes);
		m.invoke(object, args);

	}

	/**
	 * Register all relevant summaries against the MO source table; this method deals with XML techpacks only
	 */
	private void registerSummariesViaReflection(String sourceTable, String targetInterval, String sourceInterval) throws VMMException
	{
		Object task = null;

		try
		{

			long start = System.currentTimeMillis();

			// strip the last four characters of the source table name to get the summary base name
			String baseName = sourceTable.substring(0, sourceTable.length() - 4);

			// call the cli task directly to initialize summary data and build their definitions
			Class taskClass = Class.forName(VMM_SUMMARY_CREATE_TASK_CLASS);
			// The task class is loaded by name at run time. If it is absent, the failure is
			// wrapped in a VMMException like any other error.
			task = taskClass.newInstance();
			invokeMethod(task, "setSourceTable", new Object[] { baseName }, new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
			// A null interval skips the setter, so the task keeps its own default.
			if (targetInterval != null)
			{
				invokeMethod(task, "setIntervals", new Object[] { targetInterval }, new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
			}
			if (sourceInterval != null)
			{
				invokeMethod(task, "setSourceIntervals", new Object[] { sourceInterval }, new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) });
			}
			invokeMethod(task, "setDDLConnection", new Object[] { dictionaryService.getConnection() }, new Class[] { (connectionClass != null) ? connectionClass : (connectionClass = classForName("java.sql.Connection")) });
			invokeMethod(task, "setDMLConnection", new Object[] { dictionaryService.getConnection() }, new Class[] { (connectionClass != null) ? connectionClass : (connectionClass = classForName("java.sql.Connection")) });
			invokeMethod(task, "execute", new Object[0], new Class[0]);

			if (logger.isDebug1On())
			{
				logger.debug1("xml definition for summary name=" + baseName + ", sourceInterval=" + sourceInterval + ", targetInterval=" + targetInterval + " done in: " + (System.currentTimeMillis() - start)
						+ " msecs");

			}
		}
		catch (Exception e)
		{
			// Every failure, whether reflective or inside the task, is rethrown as a VMMException
			// naming the source table.
			String errorMessage = "Unable to invoke the summary service for source table " + sourceTable + ", source interval=" + sourceInterval + "" + ". Task:" + task + "\n Reason:" + e.getMessage();
			throw new VMMException(errorMessage, e);
		}
	}

	private class CatalogException extends CommandException
	{
		private static final long serialVersionUID = -4691151713383397785L;

		CatalogException(String message)
		{
			super(message);
		}
	}

	// Utility methods
	// ---------------------------------------------------------------------------
	static Class mainDocumentParserClass;
	static Class stringClass;
	static Class connectionClass;

	/**
	 * A missing class is turned into NoClassDefFoundError, keeping the original exception as its
	 * cause.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
