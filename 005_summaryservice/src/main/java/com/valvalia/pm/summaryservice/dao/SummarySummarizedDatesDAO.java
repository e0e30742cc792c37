/*
 * Reads and inserts rows that link a summarized date to a summary history id, calling stored
 * procedures on a Connection the caller supplies. findSummarized returns the rows of one history
 * id and getAll returns every row. Both map three cursor columns by position into
 * SummarySummarizedDatesDTO. insertSummarized adds one row. Statements and result sets are closed
 * here, while the connection and its transaction stay with the caller.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummarySummarizedDatesDTO;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SummarySummarizedDatesDAO implements ISummarySummarizedDatesDAO {
  protected static CTLogger _logger =
    LoggingManager.getLogger(SummaryExportDefHistoryDAO.class);

  private static SummarySummarizedDatesDAO _instance = null;

  /**
   * Creates the shared instance on first use; synchronized so that concurrent first calls cannot
   * build two instances.
   */
  public static synchronized SummarySummarizedDatesDAO getInstance() {
    if (_instance == null) {
      _instance = new SummarySummarizedDatesDAO();
    }
    return _instance;
  }

  /* (non-Javadoc)
   * @see com.valvalia.pm.summaryservice.dao.ISummarySummarizedDatesDAO#findSummarized(long, java.sql.Connection)
   */
  public Collection findSummarized(
    long summary_history_id, Connection connection)
    throws SummaryServiceDAOException {

    // -1 marks an unset history id; any other value goes to the procedure unchanged.
    if (summary_history_id == -1) {
      throw new IllegalArgumentException(
        "summary_history_id param is not set");
    }
    
    if (connection == null) {
      throw new IllegalArgumentException(
        "connection param is null");
    }

    SummarySummarizedDatesDTO summarizedDTO = null;

   CallableStatement cstmt = null;
    ResultSet results = null;

    List records = null;

    try {
      cstmt =
        connection.prepareCall(
          "{call find_summarized_dates_pkg.find_summarized_dates(?,?)}");
      cstmt.setLong(1, summary_history_id);

      // Parameter 1 is the history id and parameter 2 returns the cursor that is read below.
      cstmt.registerOutParameter(2, -10); // Oracle REF CURSOR
      cstmt.executeQuery();
      results = (ResultSet) cstmt.getObject(2);

      // Created only after the call succeeds; an empty cursor gives an empty list rather than
      // null.
      records = new ArrayList();
      while (results.next()) {
        summarizedDTO = new SummarySummarizedDatesDTO();
        summarizedDTO.setSummary_date_id(results.getLong(1));
        summarizedDTO.setSummary_history_id(results.getLong(2));
        // getDate returns null for SQL NULL, and that null is stored in the DTO as it is.
        summarizedDTO.setSummarized_date(results.getDate(3));

        // The guard avoids building the message for every row when debug1 is off.
        if (_logger.isDebug1On()){
          _logger.debug1("findSummarized(): one record retrieved: Summary history id: " + summarizedDTO.getSummary_history_id());
        }
        records.add(summarizedDTO);
      }
    } catch (SQLException e) {
      _logger.debug4("findSummarized(): "+e.getMessage(), e);
      throw new SummaryServiceDAOException("findSummarized(): "+e.getMessage(),e);
    } catch (Exception ex) {
      _logger.debug4("findSummarized(): "+ex.getMessage(), ex);
      throw new SummaryServiceDAOException("findSummarized(): "+ex.getMessage(),ex);
    } finally {
      // Runs whether the loop finishes or throws, so the cursor and statement are released in both
      // cases.
      WmSqlUtil.close(results, cstmt);
    }

    return records;

  }

  /* (non-Javadoc)
   * @see com.valvalia.pm.summaryservice.dao.ISummarySummarizedDatesDAO#getAll(java.sql.Connection)
   */
  public Collection getAll(Connection connection) throws SummaryServiceDAOException {
    if (connection == null) {
      throw new IllegalArgumentException(
        "connection param is null");
    }

    SummarySummarizedDatesDTO summarizedDTO = null;

    CallableStatement cstmt = null;
    ResultSet results = null;

    List records = null;

    try {
      cstmt =
        connection.prepareCall("{call find_all_summarized_pkg.find_all_summ_dates(?)}");
      
      // This procedure has no input, so the cursor is out parameter 1.
      cstmt.registerOutParameter(1, -10); // Oracle REF CURSOR
      cstmt.executeQuery();
      results = (ResultSet) cstmt.getObject(1);
      
      records = new ArrayList();
      while (results.next()) {
        summarizedDTO = new SummarySummarizedDatesDTO();
        summarizedDTO.setSummary_date_id(results.getLong(1));
        summarizedDTO.setSummary_history_id(results.getLong(2));
        summarizedDTO.setSummarized_date(results.getDate(3));
        
        if (_logger.isDebug1On()){
          _logger.debug1("getAll(): one record retrieved: Summary history id: " + summarizedDTO.getSummary_history_id());
        }
        records.add(summarizedDTO);
      }
      
    } catch (SQLException e) {
      _logger.debug4("getAll(): "+e.getMessage(), e);
      throw new SummaryServiceDAOException("getAll(): "+e.getMessage(),e);
    } catch (Exception ex) {
      // Unlike the SQLException branch above, this one logs only the message and no stack trace.
      _logger.debug4("getAll(): "+ex.getMessage());
      throw new SummaryServiceDAOException("getAll(): "+ex.getMessage(),ex);
    } finally {
      WmSqlUtil.close(results, cstmt);
    }

    return records;

  }

  /* (non-Javadoc)
   * @see com.valvalia.pm.summaryservice.dao.ISummarySummarizedDatesDAO#insertSummarized(com.valvalia.pm.summaryservice.dto.SummarySummarizedDatesDTO, java.sql.Connection)
   */
  public boolean insertSummarized(SummarySummarizedDatesDTO bean, Connection connection)
    throws SummaryServiceDAOException {
    /** Summary history id constraint failure */  
      if ( bean.getSummary_history_id() == -1 )
          throw new IllegalArgumentException("summary_history_id param is not set");
      
     // A null bean throws NullPointerException at the history id check above, before this
     // connection check runs.
     if ( connection == null )
          throw new IllegalArgumentException("connection param is null");
      
      boolean success = false;
      CallableStatement cstmt = null;
      try {
        cstmt = connection.prepareCall("{call insert_summarized_pkg.insert_summarized(?,?)}");
        cstmt.setLong(1,bean.getSummary_history_id());
        
        // A null date is bound as SQL NULL; otherwise it is copied through its milliseconds into a
        // java.sql.Date.
        if ( bean.getSummarized_date() == null )
            cstmt.setNull(2,Types.NULL);
        else
            cstmt.setDate(2,new java.sql.Date(bean.getSummarized_date().getTime()));
                        
        // execute statement
        if (cstmt.executeUpdate() == 1) {
          // True only when exactly one row is reported; any other count returns false without an
          // exception.
          success = true;
          if (_logger.isDebug1On()){
          _logger.debug1("insertSummarized(): one row inserted");
          }
         } 
       
       } catch (SQLException e) {
        // Only SQLException is wrapped; runtime exceptions from the statement reach the caller
        // unwrapped.
        _logger.debug4("insertSummarized(): "+e.getMessage(), e);
        throw new SummaryServiceDAOException("insertSummarized(): "+e.getMessage(),e);
       } finally {
         WmSqlUtil.close(cstmt);
       }
    
      return success;
  }

  
}
