package com.valvalia.pm.vmm.service.spi.archive.model;

import com.valvalia.vmm.dbservice.object.DBObjectType;

/**
 * A sequence owned by a tech pack.
 */
public class ArchiveSequenceData extends ArchiveData {

    public ArchiveSequenceData(int techPackID, String name) {
        // Fixes the type to SEQUENCE; only the tech pack id and name vary.
        super(techPackID, DBObjectType.SEQUENCE, name);
    }
}
