package com.valvalia.pm.summaryservice.model;

import com.valvalia.pm.summaryservice.model.types.SummaryType;

import org.exolab.castor.types.Date;
import org.exolab.castor.xml.NodeType;

/**
 * Class SummaryAttributesDescriptor: the Castor descriptor of SummaryAttributes. The summary type
 * is written as its text, e.g. summary-type="tech pack", and calculate-late-data only when set.
 */
public class SummaryAttributesDescriptor extends ModelDescriptor {

	public SummaryAttributesDescriptor() {
		super(SummaryAttributes.class, "summary-attributes");
		// SummaryType lies outside this package, so it is never instantiated as a bean. Its value
		// is written as text.
		addProperty(SummaryType.class, "SummaryType", NodeType.Attribute);
		// A primitive boolean: read through isCalculateLateData and written only while
		// hasCalculateLateData is true.
		addProperty(Boolean.TYPE, "CalculateLateData", NodeType.Attribute);
		addProperty(Date.class, "FirstRequired", NodeType.Element);
		// Both classes are in this package, so PropertyHandler creates them as nested beans when
		// reading.
		addProperty(IntervalsRequired.class, "IntervalsRequired", NodeType.Element);
		addProperty(DatabaseAttributes.class, "DatabaseAttributes", NodeType.Element);
	}

}
