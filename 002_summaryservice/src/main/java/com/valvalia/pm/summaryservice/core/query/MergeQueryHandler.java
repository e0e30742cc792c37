/*
 * Builds one SQL MERGE per period that folds aggregated source rows into a summary table. Like the
 * delete/insert handler, it copies a query model into fields through setQueryModel and refuses to
 * build queries before that. Each MERGE uses an aggregating SELECT over the source table as its
 * source t. It matches t to the summary table on entity, secondary keys, timestamp and a period
 * condition from an inherited helper, then overwrites target columns on a match and inserts a new
 * row otherwise. Daily summaries yield one statement for all periods; weekly and monthly yield one
 * per period.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MergeQueryHandler extends ASummaryQueryTemplate implements
		IMergeQuery {

	private String[] _aggregateSourceTableColumns = null;

	private String[] _targetTableColumns = null;

	private String[] _sourceColumns = null;

	private ArrayList _secondaryKeys = null;

	private String _summaryName = null;

	private String _sourceTableName = null;

	private long _summary_id;

	private String _interval = null;

	private String _entityID = null;

	private DTScopingHelper _helper = null;

	private DateInterval[] _datesData = null;

	private SimpleQueryModel _queryModel = null;

	/**
	 * False until init runs; getSimpleSummariesQueries throws SummaryServiceException while it is
	 * false.
	 */
	private boolean _intialised = false;

	/**
	 * Formats weekly start dates to match the TO_DATE mask 'DD-MM-YYYY HH24:MI:SS'.
	 * SimpleDateFormat is not thread-safe, so one handler should not build queries on several
	 * threads at once.
	 */
	private SimpleDateFormat oraFormat = new SimpleDateFormat(
			"dd-MM-yyyy HH:mm:ss");

	/**
	 * A null model fails inside init; calling again with another model re-reads every field.
	 */
	public void setQueryModel(SimpleQueryModel queryModel) {
		_queryModel = queryModel;
		init();
	}

	void init() {
		_aggregateSourceTableColumns = _queryModel.get_aggregationType();
		_targetTableColumns = _queryModel.get_targetTableColumns();
		_sourceColumns = _queryModel.get_sourceColumns();
		_secondaryKeys = _queryModel.get_secondaryKeys();
		_summaryName = _queryModel.get_summaryTableName();
		_sourceTableName = _queryModel.get_sourceTableName();
		_summary_id = _queryModel.get_summaryID();
		_interval = _queryModel.get_intervalRequired();
		_entityID = _queryModel.get_entityID();
		_helper = _queryModel.get_dthelper();
		_datesData = _queryModel.get_datesData();
		_intialised = true;
	}

	public String[] getSimpleSummariesQueries() throws SummaryServiceException {
		if (!_intialised)
			throw new SummaryServiceException("Query model is not initialised.");
		String[] results = new String[0];
		// A null or empty period array returns an empty array for any interval. An interval other
		// than daily, weekly or monthly returns an array of nulls.
		if (_datesData != null && _datesData.length > 0) {
			if (_interval.equalsIgnoreCase("daily")) {
				String timestamp = getDailyFormatedTimestamp(_datesData);
				results = new String[] { composeQuery(timestamp, null) };
			} else {
				results = new String[_datesData.length];
				if (_interval.equalsIgnoreCase("weekly")) {
					for (int i = 0; i < _datesData.length; i++) {
						String timestamp = getWeeklyFormatedTimestamp(_datesData[i]);
						// Only weekly supplies the period start, which composeQuery reads only
						// when the truncation code is IW.
						results[i] = composeQuery(timestamp,
								_datesData[i].getStart());
					}
				}
				if (_interval.equalsIgnoreCase("monthly")) {
					for (int i = 0; i < _datesData.length; i++) {
						String timestamp = getMonthlyFomratedTimestamp(_datesData[i]);
						results[i] = composeQuery(timestamp, null);
					}
				}
			}
		}
		return results;
	}

	private String composeQuery(String timestamp, Date weeklyDataStartOfWeek) {
		String result = null;
		// Each alias is the last three characters of its table name, e.g. SUM_DAY gives DAY; both
		// names need at least three characters or substring throws.
		String targetNameAbrv = _summaryName.substring(_summaryName.length()
				- 3, _summaryName.length());
		String sourceNameAbrv = _sourceTableName.substring(_sourceTableName
				.length() - 3, _sourceTableName.length());
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nMERGE INTO " + _summaryName + " " + targetNameAbrv
				+ " USING (" + "\n");
		buffer.append("SELECT ");
		buffer.append(sourceNameAbrv + "." + _entityID + " " + _entityID);
		buffer.append(",\n");

		for (int i = 0; i < _secondaryKeys.size(); i++) {
			buffer.append(sourceNameAbrv + "." + _secondaryKeys.get(i) + " "
					+ _secondaryKeys.get(i));
			buffer.append(",\n");
		}
		buffer.append(_summary_id + ",");
		// With code IW the tstamp is the period start written as a literal and is left out of
		// GROUP BY, so each week collapses to one row per key. Otherwise trunc in SQL sets both
		// the value and the grouping.
		if (getTruncCode(_interval).equalsIgnoreCase("IW")) {
			buffer.append("\n");
			buffer.append("TO_DATE('");
			buffer.append(this.oraFormat.format(weeklyDataStartOfWeek));
			buffer.append("', 'DD-MM-YYYY HH24:MI:SS') tstamp, \n");
		} else {
			buffer.append("\n");
			buffer.append("trunc(tstamp, '" + getTruncCode(_interval)
					+ "') tstamp, \n");
		}
		// instance_id is not a grouping column, so the smallest value in each group is taken.
		buffer.append("min(" + sourceNameAbrv
				+ ".instance_id) instance_id");

		for (int i = 0; i < _aggregateSourceTableColumns.length; i++) {

			buffer.append(",\n");
			buffer.append(_aggregateSourceTableColumns[i]);

		}
		buffer.append("\nFROM ");
		buffer.append(_sourceTableName + " " + sourceNameAbrv);
		buffer.append("\n");
		buffer.append("WHERE");
		buffer.append("\n");
		buffer.append(timestamp);
		buffer.append("\n");
		buffer.append("GROUP BY ");
		buffer.append(_entityID);
		if (hasSecondaryKeys(_secondaryKeys)) {
			buffer.append(",");
			buffer.append(this.getSecondaryKeyString(_secondaryKeys));
		}
		if (!getTruncCode(_interval).equals("IW")) {
			buffer.append(" , trunc(tstamp, '");
			buffer.append(getTruncCode(_interval));
			buffer.append("') ");
		}
		// The aggregating SELECT is aliased t, and the ON clause and both MERGE branches read its
		// columns through t. Its output names, including the names the aggregate expressions
		// produce, must therefore match the _sourceColumns entries used below.
		buffer.append(" ) t ");
		buffer.append("\n");
		buffer.append("ON(t." + _entityID + "=" + targetNameAbrv + "."
				+ _entityID);
		for (int i = 0; i < _secondaryKeys.size(); i++) {
			buffer.append(" AND t." + _secondaryKeys.get(i) + "="
					+ targetNameAbrv + "." + _secondaryKeys.get(i));
		}
		// The rest of the ON clause comes from getTstampTargetAbrv, which is given the period
		// filter and the target alias.
		buffer.append(" AND t.tstamp = " + targetNameAbrv + ".tstamp" + " AND ");
		buffer.append(getTstampTargetAbrv(timestamp, targetNameAbrv));
		buffer.append(")");
		buffer.append("\n");
		buffer.append("WHEN MATCHED THEN UPDATE SET ");
		buffer.append("\n");

		// Pairs target column i with t's column _sourceColumns[i], so _sourceColumns needs at
		// least as many entries as _targetTableColumns. Commas go only between entries, e.g. two
		// columns give 'x.a=t.p,\n x.b=t.q'.
		for (int i = 0; i < _targetTableColumns.length; i++) {
			buffer.append(targetNameAbrv + "." + _targetTableColumns[i]
					+ "=t." + _sourceColumns[i]);
			if (i != _targetTableColumns.length - 1) {
				buffer.append(",\n ");
			}

		}
		buffer.append("\n");
		buffer.append("WHEN NOT MATCHED THEN INSERT ");
		buffer.append("\n");
		buffer.append("(" + _entityID);
		buffer.append(",");
		if (hasSecondaryKeys(_secondaryKeys)) {
			buffer.append(this.getSecondaryKeyString(_secondaryKeys));
			buffer.append(", ");
		}
		buffer.append("summary_id");
		buffer.append(",");
		buffer.append("tstamp");
		buffer.append(",");
		buffer.append("instance_id");
		// The insert column order is entity, secondary keys, summary_id, tstamp, instance_id, then
		// target columns. VALUES below follows the same order and takes the target values from
		// _sourceColumns, so both arrays need the same length.
		for (int i = 0; i < _targetTableColumns.length; i++) {
			buffer.append(",");
			buffer.append(_targetTableColumns[i]);
			buffer.append("\n");
		}

		buffer.append(") VALUES (");
		buffer.append("t." + _entityID);
		buffer.append(",");
		for (int i = 0; i < _secondaryKeys.size(); i++) {
			// Every key ends in a comma, so the trailing one separates the last key from
			// summary_id.
			buffer.append("t." + _secondaryKeys.get(i) + " " + ",");
		}
		// summary_id is written as a numeric literal here, as it is in the subquery.
		buffer.append(_summary_id + ",");
		buffer.append("t.tstamp");
		buffer.append(",");
		buffer.append("t.instance_id");

		for (int i = 0; i < _sourceColumns.length; i++) {
			buffer.append(",\n");
			buffer.append("t." + _sourceColumns[i]);
		}
		buffer.append(")");
		result = buffer.toString();
		return result;
	}

	public SimpleQueryModel getQueryModel() {
		return this._queryModel;
	}
}
