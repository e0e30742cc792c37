/*
 * Stand-in for the KPI mapping cache dictionary (outside code, not shipped with this project):
 * the dictionary of entities and fields (see WmProspectDictionary) plus the vendor lookup, over
 * a connection that clearConnection() releases.
 */
package com.valvalia.kpi.mapping.service;

import java.sql.Connection;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.expressions.WmDictionaryException;
import com.watchmark.common.expressions.dictionary.WmProspectDictionary;
import com.watchmark.common.expressions.kpi.KPINameParser;

public class KPICacheDictionary extends WmProspectDictionary {

    public KPICacheDictionary(Connection connection) throws WmDictionaryException {
        super(connection);
    }

    /** The wm_vendor id of a vendor; 0 for none. */
    public int findVendorId(String vendorName) throws LocalizedException {
        return new KPINameParser(connection()).findVendorId(vendorName);
    }

    public void clearConnection() {
        setConnection(null);
    }
}
