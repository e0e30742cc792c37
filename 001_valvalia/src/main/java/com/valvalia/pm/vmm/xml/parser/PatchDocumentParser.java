/*
 * Turns a patch document of ROW elements into dictionary field definitions and applies them
 * through the dictionary service. parse sorts rows by field_type: "C" rows become PegData when
 * their datasource is Traffic and AttributeData otherwise, and "E" rows become ExpressionData. Peg
 * rows are first deduplicated by validateFields. Pegs, then attributes, then expressions are each
 * checked against the TP module when an identifier is given, patched, and have their entities
 * recorded in the caller's set. The vendor that processColumn stamps on every column comes from
 * the module info taken from the main parser in the constructor, so that info must be available
 * before parse runs.
 */
package com.valvalia.pm.vmm.xml.parser;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.PatchConfigurationException;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.DictionaryServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.vmm.dbservice.object.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This is a parser for the Patch Document.
 * 
 */
public class PatchDocumentParser extends DocumentParser
{
	private DictionaryServiceImpl dictionaryService = null;
	CTLogger logger = LoggingManager.getLogger(PatchDocumentParser.class);

	public PatchDocumentParser(ServiceManager serviceMgr, MainDocumentParser parser)
	{
		super(serviceMgr);
		// 300 identifies the dictionary service
		dictionaryService = (DictionaryServiceImpl)serviceMgr.getService(300);
		// processColumn reads this vendor source for every column row and throws a VMMException
		// when it is null.
		tpModuleInfo = parser.getTPModuleInfo();			
	}
	
	/**
	 * Passes a null module identifier and a null collector, so the existence check and entity
	 * collection both return at once and only validation and patching happen.
	 */
	public void parse(Document document, boolean isTPCustomised) throws CommandException, VMMException
	{
		parse(document, null, isTPCustomised, null);
	}
	
	/**
	 * Parser which parses the patch document and invokes
	 * appropriate services.
	 * 
	 * @param document the Patch document to be parsed
	 * @throws CommandException
	 * @throws VMMException
	 */
	public void parse(Document document, TPModuleIdentifier tpModuleIdentifier, boolean isTPCustomised, Set patchedEntitiesCollector) throws CommandException, VMMException
	{
		// Start from root
		Element root = document.getRootElement();
		logger.debug1("PatchDocumentParser.parse() : Parsing Patch file");
       
		List pegData = new ArrayList();
		List attributeData = new ArrayList();
		List exprData = new ArrayList();

		// parse dictionary model
		Element row = null;
		List rows = root.getChildren("ROW");
	       
		// Rows whose field_type is neither "C" nor "E" (case-insensitive) are skipped without a
		// message.
		for(int i=0;i < rows.size();i++){
			row = (Element)rows.get(i);
			String fieldType = row.getChild("field_type").getText();
			if(fieldType.equalsIgnoreCase("C") ){
				processColumn(row, pegData,  attributeData);
			}
			else if(fieldType.equalsIgnoreCase("E")){
				exprData.add(getExpressionData(row));
			}
		}
		
		// Only peg data goes through the duplicate check; attribute and expression lists are
		// patched as parsed. validateFields removes the duplicates from pegData itself, so the
		// array below holds only the kept rows.
		if(pegData.size() != 0){
			logger.debug1("PatchDocumentParser.parse() : validating fields()");
			validateFields(pegData, tpModuleIdentifier);
		}

		logger.debug1("PatchDocumentParser.parse(): no of Peg fields "+pegData.size());
		// The three groups run in a fixed order. If a later group fails its TP module check, the
		// earlier groups have already been patched.
		PegData[] pegs = (PegData[])pegData.toArray(new PegData[0]);
		if (pegs.length > 0)
		{
			validateFieldsExistInTPModule(pegs, tpModuleIdentifier);
			dictionaryService.patchPegs(pegs);
			collectFieldEntities(pegs, patchedEntitiesCollector);
		}

		AttributeData[] attributes = (AttributeData[])attributeData.toArray(new AttributeData[0]);
		logger.debug1("PatchDocumentParser.parse(): no of Attribute fields "+attributeData.size());
		if (attributes.length > 0)
		{
			validateFieldsExistInTPModule(attributes, tpModuleIdentifier);
			dictionaryService.patchAttributes(attributes);
			collectFieldEntities(attributes, patchedEntitiesCollector);
		}
		
		ExpressionData[] expressions = (ExpressionData[])exprData.toArray(new ExpressionData[0]);
		logger.debug1("PatchDocumentParser.parse(): no of expression Data fields "+exprData.size());
		if (expressions.length > 0)
		{
			validateFieldsExistInTPModule(expressions, tpModuleIdentifier);
			dictionaryService.patchExpressionFields(expressions);
			collectFieldEntities(expressions, patchedEntitiesCollector);
		}
	}


