/*
 * Declares the inventory operations on TP modules. These cover registering a module, listing
 * installed and uninstalled modules, checking installation by identifier in three ways (plain, by
 * version, by compatibility), uninstalling, deleting, and looking a module up by full name.
 */
package com.valvalia.pm.vmm.service.spi.inventory;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleIdentifier;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.inventory.exception.TPModuleInfoException;

import java.util.List;

public interface InventoryService {
    /**
     * Registration and uninstall report failure with TPModuleInfoException, while the other
     * methods use VMMException.
     */
    public void addTPM(TPModuleInfo tpmInfo) throws TPModuleInfoException;
    public List getInstallTPMList() throws VMMException;
    public List getUninstallTPMList() throws VMMException;
    public boolean isTPMInstalled(TPModuleIdentifier tpmId) throws VMMException;
    public boolean isTPMVersionInstalled(TPModuleIdentifier tpmId) throws VMMException;
    public boolean isTPMCompatibleInstalled(TPModuleIdentifier tpmId) throws VMMException;
    public void unInstallTPM(TPModuleInfo tpmInfo) throws TPModuleInfoException;
    public void deleteTPM(TPModuleInfo tpmInfo) throws VMMException;
    public TPModuleInfo getTPModuleInfo(String moduleFullName, boolean all) throws VMMException;

}
