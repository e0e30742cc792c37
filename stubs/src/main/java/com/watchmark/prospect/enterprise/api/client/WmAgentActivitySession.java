/*
 * Stand-in for the Watchmark agent activity EJB (outside code, not shipped with this project).
 */
package com.watchmark.prospect.enterprise.api.client;

import java.rmi.RemoteException;

import com.watchmark.prospect.enterprise.api.WmCurrentAgentActivity;

public interface WmAgentActivitySession {

    WmCurrentAgentActivity[] getCurrentAgentActivities() throws RemoteException;
}
