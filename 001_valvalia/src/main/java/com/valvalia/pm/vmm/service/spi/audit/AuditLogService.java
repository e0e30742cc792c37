package com.valvalia.pm.vmm.service.spi.audit;

import com.valvalia.pm.vmm.service.spi.audit.exception.AuditLogException;
import com.valvalia.pm.vmm.service.spi.audit.model.AuditLogData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;

import java.util.Collection;

/**
 * <code>AuditLogService</code> declares the service for managing the
 * Audit Log associated with TechPack import.  An Audit Log serves to record messages from a TechPack so that these should not be lost on import.  
 * 
 * The messages are stored along with the TechPack Name, Valvalia Release, Time Stamp and Message.
 * 
 * The key operations are:
 * <ul>
 * <li>insert an audit log detail</li>
 * <li>update an existing audit log detail</li>
 * <li>delete an existing audit log detail</li>
 * <li>retrieve a list of current audit log details</li>
 * </ul>
 * 
 */
public interface AuditLogService {
	
	 /**
	   * Insert an audit log entry
	   * @param data Audit log entry to insert
	   * 
	   * @throws AuditLogException
	   */
	  void insertAuditLog(AuditLogData data) throws AuditLogException;	
	
	  /**
	   * Update an existing vmm Audit Log detail
	   * @param data Audit log entry to update
	   * 
	   * @throws AuditLogException
	   */
	  void updateAuditLog(AuditLogData data) throws AuditLogException;
	 
	  /**
	   * Delete audit log entries for a particular TP
	   * @param tpInfo Current TechPack details to delete audit details for
	   * 
	   * @throws AuditLogException
	   */
	  void deleteAuditLogDetails(TPModuleInfo tpInfo) throws AuditLogException;
	  
	  /**
	   * Retrieve all audit details for a TechPack
	   * @param tpmName Name of the TechPack to retrieve audit details for
	   * @return Collection of AuditLogData objects
	   * 
	   * @throws AuditLogException
	   */
	  Collection getAuditLogDetails(String tpmName) throws AuditLogException;
	  
	  /**
	   * Retrieve all audit details for the currently installed TechPacks
	   * @return Collection of AuditLogData objects
	   * 
	   * @throws AuditLogException
	   */
	  Collection getAuditLogDetails() throws AuditLogException;
	  
	  /**
	   * @param techPackId
	   * @return Number with number of tables in the techpack using the supplied techPackId
	   * @throws AuditLogException 
	   */
	  int getTechPackTableCount(int techPackId) throws AuditLogException;
	  
	  /**
	   * @param techPackId
	   * @return Number with number of columns in the techpack using the supplied techPackId
	   * @throws AuditLogException
	   */
	  int getTechPackColumnCount(int techPackId) throws AuditLogException;

}
