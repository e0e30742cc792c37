package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Row in the reporting table. This object contains the row data needed in
 * order to report the summary.
 *
 */
public class SummaryTableRowRec {

    // timestamp of the target row
    private String _tstamp = null;
    // entity id of the target row
    private String _entityId = null;

    private String[] _columnNames = null;

    // column values for the target row
    private String[] _columnsValues = null;

    // interval indicating which reporting table to update
    private String _interval = null;

    // query that retrieved this table row
    private String _query;

    // Summary ID to report for
    private long _summaryID;

    // instance id to report for
    private int _instance_id_val;

    // date format used to parse the timestamp
    private SimpleDateFormat _simpleDateFormat = null;

    /**
     * VALLOG logger
     */
    protected static CTLogger _logger = LoggingManager.getLogger(SummaryTableRowRec.class);

    /**
     * Constructs the table row
     *
     * @param timeStamp    timestamp
     * @param entityId     entity id
     * @param columnNames  column names
     * @param columnVales  column values
     * @param interval     query interval
     * @param query        raw query
     * @param summaryID    summary ID
     * @param instance_id_val instance id
     */
    public SummaryTableRowRec(String timeStamp,
                              String entityId,
                              String[] columnNames,
                              String[] columnVales,
                              String interval,
                              String query,
                              long summaryID, int instance_id_val) {
        _tstamp = timeStamp;
        _entityId = entityId;
        _columnNames = columnNames;
        _columnsValues = columnVales;
        _interval = interval;
        _query = query;
        _summaryID = summaryID;
        _instance_id_val = instance_id_val;
    }

    /**
     * Returns the entity id
     *
     * @return the entity id
     */
    public String getEntityId() {
        return _entityId;
    }

    /**
     * Returns the column names
     *
     * @return the column names
     */
    public String[] get_columnNames() {
        return _columnNames;
    }

    /**
     * Returns the interval this record was created for. This indicates the
     * reporting table we must use for reporting purposes
     *
     * @return query interval
     */
    public String get_interval() {
        return _interval;
    }

    /**
     * Returns the query that retrieved this record
     *
     * @return raw summary query
     */
    public String get_query() {
        return _query;
    }

    /**
     * Returns the column values for the table row
     *
     * @return column values
     */
    public BigDecimal[] get_columnValues() {
        // A null value stays null; any non-numeric text makes the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal[] values = new BigDecimal[_columnsValues.length];
        for (int i = 0; i < _columnsValues.length; i++) {
            if (_columnsValues[i] != null) {
                values[i] = new BigDecimal(_columnsValues[i]);
            } else {
                values[i] = null;
            }
        }
        return values;
    }

    /**
     * Returns the timestamp
     *
     * @return the timestamp
     */
    public Date getTimeStamp(DTScopingHelper dtScopingHelper) throws ParseException {
        Date date = null;
        if ((_interval).equalsIgnoreCase("monthly")) {
            _simpleDateFormat = new SimpleDateFormat("yyyy-MM");

        } else if ((_interval).equalsIgnoreCase("weekly")) {
            // For weekly timestamps this parse only checks the format; the date returned comes
            // from the week number below.
            _simpleDateFormat = new SimpleDateFormat("yyyy-ww");
        } else {
            // Any interval other than monthly or weekly, including daily, is parsed as a full
            // year-month-day date.
            _simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        date = _simpleDateFormat.parse(_tstamp);

        //weekly timestamps are yyyy-ww; resolve the week number to a date
        if ((_interval).equalsIgnoreCase("weekly")) {
            // For example, "2020-07" splits into year 2020 and week 7, which the helper turns into
            // a date.
            int endIndex = _tstamp.indexOf("-");
            int year = Integer.parseInt(_tstamp.substring(0, endIndex));
            int weekNumber = Integer.parseInt(_tstamp.substring(endIndex + 1, _tstamp.length()));
            date = dtScopingHelper.getWeekNumberDate(year, weekNumber);
        }
        return date;
    }

    /**
     * Returns the summary id this record is for, used for reporting purposes
     *
     * @return the summary id this record is for
     */
    public long getSummaryID() {
        return _summaryID;
    }

    /**
     * Returns the instance id value this record is for, used for reporting
     * purposes
     *
     * @return the instance id value this record is for
     */
    public int getInstanceID() {
        return _instance_id_val;
    }

    /**
     * Generate a String representation of this object.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Header line
        sb.append("Record: \n");
        sb.append("========================================\n");
        sb.append("Query: " + _query);
        sb.append("\n");

        // Summary Details
        sb.append("----------------------------------------\n");
        sb.append("Entity: ").append(_entityId);
        sb.append(", Timestamp: ").append(_tstamp);
        sb.append(", Interval: ").append(_interval);
        sb.append(", Summary: ").append(_summaryID);
        sb.append("\n");

        // Column Names
        sb.append("----------------------------------------\n");
        sb.append("Column Names: \n");
        for (int i = 0; i < _columnNames.length; i++) {
            sb.append(_columnNames[i]);

            sb.append("\n");
        }

        // Column Values
        sb.append("----------------------------------------\n");
        sb.append("Column Values: \n");
        for (int i = 0; i < _columnsValues.length; i++) {
            sb.append(_columnsValues[i]);
            sb.append("\n");
        }

        return sb.toString();
    }
}
