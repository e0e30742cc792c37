/*
 * Carries one summary history record: the summary and history ids, an interval code, the first and
 * last availability times, and the start, end, result and text of the last run, plus its last
 * successful run. A separate rowCount can also be set. The getters return the stored Date objects
 * and the setters keep the caller's, so changing one outside also changes this record.
 */
package com.valvalia.pm.summaryservice.dto;

import java.util.Date;

public class SummaryHistoryDTO {

	public Date get_last_successful_run() {
		return _last_successful_run;
	}
	public void set_last_successful_run(Date successful_run) {
		_last_successful_run = successful_run;
	}
	public Date getFirst_avail() {
		return _first_avail;
	}
	public void setFirst_avail(Date _first_avail) {
		this._first_avail = _first_avail;
	}
	public Date getLast_avail() {
		return _last_avail;
	}
	public void setLast_avail(Date _last_avail) {
		this._last_avail = _last_avail;
	}
	public int getLast_run_result() {
		return _last_run_result;
	}
	public void setLast_run_result(int _last_run_result) {
		this._last_run_result = _last_run_result;
	}
	public String getLast_run_text() {
		return _last_run_text;
	}
	public void setLast_run_text(String _last_run_text) {
		this._last_run_text = _last_run_text;
	}
	public long getSummary_id() {
		return _summary_id;
	}
	public void setSummary_id(long _summary_id) {
		this._summary_id = _summary_id;
	}
	public char getSummary_interval() {
		return _summary_interval;
	}
	public void setSummary_interval(char _summary_interval) {
		this._summary_interval = _summary_interval;
	}
	public long getSummary_history_id() {
		return _summary_history_id;
	}
	public void setSummary_history_id(long _summary_history_id) {
		this._summary_history_id = _summary_history_id;
	}
	public Date getLast_run_end() {
		return _last_run_end;
	}
	public void setLast_run_end(Date _last_run_end) {
		this._last_run_end = _last_run_end;
	}
	public Date getLast_run_start() {
		return _last_run_start;
	}
	public void setLast_run_start(Date _last_run_start) {
		this._last_run_start = _last_run_start;
	}
	private long _summary_history_id;
	private long _summary_id;
	private char _summary_interval;
	private Date _first_avail;
	private Date _last_avail;
	private Date _last_run_start;
	private Date _last_run_end;
	private int _last_run_result;
	private String _last_run_text;
	private Date _last_successful_run;

	/**
	 * -1 means no count has been set, since a real count is never negative.
	 */
	private int rowCount = -1;

	public int getRowCount() {
		return this.rowCount;
	}
	/**
	 * Unlike the other setters, this returns the value just stored, so setRowCount(5) returns 5.
	 */
	public int setRowCount(int num) {
		return this.rowCount = num;
	}
}
