/*
 * Inserts vendor, technology, subsystem and qualifier definitions, and deletes a technology
 * definition, by calling stored procedures through the connection and helper methods inherited
 * from ServiceImpl. Each create method walks its array in order and sends every element through
 * addDescriminator with the matching call text. The first SQLException stops the loop and is
 * rethrown as the type-specific exception, carrying the element that failed. Elements handled
 * before the failure have already been executed, and nothing here rolls them back.
 */
package com.valvalia.pm.vmm.service;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.service.spi.descriminator.DescriminatorService;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateQualifierException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateSubsystemException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateTechnologyException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateVendorException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.DeleteTechnologyException;
import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class DescriminatorServiceImpl extends ServiceImpl implements DescriminatorService {

  private static final CTLogger logger =
          LoggingManager.getLogger(DescriminatorServiceImpl.class);

  /**
   * Each create call is an anonymous PL/SQL block with three positional parameters, which
   * addDescriminator binds as name, short name and description, in that order.
   */
  private static final String CREATE_TECHNOLOGY =
    "begin vmm_tp_dictionary_pkg.insert_technology_definition(?, ?, ?); end;";

  private static final String CREATE_VENDOR = 
    "begin vmm_tp_dictionary_pkg.insert_vendor_definition(?, ?, ?); end;";

  private static final String CREATE_SUBSYSTEM = 
    "begin vmm_tp_dictionary_pkg.insert_subsystem_definition(?, ?, ?); end;";

  private static final String CREATE_QUALIFIER = 
    "begin vmm_tp_dictionary_pkg.insert_qualifier_definition(?, ?, ?); end;";

  /**
   * Takes a single parameter, bound to the module ID in deleteTechnology.
   */
  private static final String DELETE_TECHNOLOGY = 
    "begin vmm_tp_dictionary_pkg.delete_technology_definition(?); end;";

  public void createVendors(DescriminatorData[] vendors)
    throws CreateVendorException {
    // i is declared outside the loop so the catch block can name the element whose insert failed;
    // a null array throws NullPointerException and an empty one does nothing.
    int i = 0;
    
    try {
      for (i = 0; i < vendors.length; ++i) {
        // Calling equals on the literal keeps a null name from throwing here; a vendor named
        // exactly "Neutral" is skipped and never inserted.
        if (!"Neutral".equals(vendors[i].getName())) {
          logger.debug1("Adding Vendor " + vendors[i].getName());
          addDescriminator(vendors[i], CREATE_VENDOR);
        }
      }
    } catch (SQLException ex) {
      throw new CreateVendorException(ex, vendors[i]);
    }
  }

  public void createTechnologies(DescriminatorData[] technologies)
    throws CreateTechnologyException {
    int i = 0;
    
    try {
      for (i = 0; i < technologies.length; ++i) {
        logger.debug1("Adding Technology " + technologies[i].getName());
        addDescriminator(technologies[i], CREATE_TECHNOLOGY);
      }
    } catch (SQLException ex) {
      throw new CreateTechnologyException(ex, technologies[i]);
    }
  }

  public void createQualifiers(DescriminatorData[] qualifiers)
    throws CreateQualifierException {
    int i = 0;
    
    try {
      for (i = 0; i < qualifiers.length; ++i) {
        logger.debug1("Adding Qualifier " + qualifiers[i].getName());
        addDescriminator(qualifiers[i], CREATE_QUALIFIER);
      }
    } catch (SQLException ex) {
      throw new CreateQualifierException(ex, qualifiers[i]);
    }
  }

  public void createSubsystems(DescriminatorData[] subsystems)
    throws CreateSubsystemException {
    int i = 0;
    
    try {
      for (i = 0; i < subsystems.length; ++i) {
        logger.debug1("Adding Subsystem " + subsystems[i].getName());
        addDescriminator(subsystems[i], CREATE_SUBSYSTEM);
      }
    } catch (SQLException ex) {
      throw new CreateSubsystemException(ex, subsystems[i]);
    }
  }

  /**
   * A fresh statement is prepared for each element and closed in finally, so it is released
   * whether the call succeeds or throws; the SQLException passes up to the caller's loop.
   */
  private void addDescriminator(DescriminatorData data, String procedure) throws SQLException {
    
    CallableStatement stmt = null;

    try {
      stmt = conn.prepareCall(procedure);
      setParameter(stmt, 1, "pName", data.getName());
      setParameter(stmt, 2, "pShortname", data.getShortName());
      setParameter(stmt, 3, "pDescription", data.getDescription());
      executeStatement(stmt);
    } finally {
      WmSqlUtil.closeStatement(stmt);
    }
  }

  public void deleteTechnology(TPModuleInfo tpModuleInfo) throws DeleteTechnologyException {
    
    CallableStatement stmt = null;

    try {
      logger.debug1("deleteTechnology() for Tech Pack ID " + tpModuleInfo);

      // Any SQLException from preparing, binding or executing is wrapped in
      // DeleteTechnologyException, and the statement is closed in finally either way.
      stmt = conn.prepareCall(DELETE_TECHNOLOGY);
      stmt.setInt(1, tpModuleInfo.getID());

      executeStatement(stmt);
    } catch (SQLException ex) {
      throw new DeleteTechnologyException(ex);
    } finally {
      WmSqlUtil.closeStatement(stmt);
    }
  }
}
