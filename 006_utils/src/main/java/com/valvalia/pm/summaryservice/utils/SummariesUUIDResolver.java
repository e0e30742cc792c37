/*
 * Resolves UUIDs for KPI definitions through a UUIDCache keyed by entity (passed twice) and name,
 * and generates new ones with UUIDGenerator on a miss. Each public resolveUUID overload first
 * looks up the KPI's own entry. On a miss it derives a UUID from the source field, or from a
 * reference KPI built from the source and destination fields. It may prefix that UUID with the
 * aggregation type name, then registers it uppercased under the KPI. assignUUID then records the
 * result in the cache, prints a relocation message if an entry changed, and sets it on the KPI.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.model.DestField;
import com.valvalia.pm.summaryservice.model.SourceField;
import com.valvalia.pm.vmm.service.spi.dictionary.model.ExpressionData;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.valvalia.util.uuid.UUIDCache;
import com.valvalia.util.uuid.UUIDGenerator;
import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.util.WmStringUtil;

public class SummariesUUIDResolver
{

	/**
	 * Placeholder stored as table and column when no real table or column is known for a cached
	 * entry.
	 */
	private static final String DUMMY_TABCOL = "n/a";

	private UUIDGenerator uuidGen;
	private UUIDCache uuidCache;

	public SummariesUUIDResolver(UUIDGenerator gen, UUIDCache cache)
	{
		uuidGen = gen;
		uuidCache = cache;
	}

	private String findUUID(KPIDefinition kpi)
	{
		return uuidCache.getUUID(kpi.getEntity(), kpi.getEntity(), kpi.getFullName());
	}

	private String findOrCreateUUID(KPIDefinition kpi)
	{
		String uuid = findUUID(kpi);
		if (uuid == null)
		{
			uuid = addNewUUID(kpi, uuidGen.generateUUID());
		}
		return uuid;
	}

	/**
	 * On a miss, the KPI is registered with the same UUID as a reference KPI. That reference is
	 * named after the source field, has its properties overridden by the destination, and is
	 * looked up or created first.
	 */
	private String findOrCreateUUID(KPIDefinition kpi, SourceField source, DestField dest)
	{
		String uuid = findUUID(kpi);
		if (uuid == null)
		{
			ExpressionData refKPI = new ExpressionData();
			refKPI.setFullName(source.getFieldName());
			refKPI.setEntity(source.getEntity());
			refKPI.setTable(DUMMY_TABCOL);

			SummaryKPINamingUtils.merge(refKPI, dest);

			uuid = findOrCreateUUID(refKPI);
			uuid = addNewUUID(kpi, uuid);
		}
		return uuid;
	}

	private String findOrCreateUUID(SourceField source)
	{
		String uuid = uuidCache.getUUID(source.getEntity(), source.getEntity(), source.getFieldName());
		if (uuid == null)
		{
			uuid = uuidCache.addUUID(source.getEntity(), source.getEntity(), source.getFieldName(), DUMMY_TABCOL, DUMMY_TABCOL,
					uuidGen.generateUUID());
		}
		return uuid;
	}

	/**
	 * The uppercased UUID is passed as both of the last two cache arguments, and the method
	 * returns whatever addUUID returns.
	 */
	public String addNewUUID(KPIDefinition kpi, String uuid)
	{
		uuid = uuid.toUpperCase();
		return uuidCache.addUUID(kpi.getEntity(), kpi.getEntity(), kpi.getFullName(), kpi.getTable(), uuid, uuid);
	}

	protected String resolveUUID(SourceField source)
	{
		/* use the source's own field id when present, otherwise look one up or create it */
		String uuid = null;
		if (source.getTpFieldId() != null && source.getTpFieldId().length() > 0)
		{
			uuid = source.getTpFieldId();
		} else
		{
			uuid = findOrCreateUUID(source);
		}
		return uuid;

	}

	private void assignUUID(KPIDefinition kpi, String uuid)
	{
		// A true result means an existing cache entry was changed to this table and UUID, which
		// triggers the printed message. The KPI always receives the uuid argument as given; only
		// the message uppercases it.
		boolean wasUpdated = uuidCache.updateUUIDIfNecessary(kpi.getEntity(), kpi.getEntity(), kpi.getFullName(), kpi.getTable(), uuid,
				uuid);

		if (wasUpdated)
		{
			String localizedMessage = WmStringUtil.getLocalizedMessage("valvalia.summary.print.kpi.relocated",
					new Object[]
					{ kpi.getFullName(), kpi.getTable(), uuid.toUpperCase() });
			System.out.println(localizedMessage);
		}
		kpi.setUUID(uuid);
	}

	public void resolveUUID(KPIDefinition kpi, SourceField source)
	{
		String uuid = findUUID(kpi);
		if (uuid == null)
		{
			uuid = resolveUUID(source);
			uuid = addNewUUID(kpi, uuid);
		}
		assignUUID(kpi, uuid);
	}

	/**
	 * The startsWith check keeps repeat calls from stacking prefixes: if the type name is "max",
	 * "bytes" becomes "max_bytes" once and then stays unchanged.
	 */
	private void renameWithUniqueAggregatorName(KPIDefinition kpi, String aggregator)
	{
		String oldName = kpi.getName();
		String prefix = new StringBuffer().append(AggregationType.make(aggregator).getName()).append("_").toString();
		if (!oldName.startsWith(prefix))
		{
			kpi.setName(new StringBuffer().append(prefix).append(oldName).toString());
		}
	}

	public void resolveUUID(KPIDefinition kpi, SourceField source, DestField dest)
	{
		assignUUID(kpi, findOrCreateUUID(kpi, source, dest));
	}

	public void resolveUUID(KPIDefinition kpi, SourceField source, String aggregator)
	{
		// The rename runs before the lookup, so the cache is searched and filled under the
		// prefixed name.
		renameWithUniqueAggregatorName(kpi, aggregator);

		String uuid = findUUID(kpi);
		if (uuid == null)
		{
			uuid = resolveUUID(source);

			uuid = prefixWithAggregator(aggregator, uuid);

			uuid = addNewUUID(kpi, uuid);
		}
		assignUUID(kpi, uuid);
	}

	public void resolveUUID(KPIDefinition kpi, SourceField source, DestField dest, String aggregator)
	{

		renameWithUniqueAggregatorName(kpi, aggregator);

		String uuid = findUUID(kpi);
		if (uuid == null)
		{
			ExpressionData refKPI = new ExpressionData();
			refKPI.setFullName(source.getFieldName());
			refKPI.setEntity(source.getEntity());
			refKPI.setTable(DUMMY_TABCOL);

			SummaryKPINamingUtils.merge(refKPI, dest);

			uuid = findOrCreateUUID(refKPI);

			uuid = prefixWithAggregator(aggregator, uuid);

			uuid = addNewUUID(kpi, uuid);
		}
		assignUUID(kpi, uuid);

	}

	/**
	 * A type name of "max" with uuid "ab12" yields "MAX_AB12", since the whole result is
	 * uppercased.
	 */
	private String prefixWithAggregator(String aggregator, String uuid)
	{
		return new StringBuffer(50).append(AggregationType.make(aggregator).getName().toUpperCase()).append("_").append(uuid)
				.toString().toUpperCase();
	}
}
