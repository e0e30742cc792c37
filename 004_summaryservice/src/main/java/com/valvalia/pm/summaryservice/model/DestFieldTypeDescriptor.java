package com.valvalia.pm.summaryservice.model;

import org.exolab.castor.xml.NodeType;

/**
 * Class DestFieldTypeDescriptor: the Castor descriptor of DestFieldType. Each property is an
 * optional string element, e.g. fieldName is "field-name".
 */
public class DestFieldTypeDescriptor extends ModelDescriptor {

	public DestFieldTypeDescriptor() {
		super(DestFieldType.class, "dest-field-type");
		String[] properties = { "Vendor", "FieldName", "FieldBranch", "FieldDescription", "ColumnDataType",
				"Precision" };
		for (int i = 0; i < properties.length; i++) {
			// All six are described as strings, so even Precision is written and read as text.
			addProperty(String.class, properties[i], NodeType.Element);
		}
	} //-- com.valvalia.pm.summaryservice.model.DestFieldTypeDescriptor()

}
