/*
 * Reads an XML document whose root holds ROW elements, each describing one field, and registers
 * those fields with the dictionary service taken from the service manager. Rows with field_type C
 * become peg data when their datasource is Traffic and attribute data otherwise; rows with
 * field_type E become expression data; rows of any other type are skipped. Pegs alone pass through
 * validateFields, which drops duplicates. Pegs, attributes and expressions are then sent to the
 * dictionary service in that order. The main parser supplies the tech pack module info and vendor
 * name, and an optional set gathers the entity name of every field sent.
 */
package com.valvalia.pm.vmm.xml.parser;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.DictionaryServiceImpl;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.AttributeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FieldData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.vmm.dbservice.object.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Relies on the whitespacePattern compiled by the DocumentParser constructor to collapse
 * whitespace in calc_source text.
 */
public class NEDocumentParser extends DocumentParser {

	/**
	 * Set once in the constructor; every parse call hands its pegs, attributes and expressions to
	 * this service.
	 */
	private DictionaryServiceImpl dictionaryService = null;

	/**
	 * Must already hold the module info before parse runs, because parse reads it from here and
	 * also reads each field's vendor name from it.
	 */
	private final MainDocumentParser mainParser;

	CTLogger logger = LoggingManager.getLogger(NEDocumentParser.class);

	public NEDocumentParser(ServiceManager serviceMgr, MainDocumentParser parser) {
		super(serviceMgr);
		// The cast throws ClassCastException if the service registered under this id is not a
		// DictionaryServiceImpl.
		dictionaryService = (DictionaryServiceImpl) serviceMgr
				.getService(300);
		mainParser = parser;
	}

	/**
	 * Parses the Document to load the NE module.
	 */
	public void parse(Document document, boolean isCustomisedTP)
			throws CommandException, VMMException {
		// Passes no collector, so entity names are not gathered.
		parse(document, isCustomisedTP, null);
	}
	/**
	 * customizedEntitiesCollector may be null; when given, it receives the entity of every peg,
	 * attribute and expression added.
	 */
	public void parse(Document document, boolean isCustomisedTP, Set customizedEntitiesCollector)
	throws CommandException, VMMException {
		logger.debug1("NEDocumentParser.parse() for tech pack "+ mainParser.getTPModuleInfo());
		Element root = document.getRootElement();
		// Set before any add call so that the added fields are tied to the current tech pack.
		dictionaryService.setTPModuleInfo(mainParser.getTPModuleInfo());

		List pegData = new ArrayList();
		List attributeData = new ArrayList();
		List exprData = new ArrayList();

		List rows = root.getChildren("ROW");

		for (int i = 0; i < rows.size(); i++) {
			Element row = (Element) rows.get(i);

			// Each ROW is expected to carry a field_type child, and the match ignores case, so
			// both c and C select a column.
			String fieldType = row.getChild("field_type").getText();

			if (fieldType.equalsIgnoreCase("C")) {
				processColumn(row, pegData, attributeData);
			} else if (fieldType.equalsIgnoreCase("E")) {
				exprData.add(getExpressionData(row));
			}
		}

		logger.debug1("NEDocumentParser.parse() - validating fields()");
		// Removes duplicate pegs from the list in place, so the array below holds only the
		// survivors; attributes and expressions are not checked.
		validateFields(pegData);

		PegData[] pegs = (PegData[]) pegData.toArray(new PegData[0]);
		logger.debug1("NEDocumentParser.parse() - adding pegs size: "+pegs.length);
		dictionaryService.addPegs(pegs);
		
		collectFieldEntities(pegs,customizedEntitiesCollector);

		AttributeData[] attributes = (AttributeData[]) attributeData
				.toArray(new AttributeData[0]);
		logger.debug1("NEDocumentParser.parse() - adding attributes size: "+attributes.length);
		dictionaryService.addAttributes(attributes);
		
		collectFieldEntities(attributes,customizedEntitiesCollector);
		

		logger.debug1("NEDocumentParser.parse() - adding expression fields: "+exprData.size());
		ExpressionData[] expressions = (ExpressionData[]) exprData
				.toArray(new ExpressionData[0]);
		dictionaryService.addExpressionFields(expressions);
		
		collectFieldEntities(expressions,customizedEntitiesCollector);
	}

