/*
 * Flattens a collection of column-mapping maps into two index-aligned lists: target column names
 * and source columns wrapped in an aggregation function. setColumnMappings fills both lists, and
 * each getter copies its list into a fresh String array.
 */
package com.valvalia.pm.summaryservice.core.query.helper;

import com.watchmark.common.expressions.AggregationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComplexQueryHelper
{

	private List targetColumns;

	public String[] getTargetColumns()
	{
		return (String[]) targetColumns.toArray(new String[targetColumns
				.size()]);
	}

	private List sourceColumns;

	public String[] getSourceColumns()
	{
		return (String[]) sourceColumns.toArray(new String[sourceColumns.size()]);
	}

	/**
	 * Each call appends to the lists and keeps earlier entries, so position i in both arrays
	 * always comes from the same map. Every element must be a Map, or the cast throws
	 * ClassCastException.
	 */
	public void setColumnMappings(Collection columnMappings)
	{
		if (columnMappings == null)
			throw new NullPointerException(
					"ComplexQueryHelper.setColumnMappings-the specified columnMappings value cannot be null");

		Iterator mapIterator = columnMappings.iterator();
		while (mapIterator.hasNext())
		{
			Map map = (Map) mapIterator.next();

			//get target column
			targetColumns.add(map.get("target_column"));

			//get the source column and wrap it
			//in the aggregator's function
			StringBuffer sourceName = new StringBuffer(35);

			// The prefix is the text that time() returns for the mapping's aggregator tag. For
			// example, source_column "bytes" becomes that prefix followed by "(bytes)".
			sourceName.append(AggregationType.makeByTag((String)map.get("aggregator")).time());

			sourceName.append("(");
			sourceName.append(map.get("source_column"));
			sourceName.append(")");

			sourceColumns.add(sourceName.toString());
		}
	}

	public ComplexQueryHelper()
	{
		super();
		targetColumns = new ArrayList();
		sourceColumns = new ArrayList();
	}

}
