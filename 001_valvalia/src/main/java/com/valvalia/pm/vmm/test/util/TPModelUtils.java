/*
 * Builds fully populated model objects for tests, each a fresh instance with fixed values, from
 * static factory methods that take only the names a test wants to vary. The objects point at each
 * other through shared names rather than references. A table prefix becomes the traffic table name
 * prefix + "_TAB", and the traffic-table, peg and summary factories all use that same name. The
 * vendor on peg data is copied from a TPModuleInfo, which would normally come from getTPModuleInfo
 * or getTPModuleInfoVersion2. The public constants give tests common default names.
 */
package com.valvalia.pm.vmm.test.util;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ColumnData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.FileTypeData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.PegData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TrafficTableData;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityData;
import com.valvalia.vmm.dbservice.object.DataType;

import java.util.ArrayList;

public class TPModelUtils {

	/**
	 * The private constructor stops instances being made; every member is static.
	 */
	private TPModelUtils() {

	}

	/**
	 * Used as the column-name prefix by the one-argument getPegData, which appends "1" to give
	 * "COL_1".
	 */
	public static String COLUMN_NAME = "COL_";

	public static String COLUMN_UUID = "XXXXXXXXXXXXTEST";

	public static String TEST_CLASSIFIER = "SDCCH";

	public static String TABLE_PREFIX = "VMMS_TESTING_TRAFFIC";

	public static String[] TABLE_SUFFIXES = new String[]{"LTM", "TAB", "DBH", "WSM", "DSM", "MSM"};

	public static String TP_FILE_TYPE = "Nokia BSS ED3";

	public static String TP_NAME = "VMM Test Tech Pack";

	/**
	 * The primary key is a 50-long "cell_id" on the "Cell" entity, the same entity the peg
	 * factories use.
	 */
	public static TrafficTableData getTrafficTableData(String tablePrefix) {
		TrafficTableData tableData = new TrafficTableData();
		tableData.setEntity("Cell");
		tableData.setActivateScenario("Y");
		tableData.setFileType(TP_FILE_TYPE);
		tableData.setFrequency("D");
		tableData.setManagedObjectClass("");
		// For prefix "VMMS_TESTING_TRAFFIC" this gives "VMMS_TESTING_TRAFFIC_TAB", the table name
		// that getPegData and getSummaryTableData also build from the same prefix.
		tableData.setName(tablePrefix + "_TAB");
		tableData.setPkey_datatype("S");
		tableData.setPkey_length(50);
		tableData.setPrimaryKey("cell_id");
		tableData.setTablespace("TRAFFIC_JUMBO");
		return tableData;
	}

	/**
	 * Technology and vendor data share the short name "T", and only technology data gets a
	 * description.
	 */
	public static DescriminatorData getTechnologyData(String techName) {
		DescriminatorData data = new DescriminatorData();
		data.setName(techName);
		data.setDescription("Test Tech");
		data.setShortName("T");
		return data;
	}

	public static DescriminatorData getVendorData(String vendorName) {
		DescriminatorData data = new DescriminatorData();
		data.setName(vendorName);
		data.setShortName("T");
		return data;
	}

	/**
	 * Subsystem and qualifier data set nothing but the name, so every other field keeps the
	 * model's default.
	 */
	public static DescriminatorData getSubSystemData(String sysName) {
		DescriminatorData data = new DescriminatorData();
		data.setName(sysName);
		return data;
	}

	public static DescriminatorData getQualifierData(String qualName) {
		DescriminatorData data = new DescriminatorData();
		data.setName(qualName);
		return data;
	}

	public static CreateEntityData getEntityData(String entityName) {
		CreateEntityData data = new CreateEntityData();
		data.setName(entityName);
		data.setDescription("TEST");
		data.setGroup(false);
		data.setReportNameHeader("TEST");
		data.setLocalKeyType("S");
		data.setImage("Entity16");
		return data;
	}

	/**
	 * Only the managed object class, the key datatype and the key length are fixed. Names, file
	 * type and key column come from the caller.
	 */
	public static EntityTableData getEntityTableData(String entityTableName, String entityName, String fileType,
		String pKey) {
		EntityTableData data = new EntityTableData();
		data.setName(entityTableName);
		data.setFileType(fileType);
		data.setEntity(entityName);

		data.setManagedObjectClass("Cell");
		data.setPrimaryKey(pKey);
		data.setPkey_datatype("String");
		data.setPkey_length(50);
		return data;
	}

	public static FileTypeData getFileTypeData(String fileTypeName, String vendorName, String entityName) {
		FileTypeData data = new FileTypeData();
		data.setName(fileTypeName);
		data.setVendor(vendorName);
		data.setEntityName(entityName);
		data.setFrequency("15 minute");
		data.setFileDescription("Test File Desc");
		data.setFileExtension("txt");
		data.setGenerateLoader(new Boolean(false));
		data.setModuleName("");
		return data;
	}

	/**
	 * Delegates with column "COL_1", so the UUID becomes "UUIDXXX_COL_1" and the table becomes
	 * prefix + "_TAB".
	 */
	public static PegData getPegData(String tablePrefix) {
		return getPegData(tablePrefix, COLUMN_NAME + "1");
	}

