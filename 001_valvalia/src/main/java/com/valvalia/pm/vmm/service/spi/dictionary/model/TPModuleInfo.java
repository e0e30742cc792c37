/*
 * Describes an installed techpack module. Its identity (name, release, id and compatible release)
 * lives in a TPModuleIdentifier that this object owns, and is read and written through delegating
 * accessors. Vendor, technology, version, time and flag fields are held directly. The required and
 * dependent module lists start empty and are filled through addRequiredTPM or replaced through the
 * setters. toString gives only the identifier line, while fullString builds a multi-line report
 * that skips unset optional fields and zero timestamps.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TPModuleInfo
{
    /**
     * Created in the constructor and never replaced, so the delegating accessors never meet null;
     * the getter hands out this same object, so edits made through it change this info.
     */
    private TPModuleIdentifier moduleIdentifier;
    private String techpack;
    private String version;
    private String vendorVersion;
    private String vendorShortName;
    private String technology;
    private String vendor;
    private String subSystem;
    /**
     * Install and update times are milliseconds since the epoch, as Calendar.setTimeInMillis reads
     * them; 0 counts as unset and hides the line in fullString.
     */
    private long installDate;
    private long lastUpdateTime;
    private boolean patchedFlag;
    private long patchTime;
    private List requiredTPMList;
    private List dependentTPMList;
    private String dropFile;
    private boolean customisedFlag;
    /**
     * Pattern of day, short month name, four-digit year and 24-hour time, in the default locale
     * and time zone.
     */
    private final SimpleDateFormat dateFormat;
    
    public TPModuleInfo() {
        this.techpack = null;
        this.version = null;
        this.vendorVersion = null;
        this.vendorShortName = null;
        this.technology = null;
        this.vendor = null;
        this.subSystem = null;
        this.installDate = 0L;
        this.lastUpdateTime = 0L;
        this.patchedFlag = false;
        this.patchTime = 0L;
        this.requiredTPMList = null;
        this.dependentTPMList = null;
        this.dropFile = null;
        this.customisedFlag = false;
        this.dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss");
        this.moduleIdentifier = new TPModuleIdentifier();
        // The lists set to null above are replaced here, so a new info always starts with two
        // empty lists.
        this.dependentTPMList = new ArrayList();
        this.requiredTPMList = new ArrayList();
    }
    
    public TPModuleIdentifier getTPModuleIdentifier() {
        return this.moduleIdentifier;
    }
    
    public String getDropFile() {
        return this.dropFile;
    }
    
    public void setDropFile(final String dropFile) {
        this.dropFile = dropFile;
    }
    
    public long getInstallDate() {
        return this.installDate;
    }
    
    public void setInstallDate(final long installDate) {
        this.installDate = installDate;
    }
    
    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }
    
    public void setLastUpdateTime(final long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
    
    /**
     * Appends to whatever list is current, including one handed over by setRequiredTPMList; if
     * that list is null, this throws NullPointerException.
     */
    public void addRequiredTPM(final RequiredTPModule requiredTPM) {
        this.requiredTPMList.add(requiredTPM);
    }
    
    /**
     * Stores the caller's list itself, so later changes made on either side are shared.
     */
    public void setRequiredTPMList(final List requiredList) {
        this.requiredTPMList = requiredList;
    }
    
    public List getRequiredTPMList() {
        return this.requiredTPMList;
    }
    
    public List getDependentTPMList() {
        return this.dependentTPMList;
    }
    
    public void setDependentTPMList(final List dependencyList) {
        this.dependentTPMList = dependencyList;
    }
    
    public String getTechnology() {
        return this.technology;
    }
    
    public void setTechnology(final String techs) {
        this.technology = techs;
    }
    
    /**
     * Name, release, id and compatible release are kept only in the identifier, never in fields of
     * this class.
     */
    public String getName() {
        return this.moduleIdentifier.getName();
    }
    
    public void setName(final String name) {
        this.moduleIdentifier.setName(name);
    }
    
    public String getVendorVersion() {
        return this.vendorVersion;
    }
    
    public void setVendorVersion(final String vendorVersion) {
        this.vendorVersion = vendorVersion;
    }
    
    public String getVersion() {
        return this.version;
    }
    
    public void setVersion(final String version) {
        this.version = version;
    }
    
    public String getVendor() {
        return this.vendor;
    }
    
    public void setVendor(final String vendor) {
        this.vendor = vendor;
    }
    
    public String getVendorShortName() {
        return this.vendorShortName;
    }
    
    public void setVendorShortName(final String vendorShortName) {
        this.vendorShortName = vendorShortName;
    }
    
    public String getRelease() {
        return this.moduleIdentifier.getRelease();
    }
    
    public void setRelease(final String release) {
        this.moduleIdentifier.setRelease(release);
    }
    
    public String getSubSystem() {
        return this.subSystem;
    }
    
    public void setSubSystem(final String subSystem) {
        this.subSystem = subSystem;
    }
    
    public String getTechpack() {
        return this.techpack;
    }
    
    public void setTechpack(final String techpack) {
        this.techpack = techpack;
    }
    
    @Override
    public String toString() {
        return this.moduleIdentifier.toString();
    }
    
    /**
     * Subsystem and vendor version lines appear only when they are non-null, and the install and
     * update lines only when they are non-zero; the two lists print through their own toString,
     * and patchTime is not shown.
     */
    public String fullString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(new StringBuffer().append(this.moduleIdentifier.toString()).append("\n").toString());
        buf.append(new StringBuffer().append("Techpack:\t\t").append(this.techpack).append(" (").append(this.version).append(")\n").toString());
        buf.append(new StringBuffer().append("Technology:\t\t").append(this.technology).append("\n").toString());
        if (this.subSystem != null) {
            buf.append(new StringBuffer().append("Subsystem:\t\t").append(this.subSystem).append("\n").toString());
        }
        buf.append(new StringBuffer().append("Vendor:\t\t").append(this.vendor).append(" (").append(this.vendorShortName).append(")\n").toString());
        if (this.vendorVersion != null) {
            buf.append(new StringBuffer().append("Vendor Version:\t").append(this.vendorVersion).append("\n").toString());
        }
        buf.append("REQUIRED ");
        buf.append(this.requiredTPMList);
        buf.append("\nDEPENDENT ");
        buf.append(this.dependentTPMList);
        // A Calendar turns the millisecond value into a Date for the formatter.
        if (this.installDate != 0L) {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(this.installDate);
            buf.append(new StringBuffer().append("\nInstalled : \t\t").append(this.dateFormat.format(cal.getTime())).append("\n").toString());
        }
        if (this.lastUpdateTime != 0L) {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(this.lastUpdateTime);
            buf.append(new StringBuffer().append("\nUpdated: \t\t").append(this.dateFormat.format(cal.getTime())).append("\n").toString());
        }
        buf.append(new StringBuffer().append("\n patched: ").append(this.isPatchedFlag()).toString());
        buf.append(new StringBuffer().append("\n customized?: ").append(this.isCustomisedFlag()).toString());
        return buf.toString();
    }
    
    public int getID() {
        return this.moduleIdentifier.getID();
    }
    
    public void setID(final int id) {
        this.moduleIdentifier.setID(id);
    }
    
    public boolean isCustomisedFlag() {
        return this.customisedFlag;
    }
    
    public void setCustomisedFlag(final boolean customisedFlag) {
        this.customisedFlag = customisedFlag;
    }
    
    public boolean isPatchedFlag() {
        return this.patchedFlag;
    }
    
    public void setPatchedFlag(final boolean patchedFlag) {
        this.patchedFlag = patchedFlag;
    }
    
    public long getPatchTime() {
        return this.patchTime;
    }
    
    public void setPatchTime(final long patchTime) {
        this.patchTime = patchTime;
    }
    
    public String getCompatibleRelease() {
        return this.moduleIdentifier.getCompatibleRelease();
    }
    
    public void setCompatibleRelease(final String compatibleRelease) {
        this.moduleIdentifier.setCompatibleRelease(compatibleRelease);
    }
}
