package com.valvalia.pm.summaryservice.model;

import com.valvalia.pm.summaryservice.model.types.IntervalSrcType;
import com.valvalia.pm.summaryservice.model.types.IntervalType;

import org.exolab.castor.xml.NodeType;

/**
 * Class IntervalDescriptor: the Castor descriptor of Interval, written as
 * &lt;interval type="weekly" source="daily"/&gt;.
 */
public class IntervalDescriptor extends ModelDescriptor {

    public IntervalDescriptor() {
        super(Interval.class, "interval");
        addProperty(IntervalType.class, "Type", NodeType.Attribute);
        addProperty(IntervalSrcType.class, "Source", NodeType.Attribute);
    }

}
