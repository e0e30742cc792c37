/*
 * Base for tables built as partitioned database relations. The constructor sets default
 * partitioning from the data rate, subclasses may then override those settings and supply the
 * relation, and sync pushes that relation through the expander with this table's template before
 * registering its partitioning over the DML connection.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.vmm.dbservice.object.Relation;

import java.sql.Connection;

/**
 * Class that implements a physical table (as opposed to a virtual one).
 */
public abstract class PartitionedTable
{
	private static CTLogger logger = LoggingManager.getLogger(PartitionedTable.class);
	protected TimeSeriesPartitioningTemplate partitioning = null;
	private final Rate dataRate;
	private final String template;

	protected abstract String getName();

	public TimeSeriesPartitioningTemplate getPartitioning()
	{
		return partitioning;
	}

	PartitionedTable(Rate dataRate, String template, String tableType, String addSProc)
	{
		this.dataRate = dataRate;
		this.template = template;

		partitioning = new TimeSeriesPartitioningTemplate(tableType, addSProc);
		// Daily and weekly rates get weekly partitions with two weekly future parts; any other
		// rate, including null, gets weekly partitions with one monthly future part.
		if (Rate.daily.equals(dataRate) || Rate.weekly.equals(dataRate)) {
			partitioning.setPartitioningRate(Rate.weekly);
			partitioning.setFuturePart(2, Rate.weekly);
		} else {
			partitioning.setPartitioningRate(Rate.weekly);
			partitioning.setFuturePart(1, Rate.monthly);
		}
	}

	void sync(TableManager.Expander expander, Connection dmlConnection) throws VMMException
	{
		// The relation is built first, since both the expander and the partition entry need it.
		Relation relation = getRelation();
		expander.sync(relation, template);
		partitioning.addPartTableEntry(relation, dmlConnection);
	}

	protected abstract Relation getRelation() throws VMMException;

	public Rate getDataRate()
	{
		return dataRate;
	}
}
