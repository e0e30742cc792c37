package com.valvalia.pm.summaryservice.dto;

import java.util.Date;

/**
 * Summary history.
 * 
 */
public class SummaryHistoryDTO {

    /**
     * Unlike the other DTOs, the ids here default to 0 rather than -1, so an unset id cannot be
     * told apart from id 0.
     */
    private long _summary_history_id;

    private long _summary_id;

    private char _summary_interval;

    private Date _first_avail;

    private Date _last_avail;

    private Date _last_run_start;

    private Date _last_run_end;

    private int _last_run_result;

    private String _last_run_text;

    /**
     * This accessor pair is named with a leading underscore, unlike the others, so bean-style
     * property lookups see it under a different name.
     */
    private Date _last_successful_run;

    /**
     * Getter Function.
     * 
     * @return return last successful run.
     */
    public Date get_last_successful_run() {
        return _last_successful_run;
    }

    /**
     * Setter Function.
     * 
     * @param _last_successful_run date when last successful run.
     */
    public void set_last_successful_run(Date _last_successful_run) {
        this._last_successful_run = _last_successful_run;
    }

    /**
     * Getter Function.
     * 
     * @return return first avail.
     */
    public Date getFirst_avail() {
        return _first_avail;
    }

    /**
     * Setter Function.
     * 
     * @param first_avail
     */
    public void setFirst_avail(Date first_avail) {
        _first_avail = first_avail;
    }

    /**
     * Getter Function.
     * 
     * @return return last avaid date.
     */
    public Date getLast_avail() {
        return _last_avail;
    }

    /**
     * Setter Function.
     * 
     * @param last_avail last avail date.
     */
    public void setLast_avail(Date last_avail) {
        _last_avail = last_avail;
    }

    /**
     * Getter Function.
     * 
     * @return return last run result.
     */
    public int getLast_run_result() {
        return _last_run_result;
    }

    /**
     * Setter Function.
     * 
     * @param last_run_result last run result.
     */
    public void setLast_run_result(int last_run_result) {
        _last_run_result = last_run_result;
    }

    /**
     * Getter Function.
     * 
     * @return return last run text.
     */
    public String getLast_run_text() {
        return _last_run_text;
    }

    /**
     * Setter Function.
     * 
     * @param last_run_text last run text.
     */
    public void setLast_run_text(String last_run_text) {
        _last_run_text = last_run_text;
    }

    /**
     * Getter Function.
     * 
     * @return return _summary id.
     */
    public long getSummary_id() {
        return _summary_id;
    }

    /**
     * Setter Function.
     * 
     * @param summary_id summary_id.
     */
    public void setSummary_id(long summary_id) {
        _summary_id = summary_id;
    }

    /**
     * Getter Function.
     * 
     * @return return summary interval.
     */
    public char getSummary_interval() {
        return _summary_interval;
    }

    /**
     * Setter function.
     * 
     * @param summary_interval summary interval.
     */
    public void setSummary_interval(char summary_interval) {
        _summary_interval = summary_interval;
    }

    /**
     * Getter Function.
     * 
     * @return return summary history id.
     */
    public long getSummary_history_id() {
        return _summary_history_id;
    }

    /**
     * Setter Function.
     * 
     * @param summary_history_id
     */
    public void setSummary_history_id(long summary_history_id) {
        _summary_history_id = summary_history_id;
    }

    /**
     * Getter Function.
     * 
     * @return return last run end.
     */
    public Date getLast_run_end() {
        return _last_run_end;
    }

    /**
     * Setter Function.
     * 
     * @param last_run_end date when last run end.
     */
    public void setLast_run_end(Date last_run_end) {
        _last_run_end = last_run_end;
    }

    /**
     * Getter Function.
     * 
     * @return return last run start.
     */
    public Date getLast_run_start() {
        return _last_run_start;
    }

    /**
     * Setter Function.
     * 
     * @param last_run_start date when last run is statred.
     */
    public void setLast_run_start(Date last_run_start) {
        _last_run_start = last_run_start;
    }

}