	public static PegData getPegData(String tablePrefix, String colName) {
		PegData pegData = new PegData();
		pegData.setColumn(colName);
		pegData.setUUID("UUIDXXX_" + colName);
		pegData.setClassifier("TestClass");
		pegData.setAggregator("S");
		pegData.setDataSource("Traffic");
		pegData.setDataType(DataType.INT);
		pegData.setDescription("Number of accepted random accesses");
		pegData.setEmitsAggregator(true);
		pegData.setPrecision(new Integer(10));
		pegData.setTable(tablePrefix + "_TAB");
		pegData.setEntity("Cell");
		pegData.setName(colName);
		pegData.setGroup("PEG");
		return pegData;
	}

	/**
	 * Unlike the two-argument overload, the caller gives the UUID and aggregator, and the
	 * classifier is TEST_CLASSIFIER. The vendor is read from tpInfo, so tpInfo must not be null.
	 */
	public static PegData getPegData(TPModuleInfo tpInfo, String tablePrefix, String columnName, String UUID,
		String aggregation) {
		PegData pegData = new PegData();
		pegData.setColumn(columnName);
		pegData.setUUID(UUID);
		pegData.setClassifier(TEST_CLASSIFIER);
		pegData.setAggregator(aggregation);
		pegData.setDataSource("Traffic");
		pegData.setDataType(DataType.INT);
		pegData.setDescription("Number of accepted random accesses");
		pegData.setEmitsAggregator(true);
		pegData.setPrecision(new Integer(10));
		pegData.setTable(tablePrefix + "_TAB");
		pegData.setEntity("Cell");
		pegData.setName(columnName);
		pegData.setGroup("PEG");
		pegData.setVendor(tpInfo.getVendor());
		return pegData;
	}

	/**
	 * Unlike the other peg factories, the table is set to the prefix unchanged, with no "_TAB".
	 * The field values are set through a ColumnData reference to the same object, and the
	 * classifier through the PegData reference. tpModuleInfo must be non-null because its vendor
	 * is read.
	 */
	public static PegData getEntityPegData(TPModuleInfo tpModuleInfo, String tablePrefix, String columnName, String uuid) {
		PegData pegData = new PegData();
		ColumnData data = pegData;
		data.setColumn(columnName);
		pegData.setClassifier(TEST_CLASSIFIER);
		data.setEntity("Cell");
		data.setUUID(uuid);
		data.setAggregator("S");
		data.setDataSource("Client");
		data.setDataType(DataType.STRING);
		data.setDescription("Number of accepted random accesses");
		data.setEmitsAggregator(true);
		data.setTable(tablePrefix);
		data.setName(columnName);
		data.setGroup("PEG");
		data.setReadonly(false);
		data.setNullOk(true);
		data.setFrozen(true);
		data.setPrecision(new Integer(8));
		data.setLength(new Integer(50));
		data.setScale(new Integer(0));
		data.setVendor(tpModuleInfo.getVendor());
		return pegData;
	}

	/**
	 * Returns exactly three entries in the order D, W, M. Each points at prefix + "_TAB" in the
	 * same tablespace, and each classifier is "Random_Access." followed by its summary type, e.g.
	 * "Random_Access.W".
	 */
	public static ArrayList getSummaryTableData(String tablePrefix) throws VMMException {
		ArrayList tableList = new ArrayList(3);

		SummaryTableData summaryData = new SummaryTableData();
		summaryData.setSummaryType("D");
		summaryData.setTablespace("wm_flexpm");
		summaryData.setTrafficTable(tablePrefix + "_TAB");
		summaryData.setClassifier("Random_Access.D");
		tableList.add(summaryData);

		summaryData = new SummaryTableData();
		summaryData.setSummaryType("W");
		summaryData.setTablespace("wm_flexpm");
		summaryData.setTrafficTable(tablePrefix + "_TAB");
		summaryData.setClassifier("Random_Access.W");
		tableList.add(summaryData);

		summaryData = new SummaryTableData();
		summaryData.setSummaryType("M");
		summaryData.setTablespace("wm_flexpm");
		summaryData.setTrafficTable(tablePrefix + "_TAB");
		summaryData.setClassifier("Random_Access.M");
		tableList.add(summaryData);

		return tableList;
	}

	public static TPModuleInfo getTPModuleInfo(String tpName, boolean isCustomised) {
		TPModuleInfo tpModuleInfo = new TPModuleInfo();
		tpModuleInfo.setName(tpName);
		tpModuleInfo.setRelease("1.2.0.1");
		tpModuleInfo.setCompatibleRelease("1.2.0.1");
		tpModuleInfo.setSubSystem("");
		tpModuleInfo.setTechnology("TestTech");
		tpModuleInfo.setTechpack("GSM");
		tpModuleInfo.setVendor("VMM_Internal");
		tpModuleInfo.setVendorVersion("1.0");
		tpModuleInfo.setVendorShortName("VMM");
		tpModuleInfo.setVersion("1.0");
		tpModuleInfo.setCustomisedFlag(isCustomised);
		return tpModuleInfo;
	}

	public static TPModuleInfo getTPModuleInfoVersion2(String tpName, boolean isCustomised) {
		TPModuleInfo tpModuleInfo = new TPModuleInfo();
		tpModuleInfo.setName(tpName);
		tpModuleInfo.setRelease("1.2.1.1");
		tpModuleInfo.setSubSystem("");
		tpModuleInfo.setTechnology("TestTech");
		tpModuleInfo.setTechpack("GSM");
		tpModuleInfo.setVendor("VMM_Internal");
		tpModuleInfo.setVendorVersion("1.0");
		tpModuleInfo.setVendorShortName("VMM");
		tpModuleInfo.setVersion("1.1.2");
		tpModuleInfo.setCustomisedFlag(isCustomised);
		return tpModuleInfo;
	}
}
