package com.valvalia.pm.vmm.service.spi.archive.model;

import com.valvalia.vmm.dbservice.object.DBObjectType;

/**
 * A view owned by a tech pack.
 */
public class ArchiveViewData extends ArchiveData {

    public ArchiveViewData(int techPackID, String name) {
        // Fixes the type to VIEW; only the tech pack id and name vary.
        super(techPackID, DBObjectType.VIEW, name);
    }
}
