/*
 * Reads summary export definitions, and their latest run history where one exists, from Oracle
 * through stored procedures that return a ref cursor. Each cursor row becomes a
 * SummaryExportDefHistoryDTO holding the XML definition as text. Two lookups share the same row
 * mapping: one by summary interval and one by summary id. Both return a list in cursor order,
 * which is empty when the cursor has no rows. The caller supplies and owns the connection; only
 * the statement and result set are closed here.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryExportDefHistoryDTO;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.xdb.XMLType;

/**
 * This class is mapped to the individual summaries' definition and their update 
 * status the summaries are differentiate by the summary_id. Get the definitions 
 * and status from Oracle database.
 */
public class SummaryExportDefHistoryDAO implements ISummaryExportDefHistoryDAO {
	
	/**
	 * Logger for this class
	 */
    protected static CTLogger _logger = LoggingManager.getLogger(SummaryExportDefHistoryDAO.class);
    
    /**
     * Shared instance returned by {@link #getInstance()}.
     */
    private static SummaryExportDefHistoryDAO _instance = null;
    
    /**
     * Gets an instance of {@link SummaryExportDefHistoryDAO}
     * @return SummaryExportDefHistoryDAO
     */
    public synchronized static SummaryExportDefHistoryDAO getInstance(){
        // Created lazily on the first call; the synchronized modifier keeps concurrent first calls
        // from building two instances.
        if (_instance == null) {
            _instance = new SummaryExportDefHistoryDAO();
        }
        return _instance;
    }
    public Collection findExDefAllSummaries(Connection connection)
            throws SummaryServiceDAOException {

        return null;
    }
    
