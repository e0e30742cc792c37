/*
 * Builds a busy-hour relation as a partitioned table for an AbstractBusyHourTable. The constructor
 * names the partition type "sBH" plus the rate's capitalized text. It then replaces the default
 * partitioning with configured daily, weekly or monthly settings and also takes the tablespace
 * from the configuration. getRelation uses that tablespace and partitioning when it assembles the
 * relation.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;

public class PhysicalBusyHourTable extends PartitionedTable {
	private AbstractBusyHourTable busyHourTable = null;
	private String tablespace = null;

	private static final String PARTITIONED_TABLE_TYPE_PREFIX = "sBH";

	PhysicalBusyHourTable(AbstractBusyHourTable bhTable) {
		super(bhTable.getDataRate(),
				"busyhour",
				new StringBuffer(PARTITIONED_TABLE_TYPE_PREFIX).append(bhTable.getDataRate().getCapitalizedText()).toString(),
				"BH_Update.CleanOldPartitions");
		busyHourTable = bhTable;
		// Runs after the superclass constructor, so these settings override its defaults.
		configurePatitioning(busyHourTable.getDataRate());
	}

	protected String getName() {
		return busyHourTable.getName();
	}

	/**
	 * Steps run in this order: key column, table adjustments, a numeric INSTANCE_ID column added
	 * to the primary key, the partitioning template, then the measurement seconds column.
	 */
	public Relation getRelation() throws VMMException
	{
		String name = busyHourTable.getName();
		Relation busyHourRelation = new Relation(name);
		busyHourRelation.setTablespace(tablespace);
		busyHourTable.addBHTablePrimaryKeyColumn(busyHourRelation);
		busyHourTable.adjustBHTable(busyHourRelation);
		NumericColumn instanceId = new NumericColumn(busyHourRelation);
		instanceId.setName("INSTANCE_ID");
		instanceId.addToPrimaryKey();
		this.partitioning.applyTemplate(busyHourRelation);
		busyHourTable.addMeasurementSecondsColumn(busyHourRelation);
		return busyHourRelation;
	}

	/**
	 * Reads the retention, past and future parts, period unit and tablespace for the rate; past
	 * parts stay 0 unless configured.
	 */
	protected void configurePatitioning(Rate dataRate) {
		int dataPart = 0;
		int pastPart = 0;        // do not use past partitions by default
		int futurePart = 0;
		String futurePartUnit = null;
		VMMConfig vmmConfig = VMMConfig.getInstance();

		if (Rate.daily == dataRate) {
			dataPart =  vmmConfig.getDbhRetention(); 
			futurePart = vmmConfig.getDbhFuturePart();
			pastPart =   vmmConfig.getDbhPastPart();
			futurePartUnit = vmmConfig.getDbhPeriod();
			tablespace = vmmConfig.getDbhTablespace();
		} else if (Rate.weekly == dataRate) {
			dataPart =  vmmConfig.getWbhRetention(); 
			futurePart = vmmConfig.getWbhFuturePart();
			pastPart =   vmmConfig.getWbhPastPart();
			futurePartUnit = vmmConfig.getWbhPeriod();
			tablespace = vmmConfig.getWbhTablespace();
		} else if (Rate.monthly == dataRate) {
			dataPart =  vmmConfig.getMbhRetention(); 
			futurePart = vmmConfig.getMbhFuturePart();
			pastPart =   vmmConfig.getMbhPastPart();
			futurePartUnit = vmmConfig.getMbhPeriod();
			tablespace = vmmConfig.getMbhTablespace();
		}

		// A rate other than daily, weekly or monthly leaves the unit null, and an empty configured
		// unit is treated the same way, so both throw RuntimeException.
		if (futurePartUnit == null || futurePartUnit.length() == 0) {
			throw new RuntimeException(this.getClass() + "#configurePartitioning: no futurePartUinit property was configured for rate: " +
					dataRate + " in the vmm");
		}

		// The configured period unit sets both the partitioning rate and the unit of the future
		// parts.
		partitioning.setPartitioningRate(Rate.getRate(futurePartUnit));
		partitioning.setDataPart(dataPart);
		partitioning.setFuturePart(futurePart, Rate.getRate(futurePartUnit));
		partitioning.setPastPart(pastPart);

	}

}
