package com.valvalia.pm.summaryservice.model;

/**
 * Class LastRun: the start, end and result of the last run of one summary interval.
 */
public class LastRun implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.util.Date _startTime;

    private java.util.Date _endTime;

    /**
     * The result as text; "1" means successful.
     */
    private java.lang.String _result;

    private java.lang.String _reason;

    private java.util.Date _lastRunSuccess;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public LastRun() {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    public java.util.Date getEndTime() {
        return this._endTime;
    } // -- java.util.Date getEndTime()

    public java.util.Date getLastRunSuccess() {
        return this._lastRunSuccess;
    } // -- java.util.Date getLastRunSuccess()

    public java.lang.String getReason() {
        return this._reason;
    } // -- java.lang.String getReason()

    public java.lang.String getResult() {
        return this._result;
    } // -- java.lang.String getResult()

    public java.util.Date getStartTime() {
        return this._startTime;
    } // -- java.util.Date getStartTime()

    public void setEndTime(final java.util.Date endTime) {
        this._endTime = endTime;
    } // -- void setEndTime(java.util.Date)

    public void setLastRunSuccess(final java.util.Date lastRunSuccess) {
        this._lastRunSuccess = lastRunSuccess;
    } // -- void setLastRunSuccess(java.util.Date)

    public void setReason(final java.lang.String reason) {
        this._reason = reason;
    } // -- void setReason(java.lang.String)

    public void setResult(final java.lang.String result) {
        this._result = result;
    } // -- void setResult(java.lang.String)

    public void setStartTime(final java.util.Date startTime) {
        this._startTime = startTime;
    } // -- void setStartTime(java.util.Date)

}