	private void processColumn(Element row, List pegs, List attributes) {
		Element element = null;

		ColumnData data = null;

		AttributeData attribute = null;

		String dataSource = row.getChildText("datasource");

		// The match ignores case, so traffic and TRAFFIC also give a peg, and any other datasource
		// value gives an attribute.
		if (dataSource.equalsIgnoreCase("Traffic")) {
			PegData peg = new PegData();
			pegs.add(peg);
			data = peg;
		} else {
			attribute = new AttributeData();
			attributes.add(attribute);
			data = attribute;
		}

		// Shared fields are filled first; tp_field_id is then read again below and set to the same
		// value.
		getFieldData(row, data);

		element = row.getChild("table_name");
		if (element!=null) {
			
			String tableName = element.getText();
			data.setTable(tableName);
		}
		// attribute is still null for a peg, so reference_entity is read only for attributes.
		if (attribute != null) {
			element = row.getChild("reference_entity");
			if (element!=null) {
				attribute.setRefEntity(element.getText());
			}
		}

		element = row.getChild("tp_field_id");
		if (element!=null) {
			data.setUUID(element.getText());
		}

		
		element = row.getChild("col_name");
		if (element!=null) {
			data.setColumn(element.getText());
		}

		element = row.getChild("is_read_only");
		if (element!=null) {
			String isReadOnly = element.getText();
			// Only Y or y gives true; any other text, including empty, gives false, and a missing
			// element leaves the field unchanged.
			if (isReadOnly!=null&&isReadOnly.equalsIgnoreCase("Y")) {
				data.setReadonly(true);
			} else {
				data.setReadonly(false);
			}
		}

		element = row.getChild("is_null_ok");
		if (element!=null) {
			String isNullOk = element.getText();
			if (isNullOk!=null&&isNullOk.equalsIgnoreCase("Y")) {
				data.setNullOk(true);
			} else {
				data.setNullOk(false);
			}
		}

		element = row.getChild("is_frozen");
		if (element!=null) {
			String isFrozen = element.getText();
			if (isFrozen!=null&&isFrozen.equalsIgnoreCase("Y")) {
				data.setFrozen(true);
			} else {
				data.setFrozen(false);
			}
		}

		element = row.getChild("precision");
		if (element!=null) {
			String precision = element.getText();
			// An empty precision is skipped, while non-numeric text throws NumberFormatException.
			if (precision!=null&&!precision.equals("")) {
				data.setPrecision(Integer.valueOf(precision));
			}
		}

		element = row.getChild("length");
		if (element!=null) {
			String length = element.getText();
			if (length!=null && length.length()>0) {
				// An empty length is skipped, but non-numeric text throws NumberFormatException.
				data.setLength(Integer.valueOf(length));
			}
		}

		element = row.getChild("field_order");
		if (element!=null) {
			String fieldOrder = element.getText();
			if (fieldOrder!=null && fieldOrder.length()>0) {
				data.setFieldOrder(Integer.valueOf(fieldOrder));
			}
		}
		
		element = row.getChild("default_value");
		if (element!=null) {
			data.setDefaultValue(element.getText());
		}
		
		element = row.getChild("min_value");
		if (element!=null) {
			data.setMinValue(element.getText());
		}
		
		element = row.getChild("max_value");
		if (element!=null) {
			data.setMaxValue(element.getText());
		}
		
		element = row.getChild("units");
		if (element!=null) {
			data.setUnits(element.getText());
		}
		
		element = row.getChild("scale");
		if (element!=null) {
			// scale is parsed whenever the element exists, so empty or non-numeric text throws
			// NumberFormatException out of parse.
			data.setScale(Integer.valueOf(element.getText()));
		}
	}

	/**
	 * Fills the fields shared by pegs, attributes and expressions; each value is set only when its
	 * element is present.
	 */
	private void getFieldData(Element row, FieldData data) {
		Element element = null;

		data.setVendor(mainParser.getVendorName());

		element = row.getChild("tp_field_id");
		if (element!=null) {
			data.setUUID(element.getText());
		}

		element = row.getChild("entity_name");
		if (element!=null) {
			data.setEntity(element.getText());
		}

		element = row.getChild("field_name");
		if (element!=null) {
			String fieldName = element.getText();
			// A leading percent sign gets a p in front, so %util is stored as p%util.
			if (fieldName.startsWith("%")) {
				fieldName = "p".concat(fieldName);
			}
			data.setName(fieldName);
		}

		element = row.getChild("field_branch");
		if (element != null) {
			data.setClassifier(element.getText());
		}

		element = row.getChild("field_header");
		if (element!=null) {
			data.setHeader(element.getText());
		}

		element = row.getChild("field_header2");
		if (element!=null) {
			data.setHeader2(element.getText());
		}

		element = row.getChild("field_type");
		if (element!=null) {
			data.setType(element.getText());
		}

		element = row.getChild("field_desc");
		if (element!=null) {
			// getTextNormalize trims the text and collapses internal whitespace runs to single
			// spaces.
			data.setDescription(element.getTextNormalize());
		}

		element = row.getChild("field_aggregator");
		if (element!=null) {
			data.setAggregator(element.getText());
		}

		element = row.getChild("field_emits_aggregator");
		if (element!=null) {
			String value = element.getText();

			if (value.equalsIgnoreCase("y")) {
				data.setEmitsAggregator(true);
			} else {
				data.setEmitsAggregator(false);
			}
		}

		element = row.getChild("datasource");
		if (element!=null) {
			data.setDataSource(element.getText());
		}

		element = row.getChild("datatype");
		if (element!=null) {
			data.setDataType(DataType.resolveDataType(element.getText()));
		}

		element = row.getChild("field_group");
		if (element!=null) {
			data.setGroup(element.getText());
		}

		// JDOM returns an empty list when no tech children exist, so techs is then set to a
		// zero-length array.
		List techList = row.getChildren("tech");

		if (techList != null) {

			String[] techs = new String[techList.size()];

			for (int i = 0; i < techList.size(); i++) {
				Element tech = (Element) techList.get(i);
				techs[i] = tech.getText();
			}

			data.setTechs(techs);

		}

		// optional items, can be null

		element = row.getChild("color");
		if (element!=null) {
			data.setColour(element.getText());
		}

		element = row.getChild("bold");
		if (element!=null) {
			data.setBold(element.getText());
		}

		element = row.getChild("underline");
		if (element!=null) {
			data.setUnderline(element.getText());
		}

		element = row.getChild("strike_thro");
		if (element!=null) {
			data.setStrikeThro(element.getText());
		}
	}

