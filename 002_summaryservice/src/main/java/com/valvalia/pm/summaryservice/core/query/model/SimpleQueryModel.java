/*
 * Mutable holder for the settings a summary query needs: source and summary table names, column
 * and aggregation arrays, entity and secondary keys, an interval code, a DTScopingHelper and date
 * intervals. Every setter stores the given reference as is and every getter returns it, so arrays
 * and the list are shared with callers rather than copied.
 */
package com.valvalia.pm.summaryservice.core.query.model;

import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;

import java.util.ArrayList;

public class SimpleQueryModel
{
	/**
	 * Nothing here checks that this array has the same length as _targetTableColumns or
	 * _sourceColumns.
	 */
	private String[] _aggregationType = null; 

	private String[] _targetTableColumns = null;

	private String[] _sourceColumns = null;

	private ArrayList _secondaryKeys = null;

	private String _entityID = null;

	private String _summaryTableName = null;

	/**
	 * This is a primitive, so it reads 0 until set_summaryID is called, and an unset ID cannot be
	 * told apart from an ID of 0.
	 */
	private long _summaryID = 0;

	// from where to get the data needed for
	// the summary
	private String _sourceTableName = null;  

	/**
	 * Kept as the raw code string, with no check that it names a known interval.
	 */
	private String _intervalRequired = null; 

	private DTScopingHelper _dthelper = null;

	private DateInterval[] _datesData = null; 

	public String[] get_aggregationType()
	{
		return _aggregationType;
	}

	public void set_aggregationType(String[] type)
	{
		_aggregationType = type;
	}

	public String get_entityID()
	{
		return _entityID;
	}

	public void set_entityID(String _entityid)
	{
		_entityID = _entityid;
	}

	public ArrayList get_secondaryKeys()
	{
		return _secondaryKeys;
	}

	/**
	 * This is an untyped ArrayList kept by reference, so later changes the caller makes to it show
	 * up here.
	 */
	public void set_secondaryKeys(ArrayList keys)
	{
		_secondaryKeys = keys;
	}

	public String[] get_sourceColumns()
	{
		return _sourceColumns;
	}

	public void set_sourceColumns(String[] columns)
	{
		_sourceColumns = columns;
	}

	public String get_sourceTableName()
	{
		return _sourceTableName;
	}

	public void set_sourceTableName(String tableName)
	{
		_sourceTableName = tableName;
	}

	public long get_summaryID()
	{
		return _summaryID;
	}

	public void set_summaryID(long _summaryid)
	{
		_summaryID = _summaryid;
	}

	public String get_summaryTableName()
	{
		return _summaryTableName;
	}

	public void set_summaryTableName(String tableName)
	{
		_summaryTableName = tableName;
	}

	public String[] get_targetTableColumns()
	{
		return _targetTableColumns;
	}

	public void set_targetTableColumns(String[] tableColumns)
	{
		_targetTableColumns = tableColumns;
	}

	public String get_intervalRequired()
	{
		return _intervalRequired;
	}

	public void set_intervalRequired(String code)
	{
		_intervalRequired = code;
	}

	public DTScopingHelper get_dthelper()
	{
		return _dthelper;
	}

	public void set_dthelper(DTScopingHelper _dthelper)
	{
		this._dthelper = _dthelper;
	}

	public DateInterval[] get_datesData()
	{
		return _datesData;
	}

	public void set_datesData(DateInterval[] data)
	{
		_datesData = data;
	}
}
