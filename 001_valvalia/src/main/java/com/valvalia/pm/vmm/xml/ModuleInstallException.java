package com.valvalia.pm.vmm.xml;

/**
 * Raised when a tech pack module cannot be installed (already installed, missing directory...).
 * Not a VMMException: the XML processing passes it on unchanged.
 */
public class ModuleInstallException extends Exception {

    /** Name of the tech pack concerned, or null when unknown */
    private final String techpackName;

    /**
     * The tech pack name is then null.
     */
    public ModuleInstallException(String msg) {
        this(msg, null);
    }

    /**
     * techpackName may be null when the tech pack is not known.
     */
    public ModuleInstallException(String msg, String techpackName) {
        super(msg);
        this.techpackName = techpackName;
    }

    public String getTechpackName() {
        return techpackName;
    }
}
