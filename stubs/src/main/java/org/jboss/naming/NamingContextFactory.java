/*
 * Stand-in for the JBoss naming context factory (a host: the application server's JNDI; outside
 * code, not shipped with this project). The services run in this process, so the provider URL
 * is not used. Bound names:
 *   WmAgentActivityHome  the agent activity service (AgentActivityHost, agent task file)
 *   DaSummarySession     the Data Availability service (DaSummaryHost, da_loaded_tables)
 */
package org.jboss.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import com.valvalia.networkassure.dataavailability.ejb.summary.DaSummaryHost;
import com.watchmark.prospect.enterprise.api.AgentActivityHost;

public class NamingContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable env) throws NamingException {
        // The environment is ignored, so every caller gets the same two services.
        return new HostContext();
    }

    /** A context that only looks up the bound services. */
    static class HostContext extends InitialContext {

        HostContext() throws NamingException {
            super(true);
        }

        public Object lookup(String name) throws NamingException {
            if ("WmAgentActivityHome".equals(name)) {
                return new AgentActivityHost();
            }
            if ("DaSummarySession".equals(name)) {
                return new DaSummaryHost();
            }
            throw new NameNotFoundException(name + " not bound");
        }
    }
}
