/*
 * Plain holder for one export definition's history record: the definition text, summary and
 * history ids, interval code, availability bounds, and the timing, result and text of the last
 * run. No field is checked, and each setter stores whatever it is given.
 */
package com.valvalia.pm.summaryservice.dto;

import java.util.Date;

/**
 * Holds export definition history data.
 */
public class SummaryExportDefHistoryDTO {

    private long summary_id = -1L;

    /** Export definitioin */
    private String definitioin = null;

    private long history_id = -1L;

    private char summary_interval;

    private Date first_avail = null;

    private Date last_avail = null;

    private Date last_run_start = null;

    private Date last_run_end = null;

    private Date last_run_success = null;

    private int last_run_result;

    private String last_run_text = null;

    public String getDefinitioin() {
        return definitioin;
    }

    public void setDefinitioin(String definitioin) {
        this.definitioin = definitioin;
    }

    public Date getFirst_avail() {
        return first_avail;
    }

    public void setFirst_avail(Date first_avail) {
        this.first_avail = first_avail;
    }

    public long getHistory_id() {
        return history_id;
    }

    public void setHistory_id(long history_id) {
        this.history_id = history_id;
    }

    public Date getLast_avail() {
        return last_avail;
    }

    public void setLast_avail(Date last_avail) {
        this.last_avail = last_avail;
    }

    public Date getLast_run_start() {
        return last_run_start;
    }

    /**
     * The parameter name differs from the field, but this still sets last_run_start, the value
     * getLast_run_start returns.
     */
    public void setLast_run_start(Date last_run) {
        this.last_run_start = last_run;
    }

    public int getLast_run_result() {
        return last_run_result;
    }

    public void setLast_run_result(int last_run_result) {
        this.last_run_result = last_run_result;
    }

    public Date getLast_run_end() {
        return last_run_end;
    }

    public void setLast_run_end(Date last_run_end) {
        this.last_run_end = last_run_end;
    }

    public String getLast_run_text() {
        return last_run_text;
    }

    public void setLast_run_text(String last_run_text) {
        this.last_run_text = last_run_text;
    }

    public long getSummary_id() {
        return summary_id;
    }

    public void setSummary_id(long summary_id) {
        this.summary_id = summary_id;
    }

    /**
     * Returned as a single char; this class does not check it against any set of codes.
     */
    public char getSummary_interval() {
        return summary_interval;
    }

    public void setSummary_interval(char summary_interval) {
        this.summary_interval = summary_interval;
    }

    /**
     * Held apart from last_run_start and last_run_end; nothing here updates it when those change,
     * so each must be set on its own.
     */
    public Date getLast_run_success() {
        return last_run_success;
    }

    public void setLast_run_success(Date last_run_success) {
        this.last_run_success = last_run_success;
    }
}
