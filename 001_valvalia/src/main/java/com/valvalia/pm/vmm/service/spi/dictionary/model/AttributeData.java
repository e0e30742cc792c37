/*
 * Describes attribute columns of an entity. setTable maps an "NC_" name through
 * EntityTableData.getEntityTableName, while setEntityTable stores the name as given. Static
 * factories build the four standard attributes (Vendor, Vendor_ID, Tech_ID, DA_Show) in group
 * "EXT", nullable, writable and not frozen, each with its name upper-cased as the column. The full
 * name is the bare name. Cloning a KPI and generating a calc source both throw.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.vmm.dbservice.object.DataType;

public class AttributeData extends ColumnData {

	private String refEntity = null; // if this column references another entity or not

	/**
	 * Throws IllegalArgumentException unless the name starts with "NC_". "NC_CELL" becomes
	 * "EI_CELL", or stays "NC_CELL" when NC mode is on.
	 */
	public void setTable(String table) {
		// converts the NC_ table name into the entity table name
		super.setTable(EntityTableData.getEntityTableName(table));
	}

	/**
	 * The factories below use this, so the table passed to them must already be the entity table
	 * name.
	 */
	public void setEntityTable(String table) {
		// table name is used as given
		super.setTable(table);
	}

	public String getFullName() {
		return this.name;
	}

	/**
	 * Ignores defaultValue and returns the bare name, unlike ColumnData, which composes vendor,
	 * classifier, group and name and then converts the result.
	 */
	public String getFullColumnName(String defaultValue) {
		return this.name;
	}

	// =============================================================
	// Standard attributes
	public final static String CLIENT_DATASOURCE = "Client";
	public final static String VENDOR = "Vendor";
	public final static String VENDOR_ID = "Vendor_ID";
	public final static String TECH_ID = "Tech_ID";
	public final static String DA_SHOW = "DA_Show";

	/**
	 * Always "Client", the value EntityTableData.isCompatiableDataSource accepts.
	 */
	public String getDataSource() {
		return AttributeData.CLIENT_DATASOURCE;
	}

	// =============================================================
	// Create attributes

	public static AttributeData getVendorColumn(String entity, String table) {
		AttributeData data = new AttributeData();
		data.setEntity(entity);
		data.setName(VENDOR);
		data.setHeader(VENDOR);
		data.setDescription("Manufacturer of the " + entity);
		data.setEmitsAggregator(false);
		data.setGroup("EXT");
		data.setEntityTable(table);
		// The column is the upper-cased name, "VENDOR", which is well under the 30-character limit
		// that setColumn enforces.
		data.setColumn(VENDOR.toUpperCase());
		data.setDataType(DataType.STRING);
		data.setLength(new Integer(50));
		data.setReadonly(false);
		data.setNullOk(true);
		data.setFrozen(false);
		return data;
	}

	public static AttributeData getTechIDColumn(String entity, String table) {
		AttributeData data = new AttributeData();
		data.setEntity(entity);
		data.setName(TECH_ID);
		data.setHeader("Technology");
		data.setDescription("Technology of the " + entity);
		data.setEmitsAggregator(false);
		data.setGroup("EXT");
		data.setEntityTable(table);
		data.setColumn(TECH_ID.toUpperCase());
		data.setDataType(DataType.INT);
		data.setLength(new Integer(10));
		data.setReadonly(false);
		data.setNullOk(true);
		data.setFrozen(false);
		return data;
	}

	public static AttributeData getVendorIDColumn(String entity, String table) {
		AttributeData data = new AttributeData();
		data.setEntity(entity);
		data.setName(VENDOR_ID);
		data.setHeader(VENDOR);
		data.setDescription("Manufacturer of the " + entity);
		data.setEmitsAggregator(false);
		data.setGroup("EXT");
		data.setEntityTable(table);
		data.setColumn(VENDOR_ID.toUpperCase());
		data.setDataType(DataType.INT);
		// Only this factory sets precision, so length stays at the default 50. With precision 10
		// and no scale, getMaxValue yields 9999999999 as a float.
		data.setPrecision(new Integer(10));
		data.setReadonly(false);
		data.setNullOk(true);
		data.setFrozen(false);
		return data;
	}

	public static AttributeData getDAShowColumn(String entity, String table) {
		AttributeData data = new AttributeData();
		data.setEntity(entity);
		data.setName(DA_SHOW);
		data.setHeader("Show data availability");
		data.setDescription("Show Data Availability? (Y/N)");
		data.setEmitsAggregator(false);
		data.setGroup("EXT");
		data.setEntityTable(table);
		data.setColumn(DA_SHOW.toUpperCase());
		data.setDataType(DataType.INT);
		data.setLength(new Integer(50));
		data.setReadonly(false);
		data.setNullOk(true);
		data.setFrozen(false);
		return data;
	}

	/**
	 * Case-insensitive, so "vendor_id" counts as standard. A null field throws
	 * NullPointerException.
	 */
	public static boolean isStandardAttribute(String field) {
		return (field.equalsIgnoreCase(VENDOR) || field.equalsIgnoreCase(VENDOR_ID)
				|| field.equalsIgnoreCase(TECH_ID) || field.equalsIgnoreCase(DA_SHOW));
	}

	public void setRefEntity(String entity) {
		this.refEntity = entity;
	}

	public String getRefEntity() {
		return this.refEntity;
	}

	@Override
	public KPIDefinition cloneKPI() {
		throw new RuntimeException("Unsupported operation 'cloneKPI' for an AttributeData");
	}

	@Override
	public void generateCalcSource() {
		throw new RuntimeException("Unsupported operation 'generateCalcSource' on an AttributeData");
	}

}
