/*
 * Stand-in for the Watchmark data dictionary agent invoker (outside code, not shipped with this
 * project): requests a run of the DICTIONARY agent task, which refreshes the UI data
 * dictionary, in the agent task file of the agent activity host (see AgentActivityHost).
 */
package com.watchmark.prospect.enterprise.api.datadictionary;

import java.io.IOException;
import java.sql.Connection;

import com.watchmark.prospect.enterprise.api.AgentActivityHost;

public class DataDictionaryAgentInvoker {

    public static final String AGENT_TYPE = "DICTIONARY";

    public DataDictionaryAgentInvoker(Connection dml) {
    }

    public void runDictionaryAgent() throws IOException {
        AgentActivityHost.requestRun(AGENT_TYPE);
    }
}
