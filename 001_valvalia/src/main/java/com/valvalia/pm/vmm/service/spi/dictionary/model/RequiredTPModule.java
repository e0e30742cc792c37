package com.valvalia.pm.vmm.service.spi.dictionary.model;

/**
 * The RequiredTPModule identifies a prerequisite: the name, the release number (of the prerequisite),
 * and the minimum required release.
 */
public class RequiredTPModule extends TPModuleIdentifier {

    /**
     * The minimum required version of the techPackModule identified by the
     * techPackModuleName and techPackModuleRelease.
     */
    private String requiredRelease;

    public RequiredTPModule(int id, String name, String release) {
        super(id, name, release, null);
        // The release also serves as the required release, so both compare equal in equals.
        setRequiredRelease(release);
    }

    /**
     * The second argument is stored as both the release and the required release.
     */
    public RequiredTPModule(String thisTechPackName, String dependedName) {

        setName(thisTechPackName);
        setRequiredRelease(dependedName);
        setRelease(dependedName);
    }
    public void setRequiredRelease(String requiredRelease) {
        this.requiredRelease = requiredRelease;
    }

    public String getRequiredRelease() {
        return requiredRelease;
    }

    /**
     * Implement toString to include requiredRelease
     */
    public String toString() {
        return super.toString() + ", Required Release=" + getRequiredRelease();
    }

    /**
     * Compares this RequiredTPModule to the specified Object for equality.
     *
     * @param other The Object to compare with.
     * @return true if the Objects are equal.
     */
    public boolean equals(Object other) {
        if (!(other instanceof RequiredTPModule)) {
            return false;
        }
        // The cast selects the typed overload below rather than recursing into this method.
        return this.equals((RequiredTPModule) other);
    }

    /**
     * Compares this RequiredTPModule to the specified RequiredTPModule for equality.
     *
     * @param other The RequiredTPModule to compare with.
     * @return true if this and the specified objects are equal.
     */
    public boolean equals(RequiredTPModule other) {
        // Throws NullPointerException if the name, release or required release of this object is
        // null.
        return getName().equals(other.getName()) && getRelease().equals(other.getRelease())
            && requiredRelease.equals(other.requiredRelease);
    }

}
