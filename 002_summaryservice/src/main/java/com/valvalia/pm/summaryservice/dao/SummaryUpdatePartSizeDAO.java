/*
 * Reads and writes a summary's partition size through two stored procedures, using a JDBC
 * connection that the caller supplies; neither method closes or commits that connection.
 * findSummaryPartSize calls the find procedure and maps the cursor it returns to a
 * SummaryPartitionDTO. updateSummaryPartitionSize validates a DTO and passes its name and size
 * code to the update procedure. getInstance hands out a lazily created shared instance, and the
 * class keeps no per-call state, so the two methods can be called in any order.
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

    protected static CTLogger _logger = LoggingManager.getLogger(SummaryUpdatePartSizeDAO.class);

    private static SummaryUpdatePartSizeDAO _instance = null;

    public SummaryUpdatePartSizeDAO() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two shared instances; the public
     * constructor still lets callers build separate ones.
     */
    public static synchronized SummaryUpdatePartSizeDAO getInstance() {
        if (_instance == null) {
            _instance = new SummaryUpdatePartSizeDAO();
        }
        return _instance;
    }

    public SummaryPartitionDTO findSummaryPartSize(String summaryName, Connection connection) throws SummaryServiceDAOException {

        if (connection == null) {
            throw new IllegalArgumentException("connection param is null");
        }
        if (summaryName == null || summaryName.length() == 0) {
            throw new IllegalArgumentException("summaryName param is null");
        }

        SummaryPartitionDTO partitionDTO = null;
        CallableStatement cstmt = null;
        ResultSet results = null;
        try {
            cstmt = connection.prepareCall("{call find_partition_size_pkg.find_partition(?,?)}");
            cstmt.setString(1, summaryName);
            cstmt.registerOutParameter(2, -10); // which is REF_CURSOR
            cstmt.executeQuery();
            // The second out parameter comes back as a cursor, which is read as a ResultSet and
            // closed together with the statement in the finally block.
            results = (ResultSet) cstmt.getObject(2);
            // Only the first row is used; when the cursor is empty the method returns null rather
            // than a DTO.
            if (results.next()) {
                partitionDTO = new SummaryPartitionDTO();
                partitionDTO.setSummaryName(results.getString(1));
                // The size is the first character of the second column, so a value of "W" becomes
                // 'W'; an empty or null column raises an unchecked exception, which the generic
                // catch below turns into SummaryServiceDAOException.
                partitionDTO.setPartitionSize(results.getString(2).toCharArray()[0]);

                if (_logger.isDebug1On()) {
                    _logger.debug1(new StringBuffer("findSummaryPartSize(): one record retrieved: ")
                            .append("partition size= ").append(partitionDTO.getPartitionSize()).toString());
                }
            }
        } catch (SQLException e) {
            _logger.debug4(new StringBuffer("findSummaryPartSize(): ").append(e.getMessage()).toString(), e);
            throw new SummaryServiceDAOException(new StringBuffer("findSummaryPartSize(): ").append(e.getMessage()).toString(), e);
        } catch (Exception ex) {
            _logger.debug4(new StringBuffer("findSummaryPartSize(): ").append(ex.getMessage()).toString(), ex);
            throw new SummaryServiceDAOException(new StringBuffer("findSummaryPartSize(): ").append(ex.getMessage()).toString(), ex);
        } finally {
            WmSqlUtil.close(cstmt, results);
        }
        return partitionDTO;
    }

    public boolean updateSummaryPartitionSize(SummaryPartitionDTO bean, Connection connection) throws SummaryServiceDAOException {
        // A null bean fails here with NullPointerException before the connection is checked, and
        // the checks run in this order, so a bad name is reported before a bad size or a missing
        // connection.
        if (bean.getSummaryName() == null || bean.getSummaryName().length() == 0) {
            throw new IllegalArgumentException("summaryName param is null");
        }
        // Only 'D', 'W' and 'M' are accepted; any other character, including the default char
        // value of an unset field, is rejected before the database is touched.
        if (bean.getPartitionSize() != 'D' && bean.getPartitionSize() != 'W' && bean.getPartitionSize() != 'M') {
            throw new IllegalArgumentException("partition size is not set");
        }
        if (connection == null) {
            throw new IllegalArgumentException("connection param is null");
        }

        boolean success = false;
        CallableStatement cstmt = null;

        try {
            cstmt = connection.prepareCall("{call update_partition_size_pkg.update_partition(?,?)}");
            cstmt.setString(1, bean.getSummaryName());
            cstmt.setString(2, Character.toString(bean.getPartitionSize()));
            // Success means exactly one affected row as reported by the driver; zero or several
            // rows return false without an exception.
            if (cstmt.executeUpdate() == 1) {
                success = true;
                if (_logger.isDebug1On()) {
                    _logger.debug1(new StringBuffer("updateSummaryPartitionSize(): one row updated").toString());
                }
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped here; unlike the lookup method, other runtime failures
            // propagate unchanged.
            _logger.debug4(new StringBuffer("updateSummaryPartitionSize(): ").append(e.getMessage()).toString(), e);
            throw new SummaryServiceDAOException(new StringBuffer("updateSummaryPartitionSize(): ").append(e.getMessage()).toString(), e);

        } finally {
            WmSqlUtil.close(cstmt);
        }
        return success;
    }
}
