/*
 * Maps Status to a Castor element named status, with its interval as an attribute and its
 * availability dates and last run as child elements, each registered through addProperty.
 */
package com.valvalia.pm.summaryservice.model;

import com.valvalia.pm.summaryservice.model.types.IntervalType;

import org.exolab.castor.types.Date;
import org.exolab.castor.xml.NodeType;

/**
 * Class StatusDescriptor: the Castor descriptor of Status, e.g. &lt;status
 * interval="daily"&gt;&lt;first-available&gt;2009-02-01&lt;/first-available&gt;...&lt;last-run&gt;...
 */
public class StatusDescriptor extends ModelDescriptor {

    public StatusDescriptor() {
        super(Status.class, "status");
        addProperty(IntervalType.class, "Interval", NodeType.Attribute);
        // These use Castor's Date type, not java.util.Date, matching the fields of Status.
        addProperty(Date.class, "FirstAvailable", NodeType.Element);
        addProperty(Date.class, "LastAvailable", NodeType.Element);
        addProperty(LastRun.class, "LastRun", NodeType.Element);
    }

}
