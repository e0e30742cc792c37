/*
 * Builds the SQL text for a delete-then-insert summary. A query model supplies the table names,
 * key columns and periods. For each period the handler produces a DELETE of the matching summary
 * rows and an INSERT ... SELECT that re-aggregates source rows into the summary table. Both public
 * query methods refuse to run until setQueryModel has copied the model into fields. Daily
 * summaries get one statement covering every period, while weekly and monthly summaries get one
 * statement per period, each built from the period filter that the inherited timestamp helpers
 * return.
 */
package com.valvalia.pm.summaryservice.core.query;

import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.core.query.model.SimpleQueryModel;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DelInsQueryHandler extends ASummaryQueryTemplate implements
		IDelInsQuery {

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
	 * Set only by init; getDeleteQuery and getSimpleSummariesQueries throw SummaryServiceException
	 * while it is false.
	 */
	private boolean _intialised = false;

	/**
	 * Day-month-year with 24-hour time, matching the 'DD-MM-YYYY HH24:MI:SS' mask given to TO_DATE
	 * for weekly start timestamps. SimpleDateFormat is not thread-safe, so one handler should not
	 * build queries on several threads at once.
	 */
	private SimpleDateFormat oraFormat = new SimpleDateFormat(
			"dd-MM-yyyy HH:mm:ss");

	/**
	 * A null model fails inside init. Calling this again with another model re-reads every field,
	 * so the handler then builds queries for the new summary.
	 */
	public void setQueryModel(SimpleQueryModel queryModel) {
		_queryModel = queryModel;
		init();
	}

	/**
	 * Called from setQueryModel; the flag is set only after every getter has returned, so a getter
	 * that throws leaves the handler uninitialised.
	 */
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

	/**
	 * This method generates delete queries for the delete and insert summary.
	 * @throws SummaryServiceException
	 * 
	 */

	public String[] getDeleteQuery() throws SummaryServiceException {
		if (!_intialised)
			throw new SummaryServiceException("Query model is not initialised.");
		String[] results = new String[0];

		// Daily hands the whole interval array to one helper call, producing a single DELETE that
		// covers all periods.
		if (_interval.equalsIgnoreCase("daily")) {
			String timestamp = getDailyFormatedTimestamp(_datesData);
			results = new String[] { composeDeleteQuery(timestamp) };
		} else if (_datesData != null) {
			// The array is sized before the interval is checked, so an interval other than weekly
			// or monthly returns an array of nulls; a null _datesData with a non-daily interval
			// returns an empty array.
			results = new String[_datesData.length];
			if (_interval.equalsIgnoreCase("weekly")) {
				for (int i = 0; i < _datesData.length; i++) {
					String timestamp = getWeeklyFormatedTimestamp(_datesData[i]);
					results[i] = composeDeleteQuery(timestamp);
				}
			}
			if (_interval.equalsIgnoreCase("monthly")) {
				for (int i = 0; i < _datesData.length; i++) {
					String timestamp = getMonthlyFomratedTimestamp(_datesData[i]);
					results[i] = composeDeleteQuery(timestamp);
				}
			}
		}
		return results;
	}

	/**
	 * This method generates deleteInsert queries for the delete and insert
	 * summaries.
	 * @throws SummaryServiceException
	 * 
	 */
	public String[] getSimpleSummariesQueries() throws SummaryServiceException {
		if (!_intialised)
			throw new SummaryServiceException("Query model is not initialised.");
		String[] results = new String[0];
		// A null or empty period array yields no statements for every interval, including daily,
		// whereas getDeleteQuery still calls the daily helper in that case.
		if (_datesData != null && _datesData.length > 0) {
			if (_interval.equalsIgnoreCase("daily")) {
				String timestamp = getDailyFormatedTimestamp(_datesData);
				results = new String[] { composeInsertQuery(timestamp, null) };
			} else {
				results = new String[_datesData.length];
				if (_interval.equalsIgnoreCase("weekly")) {
					for (int i = 0; i < _datesData.length; i++) {
						String timestamp = getWeeklyFormatedTimestamp(_datesData[i]);
						// Only the weekly loop passes a period start. composeInsertQuery reads it
						// only when the truncation code is IW, so that branch must never be
						// reached with a null start.
						results[i] = composeInsertQuery(timestamp,
								_datesData[i].getStart());
					}
				}
				if (_interval.equalsIgnoreCase("monthly")) {
					for (int i = 0; i < _datesData.length; i++) {
						String timestamp = getMonthlyFomratedTimestamp(_datesData[i]);
						results[i] = composeInsertQuery(timestamp, null);
					}
				}
			}
		}
		return results;
	}

	private String composeDeleteQuery(String timestamp) {
		StringBuffer buffer = new StringBuffer();
		// A null or empty filter gives an empty string rather than an unfiltered DELETE of the
		// whole summary table.
		if (timestamp != null && timestamp.length() > 0)
			buffer.append("DELETE FROM " + _summaryName + " WHERE " + timestamp);
		return buffer.toString();
	}

	private String composeInsertQuery(String timestamp, Date weeklyDataStartOfWeek) {
		// The alias is the last three characters of the source table name, e.g. PM_ABC_RAW gives
		// RAW; a name shorter than three characters makes substring throw.
		String sourceNameAbrv = _sourceTableName.substring(_sourceTableName
				.length() - 3, _sourceTableName.length());
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO ");
		buffer.append(_summaryName);
		buffer.append(" (");
		buffer.append(_entityID);
		buffer.append(", ");
		// The column order is entity, secondary keys, summary_id, tstamp, instance_id, then the
		// target columns. The SELECT below must yield values in this same order, so the aggregate
		// expressions must match the target columns one for one, and the secondary keys must come
		// out in the same order in both places.
		if (hasSecondaryKeys(_secondaryKeys)) {
			buffer.append(getSecondaryKeyString(_secondaryKeys));
			buffer.append(", ");
		}
		buffer.append("summary_id");
		buffer.append(", tstamp, instance_id");

		for (int i = 0; i < _targetTableColumns.length; i++) {
			buffer.append(",");
			buffer.append(_targetTableColumns[i]);
			buffer.append("\n");
		}
		buffer.append(")\n");

		buffer.append("SELECT ");
		buffer.append(sourceNameAbrv + "." + _entityID + " " + _entityID);
		buffer.append(",\n");

		// Reads _secondaryKeys directly, so the list must be non-null even when there are no keys.
		for (int i = 0; i < _secondaryKeys.size(); i++) {
			buffer.append(sourceNameAbrv + "." + _secondaryKeys.get(i) + " "
					+ _secondaryKeys.get(i));
			buffer.append(",\n");
		}
		buffer.append(_summary_id + ",");
		// With code IW the timestamp is a fixed literal, the period start, and the GROUP BY below
		// leaves tstamp out, so all rows of the week form one group per key. Otherwise tstamp is
		// truncated in SQL and grouped by that truncated value.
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
		// instance_id is not a grouping column, so the smallest value in each group is kept.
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
		// The helper's filter is inserted verbatim as the whole WHERE condition.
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

		return buffer.toString();
	}

	public SimpleQueryModel getQueryModel() {
		return this._queryModel;
	}
}
