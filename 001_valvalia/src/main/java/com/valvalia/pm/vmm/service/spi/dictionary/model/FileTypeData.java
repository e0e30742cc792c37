/*
 * Mutable bean describing one loader file type of a tech pack, filled field by field through
 * setters. Every value starts null except the table list, which starts empty so callers can add
 * names without calling a setter. toString gives a partial summary for logging.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A loader file type of a tech pack and the names of the tables its files load.
 */
public class FileTypeData {

    private String name = null;
    private String frequency = null;
    private String fileDescription = null;
    private String entityName = null;
    private String vendor = null;
    private String moduleName = null;
    private String fileExtension = null;
    /**
     * A Boolean rather than a boolean, so null can mean the choice was never made, apart from true
     * or false.
     */
    private Boolean generateLoader = null;
    /** Table names (String) */
    private List tables = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public Boolean getGenerateLoader() {
        return generateLoader;
    }

    public void setGenerateLoader(Boolean generateLoader) {
        this.generateLoader = generateLoader;
    }

    /**
     * Returns the held list itself, so adding to it changes this object.
     */
    public List getTables() {
        return tables;
    }

    /**
     * Replaces the list outright; after a null argument, getTables returns null.
     */
    public void setTables(List tables) {
        this.tables = tables;
    }

    /**
     * Leaves out the description, the file extension and the generate-loader flag; a null table
     * list prints as null.
     */
    public String toString() {
        return "[ (name, " + name + ") (frequency, " + frequency + ") (entity, " + entityName
                + ") (vendor, " + vendor + ") (module, " + moduleName + ") (tables, " + tables + ") ]";
    }
}