    /**
     * This method will return the summaries' definition and their last update status  
     * for summaries by the summary interval.
     * The definition will be extracted from Oracle xmldb, 
     * And the last update status will be extract from history table in database
     * 
     * @param String interval
     * @param Connection connection
     * @return Collection of {@link SummaryExportDefHistoryDTO}
     * @throws SummaryServiceDAOException
     */
    public Collection findExDefSummaries(String interval, Connection connection)
            throws SummaryServiceDAOException {
    	
    	// Argument checks run before any database work, so these IllegalArgumentExceptions reach
    	// the caller directly rather than being wrapped in SummaryServiceDAOException.
    	if (interval == null || interval.length() == 0) {
    		throw new IllegalArgumentException("interval param is null or empty");
    	}
    	if (connection == null) {
    		throw new IllegalArgumentException("connection param is null");
    	}
    	SummaryExportDefHistoryDTO record = null;
    	OracleCallableStatement cstmt = null;
        OracleResultSet         results = null;
        List<SummaryExportDefHistoryDTO> records = null;
        try {
            // The procedure takes the interval as IN parameter 1 and returns a ref cursor in
            // parameter 2; the OUT parameter must be registered before the call runs.
            cstmt = 
                    (OracleCallableStatement)connection.prepareCall("{call fd_inter_summary_pkg.find_Summ_inter(?,?)}");
            cstmt.setString(1,interval);
            cstmt.registerOutParameter(2,OracleTypes.CURSOR);
            cstmt.executeQuery();
            // Cursor columns are read by position: 1 summary id, 2 XML definition, 3 history id, 4
            // interval, 5 to 8 and 11 timestamps, 9 run result, 10 run text.
            results = (OracleResultSet)cstmt.getObject(2);
            String definition = null;
            records = new ArrayList<SummaryExportDefHistoryDTO>();
            while (results.next()) {
                XMLType xmlType = null;
                // Column 2 holds an XMLType value, read as an opaque object and turned into its
                // string form for the DTO.
                xmlType = XMLType.createXML(results.getOPAQUE(2));
                definition = xmlType.getStringVal();
                
                record = new SummaryExportDefHistoryDTO();
                
                record.setSummary_id(results.getLong(1));
                record.setDefinitioin(definition);
                // getLong yields 0 for SQL NULL, so a row with a null or zero history id gets only
                // its id and definition; every history field keeps the DTO default.
                if(results.getLong(3) != 0)
                {
                	record.setHistory_id(results.getLong(3));
                	// Only the first character is kept, so "H" and "Hourly" both give 'H'; a null
                	// or empty value throws, and the generic catch wraps the error.
                	record.setSummary_interval(results.getString(4).toCharArray()[0]);
                	if(results.getTimestamp(5) != null){// first_avail
                		// Each non-null java.sql.Timestamp is copied into a plain java.util.Date
                		// through its millisecond value; null timestamps leave the DTO field
                		// unset.
                		record.setFirst_avail(new Date(results.getTimestamp(5).getTime()));
                	}
                	if(results.getTimestamp(6) != null){//last_avail
                		record.setLast_avail(new Date(results.getTimestamp(6).getTime()));
                	}
                	if(results.getTimestamp(7) != null){//last_run_start
                		record.setLast_run_start(new Date(results.getTimestamp(7).getTime()));
                	}
                	if(results.getTimestamp(8) != null){//last_run_end
                		record.setLast_run_end(new Date(results.getTimestamp(8).getTime()));
                	}
                	// getInt returns 0 for SQL NULL, so a null result and a real 0 both store 0
                	// here.
                	record.setLast_run_result(results.getInt(9));
                	if(results.getString(10) != null){
                		record.setLast_run_text(results.getString(10));
                	}
                	if(results.getTimestamp(11) != null){//last_run_success
                		record.setLast_run_success(new Date(results.getTimestamp(11).getTime()));
                	}
                }
                // Rows are appended in cursor order; with no rows the loop never runs and an empty
                // list is returned.
                records.add(record);
                if ( _logger.isDebug1On() )
                	_logger.debug1("findExDefSummaries(): one record retrieved: " + record.getSummary_id());
            }//while
        }//try
        catch (SQLException e) {
        	// SQL and all other failures, including runtime errors from the row mapping, are
        	// logged and rethrown as SummaryServiceDAOException with the method name prefixed to
        	// the message.
        	_logger.debug4("findExDefSummaries(): " + e.getMessage(), e);
        	throw new SummaryServiceDAOException("findExDefSummaries(): " + e.getMessage(), e);
        } catch (Exception e) {
        	_logger.debug4("findExDefSummaries(): " + e.getMessage(), e);
            throw new SummaryServiceDAOException("findExDefSummaries(): " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure; the connection is left open for the caller.
            WmSqlUtil.close( results, cstmt );
        }
        // Not null at this point, because every failure path throws before reaching the return.
        return records;
    }//findExDefSummaries()
    
    /**
     * This method will return a summary's definition and their last update status 
     * by the summary id.
     * The definition will be extracted from Oracle xmldb, 
     * And the last update status will be extract from history table in database
     * 
     * @param long summary_id
     * @param Connection connection
     * @return Collection of {@link SummaryExportDefHistoryDTO}
     * @throws SummaryServiceDAOException
     */
    public Collection findExDefSummary(long summary_id, Connection connection)
            throws SummaryServiceDAOException {
    	
    	// Only -1 is refused; 0 and other negative ids are passed to the procedure unchanged.
    	if (summary_id == -1) {
    		throw new IllegalArgumentException("interval param is null or empty");
    	}
    	if (connection == null) {
    		throw new IllegalArgumentException("connection param is null");
    	}
    	SummaryExportDefHistoryDTO   record = null;
    	OracleCallableStatement cstmt = null;
        OracleResultSet         results = null;
        List<SummaryExportDefHistoryDTO> records = null;
        try {
            cstmt = 
                    (OracleCallableStatement)connection.prepareCall("{call fd_indv_summary_pkg.find_Summ_indv(?,?)}");
            cstmt.setLong(1,summary_id);
            cstmt.registerOutParameter(2,OracleTypes.CURSOR);
            cstmt.executeQuery();
            results = (OracleResultSet)cstmt.getObject(2);
            String definition = null;
            records = new ArrayList<SummaryExportDefHistoryDTO>();
            while (results.next()) {
                XMLType xmlType = null;
                xmlType = XMLType.createXML(results.getOPAQUE(2));
                definition = xmlType.getStringVal();
                
                record = new SummaryExportDefHistoryDTO();
                
                record.setSummary_id(results.getLong(1));
                record.setDefinitioin(definition);
                
                if(results.getLong(3) != 0)
                {
                	record.setHistory_id(results.getLong(3));
                	record.setSummary_interval(results.getString(4).toCharArray()[0]);
                	if(results.getTimestamp(5) != null)// first_avail
                		record.setFirst_avail(new Date(results.getTimestamp(5).getTime()));
                	if(results.getTimestamp(6) != null)//last_avail
                		record.setLast_avail(new Date(results.getTimestamp(6).getTime()));
                	if(results.getTimestamp(7) != null)//last_run_start
                		record.setLast_run_start(new Date(results.getTimestamp(7).getTime()));
                	if(results.getTimestamp(8) != null)//last_run_end
                		record.setLast_run_end(new Date(results.getTimestamp(8).getTime()));
                	// Unlike the interval lookup, a result of 0 (or SQL NULL) is not set here, so
                	// the DTO keeps its default value.
                	if(results.getInt(9) != 0)
                		record.setLast_run_result(results.getInt(9));
                	// Set even when null, whereas the interval lookup skips null text.
                	record.setLast_run_text(results.getString(10));
                	if(results.getTimestamp(11) != null)//last_run_success
                		record.setLast_run_success(new Date(results.getTimestamp(11).getTime()));
                }
                if ( _logger.isDebug1On() )
                	_logger.debug1("findExDefSummary(): one record retrieved: " + record.getSummary_id());
                // The record is added after the debug log line; the order of these two steps does
                // not change the result.
                records.add(record);
            }
        }//try
        catch (SQLException e) {
        	_logger.debug4("findExDefSummary(): " + e.getMessage(),e);
            throw new SummaryServiceDAOException("findExDefSummary(): " + e.getMessage(),e);
        } catch (Exception e) {
        	_logger.debug4("findExDefSummary(): " + e.getMessage(),e);
            throw new SummaryServiceDAOException("findExDefSummary(): " + e.getMessage(),e);
        } finally {
            // Closes the result set and statement whether or not mapping failed; closing the
            // connection remains the caller's job.
            WmSqlUtil.close( results, cstmt );
        }
        return records;
    }//findExDefSummary()
}//class
