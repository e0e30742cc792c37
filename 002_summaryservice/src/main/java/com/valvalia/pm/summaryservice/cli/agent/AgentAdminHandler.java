/*
 * Lazily created singleton that decides whether summaries may run by asking a new AgentAdminImpl
 * for the state of the summary agent type, using the caller's credentials.
 */
package com.valvalia.pm.summaryservice.cli.agent;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;

public class AgentAdminHandler {
	private static AgentAdminHandler _handler = null;
	protected static CTLogger _logger = LoggingManager.getLogger(AgentAdminHandler .class);

	private AgentAdminHandler() {
		super();
	}
	public static synchronized AgentAdminHandler getInstance() {
		if( _handler == null){
			_handler = new AgentAdminHandler();
		}
		return _handler;
	}
	
	/**
	 * Yields true only when the state equals runnable or running, ignoring case; any other state
	 * gives false, and lookup failures arrive as SummaryServiceException.
	 */
	public boolean isSummaryScheduledToRun(String user, String password) throws SummaryServiceException{
		boolean retval = true;
		AgentAdminImpl impl = new AgentAdminImpl();
		String state = impl.getAgentTypeState(IAgentAdmin.SUMMARY_AGENT_TYPE, user, password);
		if( !(state.equalsIgnoreCase(IAgentAdmin.RUNNABLE_STATE) || state.equalsIgnoreCase(IAgentAdmin.RUNNING_STATE))){
			retval = false;
		}
		return retval;
	}

}
