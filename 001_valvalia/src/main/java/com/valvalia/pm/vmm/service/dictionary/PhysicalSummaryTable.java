/*
 * Builds a summary relation as a partitioned table whose data rate is the summary type and whose
 * partition type is "sSUM" plus that type's capitalized text. The constructor overrides the
 * default partitioning with configured daily, weekly or monthly settings. getRelation then
 * assembles the keys, aggregation, tablespace, partitioning and data columns on a new relation.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.vmm.dbservice.object.Relation;

public class PhysicalSummaryTable extends PartitionedTable {
	protected static CTLogger logger = LoggingManager.getLogger(PhysicalSummaryTable.class);
	protected SummaryTable summaryTable = null;
	private static final String PARTITIONED_TABLE_TYPE_PREFIX = "sSUM";

	public PhysicalSummaryTable(SummaryTable summaryTable) throws VMMException {
		super(summaryTable.getData().getSummaryType(), 
				"summary",
				new StringBuffer(PARTITIONED_TABLE_TYPE_PREFIX).
				append(summaryTable.getData().getSummaryType().getCapitalizedText()).toString(),
				"summarize.CleanOldPartitions");
		this.summaryTable = summaryTable;
		Rate sType = summaryTable.getData().getSummaryType();
		VMMConfig vmmConfig = VMMConfig.getInstance();
		 // A summary type other than these three keeps the superclass defaults.
		 if(sType.equals(Rate.daily)) {
			 partitioning.setDataPart(vmmConfig.getDsmRetention());
			 partitioning.setPastPart(vmmConfig.getDsmPastPart());
			 // The configured period sets both the partitioning rate and the future part unit.
			 partitioning.setPartitioningRate(Rate.getRate(vmmConfig.getDsmPeriod()));
			 partitioning.setFuturePart(vmmConfig.getDsmFuturePart(),Rate.getRate(vmmConfig.getDsmPeriod()));
		 } else if(sType.equals(Rate.weekly)) {
			 partitioning.setDataPart(vmmConfig.getWsmRetention());
			 partitioning.setPastPart(vmmConfig.getWsmPastPart());
			 partitioning.setPartitioningRate(Rate.getRate(vmmConfig.getWsmPeriod()));
			 partitioning.setFuturePart(vmmConfig.getWsmFuturePart(),Rate.getRate(vmmConfig.getWsmPeriod()));
		 } else if(sType.equals(Rate.monthly)) {
			 partitioning.setDataPart(vmmConfig.getMsmRetention());
			 partitioning.setPastPart(vmmConfig.getMsmPastPart());
			 partitioning.setPartitioningRate(Rate.getRate(vmmConfig.getMsmPeriod()));
			 partitioning.setFuturePart(vmmConfig.getMsmFuturePart(),Rate.getRate(vmmConfig.getMsmPeriod()));
		 }
	}

	public Relation getRelation() throws VMMException {
		Relation relation = new Relation(summaryTable.getData().getName());
		// The primary key must exist before namePrimaryKeyConstraint, which renames it; a table
		// name of 30 or more characters makes that call throw VMMException.
		summaryTable.addPrimaryKey(relation);
		summaryTable.namePrimaryKeyConstraint(relation);
		summaryTable.addSecondaryKeysToPrimaryKeys(relation);
		summaryTable.applyAggregationTemplate(relation);
		relation.setTablespace(summaryTable.getData().getTablespace());
		this.partitioning.applyTemplate(relation);
		// Data columns come last, in field order; the returned map of built columns is not kept.
		summaryTable.addColumnsToRelation(relation);
		return relation;
	}

	protected String getName() {
		return summaryTable.getName();
	}
}
