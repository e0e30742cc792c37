/*
 * Contract for reading an agent type's state with credentials; AgentAdminHandler compares the type
 * and state strings without regard to case.
 */
package com.valvalia.pm.summaryservice.cli.agent;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

public interface IAgentAdmin {
	String SUMMARY_AGENT_TYPE = "summary";
	String RUNNABLE_STATE = "runnable";
	String RUNNING_STATE = "running";
	String SCHEDULED_STATE = "scheduled";

	public String getAgentTypeState(String type, String user, String pass)  throws SummaryServiceException;
}
