package com.valvalia.pm.vmm.service.spi.network.transfer;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

/**
 * CLASS
 * ExtendEntityData
 * 
 * PURPOSE
 * Base class for transfer data that refers to an entity
 * 
 *
 */
public abstract class ExtendEntityData
{
  /**
   * Created per instance with the runtime subclass, so log output is attributed to the concrete
   * transfer class.
   */
  protected final CTLogger logger = LoggingManager.getLogger(this.getClass());
    
    // member variables

    protected String       entity                        = null;


    /**
     * copies the entity extension attributes from another instance
     * 
     * @param src
     */
    protected void copyEntityExtensionAttributes(ExtendEntityData src)
    {
        // Copies only the entity name; subclasses must copy their own fields themselves.
        entity = src.entity;
    }

    /**
     * sets name of entity
     * 
     * @param name - entity name
     */
    public void setEntity(String name)
    {
        entity = name;
    }

    /**
     * get entity
     * 
     * @return entity
     */
    public String getEntity()
    {
        return entity;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[ ");
        buffer.append("(" + "entityname" + ", " + entity + ") ");
        buffer.append(" ]");
        return buffer.toString();        
    }

}