	/**
	 * Builds one column definition from a "C" row and adds it to the peg or attribute list before
	 * filling it in. Optional child elements that are missing leave the object's own defaults
	 * untouched.
	 */
	private void processColumn(Element row, List pegs, List attributes)
	throws VMMException
	{
		ColumnData data = null;
		AttributeData attribute = null;

		String dataSource = row.getChildText("datasource");

		// instantiate PegData or AttributeData depending on
		// datasource type (Traffic or other)
		if(dataSource.equalsIgnoreCase("Traffic")){
			PegData peg = new PegData();
			pegs.add(peg);
			data = peg;
		}
		else{
			attribute = new AttributeData();
			attributes.add(attribute);
			data = attribute;
		}

		if (null == tpModuleInfo)
			throw new VMMException("Required Name of Vendor of Peg being patched is unknown!");
		
		data.setVendor(tpModuleInfo.getVendor());

		// get FieldData
		getFieldData(row, data);

		Element element = null;
		element = row.getChild("table_name");
		if (element != null)
		{
			String tableName = element.getText();
			data.setTable(tableName);
		}

		// attribute is non-null only on the non-Traffic branch, so reference_entity is read for
		// attributes and ignored for pegs.
		if (attribute!= null)
		{
			element = row.getChild("reference_entity");
			if (element != null)
			{
				attribute.setRefEntity(element.getText());
			}
		}


		element = row.getChild("tp_field_id");
		if (element != null)
		{
			data.setUUID(element.getText());
		}
		
		element = row.getChild("col_name");
		if (element != null)
		{
			data.setColumn(element.getText());
		}

		// A present flag element sets true only for "Y" in either case. Any other text, such as
		// "N" or an empty string, sets false, while an absent element leaves the flag as it was.
		element = row.getChild("is_read_only");
		if (element != null)
		{
			String isReadOnly = element.getText();
			if (isReadOnly != null && isReadOnly.equalsIgnoreCase("Y"))
			{
				data.setReadonly(true);
			}
			else
			{ // default
				data.setReadonly(false);
			}
		}

		element = row.getChild("is_null_ok");
		if (element != null)
		{
			String isNullOk = element.getText();
			if (isNullOk != null && isNullOk.equalsIgnoreCase("Y"))
			{
				data.setNullOk(true);
			}
			else
			{ // default
				data.setNullOk(false);
			}
		}

		element = row.getChild("is_frozen");
		if (element != null)
		{
			String isFrozen = element.getText();
			if (isFrozen != null && isFrozen.equalsIgnoreCase("Y"))
			{
				data.setFrozen(true);
			}
			else
			{ // default
				data.setFrozen(false);
			}
		}

		element = row.getChild("precision");
		if (element != null)
		{
			String precision = element.getText();
			// An empty precision is skipped, but text such as "abc" makes Integer.valueOf throw
			// NumberFormatException, which ends the whole parse.
			if (precision != null && !precision.equals(""))
			{
				data.setPrecision(Integer.valueOf(precision));
			}
		}

		element = row.getChild("length");
		if (element != null)
		{
			String length = element.getText();
			// As for precision, an empty length is skipped; non-numeric text throws
			// NumberFormatException.
			if (length != null && length.length() > 0)
			{
				data.setLength(Integer.valueOf(length));
			}
		}

		element = row.getChild("field_order");
		if (element != null)
		{
			String fieldOrder = element.getText();
			if (fieldOrder != null && fieldOrder.length() > 0)
			{
				data.setFieldOrder(Integer.valueOf(fieldOrder));
			}
		}
		
		element = row.getChild("default_value");
		if (element != null)
		{
			data.setDefaultValue(element.getText());
		}
		
		element = row.getChild("min_value");
		if (element != null)
		{
			data.setMinValue(element.getText());
		}
		
		element = row.getChild("max_value");
		if (element != null)
		{
			data.setMaxValue(element.getText());
		}
		
		element = row.getChild("units");
		if (element != null)
		{
			data.setUnits(element.getText());
		}
		
		element = row.getChild("scale");
		if (element != null)
		{
			// Unlike precision, length and field order, scale has no emptiness check, so empty or
			// non-numeric text throws NumberFormatException.
			data.setScale(Integer.valueOf(element.getText()));
		}
	}
	
