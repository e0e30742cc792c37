/*
 * Mutable holder for one discriminator's name, short name and description, filled through setters
 * and passed in arrays to the DescriminatorService create methods.
 */
package com.valvalia.pm.vmm.service.spi.descriminator.model;

/**
 * A discriminator (vendor, technology, subsystem or qualifier): name, short name, description.
 */
public class DescriminatorData {

    private String name = null;
    private String shortName = null;
    private String description = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prints all three fields even when they are null, for example [ (name, X) (shortName, null)
     * (description, null) ].
     */
    public String toString() {
        return "[ (name, " + name + ") (shortName, " + shortName + ") (description, " + description + ") ]";
    }
}
