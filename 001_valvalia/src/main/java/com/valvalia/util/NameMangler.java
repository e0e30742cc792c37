package com.valvalia.util;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.util.mangler.DefaultSQLPersister;
import com.valvalia.util.mangler.DefaultSmasher;
import com.valvalia.util.mangler.Mangler;
import com.valvalia.util.mangler.ManglingPersister;

import java.sql.Connection;

/**
 * PM POM to Mapping name mangler.
 * <p>
 * This facade for the mangler framework wraps the persister and specific mangler to provide
 * a context based name mangler.
 *
 */
public class NameMangler {

    private static final CTLogger logger = LoggingManager.getLogger(NameMangler.class);

    private Mangler innerMangler = null;
    private ManglingPersister persister = null;

    /** maximum length of a mangled name */
    private static final int MAX_LENGTH = 30;
    
    /** have the updates already been saved? */
    private boolean finished = false;

    /**
     * create a mangler for the VMM.
     * <p>
     * The mapping is persisted through a SQL persister, which is why a connection is required.
     * 
     * @param connection
     * @throws RuntimeException if a mangler cannot be created
     */
    public NameMangler(Connection connection) throws RuntimeException {
        // Rejected here, before any persister is built, so a bad caller fails at construction
        // rather than on the first load or save.
        if (connection == null) {
            throw new RuntimeException(NameMangler.class
                    + " (construtor) the specified connection cannot be null");
        }
        // create the persister and the mangler
        try {
            persister = new DefaultSQLPersister(connection);
            innerMangler = new Mangler(new DefaultSmasher(true, false), true, false, false);
        } catch (Exception e) {
            String errorMessage = "Unable to create mangler for the VMM. Reason: " + e.getMessage();
            throw new RuntimeException(errorMessage, e);
        }
    }

    /**
     * load a context
     * 
     * @param context
     * @throws VMMException
     */
    public synchronized void loadContext(String context) throws VMMException {
        try {
            // Any failure, checked or not, is rethrown as VMMException with the original as its
            // cause.
            innerMangler.load(context, persister);
        } catch (Exception e) {
            String errorMessage = "Unable to create mangler for the VMM. Reason: " + e.getMessage();
            throw new VMMException(errorMessage, e);
        }
    }

    /**
     * Mangles a table/column pair
     * 
     * @param table
     * @param field
     * @return the mangled value for this canonical name
     */
    public String mangle(String table, String field) throws NullPointerException {
        // Not synchronized, unlike loadContext and finish, so calls that overlap a load or a save
        // reach the inner mangler without this object's lock. Every result is capped at MAX_LENGTH
        // (30) characters.
        return innerMangler.mangle(table, field, MAX_LENGTH);
    }
    
    
    
    public synchronized void finish() throws VMMException {
        
        // A second finish, after a successful save, only logs at debug level and returns, so
        // updates are written to the persister at most once.
        if (this.finished) {
            if (logger.isDebug1On()){
                logger.debug1("WARN, name mangler was already synced with the persistence layer, doing nothing!");
            }
            return;
        }
        try {
            this.innerMangler.saveUpdates(this.persister);
            // Set only after saveUpdates returns, so a failed save leaves finished false and a
            // later finish tries the whole save again.
            this.finished = true;
        } catch (Exception e) {
            String errorMessage = "Unable to persist mangler for the VMM. Reason: " + e.getMessage();
            throw new VMMException(errorMessage, e);
        }
        if (logger.isDebug1On()) {
            logger.debug1("name mangler successfully synced with the persistence layer");
        }
    }
    
}
