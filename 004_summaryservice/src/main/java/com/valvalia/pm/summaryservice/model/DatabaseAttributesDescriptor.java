package com.valvalia.pm.summaryservice.model;

import org.exolab.castor.xml.NodeType;

/**
 * Class DatabaseAttributesDescriptor: the Castor descriptor of DatabaseAttributes. Partition range
 * and retention are written only when set, so a summary read back keeps them unset.
 */
public class DatabaseAttributesDescriptor extends ModelDescriptor {

	public DatabaseAttributesDescriptor() {
		super(DatabaseAttributes.class, "database-attributes");
		// Integer.TYPE makes these primitive properties, so hasPartitionRange and hasRetention
		// decide whether they are written.
		addProperty(Integer.TYPE, "PartitionRange", NodeType.Attribute);
		addProperty(Integer.TYPE, "Retention", NodeType.Attribute);
		addProperty(String.class, "Tablespace", NodeType.Element);
	}

}