	/**
	 * Fills the fields that columns and expressions share. It is called for both row kinds, so any
	 * mapping added here applies to pegs, attributes and expressions alike.
	 */
	private void getFieldData(Element row, FieldData data)
	{
		Element element = null;

		element = row.getChild("tp_field_id");
		if (element != null)
		{
			data.setUUID(element.getText());
		}
		
		// Get the entity of the field
		element = row.getChild("entity_name");
		if (element != null)
		{
			data.setEntity(element.getText());
		}

		// Get the name of the field. If it starts with % prepend 'p'
		element = row.getChild("field_name");
		if (element != null)
		{
			String fieldName = element.getText();
			if (fieldName.startsWith("%"))
			{
				// For example, "%util" becomes "p%util". A name such as "a%b" is left as is
				// because only the first character is checked.
				fieldName = "p".concat(fieldName);
			}
			data.setName(fieldName);
		}

		// Get the classifier of the field
		element = row.getChild("field_branch");
		if (element != null)
		{
			data.setClassifier(element.getText());
		}

		// Get the header of the field
		element = row.getChild("field_header");
		if (element != null)
		{
			data.setHeader(element.getText());
		}

		// Get the header2 of the field
		element = row.getChild("field_header2");
		if (element != null)
		{
			data.setHeader2(element.getText());
		}
		
		// Get the type of the field
		element = row.getChild("field_type");
		if (element != null)
		{
			data.setType(element.getText());
		}
		
		// Get the description of the field
		element = row.getChild("field_desc");
		if (element != null)
		{
			// getTextNormalize trims the text and collapses internal whitespace runs, so a
			// multi-line description is stored on one line.
			data.setDescription(element.getTextNormalize());
		}

		// Get the label of the field
		element = row.getChild("field_label");
		if (element != null)
		{
			data.setLabel(element.getText());
		}

		// Get the aggregator for the field
		element = row.getChild("field_aggregator");
		if (element != null)
		{
			data.setAggregator(element.getText());
		}

		// Get the emitsAggregator value of the field
		element = row.getChild("field_emits_aggregator");
		if (element != null)
		{
			String value = element.getText();
			// Only "y" or "Y" turns the flag on; any other present value stores false.
			if (value.equalsIgnoreCase("y"))
			{
				data.setEmitsAggregator(true);
			}
			else
			{
				// default false
				data.setEmitsAggregator(false);
			}
		}
		
		// Get the datasource of the field
		element = row.getChild("datasource");
		if (element != null)
		{
			data.setDataSource(element.getText());
		}
		
		// Get the group of the field
		element = row.getChild("field_group");
		if (element != null)
		{
			data.setGroup(element.getText());
		}
		
		// Get the dataType value of the field
		element = row.getChild("datatype");
		if (element != null)
		{
			// The text is turned into a DataType by DataType.resolveDataType rather than stored as
			// raw text.
			data.setDataType(DataType.resolveDataType(element.getText()));
		}
		
		// Get the techs of the field
		List techList = row.getChildren("tech");
		if (techList != null)
		{
			// Each tech child gives one entry in document order. A row with no tech elements gets
			// a zero-length array.
			String[] techs = new String[techList.size()];

			for (int i=0; i<techList.size(); i++)
			{
				Element tech = (Element) techList.get(i);
				techs[i] = tech.getText();
			}
			data.setTechs(techs);
		}
		
		// Get the colour of the field
		element = row.getChild("color");
		if (element != null)
		{
			data.setColour(element.getText());
		}
		
		// Get the bold string of the field
		element = row.getChild("bold");
		if (element != null)
		{
			data.setBold(element.getText());
		}
		
		// Get the underline string of the field
		element = row.getChild("underline");
		if (element != null)
		{
			data.setUnderline(element.getText());
		}
		
		// Get the strike through string of the field
		element = row.getChild("strike_thro");
		if (element != null)
		{
			data.setStrikeThro(element.getText());
		}
	}
	
	/**
	 * Builds an "E" row's definition from the shared field data plus its calc_source. The
	 * expression is stored with its whitespace collapsed, so formatting differences in the
	 * document do not change the stored source.
	 */
	private ExpressionData getExpressionData(Element row)
	{
		// instantiate
		ExpressionData data = new ExpressionData();

		// get FieldData
		getFieldData(row, data);

		// get Expression
		Element element = row.getChild("calc_source");
		if (element != null)
		{
			String calcSource = element.getText();
			// Replace whitespace in the expression source with a single space char
			calcSource = whitespacePattern.matcher(calcSource).replaceAll(" ");
			data.setCalcSource(calcSource);
		}

		return data;
	}
	
