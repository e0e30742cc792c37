package com.valvalia.pm.summaryservice.dto;

import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;

/**
 * Summary definition.
 * 
 */
public class SummaryDefinitionDTO {

    private long summary_id;

    private String summary_name = null;

    /**
     * -1 stands for no user until one is set.
     */
    private int user_id = -1;

    private String summary;

    public SummaryDefinitionDTO() {
    }

    /**
     * Constructor Function.
     * 
     * @param summary_id summary_id.
     * @param summary_name summary name.
     * @param user_id user id.
     * @param summary summary definition.
     */
    public SummaryDefinitionDTO(long summary_id, String summary_name, int user_id, String summary) {
        this.summary_id = summary_id;
        this.summary_name = summary_name;
        this.user_id = user_id;
        this.summary = summary;
    }

    /**
     * Getter Function.
     * 
     * @return summary definition.
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Setter FUnction.
     * 
     * @param summary set summary definition.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Getter Function.
     * 
     * @return summary_id.
     */
    public long getSummary_id() {
        return summary_id;
    }

    /**
     * Setter Function.
     * 
     * @param summary_id set summary_id.
     */
    public void setSummary_id(long summary_id) {
        this.summary_id = summary_id;
    }

    /**
     * Getter Function.
     * 
     * @return summary name.
     */
    public String getSummary_name() {
        return summary_name;
    }

    /**
     * Setter Function.
     * 
     * @param summary_name set sumary name.
     */
    public void setSummary_name(String summary_name) {
        this.summary_name = summary_name;
    }

    /**
     * Getter Function.
     * 
     * @return user id.
     */
    public int getUser_id() {
        return user_id;
    }

    /**
     * Setter Function.
     * 
     * @param user_id set user id.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Decided by SummaryServiceUtils from this object's own contents, not stored in a field, so it
     * reflects the current state at the time of the call.
     */
    public boolean isComplex() {
        return SummaryServiceUtils.isComplexSummary(this);
    }
}
