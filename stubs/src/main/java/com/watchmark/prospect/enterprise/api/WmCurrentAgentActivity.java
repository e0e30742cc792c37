/*
 * Stand-in for the Watchmark agent activity value (outside code, not shipped with this project):
 * one agent task of the application server (see AgentActivityHost).
 */
package com.watchmark.prospect.enterprise.api;

import java.io.Serializable;

public class WmCurrentAgentActivity implements Serializable {

    private final int id;
    private final String agentType;
    private final String state;

    public WmCurrentAgentActivity(int id, String agentType, String state) {
        this.id = id;
        this.agentType = agentType;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getAgentType() {
        return agentType;
    }

    public String getState() {
        return state;
    }
}
