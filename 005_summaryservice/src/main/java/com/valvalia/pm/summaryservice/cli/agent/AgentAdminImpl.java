package com.valvalia.pm.summaryservice.cli.agent;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.prospect.enterprise.api.WmCurrentAgentActivity;
import com.watchmark.prospect.enterprise.api.client.WmAgentActivitySession;
import com.watchmark.prospect.enterprise.api.client.WmAgentActivitySessionHome;

import java.io.IOException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class AgentAdminImpl implements IAgentAdmin
{
    
    /**
     * Instance field, so each AgentAdminImpl obtains its logger keyed by its runtime class.
     */
    Logger _logger = 
        LogHelper.getLogger(this.getClass());
    final String SECURITY_PROTOCOL = "wmLdap";
    static final String SERVICE_HOME = "WmAgentActivityHome";
    
    
    /**
     * Prints the agent type of each current agent activity and returns the state of the first
     * activity of the given agent type.
     * 
     * @param agentType
     * @param user
     * @param pass
     *
     * @return the state of the agent type, or null when it has no activity
     */
    @Override
    public String getAgentTypeState(String agentType, 
                                    String user, 
                                    String pass) throws SummaryServiceException {

        
        /**************************************
        ********* PARAM CHECKING **************
        ***************************************/
        if(agentType == null || agentType.length() == 0){
            // Both null and empty agentType are rejected before any naming lookup.
            throw new IllegalArgumentException("agentType param is null");
        }
        
        
        InitialContext ic = null;
        // Neither the context nor the session is closed or removed after use.
        WmAgentActivitySession soap = null;
        String state = null;
        
        try {
                
            //Get an InitialContext
            ic = getInitialContext(user, pass);
            
            // SERVICE_HOME is static, so reading it through this still resolves to the class
            // constant "WmAgentActivityHome".
            WmAgentActivitySessionHome home =
                    (WmAgentActivitySessionHome)ic.lookup(this.SERVICE_HOME);
            
            //Create a session
            soap = home.create();
            
            //Call the session bean's method
            WmCurrentAgentActivity[] agentReqs = soap.getCurrentAgentActivities();

            //Print the agent type of each activity
            for(int i = 0; i < agentReqs.length; i++){
                System.out.println("activity: " + agentReqs[i].getAgentType());
                if (state == null && agentType.equalsIgnoreCase(agentReqs[i].getAgentType())) {
                    state = agentReqs[i].getState();
                }
            }
        }
            
        catch (Exception e) {
            this._logger.error(e.getMessage(), e);
            throw new SummaryServiceException(e.getMessage(), e);
        }
        
        return state;
    }
    
    private InitialContext getInitialContext(String user,
                                             String password) throws IOException, 
                                                                        NamingException {
        Properties p = new Properties();
        p.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        p.setProperty("java.naming.provider.url", "jnp://naming-host.example:1099");
        p.setProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
        // This second INITIAL_CONTEXT_FACTORY setting replaces the one set above, so the JBoss
        // login factory is the one actually used and the NamingContextFactory value has no effect.
        p.setProperty(Context.INITIAL_CONTEXT_FACTORY,"org.jboss.security.jndi.JndiLoginInitialContextFactory");
        // The login factory takes the principal and credentials from these properties, so user and
        // pass must be set for the lookup to authenticate.
        p.setProperty(Context.SECURITY_PROTOCOL, this.SECURITY_PROTOCOL);
        p.setProperty(Context.SECURITY_PRINCIPAL,user);
        p.setProperty(Context.SECURITY_CREDENTIALS,password);

        return new InitialContext(p);           
    }

}
