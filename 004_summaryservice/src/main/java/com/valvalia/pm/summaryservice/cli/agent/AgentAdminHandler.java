/*
 * Lazily created singleton that asks the agent admin service for the state of the "summary" agent
 * type and reduces it to a yes or no answer.
 */
package com.valvalia.pm.summaryservice.cli.agent;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

/**
 * Singleton that checks the state of the summary agent.
 */
public class AgentAdminHandler {

	private static AgentAdminHandler _handler;

	protected static CTLogger _logger = LoggingManager.getLogger(AgentAdminHandler.class);

	private AgentAdminHandler() {

	}

	/**
	 * Synchronized, so two first calls at once still create only one instance.
	 */
	public static synchronized AgentAdminHandler getInstance() {

		if (_handler == null) {
			_handler = new AgentAdminHandler();
		}
		return _handler;
	}

	public boolean isSummaryScheduledToRun(String username, String password) throws SummaryServiceException {

		boolean isScheduled = true;

		AgentAdminImpl agentAdmin = new AgentAdminImpl();

		String state = agentAdmin.getAgentTypeState("summary", username, password);

		// Case is ignored, so "RUNNING" counts too; any other state gives false.
		if (state.equalsIgnoreCase("runnable") || state.equalsIgnoreCase("running")) {
			isScheduled = true;
		} else {
			isScheduled = false;
		}
		return isScheduled;
	}

}
