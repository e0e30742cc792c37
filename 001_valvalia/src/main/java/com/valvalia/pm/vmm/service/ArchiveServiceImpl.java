package com.valvalia.pm.vmm.service;

import com.valvalia.pm.vmm.service.spi.archive.ArchiveService;
import com.valvalia.pm.vmm.service.spi.archive.dao.ArchiveServiceDAO;
import com.valvalia.pm.vmm.service.spi.archive.exception.ArchiveDetailsException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.vmm.dbservice.object.DBObjectType;

import java.util.Collection;

/**
 * Archive service over ArchiveServiceDAO (vmm_tp_archive_pkg), on the service's connection.
 */
public class ArchiveServiceImpl extends ServiceImpl implements ArchiveService {

    /**
     * Lists the archived objects of one type (TABLE, VIEW, SEQUENCE or TRIGGER) of the tech pack,
     * as ArchiveData.
     */
    public Collection getArchiveDetails(TPModuleInfo tpModuleInfo, DBObjectType type)
            throws ArchiveDetailsException {
        // Each call makes its own DAO over the current conn, so the connection set last by
        // setConnection is the one used.
        return new ArchiveServiceDAO(conn).getArchiveDetails(tpModuleInfo, type);
    }

    /**
     * Refreshes this tech pack's archive records; failures come back as ArchiveDetailsException.
     */
    public void updateArchiveDetails(TPModuleInfo tpModuleInfo) throws ArchiveDetailsException {
        new ArchiveServiceDAO(conn).updateArchiveDetails(tpModuleInfo);
    }
}
