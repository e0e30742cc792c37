package com.valvalia.pm.summaryservice.dto;

import java.util.Date;

/**
 * Links one summarized date to a summary history record.
 */
public class SummarySummarizedDatesDTO {

    /**
     * Both ids start at -1 to mark that they have not been assigned yet.
     */
    private long _summary_date_id = -1;

    private long _summary_history_id = -1;

    private Date _summarized_date;

    /**
     * Getter Function.
     * 
     * @return return summary date.
     */
    public Date getSummarized_date() {
        return _summarized_date;
    }

    /**
     * Setter Function.
     * 
     * @param summarized_date summary date.
     */
    public void setSummarized_date(Date summarized_date) {
        _summarized_date = summarized_date;
    }

    /**
     * Getter Function.
     * 
     * @return return summary date id.
     */
    public long getSummary_date_id() {
        return _summary_date_id;
    }

    /**
     * Setter Function.
     * 
     * @param summary_date_id summary date id.
     */
    public void setSummary_date_id(long summary_date_id) {
        _summary_date_id = summary_date_id;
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
     * @param summary_history_id summary history id.
     */
    public void setSummary_history_id(long summary_history_id) {
        _summary_history_id = summary_history_id;
    }

}
