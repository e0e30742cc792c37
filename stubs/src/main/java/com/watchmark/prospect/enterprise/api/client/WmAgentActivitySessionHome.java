/*
 * Stand-in for the Watchmark agent activity EJB home (outside code, not shipped with this
 * project), bound under "WmAgentActivityHome" by the JNDI stand-in.
 */
package com.watchmark.prospect.enterprise.api.client;

import java.rmi.RemoteException;

public interface WmAgentActivitySessionHome {

    WmAgentActivitySession create() throws RemoteException;
}
