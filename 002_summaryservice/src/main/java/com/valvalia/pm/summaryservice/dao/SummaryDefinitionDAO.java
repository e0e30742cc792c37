/*
 * Reads and writes summary definitions through Oracle stored procedures, with one package call per
 * operation, on a connection the caller supplies. None of the methods commits or closes that
 * connection; those steps stay with the caller. Definition XML goes in as a temporary CLOB that
 * the call text wraps with XMLType(?). It comes back from a ref cursor as an XMLType value that is
 * turned into a string. All three read methods map cursor columns the same way (1 id, 2 name, 3
 * user id, 4 XML), and each method converts SQLException into SummaryServiceDAOException.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;

public class SummaryDefinitionDAO implements ISummaryDefinitionDAO{
    
    /**
	 * logger
	 */
	protected static CTLogger _logger = LoggingManager.getLogger (SummaryDefinitionDAO.class);
    
    /**
     * Created lazily by getInstance. The methods keep all per-call data in locals, so the one
     * shared object can be used by many callers, each with its own connection.
     */
    private static SummaryDefinitionDAO _instance = null;
    
    
    /**
     * Provide the reference of instance of the this class 
     * @return return instance of this class
     */
    public static synchronized SummaryDefinitionDAO getInstance(){
        // The method is synchronized, so two threads making the first call at the same time cannot
        // each create and return a different object.
        if(_instance == null){
            _instance = new SummaryDefinitionDAO();
        }
        return _instance;
    }
    
    
    
    /**
     * update the definition of the summary. 
     * This request is triggered when user updates the summary definition. 
     * @param bean  SummaryDefinitionDTO
     * @param connection    DB connection object.
     * @return  operation status
     * @throws SummaryServiceDAOException
     */
    public boolean updateSummary(SummaryDefinitionDTO bean, Connection connection) throws SummaryServiceDAOException {
        
        // Stays false unless the driver reports exactly one affected row. Any other count returns
        // false without throwing.
        boolean success = false;
        CallableStatement cstmt = null;
        CLOB clob = null;
        
        // A null bean fails with NullPointerException here. Otherwise the name, the connection and
        // the XML are checked in that order, and IllegalArgumentException is thrown before any
        // database work.
        if(bean.getSummary_name() == null || bean.getSummary_name().length() == 0)
            throw new IllegalArgumentException("summaryName param is null or empty"); 
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");       
            
        if(bean.getSummary() == null || bean.getSummary().length() == 0)
            throw new IllegalArgumentException("xmlData param is null or empty");   
        
        try {
            // XMLType(?) in the call text makes the database build the XML value from the CLOB
            // bound to the second placeholder.
            cstmt = connection.prepareCall("{call update_summary_pkg.update_summary (?,XMLType(?))}");
             
            // Copies the XML text into a temporary CLOB on this connection. It is declared outside
            // the try so that the finally block can free it whether or not the call succeeds.
            clob = SummaryServiceUtils.getTempCLOB(bean.getSummary(), connection);
            cstmt.setString(1, bean.getSummary_name());
            cstmt.setObject(2, clob);
                
                
            if (cstmt.executeUpdate() == 1) {
                success = true;                
                if(_logger.isDebug1On()) _logger.debug1("updateSummary(): one row inserted");         
            }
        } catch (SQLException e) {
            // Logs at debug4 and wraps the SQLException, keeping it as the cause.
            _logger.debug4("updateSummary(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException("updateSummary(): "
                    + e.getMessage(),e);
        } finally {
            // Closes the statement first, then frees the temporary CLOB. A failure in either step
            // is rethrown as SummaryServiceDAOException, and in Java an exception thrown from
            // finally replaces one already propagating from the catch.
            try {
                WmSqlUtil.close(cstmt);
                if (clob != null) clob.freeTemporary();
            } catch (Exception exc) {
                _logger.debug4("insertSummary(): " + exc.getMessage(), exc);
                throw new SummaryServiceDAOException("insertSummary(): "
                        + exc.getMessage(), exc);
            }
        }
        return success;
    }
    
    
    /**
     * insert the definition of the summary. 
     * This request is triggered when user inserts the summary definition. 
     * @param bean  SummaryDefinitionDTO
     * @param connection    DB connection object.
     * @return  operation status
     * @throws SummaryServiceDAOException
     */
    public boolean insertSummary(SummaryDefinitionDTO bean, Connection connection) throws SummaryServiceDAOException {
                
        // Same outcome rule as updateSummary: true only when exactly one row is reported.
        boolean success = false;        
        CLOB clob = null;
        CallableStatement cstmt = null;
        
        // Same checks and order as updateSummary: name, then connection, then XML. A null bean
        // fails with NullPointerException first.
        if(bean.getSummary_name() == null || bean.getSummary_name().length() == 0)
            throw new IllegalArgumentException("summaryName param is null or empty"); 
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");  
         
        if(bean.getSummary() == null || bean.getSummary().length() == 0)
            throw new IllegalArgumentException("xmlData param is null or empty"); 
        
        try {           
             // Three placeholders: summary name, owning user id, and the XML text converted by
             // XMLType.
             cstmt = connection.prepareCall("{call insert_summary_pkg.insert_summary (?,?, XMLType(?))}");            
             clob = SummaryServiceUtils.getTempCLOB(bean.getSummary(), connection);
            
             cstmt.setString(1, bean.getSummary_name());  
             // A user id of -1 means no owner and is sent as SQL NULL. The read methods map a
             // stored NULL (read as 0) back to -1, so an insert with -1 reads back as -1.
             if(bean.getUser_id() == -1)
                 cstmt.setNull(2, Types.NULL);
             else
                 cstmt.setInt(2, bean.getUser_id());       
             cstmt.setObject(3, clob);
                
                
             // executeUpdate must report exactly one row for success.
             if (cstmt.executeUpdate() == 1) {
                 success = true;                
                 if(_logger.isDebug1On()) _logger.debug1("insertSummary(): one row inserted");         
             }
        } catch (SQLException e) {
            _logger.debug4("insertSummary(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException(e.getMessage(),e);
        } finally {
            try {
                WmSqlUtil.close(cstmt);
                // The temporary CLOB is freed even when the call failed, because it lives in this
                // finally block.
                if (clob != null)
                    clob.freeTemporary();
             
                } catch (Exception exc) {
                _logger.debug4("insertSummary(): " + exc.getMessage(), exc);
                throw new SummaryServiceDAOException("insertSummary(): "
                        + exc.getMessage(),exc);
                }
        }

        return success;
    
    }
    
    
    /**
     * Retrieve the definition of the summary. 
     * This request is triggered when user requests for one of the summary definition. 
     * @param summaryName   summary Name
     * @param connection    DB connection object.
     * @return  SummaryDefinitionDTO
     * @throws SummaryServiceDAOException
     */
    public SummaryDefinitionDTO findSummary(String summaryName,Connection connection) throws SummaryServiceDAOException {
                
        CallableStatement cstmt = null;
        OracleResultSet results = null;
        // Stays null when the cursor has no rows, so a null return means no definition was found
        // for the name.
        SummaryDefinitionDTO summaryDTO = null;
        
        if(summaryName == null || summaryName.length() == 0)
            throw new IllegalArgumentException("summaryName param is null or empty"); 
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");            
        
        try {
            cstmt = connection.prepareCall("{call find_summary_pkg.find_summary (?,?)}");
            
            cstmt.setString(1, summaryName);
            // -10 is the Oracle cursor type code. The procedure hands back a ref cursor, which
            // getObject(2) returns as a result set.
            cstmt.registerOutParameter(2, -10);            
            cstmt.executeQuery();
            results = (OracleResultSet) cstmt.getObject(2);            
            String summary = null;
                        
            // Only the first row is read; any further rows are ignored.
            if (results.next()) {              
                    XMLType xmlType = null;
                    // Column 4 holds the XML as an opaque value. It is wrapped in XMLType and read
                    // back as its string form.
                    xmlType = XMLType.createXML(results.getOPAQUE(4));
                    summary = xmlType.getStringVal();
                    summaryDTO = new SummaryDefinitionDTO();
                    summaryDTO.setSummary_name(results.getString(2));
                    summaryDTO.setSummary_id(results.getLong(1));
                    summaryDTO.setSummary(summary);
                    // getInt returns 0 for SQL NULL, so both NULL and 0 become the -1 no-owner
                    // sentinel. Example: a row stored with a NULL user gives getInt 0, which
                    // becomes -1.
                    if(results.getInt(3) == 0)
                     summaryDTO.setUser_id(-1);
                    else
                     summaryDTO.setUser_id(results.getInt(3));
                    
                    if(_logger.isDebug1On())
                        _logger.debug1("findSummary(): one record retrieved: "+summaryDTO.getSummary_name());               
            }
        } catch (SQLException e) {
            _logger.debug4("findSummary(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException(e.getMessage(),e);
        } catch(Exception ex){
            _logger.debug4("findSummary(): " + ex.getMessage(), ex);
            throw new SummaryServiceDAOException(ex.getMessage(), ex);
        } 
        finally {
            // Closes the cursor's result set and the statement, but leaves the connection open for
            // the caller.
            WmSqlUtil.close(results, cstmt);
        }

        return summaryDTO;
    }
    
    
    
    
    /**
     * Deletes the definition of the summary. 
     * This request is triggered when user deletes the summary definition. 
     * @param summaryName   summary Name
     * @param connection    DB connection object.
     * @return  operation status
     * @throws SummaryServiceDAOException
     */
    public boolean deleteSummary(String summaryName,Connection connection) throws SummaryServiceDAOException {
                   
        boolean success = false;        
        CallableStatement cstmt = null;
        
        if(summaryName == null || summaryName.length() == 0)
            throw new IllegalArgumentException("summaryName param is null or empty"); 
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");  
                
        try {
            cstmt = connection.prepareCall("{call delete_summary_pkg.delete_summary (?)}");
                        
            cstmt.setString(1, summaryName);             
            if (cstmt.executeUpdate() == 1) {
                success = true;                
                if(_logger.isDebug1On()) _logger.debug1("deleteSummary(): one summary definition deleted for summary name="+summaryName);         
            }
        } catch (SQLException e) {
            _logger.debug4("deleteSummary(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException("deleteSummary(): "
                    + e.getMessage(),e);
        } finally {
            WmSqlUtil.close(cstmt);
        } 
        
       
        return success;
    }
    
   
    
    /**
     * Returns all summaries
     * @param connection    DB connection object. 
     * @return  summary list
     * @throws SummaryServiceDAOException
     */
    public Collection getAll(Connection connection)throws SummaryServiceDAOException{
        
        // Returned empty, not null, when the cursor yields no rows.
        List records = new  ArrayList();        
        CallableStatement cstmt = null;        
        OracleResultSet results = null;
        SummaryDefinitionDTO summaryDTO = null;
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");  
                 
        try {
                cstmt = connection.prepareCall("{call find_all_summaries_pkg.find_all_summaries(?)}");
                // Out parameter 1 is registered as a ref cursor; the procedure takes no inputs.
                cstmt.registerOutParameter(1, -10);            
                cstmt.executeQuery();
                results = (OracleResultSet) cstmt.getObject(1);               
                String summary = null;
               
                // Each row is mapped exactly as in findSummary, including 0 or NULL user ids
                // becoming -1.
                while(results.next()){                    
                	               	
                    XMLType xmlType = null;
                    xmlType = XMLType.createXML(results.getOPAQUE(4));
                    summary = xmlType.getStringVal();
                    summaryDTO = new SummaryDefinitionDTO();
                    summaryDTO.setSummary_name(results.getString(2));
                    summaryDTO.setSummary_id(results.getLong(1));
                    summaryDTO.setSummary(summary);
                    if(results.getInt(3) == 0)
                     summaryDTO.setUser_id(-1);
                    else
                     summaryDTO.setUser_id(results.getInt(3));
                   records.add(summaryDTO);
                                     
                }
                if(_logger.isDebug1On()) _logger.debug1("getAll(): "+
                    records.size()+" record retrieved");               
        } catch (SQLException e) {
            _logger.debug4("getAll(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException("getAll(): "+
                    e.getMessage(),e);
        } catch(Exception ex){
            _logger.debug4("getAll(): " + ex.getMessage()); 
            throw new SummaryServiceDAOException("getAll(): "+
                    ex.getMessage(),ex);
        }      
        finally {
            // Closes the result set and statement; the connection stays with the caller.
            WmSqlUtil.close(results, cstmt);
        }        
        
        return records;    
    }
    
    
    
    /**
     * Returns the summaries to be run within the day of the given date
     * @param connection    connection
     * @param today Date
     * @return  summary list
     * @throws SummaryServiceDAOException
     */
    public Collection getAllSummariesForRunning(Connection connection, Date today)throws SummaryServiceDAOException{
        
        List records = new  ArrayList();        
        CallableStatement cstmt = null;        
        DTScopingHelper dateTimeHelper = null;
        OracleResultSet results = null;
        SummaryDefinitionDTO summaryDTO = null;
        SimpleDateFormat sdf = null;
        Date startDate= null;
        Date endDate=null;
        
        if(connection == null)
            throw new IllegalArgumentException("connection param is null");  
                 
        try {
                                    
                cstmt = connection.prepareCall("{call fd_summ_exec_pkg.find_summ_exec(?,?,?)}");
                // The helper is built on the same connection and turns the epoch millis of today
                // into the start and end of that day.
                dateTimeHelper = new DTScopingHelper(connection);
                // Day, month, four-digit year and 24-hour time. The formatter uses the JVM default
                // time zone and is created per call, so no formatter state is shared between
                // callers.
                sdf = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss");
               
                // A null today throws NullPointerException here. It is caught by the general
                // Exception branch and surfaces as SummaryServiceDAOException, not
                // IllegalArgumentException.
                startDate= new Date(dateTimeHelper.getStartOfDay(today.getTime()));
                endDate= new Date(dateTimeHelper.getEndOfDay(today.getTime()));              
                // The day bounds are passed as formatted strings, not as SQL timestamps. Out
                // parameter 3 returns the cursor.
                cstmt.setString(1, sdf.format( startDate));
                cstmt.setString(2, sdf.format( endDate));
                cstmt.registerOutParameter(3, -10); 
                cstmt.executeQuery();
                results = (OracleResultSet) cstmt.getObject(3);     
                
                String summary = null;
                // Rows are mapped the same way as in getAll.
                while(results.next()){                    
                    
                        XMLType xmlType = null;
                        xmlType = XMLType.createXML(results.getOPAQUE(4));
                        summary = xmlType.getStringVal();
                        
                        summaryDTO = new SummaryDefinitionDTO();
                        summaryDTO.setSummary_name(results.getString(2));
                        summaryDTO.setSummary_id(results.getLong(1));
                        summaryDTO.setSummary(summary);
                        if(results.getInt(3) == 0)
                         summaryDTO.setUser_id(-1);
                        else
                         summaryDTO.setUser_id(results.getInt(3));
                       records.add(summaryDTO);
                    
                }
            
                if(_logger.isDebug1On()) _logger.debug1("getAllSummariesForRunning(): "+
                    records.size()+" record retrieved");               
        } catch (SQLException e) {
            _logger.debug4("getAllSummariesForRunning(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException("getAllSummariesForRunning(): "+
                    e.getMessage(),e);
        } catch(Exception ex){
            _logger.debug4("getAllSummariesForRunning(): " + ex.getMessage());                      
            throw new SummaryServiceDAOException("getAllSummariesForRunning(): "+
                    ex.getMessage(),ex);          
        } 
        finally {
            WmSqlUtil.close(results, cstmt);
        }    
        // Empty when no summary falls in the day's window.
        return records;    
    }
}
