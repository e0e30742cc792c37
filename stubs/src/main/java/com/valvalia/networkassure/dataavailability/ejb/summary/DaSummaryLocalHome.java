/*
 * Stand-in for the Data Availability summary EJB local home (outside code, not shipped with
 * this project), bound under "DaSummarySession" by the JNDI stand-in.
 */
package com.valvalia.networkassure.dataavailability.ejb.summary;

public interface DaSummaryLocalHome {

    DaSummaryLocalSession create();
}
