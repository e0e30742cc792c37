/*
 * Reads, inserts, updates and deletes summary history rows through stored procedures, making one
 * procedure call per method on a Connection the caller supplies. Both query methods map each
 * cursor row into a SummaryHistoryDTO by column position, using ten columns, and copy the five
 * timestamp columns into java.util.Date only when they are not null. The lookup and delete by
 * summary id and interval are built on findHistory(long) and deleteHistory(long). The class only
 * closes its own statements and result sets; it never commits or closes the Connection, so the
 * caller controls the transaction. Each method catches SQLException, logs it and rethrows it
 * wrapped in SummaryServiceDAOException.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds no instance fields, so the single shared instance can serve callers that pass in different
 * connections.
 */
public class SummaryHistoryDAO implements ISummaryHistoryDAO {
  /**
   * _logger receives the per-method error and debug1 messages, and _4jlogger gets one summary line
   * after each insert and update.
   */
  protected static CTLogger _logger = LoggingManager
    .getLogger(SummaryExportDefHistoryDAO.class);

  protected static Logger _4jlogger = LogHelper
    .getLogger(SummaryExportDefHistoryDAO.class);

  private static SummaryHistoryDAO _instance = null;

  /**
   * Creates the shared instance on first use; synchronized so that concurrent first calls cannot
   * build two instances.
   */
  public static synchronized SummaryHistoryDAO getInstance() {
    if (_instance == null) {
      _instance = new SummaryHistoryDAO();
    }
    return _instance;
  }

