package com.valvalia.pm.vmm.service.spi.archive;

import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveDetailsException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;

/**
 * Keeps the record of the database objects (tables, views, sequences, triggers) a tech pack owns.
 */
public interface ArchiveService {

    /**
     * Refreshes the archive of the objects of the given tech pack.
     */
    public void updateArchiveDetails(TPModuleInfo tpModuleInfo) throws ArchiveDetailsException;
}
