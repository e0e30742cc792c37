/*
 * Stand-in for the Data Availability summary EJB (outside code, not shipped with this project).
 */
package com.valvalia.networkassure.dataavailability.ejb.summary;

import java.util.Date;
import java.util.List;

public interface DaSummaryLocalSession {

    /**
     * The periods of the tables loaded after since, as LoadedTablesTO.
     */
    List getLoadedTablePeriods(List tableNames, Date since) throws Exception;
}
