/*
 * Reads the current state of an agent type from a remote activity session. It logs into a JNDI
 * naming service with the given user and password, looks up the session home, creates a session
 * and scans the reported activities. Failures after the argument check are logged and rethrown as
 * SummaryServiceException, while getInitialContext only builds the naming environment.
 */
package com.valvalia.pm.summaryservice.cli.agent;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.prospect.enterprise.api.WmCurrentAgentActivity;
import com.watchmark.prospect.enterprise.api.client.WmAgentActivitySession;
import com.watchmark.prospect.enterprise.api.client.WmAgentActivitySessionHome;

import java.io.IOException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class AgentAdminImpl implements IAgentAdmin {
    Logger _logger = LogHelper.getLogger(getClass());
	final String SECURITY_PROTOCOL = "wmLdap";
	final static String SERVICE_HOME = "WmAgentActivityHome";
	
	/* (non-Javadoc)
	 * @see com.valvalia.pm.summaryservice.cli.agent.IAgentAdmin#getAgentTypeState(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String getAgentTypeState(String agentType, String user, String pass) throws SummaryServiceException {
		// A null or empty type fails fast with IllegalArgumentException, which is not wrapped
		// because it is thrown before the try.
		if( agentType == null || agentType.length()==0){
			throw new IllegalArgumentException("agentType param is null");
		}
		InitialContext context = null;
		WmAgentActivitySession remote = null;
		String state = null;
		try {
			context = getInitialContext(user, pass);
			WmAgentActivitySessionHome home = (WmAgentActivitySessionHome) context.lookup(SERVICE_HOME);
			remote = home.create();
			// Each activity is printed; the first one of agentType gives the state.
			WmCurrentAgentActivity [] states = remote.getCurrentAgentActivities();
			for( int i = 0; i < states.length; i++){
				System.out.println("activity: "+states[i].getAgentType());
				if( state == null && agentType.equalsIgnoreCase(states[i].getAgentType())){
					state = states[i].getState();
				}
			}
		} catch (Exception e) {
			_logger.error(e.getMessage(), e);
			throw new SummaryServiceException(e.getMessage(), e);
		}
		// null when the agent type has no activity
		return state; 
	}

	/**
	 * Builds a JBoss naming environment whose login factory sends user and password as principal
	 * and credentials. Properties rejects null values, so a null user or password throws
	 * NullPointerException here, and the caller wraps it.
	 */
	private InitialContext getInitialContext(String user, String password) throws IOException, NamingException{
			Properties env = new Properties();
			env.setProperty("java.naming.factory.initial",
							"org.jnp.interfaces.NamingContextFactory");
			env.setProperty("java.naming.provider.url",
							"jnp://jndi-server.example:1099");
			env.setProperty("java.naming.factory.url.pkgs",
							"org.jboss.naming:org.jnp.interfaces");
			env.setProperty("java.naming.factory.initial",
							"org.jboss.security.jndi.JndiLoginInitialContextFactory");
			env.setProperty("java.naming.security.protocol", SECURITY_PROTOCOL);
			env.setProperty("java.naming.security.principal", user);
			env.setProperty("java.naming.security.credentials", password);
			return new InitialContext(env);
	}


}
