/*
 * Value holder that names a techpack module by numeric id, name, release and compatible release,
 * with an id of -1 whenever none is given.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

public class TPModuleIdentifier
{
    private int id;
    private String name;
    private String release;
    private String compatibleRelease;
    
    public TPModuleIdentifier(final String name, final String release, final String compatibleRelease) {
        this.id = -1;
        this.name = name;
        this.release = release;
        this.compatibleRelease = compatibleRelease;
    }
    
    /**
     * Delegates to the three-argument constructor and then replaces the -1 id it set.
     */
    public TPModuleIdentifier(final int id, final String name, final String release, final String compatibleRelease) {
        this(name, release, compatibleRelease);
        this.id = id;
    }
    
    /**
     * Every field is unset: the id is -1 and the strings are null.
     */
    public TPModuleIdentifier() {
        this(-1, null, null, null);
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getRelease() {
        return this.release;
    }
    
    public void setRelease(final String release) {
        this.release = release;
    }
    
    public String getCompatibleRelease() {
        return this.compatibleRelease;
    }
    
    public void setCompatibleRelease(final String compatibleRelease) {
        this.compatibleRelease = compatibleRelease;
    }
    
    public int getID() {
        return this.id;
    }
    
    public void setID(final int id) {
        this.id = id;
    }
    
    @Override
    public String toString() {
        // TPModuleInfo uses this as its toString and as the first line of fullString; null fields
        // print as "null".
        return new StringBuffer().append("NAME=").append(this.name).append(", RELEASE=").append(this.release).append(", ID=").append(this.id).append(", Compatible Release= ").append(this.compatibleRelease).toString();
    }
}
