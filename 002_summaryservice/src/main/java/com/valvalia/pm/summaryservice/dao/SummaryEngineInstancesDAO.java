/*
 * Reads and updates the stored number of summary engine instances through two Oracle stored
 * procedures, keyed by the var id that the DTO supplies. findNumInstances builds a fresh DTO, uses
 * its var id as the lookup key and fills in the count from a ref cursor. updateNumInstances writes
 * a DTO's count back under its var id. Both work on a connection the caller owns and neither
 * commits nor closes it.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryEngineInstancesDTO;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SummaryEngineInstancesDAO implements ISummaryEngineInstancesDAO{
  
	/**
	 * logger
	 */
	protected static CTLogger _logger = LoggingManager.getLogger (SummaryEngineInstancesDAO.class);
    
    /**
     * Created lazily by the synchronized getInstance. The methods keep their state in locals, so
     * the shared object can serve many callers.
     */
    private static SummaryEngineInstancesDAO _instance = null;
    
    /**
     * Provide the reference of instance of the this class 
     * @return return instance of this class
     */
    public static synchronized SummaryEngineInstancesDAO getInstance(){
        if(_instance == null){
            _instance = new SummaryEngineInstancesDAO();
        }
        return _instance;
    }

    /**
     * Retrieves the number of summary engine instances
     * @param connection DB connection
     * @return  SummaryEngineInstancesDTO
     * @throws SummaryServiceDAOException
     */
	public SummaryEngineInstancesDTO findNumInstances(Connection connection)
			throws SummaryServiceDAOException {
		
		// Created before the call because its initial var id is the key sent to the procedure.
		SummaryEngineInstancesDTO  instanceDTO = new SummaryEngineInstancesDTO();
        CallableStatement cstmt = null;
        ResultSet results = null;
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");            
        
        try {
            cstmt = connection.prepareCall("{call find_num_instance_pkg.find_instances(?,?)}");
            
            cstmt.setString(1, instanceDTO.getVar_id());
            // -10 is the Oracle cursor type code. The procedure returns a ref cursor through out
            // parameter 2.
            cstmt.registerOutParameter(2, -10);  
            cstmt.executeQuery();
            results = (ResultSet) cstmt.getObject(2);  
                                      
                        
            // Reads column 1 of the first row only. With no rows, the DTO is returned with
            // whatever count it was created with.
            if (results.next()) {   
            	instanceDTO.setNumOfInstance(results.getInt(1));
            	if(_logger.isDebug1On())
                    _logger.debug1("findNumInstances(): one record retrieved: number of instances= "+instanceDTO.getNumOfInstance());               
            }
		} catch (SQLException e) {
			_logger.debug4("findNumInstances(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("findNumInstances(): "+
				e.getMessage(),e);
		}catch(Exception ex){
			_logger.debug4("findNumInstances(): " + ex.getMessage(), ex);
			throw new SummaryServiceDAOException("findNumInstances(): "+
				ex.getMessage(),ex);
		}
        finally {
            // Closes the result set and statement; the connection stays open.
            WmSqlUtil.close(results, cstmt);
        }
		return instanceDTO;
	}
	
	/**
	 * Update the number of instances
	 * @param bean SummaryEngineInstances.
	 * @param connection DB connection
	 * @return operation status
	 * @throws SummaryServiceDAOException
	 */
	public boolean updateNumInstances(SummaryEngineInstancesDTO bean, Connection connection)
				throws SummaryServiceDAOException {
		
		boolean success = false;
        CallableStatement cstmt = null;
        // -1 means the count was never set, and this is checked before the connection. A null bean
        // fails with NullPointerException here.
        if(bean.getNumOfInstance() == -1)
            throw new IllegalArgumentException("number of instance param is not set"); 
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");       
        try {
            cstmt = connection.prepareCall("{call update_num_instance_pkg.update_instances(?,?)}");
            
            // Uses the bean's var id as the key, matching the key findNumInstances sends.
            cstmt.setString(1, bean.getVar_id());     
            cstmt.setInt(2, bean.getNumOfInstance());  
            // Returns true only when the driver reports exactly one updated row. Other counts give
            // false without throwing.
            if (cstmt.executeUpdate() == 1) {
                success = true;                
                if(_logger.isDebug1On()) _logger.debug1("updateNumInstances(): one row updated");  
                
            }
        } catch (SQLException e) {
            _logger.debug4("updateNumInstances(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException("updateNumInstances(): "
                    + e.getMessage(),e);
        } finally {
            WmSqlUtil.close(cstmt);
        }
        return success;
	}
}
