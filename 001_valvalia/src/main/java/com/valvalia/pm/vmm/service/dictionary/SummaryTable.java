/*
 * Wraps a SummaryTableData as a table definition whose name, entity and key come straight from
 * that data, so every getter relies on the constructor having stored a non-null value.
 * Construction validates the data and registers its secondary keys. Later, process builds a
 * physical summary table from this definition and syncs it through the caller's expander and
 * connection.
 */
package com.valvalia.pm.vmm.service.dictionary;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.SummaryTableData;
import com.valvalia.vmm.dbservice.object.NumericColumn;
import com.valvalia.vmm.dbservice.object.Relation;

import java.sql.Connection;

/**
 * A SummaryTable represents a raw summary table that will be synchronized to
 * the PM database.
 * 
 *  
 */
public class SummaryTable extends PMTable
{
	private SummaryTableData data;

	public String getEntity()
	{
		return data.getEntity();
	}

	public String getName()
	{
		return data.getName();
	}

	/* (non-Javadoc)
	 * @see com.valvalia.pm.vmm.service.dictionary.PMTable#getPrimaryKey()
	 */
	public String getPrimaryKey()
	{
		return data.getPrimaryKey();
	}

	/* (non-Javadoc)
	 * @see com.valvalia.pm.vmm.service.dictionary.PMTable#getPrimaryKeyLength()
	 */
	public int getPrimaryKeyLength()
	{
		return data.getPrimaryKeyLength();
	}

	/**
	 * @return Returns the data.
	 */
	public SummaryTableData getData()
	{
		return data;
	}

	public SummaryTable(SummaryTableData data, boolean useOracleUUIDinNC)
			throws NullPointerException
	{
		// The superclass is set up before validation, so the PMTable constructor runs even when
		// the argument is then rejected.
		super(useOracleUUIDinNC);
		if (data == null)
		{
			throw new NullPointerException(getClass()
					+ "#constructor: the specified SummaryTableData is null");
		}

		// An empty tablespace is rejected the same way as a missing one, and both are reported as
		// NullPointerException.
		if (data.getTablespace() == null || data.getTablespace().length() == 0)
		{
			throw new NullPointerException(
					getClass()
							+ "#constructor: the specified SummaryTableData does not defined a valid tablespace: "
							+ data.getTablespace());
		}
		else
		{
			this.data = data;
		}

		// Secondary keys are added only after the data is stored, so they are registered against a
		// fully validated definition.
		addSecondaryKeys(data.getSecondaryTableKeyData());
	}

	public TableType getTableType()
	{
		// Maps the summary rate to SUMMARY_DAILY, SUMMARY_WEEKLY or SUMMARY_MONTHLY; any other
		// rate yields null.
		return TableType.resolveTableType(getData().getSummaryType());
	}

	public void process(TableManager.Expander expander, Connection conn)
			throws VMMException
	{
		PhysicalSummaryTable pTab = new PhysicalSummaryTable(this);
		pTab.sync(expander, conn);
	}

	public void applyAggregationTemplate(Relation relation)
	{
		// SUMMARY_ID is added to the relation's primary key before INSTANCE_ID, and both are
		// numeric columns.
		NumericColumn summaryID = new NumericColumn(relation);
		summaryID.setName("SUMMARY_ID");
		summaryID.addToPrimaryKey();
		NumericColumn instanceID = new NumericColumn(relation);
		instanceID.setName("INSTANCE_ID");
		instanceID.addToPrimaryKey();
	}
}
