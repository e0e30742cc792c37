/*
 * Reads and changes the one-character partition size code stored for a named summary, using two
 * stored procedures on a Connection the caller supplies. findSummaryPartSize maps the first cursor
 * row, if there is one, into a SummaryPartitionDTO. updateSummaryPartitionSize writes a new code
 * after checking that it is D, W, M, H or R. Only statements and result sets are closed here; the
 * connection and its transaction belong to the caller.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryPartitionDTO;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SummaryUpdatePartSizeDAO implements ISummaryUpdatePartSizeDAO {
  protected static CTLogger _logger = LoggingManager
    .getLogger(SummaryUpdatePartSizeDAO.class);

  private static SummaryUpdatePartSizeDAO _instance = null;

  /**
   * Creates the shared instance on first use; synchronized so that concurrent first calls cannot
   * build two instances.
   */
  public static synchronized SummaryUpdatePartSizeDAO getInstance() {
    if (_instance == null) {
      _instance = new SummaryUpdatePartSizeDAO();
    }
    return _instance;
  }


  /* (non-Javadoc)
   * @see com.valvalia.pm.summaryservice.dao.ISummaryUpdatePartSizeDAO#findSummaryPartSize(java.lang.String, java.sql.Connection)
   */
  public SummaryPartitionDTO findSummaryPartSize(String summaryName,
    Connection connection) throws SummaryServiceDAOException {
    /** connection constraint failure */
      if ( connection == null )
        throw new IllegalArgumentException("connection param is null");
    
      /** summaryName constraint failure */
     if (( summaryName == null ) || (summaryName.length() == 0))
       throw new IllegalArgumentException("summaryName param is null");
          
     // Stays null and is returned as null when the cursor has no rows.
     SummaryPartitionDTO partitionDTO = null;
     
     CallableStatement cstmt = null;
     ResultSet results = null;
    
     try {
       cstmt = connection.prepareCall("{call find_partition_size_pkg.find_partition(?,?)}");
       cstmt.setString(1,summaryName);
       
       cstmt.registerOutParameter(2, -10); // Oracle REF CURSOR
       cstmt.executeQuery();
       results = (ResultSet) cstmt.getObject(2);
       
      // Only the first row is read; any further rows for the same name are ignored.
      if (results.next() == true) {
        partitionDTO = new SummaryPartitionDTO();
        partitionDTO.setSummaryName(results.getString(1)); //summary_name
        // Keeps the first character of the column, so "W" becomes 'W'; a null or empty value
        // throws and is wrapped by the generic catch.
        partitionDTO.setPartitionSize((results.getString(2)).toCharArray()[0]); //partition_size
        
        if (_logger.isDebug1On()){
          _logger.debug1("findSummaryPartSize(): one record retrieved: partition size= " + partitionDTO.getPartitionSize());
        }
      }
 
    } catch (SQLException e) {
      _logger.debug4("findSummaryPartSize(): "+e.getMessage(), e);
      throw new SummaryServiceDAOException("findSummaryPartSize(): "+e.getMessage(),e);
    } catch (Exception ex) {
      _logger.debug4("findSummaryPartSize(): "+ex.getMessage(), ex);
      throw new SummaryServiceDAOException("findSummaryPartSize(): "+ex.getMessage(),ex);
    } finally {
      // Closes the statement and the result set on both success and failure; results may still be
      // null if the call failed.
      WmSqlUtil.close(cstmt, results);
    }
    
    return partitionDTO;
  }

  /* (non-Javadoc)
   * @see com.valvalia.pm.summaryservice.dao.ISummaryUpdatePartSizeDAO#updateSummaryPartitionSize(com.valvalia.pm.summaryservice.dto.SummaryPartitionDTO, java.sql.Connection)
   */
  public boolean updateSummaryPartitionSize(SummaryPartitionDTO bean,
    Connection connection) throws SummaryServiceDAOException {
    
    /** summaryName constraint failure */
     if (( bean.getSummaryName() == null ) || (bean.getSummaryName().length() == 0))
       throw new IllegalArgumentException("summaryName param is null");

    /** partition constraint failure */
     if (( bean.getPartitionSize() != 'D' ) &&
         ( bean.getPartitionSize() != 'W' ) &&
         ( bean.getPartitionSize() != 'M' ) &&
         ( bean.getPartitionSize() != 'H' ) &&
         ( bean.getPartitionSize() != 'R' ))
         throw new IllegalArgumentException("partition size is not set");
    
    /** connection constraint failure */
    if ( connection == null )
      throw new IllegalArgumentException("connection param is null");
   
    // Reaching this point means the name is non-empty, the code is one of the five uppercase
    // letters and the connection is set; a lowercase 'w' is rejected.
    boolean success = false;
    CallableStatement cstmt = null;
    try {
      cstmt = connection.prepareCall("{call update_partition_size_pkg.update_partition(?,?)}");
      cstmt.setString(1,bean.getSummaryName());
      // The char is sent as a one-character string, for example 'M' as "M".
      cstmt.setString(2,Character.toString(bean.getPartitionSize()));
      
      
      // execute statement
      if (cstmt.executeUpdate() == 1) {
        // Only exactly one reported row counts as success; zero rows returns false without an
        // exception.
        success = true;
        if (_logger.isDebug1On()){
        _logger.debug1("updateSummaryPartitionSize(): one row updated");
        }
       }

     } catch (SQLException e) {
      // Only SQLException is wrapped here; runtime exceptions pass to the caller unwrapped.
      _logger.debug4("updateSummaryPartitionSize(): "+e.getMessage(), e);
      throw new SummaryServiceDAOException("updateSummaryPartitionSize(): "+e.getMessage(),e);
    } finally {
      WmSqlUtil.close(cstmt);
    }
     
    return success;
  }

  
}