	private ExpressionData getExpressionData(Element row) {
		Element element = null;

		ExpressionData data = new ExpressionData();

		getFieldData(row, data);

		element = row.getChild("calc_source");
		if (element!=null) {
			String calcSource = element.getText();
			// Each run of spaces, tabs or line breaks becomes one space, so "a\n\t+ b" becomes "a
			// + b"; leading and trailing runs shrink to a single space but are not removed.
			calcSource = whitespacePattern.matcher(calcSource).replaceAll(" ");
			data.setCalcSource(calcSource);
		}
		return data;
	}

	public DictionaryServiceImpl getDictionaryService() {
		return dictionaryService;
	}

	/**
	 * Builds each key by concatenating a value with the table name. A null UUID is only warned
	 * about and then gives the key "null" plus the table, so a second null-UUID field in the same
	 * table is dropped as a duplicate. The first field to claim a key is kept and later ones are
	 * dropped.
	 */
	private void validateFields(List fieldData) throws VMMException {
		HashSet uuidSet = new HashSet();
		HashSet columnSet = new HashSet();
		HashSet nameSet = new HashSet();
		HashSet errorSet = new HashSet();
		Iterator iter = fieldData.iterator();

		while (iter.hasNext()) {
			ColumnData data = (ColumnData) iter.next();

			if (null == data.getUUID()) {
				// we have a bad UUID
				logger.warn(MessageCodes.NULL_UUID_CODE, new Object[] { data
						.getName() });
			}

			// The checks are chained, so a field dropped here adds nothing to the column or name
			// sets. A field dropped at the column or name check has already added its earlier
			// keys, so it can still cause later fields to be dropped.
			if (!uuidSet.add(data.getUUID() + data.getTable())) {// key - uuid
				// and tablename

				logger.debug1("Duplicate UUID for field " + data.getName());
				errorSet.add(data.getName());
				logger.debug1("Ignoring Field " + data.getName());
				iter.remove();
			}

			else if (!columnSet.add(data.getColumn() + data.getTable())) {// key
																			// -
																			// column
																			// and
																			// tablename

				logger.debug1("Duplicate Column Name for field "
						+ data.getName());
				errorSet.add(data.getName() + " in table " + data.getTable());
				logger.debug1("Ignoring Field " + data.getName());
				iter.remove();
			} else if (!nameSet.add(data.getName() + data.getTable())) {// key -
																		// name
																		// and
																		// tablename
				logger.debug1("Duplicate Name for field " + data.getName());
				errorSet.add(data.getName() + " in table " + data.getTable());
				logger.debug1("Ignoring Field " + data.getName());
				iter.remove();
			}
		}

		// All duplicates go into a single warning with one line per label; the HashSet fixes no
		// order and lists an identical label only once.
		if (errorSet.size() > 0) {
			String errorList = "";
			Iterator iter1 = errorSet.iterator();
			while (iter1.hasNext()) {
				errorList = errorList + "FieldName " + (String) iter1.next()
						+ "\n";
			}
			logger.warn(MessageCodes.DUPLICATE_FIELD_CODE,
					new Object[] { errorList });
		}
	}
	
	/**
	 * A Set merges repeated entities, so ten fields of one entity add a single entry.
	 */
	private void collectFieldEntities(FieldData[] fieldData, Set customizedEntitiesCollector) {
		
		if (customizedEntitiesCollector != null && fieldData != null && fieldData.length>0) {
			for (int i=0; i < fieldData.length; i++) {
				customizedEntitiesCollector.add(fieldData[i].getEntity());
			}
		}
	}
}