	/**
	 * Keeps the first peg for each key and drops later ones with the iterator, so the caller's
	 * list is changed in place. A field is dropped when its UUID, its column or its name repeats
	 * within the same table. Each key joins the value and the table as strings; for example, UUID
	 * "7" with table "T1" gives "7T1". Two pegs with null UUIDs in the same table therefore share
	 * the key "nullT1" and the second is dropped.
	 */
	private void validateFields(List fieldData, TPModuleIdentifier tpModuleIdentifier) throws VMMException
	{
		HashSet uuidSet = new HashSet();
		HashSet columnSet = new HashSet();
		HashSet nameSet = new HashSet();
		HashSet errorSet = new HashSet();
		
		Iterator iter = fieldData.iterator();
		while(iter.hasNext())
		{
			ColumnData data = (ColumnData)iter.next();

			if (null == data.getUUID())
			{
				logger.warn(MessageCodes.NULL_UUID_CODE, new Object[]{data.getName()});
			}
			
			// The checks run in order and stop at the first hit, so a field shows at most once in
			// errorSet for this pass.
			if (!uuidSet.add(data.getUUID()+data.getTable()))
			{
				logger.debug1("Duplicate UUID for field "+data.getName());
				// Duplicate UUIDs record only the field name, while column and name clashes add
				// the table. As errorSet is a HashSet, repeated messages appear once and the
				// report order is not fixed.
				errorSet.add(data.getName());
				logger.debug1("Ignoring Field "+data.getName());
				iter.remove();
				continue;
			}

			if (!columnSet.add(data.getColumn()+data.getTable()))
			{
				logger.debug1("Duplicate Column Name for field "+data.getName());
				errorSet.add(data.getName()+ " in table " + data.getTable());
				logger.debug1("Ignoring Field "+data.getName());
				iter.remove();
				continue;
			}

			if (!nameSet.add(data.getName()+data.getTable()))
			{
				logger.debug1("Duplicate Name for field "+data.getName());
				errorSet.add(data.getName()+ " in table " + data.getTable());
				logger.debug1("Ignoring Field "+data.getName());
				iter.remove();
				continue;
			}
		}
		
		if (errorSet.size() > 0)
		{
			String errorList = "";
			Iterator iter1 = errorSet.iterator();
			while (iter1.hasNext())
			{
				String fName = (String)iter1.next();
				errorList = errorList+"FieldName "+fName+"\n";
			}
			// Duplicates are only logged as a warning. The surviving pegs are still patched.
			logger.warn(MessageCodes.DUPLICATE_FIELD_CODE, new Object[]{errorList});
		}
	}


	/**
	 * Asks the dictionary service about each field in array order and throws
	 * PatchConfigurationException at the first one not defined in the given module. When no
	 * identifier is given, the check is skipped entirely.
	 */
	private void validateFieldsExistInTPModule(FieldData[] fieldData, TPModuleIdentifier tpModuleIdentifier) throws VMMException
	{
		if (fieldData == null || tpModuleIdentifier == null)
			return;
		
		for (int i = 0; i < fieldData.length; i++)
		{
			if (!dictionaryService.fieldDefinitionExistsInTPModule(tpModuleIdentifier, fieldData[i]))
			{
				logger.debug1("Field name [" +fieldData[i].getName()+ 
							"], Entity [" +fieldData[i].getEntity()+
							"], UUID ["+ fieldData[i].getUUID()+
							"], Table ["+fieldData[i].getTable()+
							"], Group ["+fieldData[i].getGroup()+
							"], Type ["+fieldData[i].getType()+
							"] does not exist in Techpack \"" +tpModuleIdentifier.getName()+ "\", Version "+tpModuleIdentifier.getRelease()
							);
				throw new PatchConfigurationException("Field name [" +fieldData[i].getName()+ 
							"], Entity [" +fieldData[i].getEntity()+
							"], UUID ["+ fieldData[i].getUUID()+
							"], Table ["+fieldData[i].getTable()+
							"], Group ["+fieldData[i].getGroup()+
							"], Type ["+fieldData[i].getType()+
							"] does not exist in Techpack \"" +tpModuleIdentifier.getName()+ "\", Version "+tpModuleIdentifier.getRelease()
							);
			}
		}
	}

	/**
	 * This method is responsible for collecting the entities on which
	 * fields are being patched.
	 */
	private void collectFieldEntities(FieldData[] fieldData, Set patchedEntitiesCollector)
	{
		if (patchedEntitiesCollector == null || fieldData == null || fieldData.length <= 0)
			return;
		
		for (int i = 0; i < fieldData.length; i++)
		{
			patchedEntitiesCollector.add(fieldData[i].getEntity());
		}
	}

}
