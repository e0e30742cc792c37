/*
 * Gets the current agent activities from a remote session found through JNDI, logging in with the
 * caller's credentials. It returns the state of the first activity whose agent type matches, or
 * null if none matches. Any failure after the argument check is logged and rethrown as a
 * SummaryServiceException.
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
	
	static final String SERVICE_HOME = "WmAgentActivityHome";


	/**
	 * Checked before any lookup, so this IllegalArgumentException is thrown as is and not wrapped.
	 */
	public String getAgentTypeState(String agentType, String user, String pass) throws SummaryServiceException {
		if (agentType == null || agentType.length() == 0) {
			throw new IllegalArgumentException("agentType param is null");
		}

		InitialContext context = null;
		WmAgentActivitySession agentActivitySession = null;
		// Stays null when no activity matches and is returned that way.
		String state = null;

		try {
			context = getInitialContext(user, pass);
			WmAgentActivitySessionHome agentActiveHome = (WmAgentActivitySessionHome) context.lookup(SERVICE_HOME);
			
			agentActivitySession = agentActiveHome.create();
			
			  WmCurrentAgentActivity[] activities =
	                agentActivitySession.getCurrentAgentActivities();

			  // Each current activity's agent type is written to standard output; the first
			  // activity of agentType gives the state.
			  for (int i=0; i < activities.length; i++) {
				  
				  System.out.println("activity: " + activities[i].getAgentType());
				  // The null test keeps the first match; later activities of the same type are
				  // still printed but ignored.
				  if (state == null && agentType.equalsIgnoreCase(activities[i].getAgentType())) {
					  state = activities[i].getState();
				  }
			  }
			  
			  
		} catch (Exception e) {
			_logger.error(e.getMessage(), e);
			
			// Also wraps failures from context creation, lookup and session creation.
			throw new SummaryServiceException(e.getMessage(), e);
		}

		return state;
	}

	/**
	 * Creates a JNDI context that logs in with the given credentials.
	 */
	private InitialContext getInitialContext(String user, String password) throws IOException, NamingException {
		Properties props = new Properties();
		props.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		props.setProperty("java.naming.provider.url", "jnp://naming-host.example:1099");
		props.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming" + ":" + "org.jnp.interfaces");
		// Uses the same key as the earlier line; Properties keeps the later value, so the JBoss
		// login factory is the one used.
		props.setProperty("java.naming.factory.initial", "org.jboss.security.jndi.JndiLoginInitialContextFactory");
		props.setProperty("java.naming.security.protocol", SECURITY_PROTOCOL);
		// Properties is a Hashtable, so a null user or password throws NullPointerException here,
		// which the caller's catch turns into a SummaryServiceException.
		props.setProperty("java.naming.security.principal", user);
		props.setProperty("java.naming.security.credentials", password);

		InitialContext context = new InitialContext(props);
		return context;
	}

}