  /**
   * Loads every history row of the summary and returns the first row whose interval matches,
   * ignoring case, so rows with 'H' and 'D' and interval 'd' give the 'D' row.
   */
  public SummaryHistoryDTO findHistory(long summary_id, char interval,
    Connection connection) throws SummaryServiceDAOException {
    SummaryHistoryDTO result = null;
    // The cast holds because findHistory(long) builds its result as an ArrayList; its exceptions
    // pass straight through to the caller.
    ArrayList collection = (ArrayList) findHistory(summary_id, connection);

    if (collection != null && collection.size() > 0) {
      for (int i=0; i<collection.size(); i++){
        // Both chars are turned into Strings so that equalsIgnoreCase can compare them; the break
        // keeps the first match.
        if (String.valueOf(((SummaryHistoryDTO)collection.get(i)).getSummary_interval()).equalsIgnoreCase(String.valueOf(interval))){
          result = (SummaryHistoryDTO)collection.get(i);
          break;
        }
      }
    }

    // Null when the summary has no history rows or none has the requested interval.
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valvalia.pm.summaryservice.dao.ISummaryHistoryDAO#findHistory(long,
   *      java.sql.Connection)
   */
  public Collection findHistory(long summary_id, Connection connection)
    throws SummaryServiceDAOException {

    // -1 marks an unset id; any other value, 0 included, goes to the procedure as is.
    if (summary_id == -1) {
      throw new IllegalArgumentException("summary_id param is not set");
    }

    if (connection == null) {
      throw new IllegalArgumentException("connection param is null");
    }

    SummaryHistoryDTO histDTO = null;

    CallableStatement cstmt = null;
    ResultSet results = null;

    List records = null;

    try {
      cstmt = connection
        .prepareCall("{call find_summary_hist_pkg.find_summary_hist(?,?)}");
      cstmt.setLong(1, summary_id);

      cstmt.registerOutParameter(2, -10); // Oracle REF CURSOR
      // The return value of executeQuery is ignored; the rows come back through out parameter 2
      // instead.
      cstmt.executeQuery();

      results = (ResultSet) cstmt.getObject(2);

      // An empty cursor gives an empty list, so a normal return is never null.
      records = new ArrayList();
      while (results.next()) {

        histDTO = new SummaryHistoryDTO();
        histDTO.setSummary_history_id(results.getLong(1)); // summary_history_id
        histDTO.setSummary_id(results.getLong(2)); // summary_id
        // Only the first character of the interval column is kept, so "D" becomes 'D'; a null or
        // empty value throws inside the loop and is wrapped by the generic catch below.
        histDTO.setSummary_interval((results.getString(3)).toCharArray()[0]); // summary_interval

        // A null column leaves the DTO field at its default; otherwise the Timestamp is copied as
        // milliseconds, which drops any sub-millisecond part.
        if (results.getTimestamp(4) != null) {
          histDTO.setFirst_avail(new java.util.Date(results.getTimestamp(4)
            .getTime())); // first_avail
        }

        if (results.getTimestamp(5) != null) {
          histDTO.setLast_avail(new java.util.Date(results.getTimestamp(5)
            .getTime())); // last_avail
        }

        if (results.getTimestamp(6) != null) {
          histDTO.setLast_run_start(new java.util.Date(results
            .getTimestamp(6).getTime()));// last_run_start
        }

        if (results.getTimestamp(7) != null) {
          histDTO.setLast_run_end(new java.util.Date(results.getTimestamp(7)
            .getTime())); // last_run_end
        }

        // getInt yields 0 for SQL NULL, so a missing result code reads as 0.
        histDTO.setLast_run_result(results.getInt(8)); // last_run_result
        histDTO.setLast_run_text(results.getString(9)); // last_run_text

        if (results.getTimestamp(10) != null) {
          histDTO.set_last_successful_run(new java.util.Date(results
            .getTimestamp(10).getTime())); // last_successful_run
        }
        records.add(histDTO);
      }
    } catch (SQLException e) {
      // This branch logs only the message, without the stack trace, and wraps the SQLException as
      // the cause.
      _logger.debug4("findHistory(): " + e.getMessage());
      throw new SummaryServiceDAOException(e);
    } catch (Exception ex) {
      // Catches non-SQL failures such as a malformed interval column, logs them with the stack
      // trace and wraps them.
      _logger.debug4("findHistory(): " + ex.getMessage(), ex);
      throw new SummaryServiceDAOException("findHistory(): " + ex.getMessage(), ex);
    } finally {
      // Runs on success and on failure alike, so the cursor and statement are released even if
      // mapping stops partway.
      WmSqlUtil.close(results, cstmt);
    }

    return records;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valvalia.pm.summaryservice.dao.ISummaryHistoryDAO#getAll(java.sql.Connection)
   */
  public Collection getAll(Connection connection)
    throws SummaryServiceDAOException {
    // Returns every history row of every summary, mapped the same way as findHistory(long); the
    // procedure takes no input.
    if (connection == null) {
      throw new IllegalArgumentException("connection param is null");
    }

    SummaryHistoryDTO histDTO = null;

    CallableStatement cstmt = null;
    ResultSet results = null;

    List records = null;

    try {

      cstmt = connection.prepareCall("{call find_all_hist_summaries_pkg.find_all_hist_summaries(?)}");
      // The only parameter is the out cursor, so the rows are read from index 1.
      cstmt.registerOutParameter(1, -10); // Oracle REF CURSOR
      cstmt.executeQuery();
      results = (ResultSet) cstmt.getObject(1);

      records = new ArrayList();
      while (results.next()) {

        histDTO = new SummaryHistoryDTO();
        histDTO.setSummary_history_id(results.getLong(1)); // summary_history_id
        histDTO.setSummary_id(results.getLong(2)); // summary_id
        histDTO.setSummary_interval((results.getString(3)).toCharArray()[0]); // summary_interval

        if (results.getTimestamp(4) != null) {
          histDTO.setFirst_avail(new java.util.Date(results.getTimestamp(4)
            .getTime())); // first_avail
        }

        if (results.getTimestamp(5) != null) {
          histDTO.setLast_avail(new java.util.Date(results.getTimestamp(5)
            .getTime())); // last_avail
        }

        if (results.getTimestamp(6) != null) {
          histDTO.setLast_run_start(new java.util.Date(results
            .getTimestamp(6).getTime()));// last_run_start
        }

        if (results.getTimestamp(7) != null) {
          histDTO.setLast_run_end(new java.util.Date(results.getTimestamp(7)
            .getTime())); // last_run_end
        }

        histDTO.setLast_run_result(results.getInt(8)); // last_run_result
        histDTO.setLast_run_text(results.getString(9)); // last_run_text

        if (results.getTimestamp(10) != null) {
          histDTO.set_last_successful_run(new java.util.Date(results
            .getTimestamp(10).getTime())); // last_successful_run
        }

        records.add(histDTO);
      }
    } catch (SQLException e) {
      _logger.debug4("getAll(): " + e.getMessage(), e);
      throw new SummaryServiceDAOException("getAll(): " + e.getMessage(), e);
    } catch (Exception ex) {
      _logger.debug4("getAll(): " + ex.getMessage());
      throw new SummaryServiceDAOException("getAll(): " + ex.getMessage(), ex);
    } finally {
      // Close errors get their own try; a failure here is wrapped and thrown, and it replaces any
      // exception already leaving the try block.
      try {
        WmSqlUtil.close(results, cstmt);
      } catch (Exception e1) {
        _logger.debug4("getAll(): " + e1.getMessage(), e1);
        throw new SummaryServiceDAOException("getAll(): " + e1.getMessage(), e1);
      }
    }

    return records;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.valvalia.pm.summaryservice.dao.ISummaryHistoryDAO#insertHistory(com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO, java.sql.Connection)
   */
  public boolean insertHistory(SummaryHistoryDTO bean, Connection connection)
    throws SummaryServiceDAOException {
    // The bean must be non-null; a null bean fails with NullPointerException before any check
    // runs.
    if (bean.getSummary_id() == -1) {
      throw new IllegalArgumentException("summary_id param is not set");
    }

    if (Character.toString(bean.getSummary_interval()) == null
      || Character.toString(bean.getSummary_interval()).length() == 0) {
      throw new IllegalArgumentException("summary_interval param is not set");
    }

    if (connection == null) {
      throw new IllegalArgumentException("connection param is null");
    }

    boolean success = false;
    CallableStatement cstmt = null;
    try {
      /*
       * constants 1 = summary_id 2 = summary_interval 3 = first_avail 4 =
       * last_avail 5 = last_run_start 6 = last_run_end 7 = last_run_result 8 =
       * last_run_text 9 = last_successful_run 10 = summary_history_id - return
       * parameter
       */
      cstmt = connection
        .prepareCall("{call insert_summary_hist_pkg.insert_summary_hist(?,?,?,?,?,?,?,?,?,?)}");
      cstmt.setLong(1, bean.getSummary_id());
      cstmt.setString(2, Character.toString(bean.getSummary_interval()));

      // Each nullable date is bound as SQL NULL or as a Timestamp with the same milliseconds;
      // input indexes 1 to 9 follow the constant list above.
      if (bean.getFirst_avail() == null) {
        cstmt.setNull(3, Types.NULL);
      } else {
        cstmt.setTimestamp(3, new java.sql.Timestamp(bean.getFirst_avail()
          .getTime()));
      }

      if (bean.getLast_avail() == null) {
        cstmt.setNull(4, Types.NULL);
      } else {
        cstmt.setTimestamp(4, new java.sql.Timestamp(bean.getLast_avail()
          .getTime()));
      }

      if (bean.getLast_run_start() == null) {
        cstmt.setNull(5, Types.NULL);
      } else {
        cstmt.setTimestamp(5, new java.sql.Timestamp(bean.getLast_run_start()
          .getTime()));
      }

      if (bean.getLast_run_end() == null) {
        cstmt.setNull(6, Types.NULL);
      } else {
        cstmt.setTimestamp(6, new java.sql.Timestamp(bean.getLast_run_end()
          .getTime()));
      }

      // last_run_result is always bound, so 0 is stored as 0 and never as NULL.
      cstmt.setInt(7, bean.getLast_run_result());

      // An empty text string is stored as NULL, the same as a null one.
      if (bean.getLast_run_text() == null
        || bean.getLast_run_text().length() == 0) {
        cstmt.setNull(8, Types.NULL);
      } else {
        cstmt.setString(8, bean.getLast_run_text());
      }

      if (bean.get_last_successful_run() == null) {
        cstmt.setNull(9, Types.NULL);
      } else {
        cstmt.setTimestamp(9, new java.sql.Timestamp(bean
          .get_last_successful_run().getTime()));
      }

      // The generated history id comes back through index 10; it is registered as INTEGER and read
      // below with getLong.
      cstmt.registerOutParameter(10, java.sql.Types.INTEGER);

      // execute statement
      if (cstmt.executeUpdate() == 1) {
        // Success means the driver reports exactly one affected row; any other count returns false
        // without an exception.
        success = true;
      }

      if (success) {
        // Writes the new id back into the caller's bean, so that later updateHistory or
        // deleteHistory(long) calls can target this row.
        bean.setSummary_history_id(cstmt.getLong(10));
        if (_logger.isDebug1On()) {
          _logger.debug1("insertHistory(): one row inserted");
        }
      }
    } catch (Exception e) {
      // Every exception, runtime ones included, is logged and wrapped here.
      _logger.debug4("insertHistroy(): " + e.getMessage(), e);
      throw new SummaryServiceDAOException("insertHistroy(): " + e.getMessage(), e);
    } finally {
      WmSqlUtil.close(cstmt);
    }

    // Reached only without an exception, whether success is true or false.
    if (_4jlogger.isDebugEnabled()) {
      _4jlogger.debug("inserted history entry for summary="
        + bean.getSummary_id() + ", interval=" + bean.getSummary_interval()
        + ", last successful run=" + bean.get_last_successful_run());
    }

    return success;
  }

  /**
   * Two steps on the same connection: find the row with this summary id and interval, then delete
   * it by its history id; returns false when no row matches.
   */
  public boolean deleteHistory(long summary_id, char interval, Connection connection)
    throws SummaryServiceDAOException {
    boolean success = false;
    SummaryHistoryDTO historyBean = null;

    historyBean = this.findHistory(summary_id, interval, connection);

    if (historyBean != null) {
      success = deleteHistory(historyBean.getSummary_history_id(), connection);
    }

    return success;
  }

/**
 * history_id is passed through with no value check; true only when exactly one row is reported
 * deleted.
 */
public boolean deleteHistory(long history_id, Connection connection)
    throws SummaryServiceDAOException {
    if (connection == null) {
      throw new IllegalArgumentException("connection param is null");
    }

    CallableStatement cstmt = null;
    boolean success = false;

    try {
      cstmt = connection
        .prepareCall("{call delete_summary_hist_pkg.delete_summary_hist(?)}");
      cstmt.setLong(1, history_id);

      if (cstmt.executeUpdate() == 1) {
        success = true;
        if (_logger.isDebug1On()) {
          _logger.debug1("deleteHistory(): one summary history deleted");
        }
      }
    } catch (SQLException e) {
      // Only SQLException is wrapped here; a runtime exception from the statement passes to the
      // caller unwrapped.
      _logger.debug4("deleteHistory(): " + e.getMessage(), e);
      throw new SummaryServiceDAOException("deleteHistory(): " + e.getMessage(), e);
    } finally {
      WmSqlUtil.close(cstmt);
    }

    return success;
  }

  /**
   * summary_id and interval are only checked and logged; the row to change is picked by
   * summary_history_id alone, and the other seven values overwrite its columns.
   */
  public boolean updateHistory(SummaryHistoryDTO bean, Connection connection)
    throws SummaryServiceDAOException {
    if (bean.getSummary_id() == -1) {
      throw new IllegalArgumentException("summary_id param is not set");
    }

    if (Character.toString(bean.getSummary_interval()) == null
      || Character.toString(bean.getSummary_interval()).length() == 0) {
      throw new IllegalArgumentException("summary_interval param is not set");
    }

    if (connection == null) {
      throw new IllegalArgumentException("connection param is null");
    }

    boolean success = false;
    CallableStatement cstmt = null;
    try {
      /*
       * constants 1 = first_avail 2 = last_avail 3 = last_run_start 4 =
       * last_run_end 5 = last_run_result 6 = last_run_text 7 =
       * last_successful_run 8 = summary_history_id
       */
      cstmt = connection
        .prepareCall("{call update_summary_hist_pkg.update_summary_hist(?,?,?,?,?,?,?,?)}");

      // A null date is bound as SQL NULL, so a field left unset in the bean clears that column.
      if (bean.getFirst_avail() == null) {
        cstmt.setNull(1, Types.NULL);
      } else {
        cstmt.setTimestamp(1, new java.sql.Timestamp(bean.getFirst_avail()
          .getTime()));
      }

      if (bean.getLast_avail() == null) {
        cstmt.setNull(2, Types.NULL);
      } else {
        cstmt.setTimestamp(2, new java.sql.Timestamp(bean.getLast_avail()
          .getTime()));
      }

      if (bean.getLast_run_start() == null) {
        cstmt.setNull(3, Types.NULL);
      } else {
        cstmt.setTimestamp(3, new java.sql.Timestamp(bean.getLast_run_start()
          .getTime()));
      }

      if (bean.getLast_run_end() == null) {
        cstmt.setNull(4, Types.NULL);
      } else {
        cstmt.setTimestamp(4, new java.sql.Timestamp(bean.getLast_run_end()
          .getTime()));
      }

      cstmt.setInt(5, bean.getLast_run_result());

      if (bean.getLast_run_text() == null
        || bean.getLast_run_text().length() == 0) {
        cstmt.setNull(6, Types.NULL);
      } else {
        cstmt.setString(6, bean.getLast_run_text());
      }

      if (bean.get_last_successful_run() == null) {
        cstmt.setNull(7, Types.NULL);
      } else {
        cstmt.setTimestamp(7, new java.sql.Timestamp(bean
          .get_last_successful_run().getTime()));
      }

      // The key is bound last, as parameter 8, after the seven values listed in the constant list
      // above.
      cstmt.setLong(8, bean.getSummary_history_id());

      // execute statement
      if (cstmt.executeUpdate() == 1) {
        success = true;
      }

      if (success) {
        if (_logger.isDebug1On()) {
          _logger.debug1("updateHistory(): one record updated.");
        }
      }
    } catch (Exception e) {
      _logger.debug4("updateHistory(): " + e.getMessage(), e);
      throw new SummaryServiceDAOException("updateHistory(): " + e.getMessage(), e);
    } finally {
      WmSqlUtil.close(cstmt);
    }

    // Logs after every update that raises no exception, including one where no row matched and
    // success is false.
    if (_4jlogger.isDebugEnabled()) {
      _4jlogger.debug("updated history entry for summary="
        + bean.getSummary_id() + ", interval=" + bean.getSummary_interval()
        + ", last successful run=" + bean.get_last_successful_run());
    }

    return success;
  }
}
