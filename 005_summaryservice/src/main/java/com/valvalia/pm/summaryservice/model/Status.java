package com.valvalia.pm.summaryservice.model;

import com.valvalia.pm.summaryservice.model.types.IntervalType;

import org.exolab.castor.types.Date;

/**
 * Class Status: the data availability and last run of one interval of a summary.
 */
public class Status implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private IntervalType _interval;

    private Date _firstAvailable;

    private Date _lastAvailable;

    private LastRun _lastRun;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public Status() {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    public Date getFirstAvailable() {
        return this._firstAvailable;
    } // -- Date getFirstAvailable()

    public IntervalType getInterval() {
        return this._interval;
    } // -- IntervalType getInterval()

    public Date getLastAvailable() {
        return this._lastAvailable;
    } // -- Date getLastAvailable()

    public LastRun getLastRun() {
        return this._lastRun;
    } // -- LastRun getLastRun()

    public void setFirstAvailable(final Date firstAvailable) {
        this._firstAvailable = firstAvailable;
    } // -- void setFirstAvailable(Date)

    public void setInterval(final IntervalType interval) {
        this._interval = interval;
    } // -- void setInterval(IntervalType)

    public void setLastAvailable(final Date lastAvailable) {
        this._lastAvailable = lastAvailable;
    } // -- void setLastAvailable(Date)

    public void setLastRun(final LastRun lastRun) {
        this._lastRun = lastRun;
    } // -- void setLastRun(LastRun)

}
