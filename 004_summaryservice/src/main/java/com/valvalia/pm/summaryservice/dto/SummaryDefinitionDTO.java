/*
 * Holds one summary definition, with its id, name, owning user, summary text, complexity flag,
 * enabled flag and priority, as plain getters and setters. The four-argument constructor leaves
 * the complexity flag, enabled and priority at their defaults.
 */
package com.valvalia.pm.summaryservice.dto;

public class SummaryDefinitionDTO {

    public SummaryDefinitionDTO() {
    }

    public SummaryDefinitionDTO(long summary_id, String summary_name,
                                int user_id, String summary) {
        this.summary_id = summary_id;
        this.summary_name = summary_name;
        this.user_id = user_id;
        this.summary = summary;
    }

    private long summary_id;
    private String summary_name = null;
    /**
     * -1 stays as the user id when the no-argument constructor is used and no setter is called.
     */
    private int user_id = -1;
    private String summary;
    private boolean isComplex = false;

    private boolean enabled = false;

    /**
     * -1 marks a priority that was never set; the four-argument constructor leaves it there.
     */
    private int priority = -1;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getSummary_id() {
        return summary_id;
    }

    public void setSummary_id(long summary_id) {
        this.summary_id = summary_id;
    }

    public String getSummary_name() {
        return summary_name;
    }

    public void setSummary_name(String summary_name) {
        this.summary_name = summary_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isComplex() {
        return isComplex;
    }

    public void setComplex(boolean complex) {
        this.isComplex = complex;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Joins name, priority and complexity flag, so a definition named daily with priority 3 and
     * complex set prints "daily, 3, true", and an unset one prints "null, -1, false".
     */
    public String toString() {
        return summary_name + ", " + priority + ", " + isComplex;
    }
}
