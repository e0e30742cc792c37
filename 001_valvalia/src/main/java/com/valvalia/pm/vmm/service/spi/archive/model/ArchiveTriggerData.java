package com.valvalia.pm.vmm.service.spi.archive.model;

import com.valvalia.vmm.dbservice.object.DBObjectType;

/**
 * A trigger owned by a tech pack.
 */
public class ArchiveTriggerData extends ArchiveData {

    public ArchiveTriggerData(int techPackID, String name) {
        // Fixes the type to TRIGGER; only the tech pack id and name vary.
        super(techPackID, DBObjectType.TRIGGER, name);
    }
}
