/*
 * Stand-in for the JBoss login naming context factory (a host: the application server's JNDI;
 * outside code, not shipped with this project). As the naming context factory, for a caller that
 * names a principal. There is no user store here, so the credentials are not checked.
 */
package org.jboss.security.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import org.jboss.naming.NamingContextFactory;

public class JndiLoginInitialContextFactory extends NamingContextFactory {

    public Context getInitialContext(Hashtable env) throws NamingException {
        Object principal = env == null ? null : env.get(Context.SECURITY_PRINCIPAL);
        if (principal == null || principal.toString().length() == 0) {
            throw new NoPermissionException("No principal given for the JNDI login");
        }
        return super.getInitialContext(env);
    }
}
