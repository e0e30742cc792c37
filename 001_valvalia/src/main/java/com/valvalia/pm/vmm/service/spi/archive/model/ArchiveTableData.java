package com.valvalia.pm.vmm.service.spi.archive.model;

import com.valvalia.vmm.dbservice.object.DBObjectType;

/**
 * A table owned by a tech pack.
 */
public class ArchiveTableData extends ArchiveData {

    public ArchiveTableData(int techPackID, String name) {
        // Fixes the type to TABLE; only the tech pack id and name vary.
        super(techPackID, DBObjectType.TABLE, name);
    }
}
