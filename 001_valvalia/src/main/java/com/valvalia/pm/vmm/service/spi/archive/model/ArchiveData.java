package com.valvalia.pm.vmm.service.spi.archive.model;

import com.valvalia.vmm.dbservice.object.DBObjectType;

/**
 * One database object owned by a tech pack: its tech pack id, type and name.
 */
public class ArchiveData {

    /**
     * All fields are final. The type has no getter, so it shows only in toString and the subclass.
     */
    private final int techPackID;
    private final DBObjectType type;
    private final String name;

    public ArchiveData(int techPackID, DBObjectType type, String name) {
        this.techPackID = techPackID;
        this.type = type;
        this.name = name;
    }

    public int getTechPackID() {
        return techPackID;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return "[ (techPackID, " + techPackID + ") (type, " + type + ") (name, " + name + ") ]";
    }
}
